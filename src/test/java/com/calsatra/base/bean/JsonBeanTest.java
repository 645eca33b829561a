/*
 * Exercises the JSON and binary round trips of the beans. It covers Date fields written as
 * "yyyy-MM-dd HH:mm:ss" text, BigInteger and LocalDateTime fields, and keys with no matching field
 * that the bean still keeps. It also covers a Message carried as the data of a NetBag, and a
 * NetBag carrying raw bytes through toBytes and fromBytes.
 */
package com.calsatra.base.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsatra.base.bean.user.User;
import com.calsatra.base.client.bean.UserInfoBean;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class JsonBeanTest {
    @Test
    public void datesTravelAsTextAndComeBack() throws Exception {
        Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-05-04 03:02:01");
        // toString yields the JSON text, and the Date must come out in the same pattern it was
        // parsed with.
        String json = new User().setUser_mail("a@b.c").setUser_create_time(created).toString();
        assertEquals("2026-05-04 03:02:01", JSON.parseObject(json).getString("user_create_time"));
        User back = JsonBean.newBean(User.class, json);
        // Equal JSON strings prove that every field survives parsing back, and in the same key
        // order.
        assertEquals(json, back.toString());

        // A 30-digit id is far past the range of long, so it has to travel without narrowing.
        UserInfoBean info = new UserInfoBean().setId(new BigInteger("123456789012345678901234567890"))
                .setCreate_time(LocalDateTime.of(2026, 1, 2, 3, 4, 5)).setName("li");
        UserInfoBean copy = JsonBean.newBean(UserInfoBean.class, info.toString());
        assertEquals(info.getId(), copy.getId());
        assertEquals(info.getCreate_time(), copy.getCreate_time());
    }

    @Test
    public void newBeanFillsFieldsByNameAndKeepsOtherKeys() {
        Message message = JsonBean.newBean(Message.class, "{\"type\":503,\"msg\":\"no\",\"extra_key\":7}");
        assertEquals(503, message.getType());
        assertEquals("no", message.getMsg());
        // extra_key matches no Message field, yet get still returns 7. newBean(message) must
        // therefore carry both the fields and such extra keys to give the same JSON.
        assertEquals(7, message.get("extra_key"));
        assertEquals(message.toString(), JsonBean.newBean(message).toString());
    }

    @Test
    public void replyCarriesItsMessageAndPayloadThroughJson() {
        NetBag bag = new NetBag().setFunc("user.get").setHash("h").setData(Message.ok(new User().setUser_mail("x@y.z"), "done"));
        NetBag received = JsonBean.newBean(NetBag.class, bag.toString());
        // The received bag's data is rebuilt into a Message. Its nested User is read back only as
        // a JSONObject, as the cast below requires.
        Message message = Message.newBean(Message.class, received.getData());
        assertEquals(Message.SUCCESS, message.getType());
        assertEquals("done", message.getMsg());
        assertEquals("x@y.z", ((JSONObject) message.getDate()).getString("user_mail"));
    }

    @Test
    public void bagWithBytesRoundTripsThroughItsBinaryForm() {
        byte[] data = {0, 1, -2, 127, -128};
        NetBag bag = new NetBag().setFunc("chat.msg.create").setSession("s1").setData(data);
        NetBag back = NetBag.fromBytes(bag.toBytes());
        assertEquals("chat.msg.create", back.getFunc());
        assertEquals("s1", back.getSession());
        assertArrayEquals(data, (byte[]) back.getData());
        // Encoding must leave the bag's own data untouched.
        assertArrayEquals(data, (byte[]) bag.getData());
        // The expected layout is a 4-byte int, then the head as UTF-8 text, then the raw data.
        // With 5 data bytes and n bytes in all, the head spans n - 9 bytes starting at offset 4,
        // and the leading int must equal its length.
        String head = new String(bag.toBytes(), 4, bag.toBytes().length - 4 - data.length, StandardCharsets.UTF_8);
        assertEquals(head.length(), java.nio.ByteBuffer.wrap(bag.toBytes()).getInt());
    }
}
