/*
 * Checks AESCrypt under Robolectric, which supplies android.util.Base64: the string, Base64 and
 * byte variants each decrypt back to their input, and a wrong password gives null from the string
 * forms and a GeneralSecurityException from the byte form.
 */
package com.zendania.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class AESCryptTest {

    private static final String PW = "rs1-secret-of-peer";

    @Test
    public void eachVariantRoundTrips() throws Exception {
        // Includes characters outside ASCII, so the string round trip must keep multi-byte text
        // intact.
        String text = "hello 你好";
        String sealed = AESCrypt.encrypt(PW, text);
        // The two results must differ, so the same password and text never give a repeatable
        // ciphertext.
        assertNotEquals(sealed, AESCrypt.encrypt(PW, text));
        assertEquals(text, AESCrypt.decrypt(PW, sealed));
        String b64 = Base64.encodeToString(new byte[]{1, 2, 3, 4, 5}, Base64.DEFAULT);
        // Compared after decoding, so different line breaks or padding layout in the returned
        // Base64 text would still pass.
        assertArrayEquals(Base64.decode(b64, Base64.DEFAULT),
                Base64.decode(AESCrypt.decrypt64(PW, AESCrypt.encrypt64(PW, b64)), Base64.DEFAULT));
        byte[] bytes = {9, 8, 7};
        assertArrayEquals(bytes, AESCrypt.decryptbb(PW, AESCrypt.encryptbb(PW, bytes)));
    }

    @Test
    public void wrongPasswordGivesNoPlainText() throws Exception {
        assertNull(AESCrypt.decrypt("other", AESCrypt.encrypt(PW, "hello")));
        assertNull(AESCrypt.decrypt64("other", AESCrypt.encrypt64(PW, "AQID")));
        // Only the byte form must throw; if decryptbb returns anything, even null, fail() ends the
        // test.
        try {
            AESCrypt.decryptbb("other", AESCrypt.encryptbb(PW, new byte[]{1}));
            fail();
        } catch (GeneralSecurityException expected) {
            // the wrong key fails the tag check
        }
    }
}
