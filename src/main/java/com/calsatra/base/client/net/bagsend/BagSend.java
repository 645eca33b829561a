/*
 * Sends request bags to a configured server over HTTP or WebSocket, each as a runnable queued on
 * BagSendTask, and returns a NetCall at once, before the request runs. sendBag posts the whole
 * serialized bag to the server root, postBag posts only the data to the func path, and getBag
 * turns the data into a query string. All three wrap the reply, or any failure, in a NetBag and
 * pass it to netHandle.httpHandle with that NetCall. The session id lives in shared preferences
 * keyed by host, a per-server Cookie header map is shared by every call, and calls with the same
 * func run one at a time. setServerUrl must run before any send, because server builds both the
 * URLs and the preferences name.
 */
package com.calsatra.base.client.net.bagsend;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONObject;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.baghandle.NetHandle;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.util.Other;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

@Component
public class BagSend {
    /**
     * Cookie header maps keyed by server string; the outer map is also the monitor for reading,
     * writing and removing the stored session.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> sessionHeaders = new ConcurrentHashMap<>();

    /**
     * One empty byte array per func name, used only as a monitor, so bags with the same func run
     * one at a time while different funcs can overlap.
     */
    private static ConcurrentHashMap<String, byte[]> lock_map = new ConcurrentHashMap<>();

    /**
     * While held, queued HTTP sends of every func except unlock_str wait in a one-second sleep
     * loop before contacting the server.
     */
    public static final ReentrantLock sendLock = new ReentrantLock();

    public static String unlock_str = null;

    @Autowired
    private BagSendTask bagSendTask;
    private String http_server;
    @Autowired
    private NetHandle netHandle;
    private String server;
    @Autowired
    private WsHandle wsHandle;
    private String ws_server;
    /**
     * Session id that was current when removeSession ran; setSession refuses to store it again, so
     * a reply that echoes the old id does not bring it back.
     */
    private String remove_session = null;

    /**
     * Returns the id it stored, or null when the id equals remove_session; callers update the
     * Cookie header only on a non-null result.
     */
    private String setSession(String sessionID) {
        if (sessionID.equals(remove_session))
            return null;
        synchronized (sessionHeaders) {
            // Preferences name is "calsatra" plus the part of server before the first slash, e.g.
            // "host:8080/api" gives "calsatra" + "host:8080", so every path on one host shares a
            // session.
            DataSave.app.getBaseContext().getSharedPreferences("calsatra" + server.split("[/]")[0], 0).edit().putString("session", sessionID).commit();
            return sessionID;
        }

    }

    /**
     * Returns null when no session has been stored for this host.
     */
    private String getSession() {
        synchronized (sessionHeaders) {
            return DataSave.app.getBaseContext().getSharedPreferences("calsatra" + server.split("[/]")[0], 0).getString("session", null);
        }
    }

    /**
     * Clears the stored id and the cached Cookie for the current server but keeps the map itself,
     * so the next send finds a non-null map and does not refill the Cookie from preferences.
     */
    public void removeSession() {
        synchronized (sessionHeaders) {
            remove_session = getSession();
            DataSave.app.getBaseContext().getSharedPreferences("calsatra" + server.split("[/]")[0], 0).edit().remove("session").commit();
            ConcurrentHashMap<String, String> map = sessionHeaders.get(server);
            if (map != null)
                map.clear();
        }
    }

    public void init() {
        this.http_server = "http://" + server + "/";
        this.ws_server = "ws://" + server + "/";

    }

    public void setServerUrl(String server_url) {
        this.server = server_url;
        this.init();
    }

    /**
     * Takes the lock only if nobody holds it; a second call while locked returns without changing
     * unlock_str. A ReentrantLock belongs to the thread that took it, so unLock must run on that
     * same thread.
     */
    public static synchronized void lock(String unlock_str) {
        if (BagSend.sendLock.isLocked())
            return;
        BagSend.unlock_str = unlock_str;
        sendLock.lock();
    }

    public static synchronized void unLock() {
        sendLock.unlock();
    }

    /**
     * Posts the whole bag, as JSON when files are attached and in its string form otherwise, to
     * the server root and parses the reply as a NetBag.
     */
    public NetCall sendBag(final NetBag bag, final File... file) {
        NetCall netCall = new NetCall();
        bagSendTask.add(new Runnable() {
            @Override
            public void run() {
                // Double-checked creation under lock_map, so two threads racing on a new func end
                // up sharing one monitor.
                byte[] funcLock = lock_map.get(bag.getFunc());
                if (funcLock == null) {
                    synchronized (lock_map) {
                        funcLock = lock_map.get(bag.getFunc());
                        if (funcLock == null) {
                            funcLock = new byte[0];
                            lock_map.put(bag.getFunc(), funcLock);
                        }
                    }
                }

                // Polls once per second; an interrupt is printed and the loop goes on waiting.
                while (sendLock.isLocked() && !bag.getFunc().equals(unlock_str)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (funcLock) {
                    // A fresh hash for each send, built from the bag text, the current time and a
                    // random int, so two identical bags sent in the same millisecond still differ.
                    bag.setHash(Other.MD5(bag.toString() + System.currentTimeMillis() + RandomUtils.nextInt()));
                    bag.setSession(getSession());
                    ConcurrentHashMap<String, String> header = sessionHeaders.get(server);
                    // The Cookie is filled from preferences only when the map is first created for
                    // this server; after that only replies change it.
                    if (header == null) {
                        synchronized (sessionHeaders) {
                            header = sessionHeaders.get(server);
                            if (header == null) {
                                header = new ConcurrentHashMap<String, String>();
                                sessionHeaders.put(server, header);
                            }
                        }
                        header.put("Cookie", "SESSION=" + getSession());
                    }

                    String post = null;

                    try {
                        if (file.length > 0)
                            post = HTTPUtil.post(http_server, header, bag.toJson(), file);
                        else
                            post = HTTPUtil.post(http_server, header, bag.toString());

                        // A null reply is turned into an exception so it takes the same 500 path
                        // as a network failure.
                        if (post == null) throw new RuntimeException(http_server + " bag:" + bag + "访问错误");
                    } catch (Exception e) {
                        // The error reply is built from the outgoing bag, with type 500, the
                        // exception message as date and the session cleared, so the parse below
                        // always has a bag to read.
                        Message message = new Message();
                        message.setDate(e.getMessage());
                        message.setMsg("服务器出错了");
                        message.setType(500);
                        bag.setData(message);
                        bag.setSession(null);
                        post = bag.toString();

                    }

                    NetBag recv = NetBag.newBean(NetBag.class, post);
                    // A returned session with a hyphen anywhere after its first character is
                    // Base64-encoded before it is stored and used as the cookie; any other session
                    // is stored as given.
                    if (StringUtils.isNotBlank(recv.getSession())) {
                        if (recv.getSession().indexOf("-") > 0) {
                            String set_session = setSession(Base64.encode(recv.getSession()));
                            if (set_session != null)
                                header.put("Cookie", "SESSION=" + set_session);
                        } else {
                            if (setSession(recv.getSession()) != null)
                                header.put("Cookie", "SESSION=" + setSession(recv.getSession()));
                        }
                    }


                    // Logs whatever the handler returns; the NetCall was already given to the
                    // caller.
                    System.out.println("处理结果: " + netHandle.httpHandle(recv, netCall));
                }

            }
        });

        return netCall;
    }


    public NetCall sendData(String func) {
        return this.sendData(func, null);
    }

    /**
     * Data may be null; the bag then carries only the func.
     */
    public NetCall sendData(String func, Object data) {
        NetBag bag = new NetBag();
        bag.setFunc(func).setData(data);

        return this.sendBag(bag);
    }

    public NetCall sendData(String func, Object data, File file) {
        NetBag bag = new NetBag();
        bag.setFunc(func).setData(data);

        return this.sendBag(bag, file);
    }

    /**
     * The NetCall comes from WSUtil under the plain func name, while the message sent is prefixed,
     * e.g. func "price" sends "sub.price".
     */
    public NetCall subWs(String func, Object data) {
        NetCall netCall = WSUtil.subNetCall(func);
        this.ws("sub." + func, data);
        return netCall;
    }

    public NetCall postData(String func) {
        return this.postData(func, null);
    }

    public NetCall postData(String func, Object data) {
        NetBag bag = new NetBag();
        bag.setFunc(func).setData(data);

        return this.postBag(bag);
    }

    public NetCall postData(String func, Object data, File file) {
        NetBag bag = new NetBag();
        bag.setFunc(func).setData(data);

        return this.postBag(bag, file);
    }

    public NetCall getData(String func) {
        return this.getData(func, null);
    }

    public NetCall getData(String func, Object data) {
        NetBag bag = new NetBag();
        bag.setFunc(func).setData(data);

        return this.getBag(bag);
    }

    public NetCall subWs(String func) {
        return this.subWs(func, null);
    }

    /**
     * Drops the registered call first, then queues "unsub." + func with no data.
     */
    public void unsubWs(String func) {
        WSUtil.unsubNetCall(func);
        this.ws("unsub." + func, null);
    }

    /**
     * Sends under the func name itself, with no prefix, and the raw bytes as data.
     */
    public NetCall wsMsg(String func, byte[] data) {
        NetCall netCall = WSUtil.subNetCall(func);
        this.ws(func, data);
        return netCall;
    }

    /**
     * Goes through the same queue as the HTTP sends but neither takes the per-func monitor nor
     * waits on sendLock; the header map is null if no HTTP send has created it yet for this
     * server.
     */
    private void ws(String type_func, Object data) {
        bagSendTask.add(new Runnable() {
            @Override
            public void run() {
                NetBag bag = new NetBag();
                bag.setFunc(type_func);
                bag.setData(data);
                bag.setSession(getSession());
                WSUtil.ws(ws_server, sessionHeaders.get(server), bag, wsHandle);
            }
        });

    }

    /**
     * Posts only the data to http_server + func; the reply body is wrapped as a type 200 Message
     * inside the outgoing bag, so netHandle gets the same shape as from sendBag.
     */
    public NetCall postBag(final NetBag bag, final File... file) {
        NetCall netCall = new NetCall();
        bagSendTask.add(new Runnable() {
            @Override
            public void run() {
                byte[] funcLock = lock_map.get(bag.getFunc());
                if (funcLock == null) {
                    synchronized (lock_map) {
                        funcLock = lock_map.get(bag.getFunc());
                        if (funcLock == null) {
                            funcLock = new byte[0];
                            lock_map.put(bag.getFunc(), funcLock);
                        }
                    }
                }

                while (sendLock.isLocked() && !bag.getFunc().equals(unlock_str)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (funcLock) {
                    bag.setHash(Other.MD5(bag.toString() + System.currentTimeMillis() + RandomUtils.nextInt()));
                    bag.setSession(getSession());
                    ConcurrentHashMap<String, String> header = sessionHeaders.get(server);
                    if (header == null) {
                        synchronized (sessionHeaders) {
                            header = sessionHeaders.get(server);
                            if (header == null) {
                                header = new ConcurrentHashMap<String, String>();
                                sessionHeaders.put(server, header);
                            }
                        }
                        header.put("Cookie", "SESSION=" + getSession());
                    }

                    String post = null;
                    NetBag recv = null;
                    try {
                        if (file.length > 0) {
                            if (bag.getData() == null) {
                                post = HTTPUtil.post(http_server + bag.getFunc(), header, null, file);
                            } else {
                                // With files, the data goes through a JSON round trip to become a
                                // JSONObject; without files it is sent as a JSON string.
                                post = HTTPUtil.post(http_server + bag.getFunc(), header, JSONObject.parseObject(JSONObject.toJSONString(bag.getData())), file);
                            }
                        } else {
                            if (bag.getData() == null) {
                                post = HTTPUtil.post(http_server + bag.getFunc(), header, null);
                            } else {
                                post = HTTPUtil.post(http_server + bag.getFunc(), header, JSONObject.toJSONString(bag.getData()));
                            }
                        }
                        if (post == null)
                            throw new RuntimeException(http_server + " bag:" + bag + "访问错误");
                        // A session reported by HTTPUtil replaces the Cookie value as given, with
                        // no "SESSION=" prefix added, and is not written to preferences.
                        String set_session = HTTPUtil.getSession();
                        if (StringUtils.isNotBlank(set_session)) {
                            header.put("Cookie", set_session);
                            bag.setSession(set_session);
                        }
                        Message message = new Message();
                        message.setDate(post);
                        message.setType(200);
                        bag.setData(message);

                        post = bag.toString();

                    } catch (Exception e) {
                        Message message = new Message();
                        message.setDate(e.getMessage());
                        message.setMsg("服务器出错了");
                        message.setType(500);
                        bag.setData(message);
                        bag.setSession(null);
                        post = bag.toString();
                    }
                    recv = NetBag.newBean(NetBag.class, post);

                    System.out.println("处理结果: " + netHandle.httpHandle(recv, netCall));
                }

            }
        });

        return netCall;
    }

    /**
     * Sends a GET to http_server + func with the data's fields as query parameters, then wraps the
     * reply in the outgoing bag as postBag does.
     */
    public NetCall getBag(final NetBag bag) {
        NetCall netCall = new NetCall();
        bagSendTask.add(new Runnable() {
            @Override
            public void run() {
                byte[] funcLock = lock_map.get(bag.getFunc());
                if (funcLock == null) {
                    synchronized (lock_map) {
                        funcLock = lock_map.get(bag.getFunc());
                        if (funcLock == null) {
                            funcLock = new byte[0];
                            lock_map.put(bag.getFunc(), funcLock);
                        }
                    }
                }

                while (sendLock.isLocked() && !bag.getFunc().equals(unlock_str)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (funcLock) {
                    bag.setHash(Other.MD5(bag.toString() + System.currentTimeMillis() + RandomUtils.nextInt()));
                    bag.setSession(getSession());
                    ConcurrentHashMap<String, String> header = sessionHeaders.get(server);
                    if (header == null) {
                        synchronized (sessionHeaders) {
                            header = sessionHeaders.get(server);
                            if (header == null) {
                                header = new ConcurrentHashMap<String, String>();
                                sessionHeaders.put(server, header);
                            }
                        }
                        header.put("Cookie", "SESSION=" + getSession());
                    }

                    String post = null;
                    NetBag recv = null;
                    try {
                        String path = http_server + bag.getFunc();
                        // Data that serializes to an empty object leaves the path ending in "?".
                        if (bag.getData() != null) {
                            path += "?";
                            // first becomes true once a parameter has been written and decides
                            // whether "&" comes before the next one, e.g. {a:1, b:"x y"} gives
                            // "?a=1&b=x+y", in the JSONObject's entry order.
                            boolean first = false;
                            JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(bag.getData()));
                            for (Map.Entry<String, Object> objectEntry : jsonObject.entrySet()) {
                                // names and values are URL-encoded, so & = spaces and non-ASCII text survive
                                if (first) {
                                    path += "&" + URLEncoder.encode(objectEntry.getKey(), "UTF-8") + "=" + URLEncoder.encode(objectEntry.getValue().toString(), "UTF-8");
                                } else {
                                    path += URLEncoder.encode(objectEntry.getKey(), "UTF-8") + "=" + URLEncoder.encode(objectEntry.getValue().toString(), "UTF-8");
                                    first = true;
                                }

                            }
                        }
                        post = HTTPUtil.get(path, header);
                        if (post == null)
                            throw new RuntimeException(http_server + " bag:" + bag + "访问错误");
                        // Same session handling as in postBag: the Cookie value is replaced as
                        // given and nothing is stored.
                        String set_session = HTTPUtil.getSession();
                        if (StringUtils.isNotBlank(set_session)) {
                            header.put("Cookie", set_session);
                            bag.setSession(set_session);
                        }
                        Message message = new Message();
                        message.setDate(post);
                        message.setType(200);
                        bag.setData(message);

                        post = bag.toString();

                    } catch (Exception e) {
                        Message message = new Message();
                        message.setDate(e.getMessage());
                        message.setMsg("服务器出错了");
                        message.setType(500);
                        bag.setData(message);
                        bag.setSession(null);
                        post = bag.toString();
                    }
                    recv = NetBag.newBean(NetBag.class, post);

                    System.out.println("处理结果: " + netHandle.httpHandle(recv, netCall));
                }

            }
        });

        return netCall;
    }
}
