/*
 * Login and registration screen for a key-based account. initView starts the ad SDK and picks the
 * login layout when a user is stored locally, otherwise the registration layout. Login decrypts
 * the stored private key with the typed password, then checks it by signing a fixed message and
 * comparing the signature, the recovered public key and the derived address with stored values.
 * Registration creates or accepts a key, runs the same checks and encrypts it with the password.
 * Both paths end in netData, which sends the user to the server and on success stores it and opens
 * MainActivity.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bean.Message;

import java.util.Date;

public class ActivityLogin extends BaseActivity {

    @AutoView(value = R.id.in)
    Button in;

    @AutoView(value = R.id.shengcheng)
    Button shengcheng;

    @AutoView(value = R.id.editTextTextPassword)
    EditText password;

    @AutoView(value = R.id.editTextTextPassword2)
    EditText password2;

    @AutoView(value = R.id.miyaoedit)
    EditText miyaoedit;
    @Autowired
    Sql sqlModel;

    @Autowired
    private UserUtil userUtil;

    private TTAdNative mTTAdNative;
    /**
     * Stored user loaded in initView; null means no account yet. netData saves the newly
     * registered user into it on success.
     */
    ChatUserBean storedUser = null;

    /**
     * Kept so onDestroy can release the ad's mediation manager; only handleMTTFullScreenVideoAd
     * assigns it.
     */
    TTFullScreenVideoAd ttFullScreenVideoAd = null;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("E聊")
                .debug(true)
                .useMediation(true)
                .build();
    }

    @Override
    protected int initView(Bundle savedInstanceState) {

        // The SDK is initialised and started before the layout is chosen; the start callback only
        // logs whether it became ready.
        TTAdSdk.init(getContext(), buildConfig(getContext()));

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "success: " + TTAdSdk.isSdkReady());
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });


        // A user found by selecting with an empty bean means an account exists on this device, so
        // the login layout is used; otherwise the registration layout is.
        storedUser = sqlModel.select(new ChatUserBean());
        if (storedUser != null) return R.layout.activity_login;
        return R.layout.activity_reg;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Uses storedUser as set by initView to wire either the login or the registration buttons.
        // The ad manager setup and permission request follow either way.
        if (storedUser != null) login(storedUser);
        else reg();

        // TTAdManager 是广告的主要管理类
        TTAdManager ttAdManager = TTAdSdk.getAdManager();

        // 使用TTAdManager创建TTAdNative
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        // 申请广告所需的权限
        ttAdManager.requestPermissionIfNecessary(this);



    }

    private void login(ChatUserBean chatUserBean) {

        in.setOnClickListener(v -> {
            String password = this.password.getText().toString();

            if (StrUtil.hasBlank(password)) {
                ToastUtil.show("密码或密钥不能为空");
                return;
            }
            // The stored private key is kept encrypted with the user's password; a blank
            // decryption result is reported as a wrong password.
            String privateKey = CipherUtil.userPwdDecrypt(password, chatUserBean.getUser_private());

            if (StrUtil.hasBlank(privateKey)) {
                ToastUtil.show("密码错误");
                return;
            }
            Credential credential = Credential.fromPrivateKey(privateKey);
            // Signing the fixed message with the decrypted key must reproduce the check signature
            // saved at registration, which shows the password yielded the registered key.
            String sign = credential.signMsg("ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
            if (!sign.equals(chatUserBean.getUser_password_check())) {
                ToastUtil.show("密码错误!");

                return;
            }
            // The public key recovered from the signature and the address derived from it are both
            // compared with stored values, so all three stored fields must agree before login
            // proceeds.
            String aPublic = Credential.getPublic(sign, "ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
            if (!chatUserBean.getUser_public().equals(aPublic)) {
                ToastUtil.show("公钥错误");
                return;
            }
            String base58 = Address.fromPublicKey(aPublic).base58;
            if (!base58.equals(chatUserBean.getUser_address())) {
                ToastUtil.show("地址错误");
                return;
            }

            // The credential from the decrypted key is passed on so netData can keep it for the
            // session.
            netData(chatUserBean, credential);

        });

    }

    private void reg() {
        shengcheng.setOnClickListener(v -> {
            Credential credential;
            // Generates keys until the public key recovered from a signature matches the
            // credential's own, so any key offered passes the same check the login path runs. A
            // null from create ends the handler with a toast.
            while (true) {
                // Create a credential
                credential = Credential.create();

                if (credential == null) {
                    ToastUtil.show("密钥生成失败");
                    return;
                }
                String publicKey = credential.getPublicKey();
                String base58 = credential.getAddress().base58;

                ChatUserBean chatUserBean = new ChatUserBean();
                chatUserBean.setUser_address(base58);
                chatUserBean.setUser_public(publicKey);
                String sign = credential.signMsg("ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
                chatUserBean.setUser_password_check(sign);
                String aPublic = Credential.getPublic(sign, "ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
                if (!chatUserBean.getUser_public().equals(aPublic)) continue;
                // Only the private key is shown. The bean built in this loop is discarded, and the
                // in handler rebuilds everything from the text field, so a key typed by hand goes
                // through the same path.
                miyaoedit.setText(credential.getPrivateKey());
                break;

            }

        });

        in.setOnClickListener(v -> {
            String password = this.password.getText().toString();
            String password2 = this.password2.getText().toString();
            String miyao = miyaoedit.getText().toString().trim();
            // Both passwords and the key must be non-blank, and the two passwords must match,
            // before any key work is done.
            if (StrUtil.hasBlank(password, password2, miyao)) {
                ToastUtil.show("密码或密钥不能为空");
                return;
            }
            if (!password.equals(password2)) {
                ToastUtil.show("两次密码不一致");
                return;
            }

            // Runs the same sign, recover and compare checks as login so that a key typed by hand
            // is validated before it is stored; text that is not a hex key is refused.
            Credential credential;
            try {
                credential = Credential.fromPrivateKey(miyao);
            } catch (RuntimeException e) {
                ToastUtil.show("私钥错误");
                return;
            }
            String publicKey = credential.getPublicKey();
            String base58 = credential.getAddress().base58;

            ChatUserBean chatUserBean = new ChatUserBean();
            chatUserBean.setUser_address(base58);
            chatUserBean.setUser_public(publicKey);
            String sign = credential.signMsg("ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
            chatUserBean.setUser_password_check(sign);
            String aPublic = Credential.getPublic(sign, "ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
            if (!chatUserBean.getUser_public().equals(aPublic)) {
                ToastUtil.show("公钥错误");
                return;
            }
            String base58A = Address.fromPublicKey(aPublic).base58;
            if (!base58A.equals(chatUserBean.getUser_address())) {
                ToastUtil.show("地址错误");
                return;
            }
            // The private key is encrypted with the password, and only this encrypted form goes on
            // the bean that is saved. The plain password itself is not stored.
            String encryptedKey = CipherUtil.userPwdEncrypt(password, miyao);

            if (StrUtil.hasBlank(encryptedKey)) {
                ToastUtil.show("密码加密失败");
                return;
            }

            chatUserBean.setUser_private(encryptedKey);
            // The creation time is set only in the registration path.
            chatUserBean.setUser_create_time(new Date());

            netData(chatUserBean, credential);

        });
    }

    /**
     * 展示全屏视频广告
     */
    private void handleMTTFullScreenVideoAd(TTFullScreenVideoAd ttFullVideoAd) {

        // Stored so onDestroy can release it; the listener below only logs ad events.
        this.ttFullScreenVideoAd = ttFullVideoAd;
        ttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("Const.TAG", "InterstitialFull onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("Const.TAG", "InterstitialFull onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d("Const.TAG", "InterstitialFull onAdClose");
            }

            @Override
            public void onVideoComplete() {
                Log.d("Const.TAG", "InterstitialFull onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                Log.d("Const.TAG", "InterstitialFull onSkippedVideo");
            }
        });
        ttFullVideoAd.showFullScreenVideoAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the mediation manager only when an ad was shown and has one.
        if (ttFullScreenVideoAd != null && ttFullScreenVideoAd.getMediationManager() != null) {
            ttFullScreenVideoAd.getMediationManager().destroy();
        }
    }

    protected void netData(ChatUserBean chatUserBean, Credential credential) {

        ChatUserBean newBean = ChatUserBean.newBean(chatUserBean);
        // user_private is cleared on the bean that is sent, so the encrypted key does not go to
        // the server, while chatUserBean keeps it for the local save.
        newBean.setUser_private(null);
        this.bagSend.sendData("chat.user.login", newBean)
                .main(new NetCall.Call() {
                    @Override
                    public Message ok(Message message) {

                        // Only a new registration has no stored user, so only then is the bean
                        // saved locally; a login reuses the row loaded in initView.
                        if (storedUser == null)
                            storedUser = sqlModel.save(chatUserBean);

                        // The decrypted private key is set on the in-memory user only after the
                        // save. The user, credential and address are then handed to userUtil for
                        // later screens.
                        userUtil.setChatUserBean(storedUser.setUser_private(credential.getPrivateKey()));
                        userUtil.setCredential(credential);
                        userUtil.setUser_address(storedUser.getUser_address());

                        startActivity(new Intent(ActivityLogin.this, MainActivity.class));
                        // Finishing removes the login screen from the back stack once the main
                        // screen is started.
                        finish();

                        return Message.ok();
                    }

                    @Override
                    public Message err(Message message) {
                        // A rejected login is only logged; the user stays on this screen with no
                        // toast.
                        Log.e(TAG, "err: " + message, null);

                        return Message.ok();
                    }
                });


    }

}
