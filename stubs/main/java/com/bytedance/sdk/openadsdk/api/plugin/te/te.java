// Stand-in for a helper of the ad SDK that c.java calls (com.bytedance.sdk.openadsdk), not served
// here: lower-case hex of bytes.
package com.bytedance.sdk.openadsdk.api.plugin.te;

import cn.hutool.core.util.HexUtil;

public class te {
    public static String zn(byte[] bytes) {
        return HexUtil.encodeHexStr(bytes);
    }
}
