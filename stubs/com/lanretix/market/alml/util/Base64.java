// Stand-in for the au Market client's Base64 (see ALMLClient): hands on to android.util.Base64.
package com.lanretix.market.alml.util;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
