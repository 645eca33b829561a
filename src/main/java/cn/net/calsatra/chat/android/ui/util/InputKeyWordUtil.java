/*
 * Stores and reads one integer, the input height, in the app's private "calsatra" shared
 * preferences; reading before anything has been stored returns 0.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.content.Context;

import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.classutil.DataSave;

@Component
public class InputKeyWordUtil {
    public void updateInputHeight(int height) {
        // commit() writes synchronously, so a getInputHeight call right after it sees the new
        // value.
        DataSave.app.getBaseContext().getSharedPreferences("calsatra", Context.MODE_PRIVATE).edit().putInt("inputHeight", height).commit();
    }

    public int getInputHeight() {
        return DataSave.app.getBaseContext().getSharedPreferences("calsatra", Context.MODE_PRIVATE).getInt("inputHeight", 0);
    }

}
