package com.calsatra.base.client.net.bagsend;

import cn.net.calsatra.chat.android.App;
import cn.net.calsatra.chat.android.Device;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.net.LogoutFilter;
import cn.net.calsatra.chat.android.ui.activity.adapter.FileLoadTask;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.baghandle.NetHandle;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends Device {
    @Test
    public void startUpRegistersTheComponentsAndStartsTheNetLayer() throws Exception {
        // await is inherited from Device; everything below reads state that start-up sets.
        await(() -> App.app != null);
        for (Class<?> component : new Class[]{LogoutFilter.class, BagSend.class, BagSendTask.class, NetHandle.class,
                WsHandle.class, FileLoadTask.class, Sql.class, UserUtil.class}) {
            // The class name is the failure message, so a miss names the component.
            assertTrue(component.getName(), DataSave.context.getHashMap().containsKey(component.getName()));
        }
        BagSendTask task = DataSave.context.getBean(BagSendTask.class);
        await(() -> task.thread != null && task.thread.isAlive());
        assertTrue(FileBean.readUrl(DataSave.context.getBean(BagSend.class)).startsWith("http://127.0.0.1:"));
        for (Object table : new Object[]{new ChatUserBean(), new ChatRoomBean(), new ChatMsgBean(), new FileBean()}) {
            // A bare bean as the example selects every row, so each table must hold none.
            assertEquals(0, App.sql.selectList(table).size());
        }

        // a GET's names and values go URL-encoded
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("{}"));
        web.start();
        DataSave.context.getBean(BagSend.class).setServerUrl("127.0.0.1:" + web.getPort());
        DataSave.context.getBean(BagSend.class).getData("chat.room.ws.select", new ChatRoomBean().setChat_room_name("a&b=c d 房"));
        // queryParameter decodes the value. It equals the input only if & and = were encoded
        // rather than read as separators.
        assertEquals("a&b=c d 房", web.takeRequest(20, TimeUnit.SECONDS).getRequestUrl().queryParameter("chat_room_name"));
        web.shutdown();
    }
}
