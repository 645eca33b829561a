/*
 * Drives the login screen on a simulated device from first launch to a stored user. Registration
 * must be refused for empty input, for passwords that differ and for a malformed private key, and
 * no user row may be written in those cases. A generated key with matching passwords must open the
 * main screen. The stored user's address must come from that key, and its private key must be kept
 * encrypted and open again with the password.
 */
package cn.net.calsatra.chat.android;

import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends Device {
    @Test
    public void registersAGeneratedKeyAfterRefusingBadInput() {
        ActivityLogin login = open(ActivityLogin.class);
        // the ad SDK is started and its answer (the stand-in never has an ad) is handled
        assertTrue(ShadowLog.getLogsForTag("ActivityLogin").stream().anyMatch(log -> log.msg.startsWith("fail:")));
        click(login, R.id.in);
        assertEquals("密码或密钥不能为空", toast());

        click(login, R.id.shengcheng);
        String key = ((EditText) login.findViewById(R.id.miyaoedit)).getText().toString();
        // The generate button fills the key field with 64 lowercase hex characters, and this test
        // reuses that value later as the valid key.
        assertTrue(key.matches("[0-9a-f]{64}"));
        type(login, R.id.editTextTextPassword, "secret");
        type(login, R.id.editTextTextPassword2, "other");
        click(login, R.id.in);
        assertEquals("两次密码不一致", toast());
        // Selecting with a blank bean finds nothing, which shows that a refused registration wrote
        // no user row.
        assertNull(App.sql.select(new ChatUserBean()));

        type(login, R.id.editTextTextPassword2, "secret");
        type(login, R.id.miyaoedit, "not a key");
        click(login, R.id.in);
        assertEquals("私钥错误", toast());
        assertNull(App.sql.select(new ChatUserBean()));

        // Both passwords now match and the generated key is back in place, so this is the one
        // attempt in the test that should succeed.
        type(login, R.id.miyaoedit, key);
        click(login, R.id.in);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        ChatUserBean user = App.sql.select(new ChatUserBean());
        assertEquals(Credential.fromPrivateKey(key).getAddress().base58, user.getUser_address());
        // The stored private key must differ from the raw key, and only decrypting it with the
        // password gives the key back.
        assertNotEquals(key, user.getUser_private());
        assertEquals(key, CipherUtil.userPwdDecrypt("secret", user.getUser_private()));
    }
}
