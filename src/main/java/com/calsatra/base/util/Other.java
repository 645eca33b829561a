package com.calsatra.base.util;

import cn.hutool.crypto.SecureUtil;

public class Other {

    /**
     * Sleeps without a checked exception; an interrupt only ends the sleep early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws, and it stays cleared.
            e.printStackTrace();
        }
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String MD5(String text) {
        // 32 hex characters.
        return SecureUtil.md5(text);
    }
}
