/*
 * Lifecycle contract: init, start and stop, plus isrun reporting running state.
 */
package com.calsatra.base.client.net.base;

import com.calsatra.base.Calsatra;

public interface ModelInterface extends Calsatra {
    abstract void init();

    abstract void start();

    abstract void stop();

    abstract boolean isrun();
}
