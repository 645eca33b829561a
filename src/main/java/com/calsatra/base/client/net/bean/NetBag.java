package com.calsatra.base.client.net.bean;

import com.calsatra.base.bean.JsonBean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The envelope of every request and reply: func names the call, data carries its payload, hash and
 * session identify it. A bag whose data is a byte[] travels in a WebSocket binary frame through
 * toBytes/fromBytes.
 */
public class NetBag extends JsonBean {
    private String func;
    private Object data;
    private String hash;
    private String session;
    private int code;
    private int type;
    private String server_type;
    private Object ret_data;

    /**
     * Layout: 4-byte big-endian length N, N bytes of the bag's JSON without data, then the raw
     * data bytes.
     */
    public byte[] toBytes() {
        Object data = this.data;
        // data is cleared so the JSON head leaves the payload out; finally restores it even if
        // toString throws.
        this.data = null;
        try {
            byte[] head = toString().getBytes(StandardCharsets.UTF_8);
            // Data that is not a byte[] is in neither the head nor the body.
            byte[] body = data instanceof byte[] ? (byte[]) data : new byte[0];
            // ByteBuffer writes the length big-endian: a 100-byte head and 5-byte body give 109
            // bytes starting 00 00 00 64.
            return ByteBuffer.allocate(4 + head.length + body.length).putInt(head.length).put(head).put(body).array();
        } finally {
            this.data = data;
        }
    }

    public static NetBag fromBytes(byte[] bytes) {
        int length = ByteBuffer.wrap(bytes).getInt();
        NetBag bag = newBean(NetBag.class, new String(bytes, 4, length, StandardCharsets.UTF_8));
        // data always comes back as a byte[], empty when the frame has no body.
        bag.setData(Arrays.copyOfRange(bytes, 4 + length, bytes.length));
        return bag;
    }

    public NetBag setFunc(String func) {
        this.func = func;
        return this;
    }

    public NetBag setData(Object data) {
        this.data = data;
        return this;
    }

    public NetBag setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public NetBag setSession(String session) {
        this.session = session;
        return this;
    }

    public NetBag setCode(int code) {
        this.code = code;
        return this;
    }

    public NetBag setType(int type) {
        this.type = type;
        return this;
    }

    public NetBag setServer_type(String server_type) {
        this.server_type = server_type;
        return this;
    }

    public NetBag setRet_data(Object ret_data) {
        this.ret_data = ret_data;
        return this;
    }

    public String getFunc() {
        return func;
    }

    public Object getData() {
        return data;
    }

    public String getHash() {
        return hash;
    }

    public String getSession() {
        return session;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getServer_type() {
        return server_type;
    }

    public Object getRet_data() {
        return ret_data;
    }
}
