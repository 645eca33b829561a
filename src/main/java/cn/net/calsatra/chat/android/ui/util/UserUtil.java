/*
 * Keeps the signed-in user's record, address and credential on one component instance and loads
 * them on demand. The address comes from the user row in the local database. With no row, every
 * activity is closed and the login screen opens in a new task. The credential is only set after a
 * password dialog checks the decrypted private key against the stored signature check, public key
 * and address. So getCredential returns null until that dialog succeeds, and callers must ask
 * again later.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.content.Intent;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.AppManager;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.ActivityLogin;

import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.classutil.DataSave;

@Component
public class UserUtil {

    private ChatUserBean chatUserBean;
    private String user_address;

    private Credential credential;


    public UserUtil setChatUserBean(ChatUserBean chatUserBean) {
        this.chatUserBean = chatUserBean;
        return this;
    }


    public UserUtil setCredential(Credential credential) {
        this.credential = credential;
        return this;
    }


    public UserUtil setUser_address(String user_address) {
        this.user_address = user_address;
        return this;
    }

    public ChatUserBean getChatUserBean() {
        return chatUserBean;
    }

    public String getUser_address() {
        if (user_address == null) {
            Sql sql = DataSave.context.getBean(Sql.class);
            // This select also fills chatUserBean, which the password callback in getCredential
            // reads.
            chatUserBean = sql.select(new ChatUserBean());
            if (chatUserBean == null){
                AppManager.getAppManager().killAll();
                Intent intent = new Intent(DataSave.app, ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DataSave.app.startActivity(intent);
                // The address stays null here, so the next call queries the database again.
                return null;
            }
            user_address = chatUserBean.getUser_address();
        }

        return user_address;
    }

    public Credential getCredential() {
        if (credential == null) {
            // Besides the blank check, this call loads chatUserBean, which the dialog callback
            // below dereferences.
            if (StrUtil.isBlank(getUser_address()))
                return null;

             // Ask for the password, then verify the decrypted key against the stored check, public key and address
             DialogUtil.pwdInput("确认登录密码", null, (s,d)->{
                 // A blank result means the entered password did not decrypt the stored private
                 // key.
                 String pwd = CipherUtil.userPwdDecrypt(s.getText().toString(),chatUserBean.getUser_private());
                 if (StrUtil.isBlank(pwd)){
                     ToastUtil.show("密码错误");
                     return;
                 }
                 Credential credential = Credential.fromPrivateKey(pwd);
                 String check = credential.signMsg("ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");

                 if (!check.equals(chatUserBean.getUser_password_check())){
                     ToastUtil.show("密码错误!");
                     return;
                 }

                 String publicKey = Credential.getPublic(check, "ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
                 if (!chatUserBean.getUser_public().equals(publicKey)){
                     ToastUtil.show("密码错误!!");
                     return;
                 }
                 String address = Address.fromPublicKey(publicKey).base58;
                 if (!address.equals(chatUserBean.getUser_address())){
                     ToastUtil.show("地址错误");
                     return;
                 }
                 d.dismiss();
                 // Set inside the callback after getCredential has already returned null, so only
                 // later calls receive this credential.
                 UserUtil.this.credential = credential;
                 ToastUtil.show("验证成功");
             },null);
        }
        return credential;
    }
}
