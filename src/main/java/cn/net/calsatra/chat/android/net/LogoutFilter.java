/*
 * Inspects every bag the server returns, as a positive filter matching all types, and reacts to a
 * logout message. Each bag's data is parsed as a Message. On a LOGOUT type the app's activities
 * are closed, the login screen is started and the bag is swallowed; every other bag is passed on
 * unchanged.
 */
package cn.net.calsatra.chat.android.net;

import android.app.Activity;
import android.content.Intent;

import cn.net.calsatra.chat.android.AppManager;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.base.Filter;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.filter.FilterModel;

@Component
@Filter(type = Filter.POSITIVE, value = "*")
public class LogoutFilter implements FilterModel {

    @Autowired
    Sql dao;

    @Autowired
    BagSend bagSend;


    @Override
    public NetBag filter(NetBag bagHeader) {

        System.out.println("服务器返回》》》" + bagHeader.toString());
        // The whole bag data is parsed into a Message only to read its type.
        Message message = Message.newBean(Message.class, bagHeader.getData());
        // A LOGOUT message ends the session: the user is sent to login and the bag is dropped
        // by returning null.
        if (message.getType() == Message.LOGOUT) {
            outLogin();
            return null;
        }
        return bagHeader;
    }

    private void outLogin() {


        // The top activity is the context for the new intent and for posting to the UI thread, so
        // at least one activity must be open.
        Activity topActivity = AppManager.getAppManager().getTopActivity();

        topActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All tracked activities are closed before login starts, and the NEW_TASK and
                // CLEAR_TASK flags clear the task so Back cannot return to the old screens.
                cn.net.calsatra.chat.android.AppManager.getAppManager().killAll();

                Intent intent = new Intent(topActivity, ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                topActivity.startActivity(intent);

            }
        });


    }


}
