// Stand-in for the ad SDK's code-protection marker (com.bytedance.JProtect); it does nothing.
package com.bytedance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface JProtect {
}
