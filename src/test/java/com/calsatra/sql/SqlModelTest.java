/*
 * Runs Sql against the app's database. save must return the stored row with its generated key and
 * column defaults. A row missing a required column must throw SQLiteConstraintException. Example
 * beans select on every non-null field, in ascending or descending key order. updata changes only
 * the given fields, remove deletes by key, and selectList maps result columns onto another bean by
 * label.
 */
package com.calsatra.sql;

import android.database.sqlite.SQLiteConstraintException;

import cn.net.calsatra.chat.android.App;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;

import com.calsatra.sql.loader.Select;
import com.calsatra.sql.loader.Where;

import host.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SqlModelTest {
    private final Sql sql = new Sql();

    @Before
    public void tables() {
        assertTrue(Host.until(() -> App.app != null, 20000));
        sql.createTable(ChatRoomBean.class);
        // A second createTable on an existing table must not throw.
        sql.createTable(ChatRoomBean.class);
        sql.createTable(ChatMsgBean.class);
        sql.createTable(ChatUserBean.class);
    }

    /**
     * Fills the fields a stored room needs; the address is built from the name, so each name gets
     * its own address.
     */
    private ChatRoomBean room(String name) {
        return new ChatRoomBean().setChat_room_name(name).setChat_room_user("u").setChat_room_address("addr-" + name);
    }

    @Test
    public void saveReturnsTheStoredRowWithItsKeyAndDefaults() {
        ChatRoomBean first = sql.save(room("one"));
        ChatRoomBean second = sql.save(room("two"));
        // Keys follow one another: the second id is the first plus one.
        assertEquals(first.getChat_room_id() + 1, (int) second.getChat_room_id());
        // Status was never set, yet comes back as 0 with a create time filled in, so save returns
        // the row as stored rather than the bean as given.
        assertEquals(Integer.valueOf(0), second.getChat_room_status());
        assertNotNull(second.getChat_room_create_time());
        // A key given by the caller is kept, here 7.
        assertEquals(Integer.valueOf(7), sql.save(room("three").setChat_room_id(7)).getChat_room_id());
        try {
            // No user and no address, so the insert breaks a constraint.
            sql.save(new ChatRoomBean().setChat_room_name("no address"));
            fail();
        } catch (SQLiteConstraintException expected) {
        }
    }

    @Test
    public void examplesMatchOnEveryNonNullFieldAndOrderByKey() {
        sql.save(room("a").setChat_room_type(1));
        sql.save(room("b").setChat_room_type(1));
        sql.save(room("c").setChat_room_type(0));
        // Of the two rooms with type 1, select returns the lowest key (a) and selectDESC the
        // highest (b).
        assertEquals("a", sql.select(new ChatRoomBean().setChat_room_type(1)).getChat_room_name());
        assertEquals("b", sql.selectDESC(new ChatRoomBean().setChat_room_type(1)).getChat_room_name());
        // Every set field must match, and no row has type 0 with name a.
        assertNull(sql.select(new ChatRoomBean().setChat_room_type(0).setChat_room_name("a")));
        assertEquals(3, sql.selectList(new ChatRoomBean()).size());
        // A bare example matches all rows, and select still gives the first by key.
        assertEquals("a", sql.select(new ChatRoomBean()).getChat_room_name());
    }

    @Test
    public void updataChangesTheGivenFieldsAndRemoveDeletesByKey() {
        ChatRoomBean saved = sql.save(room("old").setChat_room_detail("kept"));
        // Only id and name are set, so the name changes and the detail stays as saved.
        sql.updata(new ChatRoomBean().setChat_room_id(saved.getChat_room_id()).setChat_room_name("new"));
        ChatRoomBean changed = sql.select(new ChatRoomBean().setChat_room_id(saved.getChat_room_id()));
        assertEquals("new", changed.getChat_room_name());
        assertEquals("kept", changed.getChat_room_detail());
        // The name is changed to ignored before remove, yet the row still goes, so remove matches
        // on the key alone.
        sql.remove(changed.setChat_room_name("ignored"));
        assertNull(sql.select(new ChatRoomBean().setChat_room_id(saved.getChat_room_id())));
    }

    @Test
    public void selectListMapsColumnsByLabel() {
        for (String sender : new String[]{"s1", "s2", "s1"}) {
            sql.save(new ChatMsgBean().setRoom_address("r").setSender(sender).setMsg("m"));
        }
        sql.save(new ChatMsgBean().setRoom_address("other").setSender("s3").setMsg("m"));
        // The alias names the column after a ChatUserBean field; grouping room r's senders gives
        // s1 and s2.
        List<ChatUserBean> users = sql.selectList(ChatUserBean.class, Select.q("sender as user_address", new ChatMsgBean())
                .where(Where.q(new ChatMsgBean().setRoom_address("r")).groupBy("sender")));
        assertEquals(2, users.size());
        assertEquals("s1", users.get(0).getUser_address());
        assertEquals("s2", users.get(1).getUser_address());
    }
}
