package com.calsatra.base.client.net.auto;

import com.calsatra.base.base.Component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自动任务机制
 */
@Component
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoTask {
}
