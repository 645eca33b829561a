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

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends Device {
    @Test
    public void startUpRegistersTheComponentsAndStartsTheNetLayer() {
        await(() -> App.app != null);
        for (Class<?> component : new Class[]{LogoutFilter.class, BagSend.class, BagSendTask.class, NetHandle.class,
                WsHandle.class, FileLoadTask.class, Sql.class, UserUtil.class}) {
            assertTrue(component.getName(), DataSave.context.getHashMap().containsKey(component.getName()));
        }
        BagSendTask task = DataSave.context.getBean(BagSendTask.class);
        await(() -> task.thread != null && task.thread.isAlive());
        assertTrue(FileBean.readUrl(DataSave.context.getBean(BagSend.class)).startsWith("http://127.0.0.1:"));
        for (Object table : new Object[]{new ChatUserBean(), new ChatRoomBean(), new ChatMsgBean(), new FileBean()}) {
            assertEquals(0, App.sql.selectList(table).size());
        }
    }
}
