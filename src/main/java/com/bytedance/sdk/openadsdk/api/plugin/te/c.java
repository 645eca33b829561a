/*
 * Builds a versioned string from a message and wraps JSON payloads for sending. A random
 * 32-character key and a 16-character IV come from the secure random source through zn(int), which
 * passes the bytes to te.zn. The key's halves are swapped before it goes with the IV to zn.zn, but
 * the unswapped key is what gets written out. zn(JSONObject) calls zn(String) and records either
 * its result with cypher 3 or the plain JSON text with cypher 0.
 */
package com.bytedance.sdk.openadsdk.api.plugin.te;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.JProtect;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class c {

    /**
     * Leading character of every combined string built by zn(String).
     */
    private static final String VERSION = "3";

    @JProtect
    public static String zn(String message) {
        // Null or empty input is returned as is, so nothing random is generated.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        String key = zn();
        String hexKey = zn(key, 32);
        String iv = c();
        String cipher = null;
        if (hexKey != null && iv != null) {
            cipher = zn.zn(message, iv, hexKey);
        }
        // The layout is version, key, IV, then the zn.zn result; with a 32-character key and a
        // 16-character IV, the IV starts at offset 33 and the rest at offset 49.
        return new StringBuilder(VERSION).append(key)
                .append(iv)
                .append(cipher).toString();
    }

    @JProtect
    public static JSONObject zn(JSONObject data) {
        JSONObject result = new JSONObject();
        if (data == null) {
            return result;
        }
        try {
            String encrypt = zn(data.toString());
            // An empty result falls back to the plain JSON text with cypher 0.
            if (!TextUtils.isEmpty(encrypt)) {
                // 写入加密后的消息
                result.put("message", encrypt);
                // cypher字段代表加密的算法或者版本
                result.put("cypher", 3);
            } else {
                // 写入原信息
                result.put("message", data.toString());
                result.put("cypher", 0);
            }
        } catch (Throwable e) {
            try {
                // 写入原信息
                result.put("message", data.toString());
                result.put("cypher", 0);
            } catch (Throwable throwable) {
            }

        }
        return result;
    }

    // 32 个字符的随机密钥
    public static String zn() {
        String hex = zn(16);
        // Sixteen random bytes are accepted only if te.zn turns them into exactly 32 characters.
        if (hex == null || hex.length() != 32) {
            return null;
        }
        return hex;
    }

    // 交换指定长度字符串的前后两半
    public static String zn(String hex, int length) {
        // For example, "abcd" with length 4 gives "cdab"; any other length yields null.
        if (hex == null || hex.length() != length) {
            return null;
        }
        int halfLen = length / 2;
        String part1 = hex.substring(halfLen, length);
        String part2 = hex.substring(0, halfLen);
        return part1 + part2;
    }

    // 16 个字符的随机 IV
    public static String c() {
        String hex = zn(8);
        if (hex == null || hex.length() != 16) {
            return null;
        }
        return hex;
    }

    public static String zn(int length) {
        Random random = secureRandom();
        try {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            return te.zn(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecureRandom secureRandom() {
        // From API 26 the strong instance is tried first, and the default generator is used if
        // that throws.
        if (Build.VERSION.SDK_INT >= 26) {
            SecureRandom secureRandom;
            try {
                secureRandom = SecureRandom.getInstanceStrong();
            } catch (Throwable e) {
                secureRandom = new SecureRandom();
            }
            return secureRandom;
        }
        return new SecureRandom();
    }
}
