/*
 * Checks the byte layout of messages and files: a 4-byte length, a JSON header of that many bytes,
 * then the raw payload. For a message, the Base64 msg field becomes the payload, toBytes clears
 * that field on the object, and fromBytes restores it. A length prefix larger than the data gives
 * null, and so does a file with no content.
 */
package cn.net.calsatra.chat.android.bean;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ByteLayoutTest {
    @Test
    public void messageIsItsJsonHeaderThenTheRawPayload() {
        byte[] payload = {0, 9, 8, 7};
        ChatMsgBean message = new ChatMsgBean().setChat_msg_id(3).setRoom_msg_id(2).setSender("s").setRoom_address("r")
                .setMsg_hash("h").setMsg(Base64.encode(payload));
        byte[] bytes = message.toBytes();
        assertNull(message.getMsg());
        // ByteBuffer reads big-endian by default, so this reads the 4-byte length prefix.
        int length = ByteBuffer.wrap(bytes).getInt();
        assertEquals("s", JSON.parseObject(new String(bytes, 4, length)).getString("sender"));
        // The payload comes after the header as raw bytes, not as Base64 text.
        assertArrayEquals(payload, Arrays.copyOfRange(bytes, 4 + length, bytes.length));

        ChatMsgBean back = ChatMsgBean.fromBytes(bytes);
        assertEquals(Integer.valueOf(2), back.getRoom_msg_id());
        assertEquals("h", back.getMsg_hash());
        assertArrayEquals(payload, Base64.decode(back.getMsg()));
        // The prefix claims 50 header bytes but only one byte follows, so parsing must return
        // null.
        assertNull(ChatMsgBean.fromBytes(new byte[]{0, 0, 0, 50, 1}));
    }

    @Test
    public void fileIsItsJsonHeaderThenItsBytes() {
        byte[] content = "content".getBytes();
        byte[] bytes = new FileBean().setUser_address("u").setFile_sign("sig").setFile(content).toBytes();
        int length = ByteBuffer.wrap(bytes).getInt();
        assertEquals("sig", JSON.parseObject(new String(bytes, 4, length)).getString("file_sign"));
        assertArrayEquals(content, Arrays.copyOfRange(bytes, 4 + length, bytes.length));
        // A FileBean with no file bytes set gives null from toBytes instead of a header alone.
        assertNull(new FileBean().setUser_address("u").toBytes());
    }
}
