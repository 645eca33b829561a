/*
 * Shows toasts with a custom layout and drops repeats. show and showLong look up the text in one
 * shared timed cache. If the text is not there, they draw the toast on the main thread, either
 * directly or through the top activity's runOnUiThread when called from another thread. They then
 * record the text, so the same text arriving again inside the cache window is skipped.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.cache.impl.TimedCache;
import cn.net.calsatra.chat.android.AppManager;
import cn.net.calsatra.chat.android.R;

import com.calsatra.base.client.net.classutil.DataSave;

public class ToastUtil {
    // Messages shown recently; the same text is not toasted again for 4 seconds
    static TimedCache<CharSequence, byte[]> caches = new TimedCache<>(4000);

    static {
        // Pruning each second clears expired entries; get with false does not refresh an entry, so
        // the window runs from put.
        caches.schedulePrune(1000);
    }

    public static void show(CharSequence charSequence) {
        byte[] cacheTime = caches.get(charSequence, false);
        if (cacheTime == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeText(DataSave.app, charSequence, Toast.LENGTH_SHORT);
            } else
                AppManager.getAppManager()
                        .getTopActivity().runOnUiThread(() -> makeText(DataSave.app, charSequence, Toast.LENGTH_SHORT));
            // The text is recorded as soon as the toast is posted, so a quick repeat is skipped
            // even before the first toast appears.
            caches.put(charSequence, new byte[0]);
        }
    }

    private static void makeText(Application application, CharSequence text, int duration) {
        Toast toast = new Toast(application);
        toast.setDuration(duration);
        View view = LayoutInflater.from(application).inflate(R.layout.toast_dialog, null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(text);
        toast.setView(view);
        toast.show();
    }

    public static void showLong(CharSequence charSequence) {
        byte[] cacheTime = caches.get(charSequence, false);
        if (cacheTime == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeText(DataSave.app, charSequence, Toast.LENGTH_LONG);
            } else
                AppManager.getAppManager()
                        .getTopActivity().runOnUiThread(() -> makeText(DataSave.app, charSequence, Toast.LENGTH_LONG));
            // Uses the same cache as show, so text just shown short is not shown long within the
            // window.
            caches.put(charSequence, new byte[0]);
        }
    }
}
