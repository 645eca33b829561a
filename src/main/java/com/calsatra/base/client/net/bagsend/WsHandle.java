/*
 * Receives WebSocket events for a connection opened by WSUtil and passes every inbound frame to
 * the injected NetHandle. onOpen stores the socket that WSUtil.ws polls for and sends on. Every
 * close or failure callback clears it, so the next WSUtil.ws call reconnects. Binary and text
 * frames are both turned into a NetBag, stamped with a random hash, and dispatched through the
 * same wsHandle call.
 */
package com.calsatra.base.client.net.bagsend;

import cn.hutool.core.lang.UUID;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.baghandle.NetHandle;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

@Component
public class WsHandle extends WebSocketListener {
    @Autowired
    private NetHandle handle;

    /**
     * One close handler at a time; addCloseHandle replaces any earlier one.
     */
    private WsCloseHandle wsCloseHandle;

    private WebSocket socket = null;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        System.out.println("WebSocketListener->>onOpen");
        socket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // A binary frame is decoded into a NetBag, and its raw payload is wrapped as the data of a
        // success Message, so handlers see the same shape as server replies.
        NetBag bean = NetBag.fromBytes(bytes.toByteArray());
        Message message = Message.ok();
        message.setDate(bean.getData());
        bean.setData(message);
        bean.setHash(UUID.randomUUID().toString());
        handle.wsHandle(bean);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Text frames are parsed straight into a NetBag with no wrapping; only the random hash is
        // added.
        NetBag bean = NetBag.newBean(NetBag.class, text);
        bean.setHash(UUID.randomUUID().toString());
        //分发
        handle.wsHandle(bean);
    }

    public void addCloseHandle(WsCloseHandle wsCloseHandle) {
        this.wsCloseHandle = wsCloseHandle;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        System.out.println("WebSocketListener->>onClosing");
        if (wsCloseHandle != null) wsCloseHandle.onClose();
        socket = null;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        System.out.println("WebSocketListener->>onClosed");
        // The close handler runs here only when onClosing has not run it, so one shutdown
        // notifies it once.
        if (wsCloseHandle != null && socket == webSocket) wsCloseHandle.onClose();
        socket = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        System.out.println("WebSocketListener->>onFailure ");
        // Failure notifies the close handler and clears the socket, like onClosing; the stack
        // trace is only printed.
        if (wsCloseHandle != null) wsCloseHandle.onClose();
        socket = null;
        t.printStackTrace();
    }


    public WebSocket getSocket() {
        return socket;
    }


    public interface WsCloseHandle {

        void onClose();

    }


}
