/*
 * User a sends three messages; after a new device registers b, b joins and must see them along
 * with a's address. Once every local message but one is deleted, reopening the chat shows only
 * "three", and calling the refresh listener brings the older two back, for three rows. Last, a
 * message naming a as sender but signed by a fresh key is pushed into the chat.msg.ws.get handler,
 * which must refuse it and store nothing.
 */
package cn.net.calsatra.chat.android;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.bagsend.WSUtil;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.classutil.DataSave;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

public class ReceiveTest extends Device {
    @Test
    public void anotherUserSeesTheMessagesAndPullsOlderOnes() throws Exception {
        register("a");
        String sender = DataSave.context.getBean(UserUtil.class).getUser_address();
        ChatRoomBean room = createRoom("talk");
        ChatActivity chat = openChat(room);
        for (String text : new String[]{"one", "two", "three"}) {
            type(chat, R.id.editTextMessage, text);
            chat.sendMsg(null);
            // Each send is awaited before the next, so the three messages reach the room in order.
            await(() -> messages(chat).contains(text));
        }

        newDevice();
        MainActivity main = register("b");
        ChatRoomBean joined = join(main, room.getChat_room_address());
        ChatActivity seen = openChat(joined);
        await(() -> messages(seen).containsAll(Arrays.asList("one", "two", "three", sender)));

        // The row selectDESC returns is kept, and every other row is removed by id.
        ChatMsgBean last = App.sql.selectDESC(new ChatMsgBean());
        for (ChatMsgBean message : App.sql.selectList(new ChatMsgBean())) {
            if (!message.getChat_msg_id().equals(last.getChat_msg_id())) App.sql.remove(message);
        }
        ChatActivity reopened = openChat(joined);
        await(() -> messages(reopened).contains("three"));
        // After "three" shows, 1.5 s pass to show the older messages do not come back without a
        // pull.
        pause(1500);
        assertFalse(messages(reopened).contains("one"));

        // a pull ends in the listener once the spinner's animation ends; the host draws no frames
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(reopened.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        await(() -> messages(reopened).containsAll(Arrays.asList("one", "two", "three")));
        assertEquals(3, App.sql.selectList(new ChatMsgBean()).size());

        // a message claiming to come from the first user but signed by another is refused
        ChatMsgBean forged = new ChatMsgBean().setSender(sender).setRoom_address(joined.getChat_room_address()).setMsg(last.getMsg());
        // The signature covers the bean's toString before its id, room message id and time are
        // set, and is made with an unrelated key.
        forged.setMsg_hash(Credential.create().signMsg(forged.toString()));
        byte[] bytes = forged.setChat_msg_id(99).setRoom_msg_id(4).setCreate_time(new Date()).toBytes();
        // The payload is a 4-byte big-endian length followed by the bean's bytes, so 200 bean
        // bytes give a 204-byte array.
        Message pushed = Message.ok().setDate(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
        assertEquals("签名错误", WSUtil.getWsNetCall("chat.msg.ws.get").getMain().ok(pushed).getMsg());
        // The count stays 3, so the refused message was not stored.
        assertEquals(3, App.sql.selectList(new ChatMsgBean()).size());
    }
}
