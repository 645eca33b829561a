/*
 * Chat message row stored in table chat_msg, plus its binary wire form. The msg field holds the
 * payload as Base64 text. toBytes writes a four-byte length, then the bean's text form, then the
 * raw payload bytes. fromBytes reads that layout back and re-encodes the tail as Base64.
 */
package cn.net.calsatra.chat.android.bean;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;

import com.calsatra.base.bean.JsonBean;
import com.calsatra.sql.SQLDB;
import com.calsatra.sql.SQLField;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@SQLDB(KEY = "chat_msg_id",TABLE = "chat_msg")
public class ChatMsgBean extends JsonBean {
    @SQLField(PRIMARY_KEY = true, AUTOINCREMENT = true, AUTOINCREMENT_value = "AUTOINCREMENT")
    private Integer chat_msg_id;//自增主键，可以为查询消息最大的最新ID。
    @SQLField
    private Integer room_msg_id;//该消息在群聊中的ID
    @SQLField(DATA_TYPE = "varchar(70)")
    private String sender;//消息发送者
    @SQLField(DATA_TYPE = "varchar(70)")
    private String room_address;//群聊的地址
    @SQLField(DATA_TYPE = "TEXT")
    private String msg;//消息详情
    @SQLField(DATA_TYPE = "varchar(70)")
    private String msg_hash;//用于避免重复的消息
    @SQLField
    private Date create_time;//消息创建时间

    public static final byte MSG_TYPE_TEXT = 0;
    public static final byte MSG_TYPE_VOICE = 1;
    public static final byte MSG_TYPE_IMG = 2;
    public static final byte MSG_TYPE_EMOJI = 3;
    public static final byte MSG_TYPE_FILE = 4;
    /**
     * Returns null if parsing fails, and the error is only printed.
     */
    public static ChatMsgBean fromBytes(byte[] context) {
        try {
            // The first four bytes give the length of the header text that follows; for example, a
            // length of 120 puts the payload at offset 124.
            int strlen = NumberUtil.toInt(ArrayUtil.sub(context,0,4));
            ChatMsgBean bean = JsonBean.newBean(ChatMsgBean.class, new String(context, 4, strlen));
            bean.setMsg(Base64.encode(ArrayUtil.sub(context,strlen+4,context.length)));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public byte[] toBytes() {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            byte[] msg = Base64.decode(this.msg);
            // Clearing msg before toString keeps the payload out of the header text, and the bean
            // keeps msg null after this call.
            this.msg = null;
            stream.write(NumberUtil.toBytes(this.toString().length()));
            stream.write(this.toString().getBytes());
            stream.write(msg);
            return stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
