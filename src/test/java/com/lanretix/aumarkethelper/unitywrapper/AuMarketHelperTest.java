/*
 * Robolectric tests of the Unity wrapper for the market helper, reading each callback it sends to
 * Unity back from the log as "object.method(message)" text through TestSupport. Every test begins
 * with MainActivity started and the helper initialised, so the first logged callback is always
 * Market.CallbackInit().
 */
package com.lanretix.aumarkethelper.unitywrapper;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class AuMarketHelperTest {

    private final AuMarketHelper helper = new AuMarketHelper();

    @Before
    public void setUp() {
        start();
        // The name passed to Init becomes the receiving object of every later callback, hence the
        // "Market." prefix in each expected string.
        helper.Init("Market");
    }

    @Test
    public void initBindAndUnbind() {
        helper.Bind();
        helper.Unbind();
        helper.Bind();
        // Unbind logs nothing, and each Bind logs a resultCode of 0.
        assertEquals("[Market.CallbackInit(), Market.CallbackBind({\"resultCode\":0}), "
                + "Market.CallbackBind({\"resultCode\":0})]", unity().toString());
    }

    @Test
    public void receiptRequestsAreRefused() {
        helper.issueReceipt("item");
        helper.confirmReceipt("item");
        helper.invalidateItem("item");
        helper.issueReceipt(null);
        helper.invalidateItem(null);
        // The calls with a null item log nothing, so five calls give only three callbacks after
        // the init one.
        assertEquals("[Market.CallbackInit(), "
                + "Market.CallbackIssueReceipt({\"resultCode\":-20,\"receipt\":\"\",\"signature\":\"\"}), "
                + "Market.CallbackConfirmReceipt({\"resultCode\":-24,\"receipt\":\"\",\"signature\":\"\"}), "
                + "Market.CallbackInvalidateItem({\"resultCode\":-24})]", unity().toString());
    }

    @Test
    public void receiptSignedWithAnotherKeyIsRefused() throws Exception {
        String receipt = "{\"itemId\":\"item\"}";
        // The MD5 digest is written as 32 zero-padded hex digits, and that text is what gets
        // signed.
        String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(receipt.getBytes())));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A freshly generated key pair, so the test expects the manager to refuse any signature
        // made with it.
        KeyPair ownKey = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, ownKey.getPrivate());
        String signature = Base64.encodeToString(cipher.doFinal(digest.getBytes()), Base64.NO_WRAP);

        boolean accepted;
        // Either a false result or a GeneralSecurityException counts as refusal.
        try {
            accepted = ALMLManager.getInstance().checkSignatureReceipt(receipt, signature);
        } catch (GeneralSecurityException e) {
            accepted = false;
        }
        assertFalse(accepted);
    }
}
