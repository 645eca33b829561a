/*
 * Holds up to two callbacks, main and son, for one network call. The fluent setters return the
 * same instance, and a holder counts as set if either callback is present.
 */
package com.calsatra.base.client.net.bagsend;

import com.calsatra.base.client.net.bean.Message;

public class NetCall {
    private Call main = null;
    private Call son = null;


    public boolean isCall() {
        return main != null || son != null;
    }


    public NetCall() {
    }


    public NetCall main(Call call) {
        this.main = call;
        return this;
    }

    public NetCall son(Call call) {
        this.son = call;
        return this;
    }


    public Call getMain() {
        return main;
    }

    public Call getSon() {
        return son;
    }

    /**
     * Each callback receives the success or error Message and returns a Message.
     */
    public interface Call {

        Message ok(Message message);

        Message err(Message message);


    }
}
