/*
 * Registers an imported private key under the password "pass", then clears the credential so
 * ActivityLogin opens as a login screen, without R.id.shengcheng. A wrong password is refused, and
 * so is "pass" while the stored private key, encrypted with "pass", belongs to a different key.
 * With the real key restored, "pass" starts MainActivity, and the stored address and the signed-in
 * credential are those of the typed key.
 */
package cn.net.calsatra.chat.android;

import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends Device {
    @Test
    public void storedUserLogsInWithTheRightPasswordOnly() {
        Credential typed = Credential.create();
        ActivityLogin registration = open(ActivityLogin.class);
        type(registration, R.id.miyaoedit, typed.getPrivateKey());
        type(registration, R.id.editTextTextPassword, "pass");
        type(registration, R.id.editTextTextPassword2, "pass");
        click(registration, R.id.in);
        // Takes the intent that registration started, so the later nextStarted only sees what the
        // login starts.
        nextStarted();
        // Only the credential is cleared; the stored user row stays, which is what makes the next
        // ActivityLogin a login rather than a registration.
        DataSave.context.getBean(UserUtil.class).setCredential(null);

        ActivityLogin login = open(ActivityLogin.class);
        assertNull(login.findViewById(R.id.shengcheng));
        type(login, R.id.editTextTextPassword, "wrong");
        click(login, R.id.in);
        assertEquals("密码错误", toast());

        // a stored key that does not fit the stored user is refused as well
        ChatUserBean stored = App.sql.select(new ChatUserBean());
        // updata writes the changed bean back: the stored key now decrypts with "pass" but does
        // not fit the stored address.
        App.sql.updata(stored.setUser_private(CipherUtil.userPwdEncrypt("pass", Credential.create().getPrivateKey())));
        ActivityLogin misfit = open(ActivityLogin.class);
        type(misfit, R.id.editTextTextPassword, "pass");
        click(misfit, R.id.in);
        assertEquals("密码错误!", toast());
        App.sql.updata(stored.setUser_private(CipherUtil.userPwdEncrypt("pass", typed.getPrivateKey())));

        // Types into the first login screen, which is still open, now that the stored key fits
        // again.
        type(login, R.id.editTextTextPassword, "pass");
        click(login, R.id.in);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(typed.getAddress().base58, App.sql.select(new ChatUserBean()).getUser_address());
        assertEquals(typed.getPrivateKey(), DataSave.context.getBean(UserUtil.class).getCredential().getPrivateKey());
    }
}
