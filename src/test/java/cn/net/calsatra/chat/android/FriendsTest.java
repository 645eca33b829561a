/*
 * Saves a ChatUserBean named Lin besides the registered user, opens the page haoyou switches to,
 * and expects two entries. A long click on the second entry copies its address, "friend-address",
 * to the clipboard and shows a toast.
 */
package cn.net.calsatra.chat.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendsTest extends Device {
    @Test
    public void friendsPageListsTheSavedUsersAndCopiesAnAddress() {
        register("a");
        App.sql.save(new ChatUserBean().setUser_name("Lin").setUser_address("friend-address"));
        MainActivity main = open(MainActivity.class);
        main.haoyou(null);
        ListView friends = main.findViewById(R.id.activity_user_list);
        await(() -> shown(friends).contains("Lin"));
        // Two entries: Lin and the user row that registration stored.
        assertEquals(2, friends.getAdapter().getCount());

        // performLongClick returns true only when a listener consumed the long click.
        assertTrue(friends.getChildAt(1).performLongClick());
        assertEquals("已复制用户地址到剪切板", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend-address", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
