package com.calsatra.base;

public final class R {

    /**
     * 将无参数的private构造函数添加到final类中。当创建一个没有显式构造函数的类时，Java会提供默认的公共构造函数。
     *  当使用工具类时，这样做是有意义的，因为您不希望有人通过创建一个实例来使用它们，因为它们没有实例状态。
     */
    private R() {
    }
}
