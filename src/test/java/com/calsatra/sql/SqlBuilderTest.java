/*
 * Checks the SQL text and arguments that Where and Select build from example beans. Each non-null
 * field becomes a quoted column compared with ?, and these are joined by AND. The clauses come out
 * as GROUP BY, ORDER BY, LIMIT, whatever order they were set in.
 */
package com.calsatra.sql;

import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;

import com.calsatra.sql.loader.Select;
import com.calsatra.sql.loader.Where;

import java.text.SimpleDateFormat;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SqlBuilderTest {
    @Test
    public void whereAndsTheExamplesFieldsAsParametersAndKeepsClauseOrder() throws Exception {
        ChatMsgBean example = new ChatMsgBean().setRoom_address("r1").setSender("s1")
                .setCreate_time(new SimpleDateFormat(SqlModel.DATE_FORMAT).parse("2026-01-02 03:04:05"));
        Where where = Where.q(example).limit(5).orderByDESC("room_msg_id").groupBy("sender");
        // Column order follows the bean, not the setter calls, so sender comes before
        // room_address.
        assertEquals(" WHERE \"sender\"=? AND \"room_address\"=? AND \"create_time\"=? GROUP BY \"sender\" ORDER BY \"room_msg_id\" DESC LIMIT 5", where.toSql());
        // The Date becomes text in SqlModel.DATE_FORMAT, and every argument is a String.
        assertArrayEquals(new String[]{"s1", "r1", "2026-01-02 03:04:05"}, where.getArgs());
        // A bean with no fields set gives no WHERE at all.
        assertEquals(" LIMIT 1", Where.q(new ChatMsgBean()).limit(1).toSql());
    }

    @Test
    public void selectNamesTheBeansTableAndItsColumns() {
        assertEquals("SELECT * FROM \"chat_room\"", Select.q(new ChatRoomBean()).toSql());
        // The column list is kept as written, unquoted.
        Select members = Select.q("sender as user_address", new ChatMsgBean()).where(Where.q(new ChatMsgBean().setRoom_address("r")).groupBy("sender"));
        assertEquals("SELECT sender as user_address FROM \"chat_msg\" WHERE \"room_address\"=? GROUP BY \"sender\"", members.toSql());
        assertArrayEquals(new String[]{"r"}, members.getArgs());
    }
}
