package com.calsatra.base.client.net.auto;

import com.calsatra.base.base.Component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自动初始化的标志,被标志的类必须实现ManagerInterface接口
 */
@Component
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoManager {
}
