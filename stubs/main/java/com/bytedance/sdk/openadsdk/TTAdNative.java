// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not rebuilt here: it never has an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
}
