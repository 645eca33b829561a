/*
 * Checks room passwords from the chat screen. Setting a password through the menu must hide a
 * message sent earlier, while a message sent afterwards stays readable. The earlier message
 * becomes readable again only after its locked view is tapped and an empty password is given.
 */
package cn.net.calsatra.chat.android;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class RoomPasswordTest extends Device {
    @Test
    public void roomPasswordLocksEarlierMessagesUntilTheEmptyPasswordUnlocksThem() {
        register("pw");
        ChatRoomBean room = createRoom("locked room");
        ChatActivity chat = openChat(room);
        type(chat, R.id.editTextMessage, "sent before");
        chat.sendMsg(null);
        await(() -> messages(chat).contains("sent before"));

        chat.showPopupMenu(chat.findViewById(R.id.gengduo));
        chooseMenuItem(chat, R.id.menu_item1);
        answer("abc");
        assertEquals("设置成功", toast());
        // After the dialog, the room's row in the database holds a password value.
        assertNotNull(App.sql.select(new ChatRoomBean().setChat_room_id(room.getChat_room_id())).getChat_room_pwd());
        // The earlier text disappears from the view as soon as the password is set.
        assertFalse(messages(chat).contains("sent before"));

        type(chat, R.id.editTextMessage, "sent after");
        chat.sendMsg(null);
        await(() -> messages(chat).contains("sent after"));

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Position 0 holds the message sent before the password, and the view tagged inside it is
        // the one that accepts the unlocking tap.
        View locked = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tupian_layout_right).findViewWithTag("tupian");
        locked.performClick();
        // The empty answer unlocks the earlier message, which was sent while the room still had no
        // password.
        answer("");
        await(() -> messages(chat).contains("sent before"));
    }
}
