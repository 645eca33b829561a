package cn.net.calsatra.chat.android;

import android.app.Application;
import android.content.Intent;

import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.WaitActivity;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.client.net.baghandle.NetBagModuleManager;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class App extends Application {

    public static App app;
    public static Sql sql;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext context=new ApplicationContext();
        AppManager.getAppManager().init(this);
        DataSave.app = this;
        DataSave.context=context;
        // Startup work runs off the main thread; App.app stays null until it finishes, so readers
        // must wait on DataSave.context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Provider setup runs before context.init so any bean built during the scan
                // already sees the bundled provider.
                setupBouncyCastle();
                context.init(getPackageResourcePath(), "cn.net.calsatra","com.studio.wallet.activity.chat.Utils", "com.calsatra", "com.studio.wallet.block","com.studio.wallet.blocktask" ,
                        "com.studio.wallet.sql","com.studio.wallet.net","com.studio.wallet.utils",
                        "com.calsatra.block.DCOther");
                DataSave.context.getBean(NetBagModuleManager.class).init(App.class);
                // The chat server's host:port; the system property "chat.server" points it elsewhere.
                DataSave.context.getBean(BagSend.class).setServerUrl(System.getProperty("chat.server", "203.0.113.10:7000"));
                sql=DataSave.context.getBean(Sql.class);

                // Tables are created before App.app is published, so a woken waiter can query at
                // once.
                sql.createTable(ChatUserBean.class);
                sql.createTable(ChatRoomBean.class);
                sql.createTable(ChatMsgBean.class);
                sql.createTable(FileBean.class);

                DataSave.context.putBean(App.this);
                // App.app is set and notify is called under the context's monitor so a thread
                // waiting on it cannot miss the wake-up.
                synchronized (DataSave.context){
                    App.app = App.this;
                    DataSave.context.notify();
                }
            }
        }).start();
        // This handler is installed only on the thread running onCreate, not on the startup thread
        // above.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                System.err.println(t.getName()+"->>>>>>>>>>>");
                e.printStackTrace();
                //重启整个应用程序
                AppManager.getAppManager().killAll();
                Intent intent = new Intent(DataSave.app, WaitActivity.class);
                // NEW_TASK is required because the start comes from the Application context rather
                // than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DataSave.app.startActivity(intent);
            }
        });
    }
    public void setupBouncyCastle() { // 适用于安卓
        // If no provider is registered under "BC", nothing is installed.
        final Provider provider = Security.getProvider("BC");
        if (provider == null) {
            return;
        }
        if (provider.getClass().equals(BouncyCastleProvider.class)) {
            // The bundled BC is already registered.
            return;
        }
        // Android registers its own BC provider. As it might be outdated and might not include
        // all needed ciphers, we substitute it with a known BC bundled in the app.
        // Android's BC has its package rewritten to "com.android.org.bouncycastle" and because
        // of that it's possible to have another BC implementation loaded in VM.
        Security.removeProvider("BC");
        // The bundled provider goes first in preference order so lookups that name no provider
        // find it before the others.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        Security.addProvider(new BouncyCastleProvider());
    }
}
