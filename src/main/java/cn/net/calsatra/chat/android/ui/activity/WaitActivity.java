/*
 * Gates app start: a background thread waits until App.app is set, deletes the cache's tmp folder,
 * then checks whether privacy consent is stored. With consent it goes straight to WebActivity;
 * otherwise a dialog asks, where agreeing stores the flag and opens WebActivity and refusing
 * closes this screen. The wait uses DataSave.context as its monitor, so the code that sets App.app
 * has to notify on that object.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.hutool.core.io.FileUtil;
import cn.net.calsatra.chat.android.App;
import cn.net.calsatra.chat.android.ui.util.DialogUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import java.io.File;

public class WaitActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动一个子线程
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 等待应用初始化完成
                    if (App.app == null) {
                        // The second check inside the lock catches an App.app set between the
                        // first check and entering the lock, so the wait cannot start after the
                        // notify has already happened.
                        synchronized (DataSave.context) {
                            if (App.app == null)
                                DataSave.context.wait();
                        }
                    }
                    // The tmp folder under the cache directory is deleted on every launch.
                    FileUtil.del(new File(getCacheDir(), "tmp"));
                    openYinSi();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // 启动子线程
        thread.start();
    }

    private void openWebActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        // REORDER_TO_FRONT brings an existing WebActivity forward instead of stacking a new one,
        // and finish drops this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void openYinSi() {
        SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
        // The default of false means a fresh install always sees the consent dialog.
        boolean yinsi = sp.getBoolean("yinsi", false);
        if (yinsi) {
            openWebActivity();
            return;
        }

        DialogUtil.showYinSiDialog(this, new DialogUtil.OnYinSiListener() {
            @Override
            public void onAgree() {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("yinsi", true);
                edit.apply();
                openWebActivity();
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });
    }
}
