/*
 * Checks a string envelope: a version digit '3', a 32-character key, a 16-character IV, then hex
 * ciphertext. Decrypting with AES/CBC/PKCS5Padding under the key with its two halves swapped must
 * give back the plaintext. Envelopes of the same text must differ between calls. The JSON form
 * must carry the version next to the envelope.
 */
package com.bytedance.sdk.openadsdk.api.plugin.te;

import android.app.Application;

import cn.hutool.core.util.HexUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvelopeTest {
    @Test
    public void envelopeHoldsVersionKeyIvAndTheTextEncryptedUnderTheSwappedKey() throws Exception {
        String envelope = c.zn("hello ad");
        assertEquals('3', envelope.charAt(0));
        // Offsets: index 0 holds the version, 1 to 32 the key, 33 to 48 the IV, and 49 onward the
        // hex ciphertext.
        String key = envelope.substring(1, 33);
        String iv = envelope.substring(33, 49);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the key's second 16 characters followed by its first 16, as UTF-8, giving
        // 32 bytes; the 16 IV characters are used as they stand.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((key.substring(16) + key.substring(0, 16)).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        assertEquals("hello ad", new String(cipher.doFinal(HexUtil.decodeHex(envelope.substring(49))), StandardCharsets.UTF_8));
        // Encrypting the same text twice must give two different envelopes.
        assertFalse(envelope.equals(c.zn("hello ad")));
        assertEquals("", c.zn(""));
    }

    @Test
    public void jsonIsWrappedWithItsCypherVersion() throws Exception {
        JSONObject wrapped = c.zn(new JSONObject().put("a", 1));
        assertEquals(3, wrapped.getInt("cypher"));
        assertEquals('3', wrapped.getString("message").charAt(0));
        assertEquals(0, c.zn((JSONObject) null).length());
        assertEquals("cdab", c.zn("abcd", 4));
        assertNull(c.zn("abc", 4));
    }
}
