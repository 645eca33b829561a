/*
 * Checks that sending with an empty input adds nothing. A typed message must come back from the
 * server and be shown, the input must be cleared, and the message must be stored with room message
 * id 1.
 */
package cn.net.calsatra.chat.android;

import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SendTextTest extends Device {
    @Test
    public void textComesBackFromTheServerAndIsShown() {
        register("pw");
        ChatRoomBean room = createRoom("text room");
        ChatActivity chat = openChat(room);
        chat.sendMsg(null);
        // No message is expected here, so a fixed pause gives any unwanted message time to arrive
        // before the count of zero is checked.
        pause(1500);
        assertEquals(0, messageCount(chat));

        type(chat, R.id.editTextMessage, "hello there");
        chat.sendMsg(null);
        await(() -> messageCount(chat) == 1);
        assertTrue(messages(chat).contains("hello there"));
        assertEquals("", ((android.widget.EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
        ChatMsgBean stored = App.sql.select(new ChatMsgBean().setRoom_address(room.getChat_room_address()));
        // The first message in a new room carries room message id 1.
        assertEquals(Integer.valueOf(1), stored.getRoom_msg_id());
    }
}
