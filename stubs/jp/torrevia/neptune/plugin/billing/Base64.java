// Stand-in for the billing helper's Base64 (see IabHelper): hands on to android.util.Base64,
// without line breaks.
package jp.torrevia.neptune.plugin.billing;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
