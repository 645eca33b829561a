/*
 * Round-trips the three CipherUtil schemes: a user's private key under a password, a room password
 * under the user's key, and message bytes under a room password. Each test also checks that a
 * wrong, empty or missing input gives null.
 */
package cn.net.calsatra.chat.android.ui.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class CipherUtilTest {
    private static final String KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f00f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Test
    public void userKeyOpensOnlyWithItsPassword() {
        String stored = CipherUtil.userPwdEncrypt("secret", KEY);
        // The stored form must differ from the key itself.
        assertNotEquals(KEY, stored);
        assertEquals(KEY, CipherUtil.userPwdDecrypt("secret", stored));
        // A password that differs only in letter case must fail to decrypt.
        assertNull(CipherUtil.userPwdDecrypt("Secret", stored));
        assertNull(CipherUtil.userPwdEncrypt("", KEY));
    }

    @Test
    public void roomPasswordIsKeptUnderTheUsersKey() {
        String password = "a1f21ceeaab95adb242958711c60b9f0";
        String stored = CipherUtil.chatRoomPwdEncrypt(KEY, password);
        // Decrypting with the same user key must give back the room password string exactly.
        assertEquals(password, CipherUtil.chatRoomPwdDecrypt(KEY, stored));
        assertNull(CipherUtil.chatRoomPwdDecrypt("", stored));
    }

    @Test
    public void messagesOpenOnlyWithTheRoomPassword() {
        byte[] text = "你好, room".getBytes();
        byte[] sealed = CipherUtil.chatRoomMsgEncrypt("room password", text);
        assertArrayEquals(text, CipherUtil.chatRoomMsgDecrypt("room password", sealed));
        assertNull(CipherUtil.chatRoomMsgDecrypt("other password", sealed));
        // Decrypting a null ciphertext gives null rather than throwing.
        assertNull(CipherUtil.chatRoomMsgDecrypt("room password", null));
        assertNull(CipherUtil.chatRoomMsgEncrypt("", text));
    }
}
