// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not rebuilt here: it never has an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
        };
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
