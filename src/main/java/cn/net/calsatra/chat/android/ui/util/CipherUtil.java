/*
 * Wraps AES/CBC/PKCS5Padding encryption and decryption in string and byte helpers for three kinds
 * of secret: chat room passwords given as hex, user passwords keyed by a text AES key, and chat
 * room message bytes keyed by a password string. The two synchronized core methods build one
 * Cipher per distinct key and mode, keep it in a static map and reuse it on later calls. The
 * helpers only convert between hex, Base64 and byte forms around those two methods. Every failure
 * comes back as null instead of an exception.
 */
package cn.net.calsatra.chat.android.ui.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * Both maps are keyed by the Base64 text of the caller's key as given, before it is cut or
     * padded to 16 bytes.
     */
    static HashMap<String, Cipher> decryptMap = new HashMap<>();
    static HashMap<String, Cipher> encryptMap = new HashMap<>();

    /**
     * Synchronized because the cached Cipher is stateful and shared; doFinal returns it to its
     * initialized state, so the same instance can serve the next call with that key.
     */
    public synchronized static byte[] decrypt(byte[] key, byte[] data) {
        try {
            String base64password = Base64.encode(key);
            Cipher cipher = decryptMap.get(base64password);
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Cuts or zero-pads the key to exactly 16 bytes, giving AES-128; a 5-byte key
                // becomes those 5 bytes plus 11 zeros, and those same 16 bytes are used as the IV.
                key = Arrays.copyOf(key, 16);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                decryptMap.put(base64password, cipher);

            }
            // Any exception, such as bad padding from a wrong key, is printed and turns into the
            // null below.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static byte[] encrypt(byte[] key, byte[] data) {
        try {
            String base64password = Base64.encode(key);
            Cipher cipher = encryptMap.get(base64password);
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                key = Arrays.copyOf(key, 16);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                encryptMap.put(base64password, cipher);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String chatRoomPwdEncrypt(String chatRoomPWD, String data) {
        if (StrUtil.isEmpty(chatRoomPWD)) return null;
        // The password and the data are both hex; the result is Base64, which chatRoomPwdDecrypt
        // turns back into hex.
        byte[] bytes = encrypt(HexUtil.decodeHex(chatRoomPWD), HexUtil.decodeHex(data));
        if (bytes == null) return null;
        return Base64.encode(bytes);
    }

    public static String chatRoomPwdDecrypt(String chatRoomPWD, String data) {
        if (StrUtil.isEmpty(chatRoomPWD)) return null;
        byte[] bytes = decrypt(HexUtil.decodeHex(chatRoomPWD), Base64.decode(data));
        if (bytes == null) return null;
        return HexUtil.encodeHexStr(bytes);
    }

    public static String userPwdEncrypt(String aesKey, String data) {
        if (StrUtil.isEmpty(aesKey)) return null;
        // The key bytes come from the string in the platform default charset and are then fitted
        // to 16 bytes inside encrypt.
        byte[] bytes = encrypt(aesKey.getBytes(), HexUtil.decodeHex(data));
        if (bytes == null) return null;
        return Base64.encode(bytes);
    }

    public static String userPwdDecrypt(String aesKey, String data) {
        if (StrUtil.isEmpty(aesKey)) return null;
        byte[] bytes = decrypt(aesKey.getBytes(), Base64.decode(data));
        if (bytes == null) return null;
        return HexUtil.encodeHexStr(bytes);
    }

    public static byte[] chatRoomMsgEncrypt(String pwd, byte[] data) {
        if (StrUtil.isEmpty(pwd)) return null;
        return encrypt(pwd.getBytes(), data);
    }

    public static byte[] chatRoomMsgDecrypt(String pwd, byte[] data) {
        if (StrUtil.isEmpty(pwd)) {
            return null;
        }

        // Unlike the other helpers, null data is rejected here before it reaches the shared
        // cipher.
        if (data == null) return null;
        return decrypt(pwd.getBytes(), data);
    }

}
