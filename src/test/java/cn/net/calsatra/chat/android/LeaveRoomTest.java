/*
 * leave opens a room's chat, chooses menu_item2 from the gengduo popup and confirms the first
 * dialog. For the creator a password dialog follows: a wrong password is refused and the login
 * password deletes the room, after which another user entering its address gets a toast instead of
 * a room. A user who joined a room removes it locally with no password, and a room of
 * chat_room_type_2 stays.
 */
package cn.net.calsatra.chat.android;

import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LeaveRoomTest extends Device {
    private void leave(ChatRoomBean room) {
        ChatActivity chat = openChat(room);
        chat.showPopupMenu(chat.findViewById(R.id.gengduo));
        chooseMenuItem(chat, R.id.menu_item2);
        // Confirms without typing; any dialog that follows is answered by the caller, as the
        // creator's password dialog is.
        answer(null);
    }

    @Test
    public void creatorDissolvesWithThePasswordOthersLeaveAndOfficialRoomsStay() {
        register("a");
        ChatRoomBean mine = createRoom("mine");
        ChatRoomBean kept = createRoom("kept");
        leave(mine);
        // The creator's leave shows a second dialog, answered here with a wrong password and then
        // the login password "a".
        answer("wrong");
        assertEquals("密码错误", toast());
        answer("a");
        await(() -> "删除成功".equals(toast()));
        assertNull(App.sql.select(new ChatRoomBean().setChat_room_name("mine")));

        newDevice();
        MainActivity main = register("b");
        main.findViewById(R.id.imageView).performClick();
        chooseMenuItem(main, R.id.menu_item2);
        answer(mine.getChat_room_address());
        await(() -> "聊天室不存在".equals(toast()));

        ChatRoomBean joined = join(main, kept.getChat_room_address());
        leave(joined);
        // No room row remains: "kept" was the only room b had joined.
        assertNull(App.sql.select(new ChatRoomBean()));

        // The room is saved straight into the local table, never created on the server, with a
        // hash signed by a fresh credential.
        ChatRoomBean official = App.sql.save(new ChatRoomBean().setChat_room_name("news").setChat_room_user("someone")
                .setChat_room_address("official").setChat_room_type(ChatRoomBean.chat_room_type_2)
                .setChat_room_hash(Credential.create().signMsg("news")));
        leave(official);
        assertEquals("官方聊天室无法退出", toast());
        assertNotNull(App.sql.select(new ChatRoomBean().setChat_room_address("official")));
    }
}
