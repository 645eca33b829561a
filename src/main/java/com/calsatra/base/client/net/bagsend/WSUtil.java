/*
 * Opens a WebSocket through a shared WsHandle and sends one NetBag over it. It also keeps a
 * registry of NetCall callback holders keyed by function name. Connecting is asynchronous:
 * initSocket starts the handshake, and ws then polls the handle until WsHandle.onOpen has stored
 * the socket or about five seconds pass. On timeout, an error reply is fed into the handle as if
 * it came from the server, so callers see the failure on the normal message path.
 */
package com.calsatra.base.client.net.bagsend;

import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.util.Other;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

import org.apache.commons.lang3.StringUtils;

public class WSUtil {


    private static ConcurrentHashMap<String, NetCall> wsNetCalls = new ConcurrentHashMap<>();


    public static void ws(String url, ConcurrentHashMap<String, String> header, NetBag bean, WsHandle wsHandle) {
        initSocket(url, header, wsHandle);
        //尝试连接
        long start = System.currentTimeMillis();
        // Elapsed time is checked before each poll, and Other.sleep(1000) is called between polls,
        // so the bag is sent at most once and only after the socket appears.
        while (true) {
            if (System.currentTimeMillis() - start >= 5000) break;
            WebSocket socket = wsHandle.getSocket();
            if (socket == null) {
                Other.sleep(1000);
                continue;
            }
            // A byte[] payload is sent as a binary frame from bean.toBytes(); anything else goes
            // as the bean's string form in a text frame.
            if (bean.getData() != null && bean.getData() instanceof byte[]) {
                socket.send(ByteString.of(bean.toBytes()));
            } else {
                socket.send(bean.toString());
            }
            break;
        }
        // The reply reuses the same bean with an error Message and the func stripped of "sub." and
        // "unsub." text (e.g. "sub.ticker" becomes "ticker"), then enters WsHandle.onMessage. A
        // null func would throw here.
        if (wsHandle.getSocket() == null) {
            String func = bean.getFunc();
            wsHandle.onMessage(null, bean.setData(Message.error("网络链接超时")).setFunc(func.replace("sub.", "").replace("unsub.", "")).toString());
        }

    }


    private static void initSocket(String url, ConcurrentHashMap<String, String> header, WsHandle wsHandle) {
        if (wsHandle.getSocket() == null) {
            synchronized (WSUtil.class) {
                if (wsHandle.getSocket() == null) {
                    // A fresh client is built on every connect attempt, with a 5-second connect
                    // timeout and 60-second read and write timeouts.
                    OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .build();
                    Request.Builder request = new Request.Builder();
                    // Header pairs with a blank key or value are skipped; a null header map
                    // throws.
                    Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        if (StringUtils.isNotBlank(next.getKey()) && StringUtils.isNotBlank(next.getValue()))
                            request.addHeader(next.getKey(), next.getValue());
                    }
                    // Returns at once; the socket reaches the handle only later through onOpen,
                    // which is why ws polls.
                    httpClient.newWebSocket(request.url(url).build(), wsHandle);
                }
            }
        }
    }

    /**
     * Returns null when func has never been subscribed or has been unsubscribed.
     */
    public static NetCall getWsNetCall(String func) {
        return wsNetCalls.get(func);
    }

    /**
     * Creates the holder only when absent, under the map's lock, so repeated calls for one func
     * return the same NetCall.
     */
    public static NetCall subNetCall(String func) {

        synchronized (wsNetCalls) {
            if (wsNetCalls.get(func) == null) {
                NetCall netCall = new NetCall();
                wsNetCalls.put(func, netCall);
            }
        }

        return wsNetCalls.get(func);
    }

    public static void unsubNetCall(String func) {
        synchronized (wsNetCalls) {
            wsNetCalls.remove(func);
        }
    }
}
