/*
 * Checks the room information screen, using two simulated devices in turn. The first user
 * registers, creates a room and sends a message. newDevice then switches to a second user, who
 * joins by room address, waits for that message and replies, so two different senders have
 * appeared in the room. The info screen, reached from the chat's popup menu, must show the room
 * name, its address and both senders. Its per-member button stores a member as a contact once and
 * reports a duplicate when pressed again.
 */
package cn.net.calsatra.chat.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.ChatRoomInfoActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RoomInfoTest extends Device {
    @Test
    public void roomInfoShowsTheRoomAndTheMembersSeenInIt() {
        register("a");
        // The creator's address is read before newDevice, because after the switch the same bean
        // lookup returns the second user.
        String creator = DataSave.context.getBean(UserUtil.class).getUser_address();
        ChatRoomBean room = createRoom("team");
        ChatActivity chat = openChat(room);
        type(chat, R.id.editTextMessage, "hi");
        chat.sendMsg(null);
        // Waiting for one listed message confirms the send has come back before the device is
        // swapped.
        await(() -> messageCount(chat) == 1);

        newDevice();
        MainActivity main = register("b");
        String member = DataSave.context.getBean(UserUtil.class).getUser_address();
        ChatActivity joined = openChat(join(main, room.getChat_room_address()));
        await(() -> messages(joined).contains("hi"));
        type(joined, R.id.editTextMessage, "yo");
        joined.sendMsg(null);
        // A count of two means the first user's message and this reply are both listed, so the
        // room has two senders to show.
        await(() -> messageCount(joined) == 2);

        joined.showPopupMenu(joined.findViewById(R.id.gengduo));
        chooseMenuItem(joined, R.id.menu_item3);
        // The menu item only starts an intent, and the info activity is then opened with that same
        // intent.
        Intent intent = nextStarted();
        assertEquals(ChatRoomInfoActivity.class.getName(), intent.getComponent().getClassName());
        ChatRoomInfoActivity info = open(ChatRoomInfoActivity.class, intent);
        assertTrue(shown(info.getWindow().getDecorView()).containsAll(Arrays.asList("team", room.getChat_room_address())));
        assertEquals(R.id.radioButton, ((RadioGroup) info.findViewById(R.id.leixing)).getCheckedRadioButtonId());
        ListView members = info.findViewById(R.id.userlist);
        assertTrue(shown(members).containsAll(Arrays.asList(creator, member)));
        // The list has one row per distinct sender, not one per message, so two messages from two
        // users give two rows.
        assertEquals(2, members.getAdapter().getCount());
        // a member seen in the room is stored only when joined
        assertNull(App.sql.select(new ChatUserBean().setUser_address(creator)));
        // Row order is not assumed: the row whose text contains the creator's address is used,
        // whether at index 0 or 1.
        View join = members.getChildAt(shown(members.getChildAt(0)).contains(creator) ? 0 : 1).findViewById(R.id.button);
        join.performClick();
        assertEquals("加入成功", toast());
        assertNotNull(App.sql.select(new ChatUserBean().setUser_address(creator)));
        // A second press on the same row takes the already-joined path instead of storing the
        // contact again.
        join.performClick();
        assertEquals("已经加入", toast());
    }
}
