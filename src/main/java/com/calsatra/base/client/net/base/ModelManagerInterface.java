/*
 * Narrows the manager contract to String keys and ModelInterface values, redeclaring add, del and
 * get.
 */
package com.calsatra.base.client.net.base;

public interface ModelManagerInterface extends ManagerInterface<String, ModelInterface> {
    @Override
    boolean add(String s, ModelInterface modelInterface);

    @Override
    ModelInterface del(String s);

    @Override
    ModelInterface get(String s);
}
