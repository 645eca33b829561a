/*
 * Checks that the room list is merged from the server. A room created and then deleted locally
 * must reappear on the main screen. The add-room dialog is then tried with an empty answer, an
 * address already listed and an unknown address. Finally the restored room is opened by tapping
 * its row, and its address is copied by a long press.
 */
package cn.net.calsatra.chat.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoomListTest extends Device {
    @Test
    public void listMergesTheServerRoomsAndAddsRoomsByAddress() {
        register("a");
        ChatRoomBean lost = createRoom("kept on the server");
        // After the local row is removed the room exists only on the server, so seeing it listed
        // after MainActivity opens shows the list was merged from there.
        App.sql.remove(lost);

        MainActivity main = open(MainActivity.class);
        ListView rooms = main.findViewById(R.id.activity_chat_list);
        await(() -> shown(rooms).contains("kept on the server"));

        main.findViewById(R.id.imageView).performClick();
        chooseMenuItem(main, R.id.menu_item2);
        answer("");
        assertEquals("请输入聊天室地址", toast());
        answer(lost.getChat_room_address());
        // The address counts as a duplicate because the merge has already stored the room locally
        // again.
        assertEquals("聊天室已添加过", toast());
        answer("nowhere");
        // The unknown-address result is awaited rather than asserted at once, because that toast
        // arrives asynchronously.
        await(() -> "聊天室不存在".equals(toast()));

        rooms.getChildAt(0).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The intent carries a local row id, and reading that row back confirms the tap opened the
        // restored room.
        ChatRoomBean opened = App.sql.select(new ChatRoomBean().setChat_room_id(chat.getIntExtra("chat_room_id", 0)));
        assertEquals(lost.getChat_room_address(), opened.getChat_room_address());
        assertTrue(rooms.getChildAt(0).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(lost.getChat_room_address(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
