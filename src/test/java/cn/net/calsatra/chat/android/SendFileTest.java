/*
 * Checks that a picked file is sent to a room. A second user on a new device must see it under its
 * file name and save it with the same bytes. The server's file store is then emptied and a third
 * user joins, and the expected result is the server-error toast, not a password failure.
 */
package cn.net.calsatra.chat.android;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.io.FileUtil;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SendFileTest extends Device {
    @Test
    public void fileReachesAnotherUserUnderItsName() {
        register("a");
        ChatRoomBean room = createRoom("files");
        ChatActivity sender = openChat(room);
        // pick hands the named file and its bytes to the picker that openWenjian starts.
        pick(sender, () -> sender.openWenjian(null), "notes.txt", "file body text".getBytes());
        await(() -> messages(sender).contains("notes.txt"));

        newDevice();
        MainActivity main = register("b");
        ChatActivity receiver = openChat(join(main, room.getChat_room_address()));
        await(() -> messages(receiver).contains("notes.txt"));

        RecyclerView list = receiver.findViewById(R.id.recyclerView);
        LinearLayout file = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tupian_layout);
        file.performClick();
        assertTrue(toast().startsWith("保存到:"));
        // The text of the save toast after its four-character prefix is the saved path, which is
        // read back to compare the contents.
        assertEquals("file body text", FileUtil.readUtf8String(toast().substring(4)));

        // a file that the server no longer has is a server error, not a wrong password
        ((Map<?, ?>) ReflectionHelpers.getField(server, "files")).clear();
        newDevice();
        MainActivity late = register("c");
        openChat(join(late, room.getChat_room_address()));
        await(() -> "服务器发生错误".equals(toast()));
    }
}
