/*
 * User a creates two rooms; after a new device registers b, searching "alpha" must show one result
 * while no room is stored locally yet. Joining from the result row stores that room's address, and
 * pressing the same button again shows a different toast and still leaves one row.
 */
package cn.net.calsatra.chat.android;

import android.view.View;
import android.widget.ListView;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.FindChatRoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FindRoomTest extends Device {
    @Test
    public void anotherUserFindsARoomByNameAndJoinsItOnce() {
        register("a");
        String address = createRoom("alpha room").getChat_room_address();
        createRoom("beta room");

        newDevice();
        register("b");
        FindChatRoomActivity find = open(FindChatRoomActivity.class);
        ListView found = find.findViewById(R.id.recyclerView);
        type(find, R.id.editText, "alpha");
        find.findChatRoom(null);
        // A count of exactly 1 shows "beta room" was not matched by "alpha".
        await(() -> found.getAdapter().getCount() == 1);
        assertTrue(shown(found).contains("alpha room"));
        assertNull(App.sql.select(new ChatRoomBean()));

        View join = found.getChildAt(0).findViewById(R.id.button);
        join.performClick();
        assertEquals("加入成功", toast());
        assertEquals(address, App.sql.select(new ChatRoomBean()).getChat_room_address());
        // The second press must not add a row, which the final count of 1 checks.
        join.performClick();
        assertEquals("已经加入", toast());
        assertEquals(1, App.sql.selectList(new ChatRoomBean()).size());
    }
}
