/*
 * User a sends a text through sendMsgPwd: a blank password keeps the dialog open and sends
 * nothing, while "tulip" sends one message whose text stays hidden; a picked file follows. After b
 * joins the room, the text stays hidden until its tupian view is clicked and the password entered,
 * and a wrong password fails with a toast. Binding the file into the locked message's row checks
 * that a reused row keeps no password prompt and saves the file when clicked.
 */
package cn.net.calsatra.chat.android;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PasswordMessageTest extends Device {
    @Test
    public void messageSentWithItsOwnPasswordOpensOnlyWithThatPassword() {
        register("a");
        ChatRoomBean room = createRoom("secrets");
        ChatActivity chat = openChat(room);
        type(chat, R.id.editTextMessage, "meet at noon");
        chat.sendMsgPwd(null);
        // A single space counts as no password, which the next checks show by the dialog staying
        // open and no message being added.
        answer(" ");
        // A pause rather than await, because the test must show that nothing happens within one
        // second.
        pause(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, messageCount(chat));
        answer("tulip");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits for both the one message and the cleared input field.
        await(() -> messageCount(chat) == 1 && ((EditText) chat.findViewById(R.id.editTextMessage)).length() == 0);
        assertFalse(messages(chat).contains("meet at noon"));
        pick(chat, () -> chat.openWenjian(null), "plan.txt", "the plan".getBytes());
        await(() -> messages(chat).contains("plan.txt"));

        newDevice();
        MainActivity main = register("b");
        ChatActivity seen = openChat(join(main, room.getChat_room_address()));
        await(() -> messages(seen).contains("plan.txt"));
        assertFalse(messages(seen).contains("meet at noon"));
        RecyclerView list = seen.findViewById(R.id.recyclerView);
        // the locked message's row, bound again to the file: its picture keeps no password prompt
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binds position 1, the file, into the holder of position 0, as a recycled row would be.
        list.getAdapter().onBindViewHolder(row, 1);
        // The picture's click must not be handled, since a file row has no password prompt.
        assertFalse(row.itemView.findViewById(R.id.tupian_layout).findViewWithTag("tupian").performClick());
        row.itemView.findViewById(R.id.tupian_layout).performClick();
        assertTrue(toast().startsWith("保存到:"));
        // Binds position 0 back, so the row shows the locked message again before its picture is
        // clicked.
        list.getAdapter().onBindViewHolder(row, 0);
        View locked = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tupian_layout).findViewWithTag("tupian");
        locked.performClick();
        answer("wrong");
        assertEquals("解析失败", toast());
        answer("tulip");
        await(() -> messages(seen).contains("meet at noon"));
    }
}
