/*
 * Clears the signed-in user from the UserUtil bean, as a restart would, while the user row stays
 * in the local table. The app must then show an input dialog with nothing in the test opening it;
 * entering the login password there restores a credential with the same private key and shows a
 * toast.
 */
package cn.net.calsatra.chat.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PasswordDialogTest extends Device {
    @Test
    public void passwordDialogRestoresTheStoredCredential() {
        register("pw");
        UserUtil userUtil = DataSave.context.getBean(UserUtil.class);
        Credential signedIn = userUtil.getCredential();
        // as after a restart: nothing signed in, the user only in the local table
        userUtil.setChatUserBean(null).setCredential(null).setUser_address(null);

        assertNull(userUtil.getCredential());
        // No call here opens the dialog, so the test waits for the app to show it once no
        // credential is held.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("pw");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("验证成功", toast());
        assertEquals(signedIn.getPrivateKey(), userUtil.getCredential().getPrivateKey());
    }
}
