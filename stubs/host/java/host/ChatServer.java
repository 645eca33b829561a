// Stand-in for the app's chat server, which is not part of this project: a MockWebServer on
// 127.0.0.1 that answers the app's HTTP posts (JSON and multipart), its WebSocket frames and
// GET /file, keeping users' sessions, rooms, messages and files in memory. Like a server across a
// network, it holds every HTTP reply and every WebSocket frame that it sends for DELAY_MS.
// Run on its own: java host.ChatServer [port]
package host;

import cn.hutool.core.codec.Base58;
import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calsatra.base.bean.JsonBean;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.web3j.crypto.Hash;

public class ChatServer extends okhttp3.mockwebserver.Dispatcher {
    private static final int PAGE = 20;
    private static final long DELAY_MS = 200;
    /** Sends the delayed frames, one thread so that they keep their order. */
    private static final ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "chat-server-frames");
        thread.setDaemon(true);
        return thread;
    });

    private final MockWebServer server = new MockWebServer();
    /** session -> user address */
    private final Map<String, String> sessions = new HashMap<>();
    /** room address -> room */
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, List<ChatMsgBean>> messages = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** socket -> {session, bound room} */
    private final Map<WebSocket, String[]> sockets = new HashMap<>();
    private int lastMsgId;

    public static void main(String[] args) throws Exception {
        ChatServer chatServer = new ChatServer();
        System.out.println("chat server on " + chatServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 7000));
        Thread.currentThread().join();
    }

    /**
     * Starts on 127.0.0.1 (port 0: a free one) and returns host:port.
     */
    public String start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return "127.0.0.1:" + server.getPort();
    }

    /**
     * Forgets a session, as a server restart would.
     */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return answer(request).setHeadersDelay(DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Socket());
        }
        String path = request.getPath().replaceFirst("^//", "/");
        if (path.startsWith("/file")) {
            byte[] file = files.get(HttpUrl.get("http://host" + path).queryParameter("file_hash"));
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
        byte[] body = request.getBody().readByteArray();
        JSONObject bag = new JSONObject();
        byte[] file = null;
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            file = readMultipart(body, type.substring(type.indexOf("boundary=") + 9), bag);
        } else {
            bag = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject();
        reply.put("func", bag.getString("func"));
        reply.put("hash", bag.getString("hash"));
        Object data = bag.get("data") instanceof String ? JSON.parse(bag.getString("data")) : bag.get("data");
        reply.put("data", handle(bag.getString("func"), (JSONObject) data, bag.getString("session"), file, reply));
        return new MockResponse().setBody(reply.toJSONString());
    }

    private Message handle(String func, JSONObject data, String session, byte[] file, JSONObject reply) {
        if ("chat.user.login".equals(func)) {
            String address = data.getString("user_address");
            if (address == null || !address.equals(Address.fromPublicKey(data.getString("user_public")).base58)) {
                return Message.error("地址与公钥不符");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, address);
            reply.put("session", token);
            return Message.ok();
        }
        String user = session == null ? null : sessions.get(session);
        if (user == null) return Message.logout().setMsg("请重新登录");
        String address = data == null ? null : data.getString(func.startsWith("chat.room") ? "chat_room_address" : "room_address");
        JSONObject room = address == null ? null : rooms.get(address);
        switch (func) {
            case "chat.room.ws.create":
                if (room != null) return Message.error("聊天室地址已被占用");
                if (!user.equals(data.getString("chat_room_user"))) return Message.error("用户不符");
                data.remove("chat_room_id");
                data.remove("chat_room_pwd");
                rooms.put(address, data);
                members.computeIfAbsent(address, a -> new HashSet<>()).add(user);
                return Message.ok(data);
            case "chat.room.ws.get":
                if (room == null) return Message.error("聊天室不存在");
                members.computeIfAbsent(address, a -> new HashSet<>()).add(user);
                return Message.ok(room);
            case "chat.room.ws.list":
                JSONArray list = new JSONArray();
                for (JSONObject r : rooms.values()) {
                    String a = r.getString("chat_room_address");
                    if (members.get(a).contains(user) || Integer.valueOf(2).equals(r.getInteger("chat_room_type"))) list.add(r);
                }
                return Message.ok(list);
            case "chat.room.ws.select":
                JSONArray found = new JSONArray();
                for (JSONObject r : rooms.values()) {
                    if (r.getString("chat_room_name").contains(data.getString("chat_room_name"))) found.add(r);
                }
                return Message.ok(found);
            case "chat.room.ws.remove":
                if (room == null) return Message.error("聊天室不存在");
                if (!user.equals(room.getString("chat_room_user"))) return Message.error("只有创建者可以解散聊天室");
                rooms.remove(address);
                members.remove(address);
                messages.remove(address);
                return Message.ok();
            case "chat.msg.get":
                if (!rooms.containsKey(address)) return Message.error("聊天室不存在");
                List<ChatMsgBean> found2 = find(messages.getOrDefault(address, new ArrayList<>()), data.getInteger("room_msg_id"), data.getString("msg"));
                if (!found2.isEmpty()) push(address, found2, session);
                return Message.ok();
            case "file.method.save":
                if (file == null) return Message.error("没有文件");
                JSONObject saved = new JSONObject();
                saved.put("file_hash", store(file));
                saved.put("file_sign", data.getString("file_sign"));
                saved.put("user_address", data.getString("user_address"));
                saved.put("room_address", data.getString("room_address"));
                return Message.ok(saved);
            default:
                return Message.error("未知的请求: " + func);
        }
    }

    /**
     * msg "1" with an id: the messages after it; an id alone: a page before it; ids in msg, comma
     * separated: those; nothing: the last page.
     */
    private static List<ChatMsgBean> find(List<ChatMsgBean> list, Integer id, String msg) {
        List<ChatMsgBean> found = new ArrayList<>();
        if (msg != null && !msg.equals("1")) {
            List<String> ids = Arrays.asList(msg.split(","));
            for (ChatMsgBean bean : list) {
                if (ids.contains(String.valueOf(bean.getRoom_msg_id()))) found.add(bean);
            }
            return found;
        }
        if (id != null && msg != null) return new ArrayList<>(list.subList(Math.max(0, Math.min(id, list.size())), list.size()));
        int end = id == null ? list.size() : Math.max(0, Math.min(id - 1, list.size()));
        return new ArrayList<>(list.subList(Math.max(0, end - PAGE), end));
    }

    private String store(byte[] file) {
        String hash = Base58.encode(Hash.sha3(file));
        files.put(hash, file);
        return hash;
    }

    /**
     * Sends the messages, as one chat.msg.ws.get binary frame, to the sockets bound to the room (only
     * the session's when one is given).
     */
    private void push(String room, List<ChatMsgBean> list, String session) {
        Buffer run = new Buffer();
        for (ChatMsgBean bean : list) {
            byte[] bytes = JsonBean.newBean(bean).toBytes();
            run.writeInt(bytes.length).write(bytes);
        }
        ByteString frame = ByteString.of(new NetBag().setFunc("chat.msg.ws.get").setData(run.readByteArray()).toBytes());
        for (Map.Entry<WebSocket, String[]> socket : sockets.entrySet()) {
            if (room.equals(socket.getValue()[1]) && (session == null || session.equals(socket.getValue()[0]))) {
                send(socket.getKey(), frame);
            }
        }
    }

    private static void send(WebSocket socket, String func, Message message) {
        String frame = new NetBag().setFunc(func).setData(message).toString();
        frames.schedule(() -> socket.send(frame), DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static void send(WebSocket socket, ByteString frame) {
        frames.schedule(() -> socket.send(frame), DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * The form fields go into bag, each as text; the part named "file" is returned.
     */
    private static byte[] readMultipart(byte[] body, String boundary, JSONObject bag) {
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) file = content;
            else bag.put(name, new String(content, StandardCharsets.UTF_8));
        }
        return file;
    }

    private class Socket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject bag = JSON.parseObject(text);
            String func = bag.getString("func");
            synchronized (ChatServer.this) {
                String session = bag.getString("session");
                if (session == null || !sessions.containsKey(session)) {
                    send(webSocket, func.replaceFirst("^(un)?sub\\.", ""), Message.logout().setMsg("请重新登录"));
                } else if (func.equals("sub.chat.msg.ws.get")) {
                    sockets.put(webSocket, new String[]{session, bag.getJSONObject("data").getString("chat_room_address")});
                } else if (func.equals("unsub.chat.msg.ws.get")) {
                    sockets.remove(webSocket);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            NetBag bag = NetBag.fromBytes(bytes.toByteArray());
            byte[] data = (byte[]) bag.getData();
            synchronized (ChatServer.this) {
                String user = bag.getSession() == null ? null : sessions.get(bag.getSession());
                if (user == null) {
                    send(webSocket, bag.getFunc(), Message.logout().setMsg("请重新登录"));
                } else if (bag.getFunc().equals("chat.msg.create")) {
                    ChatMsgBean bean = ChatMsgBean.fromBytes(data);
                    if (!rooms.containsKey(bean.getRoom_address())) {
                        send(webSocket, bag.getFunc(), Message.error("聊天室不存在"));
                        return;
                    }
                    List<ChatMsgBean> list = messages.computeIfAbsent(bean.getRoom_address(), a -> new ArrayList<>());
                    bean.setChat_msg_id(++lastMsgId).setRoom_msg_id(list.size() + 1).setCreate_time(new Date());
                    list.add(bean);
                    send(webSocket, bag.getFunc(), Message.ok());
                    push(bean.getRoom_address(), Arrays.asList(bean), null);
                } else if (bag.getFunc().equals("file.method.ws")) {
                    int head = ByteBuffer.wrap(data).getInt();
                    JSONObject saved = new JSONObject();
                    saved.put("file_hash", store(Arrays.copyOfRange(data, 4 + head, data.length)));
                    send(webSocket, bag.getFunc(), Message.ok(saved));
                } else {
                    send(webSocket, bag.getFunc(), Message.error("未知的请求: " + bag.getFunc()));
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (ChatServer.this) {
                sockets.remove(webSocket);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (ChatServer.this) {
                sockets.remove(webSocket);
            }
        }
    }
}
