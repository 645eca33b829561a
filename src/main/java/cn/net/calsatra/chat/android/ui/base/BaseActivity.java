package cn.net.calsatra.chat.android.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.net.calsatra.chat.android.App;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

import java.lang.reflect.Field;

/**
 * Base of the app's screens. onCreate waits for the app's start-up, registers the screen in
 * DataSave.context (which also fills its Autowired fields), sets the layout from initView, binds the
 * AutoView fields and then calls initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    protected BagSend bagSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wait releases the lock on DataSave.context while sleeping, so other threads can use it;
        // the loop rechecks App.app every 100 ms, so no notify is needed.
        synchronized (DataSave.context) {
            while (App.app == null) {
                try {
                    DataSave.context.wait(100);
                } catch (InterruptedException e) {
                    // An interrupt is swallowed and the loop keeps waiting.
                    e.printStackTrace();
                }
            }
        }
        // Done before initView and initData, so Autowired fields and bagSend are set when they
        // run.
        DataSave.context.putBean(this);
        bagSend = DataSave.context.getBean(BagSend.class);
        setContentView(initView(savedInstanceState));
        // After setContentView, since findViewById needs the layout in place.
        bindViews(this, getWindow().getDecorView());
        initData(savedInstanceState);
    }

    /**
     * Sets every AutoView field of the object, along its class chain, to the view with that id.
     */
    static void bindViews(Object object, View root) {
        // Walks up to Object, so AutoView fields declared in a base class are bound too.
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                AutoView autoView = field.getAnnotation(AutoView.class);
                if (autoView == null) continue;
                field.setAccessible(true);
                try {
                    // An id not in the layout sets the field to null.
                    field.set(object, root.findViewById(autoView.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Returns the layout to show.
     */
    protected abstract int initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is keyed by class name; a newer instance of the same screen may already hold the
        // key, and must not be removed by the older one's destroy.
        if (DataSave.context.getHashMap().get(getClass().getName()) == this) {
            DataSave.context.removeBean(this);
        }
    }
}
