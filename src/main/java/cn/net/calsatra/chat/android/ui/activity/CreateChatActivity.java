/*
 * Collects a chat room's name, description and type, shows the room address derived from them, and
 * asks the server to create the room. The address comes from signing the user's address, the room
 * name and the type with the user's credential and passing the signed string to
 * Address.fromPublicKey. handleAddress repeats that derivation on every name edit, name focus loss
 * and type change so the address field always previews it. The confirm button builds the full
 * bean, with the signed string as its hash, and netData sends it. On success the server's reply is
 * stored locally unless a room with the same address is already saved.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.google.android.material.internal.TextWatcherAdapter;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bean.Message;

import java.util.Date;

public class CreateChatActivity extends BaseActivity {
    @AutoView(R.id.in)
    private Button queren;
    @AutoView(R.id.out)
    private Button out;

    @AutoView(R.id.mingcheng)
    private EditText mingcheng;
    @AutoView(R.id.shuomingedit)
    private EditText shuomingedit;
    @AutoView(R.id.dizhiedit)
    private EditText dizhiedit;
    @AutoView(R.id.radioGroup)
    private RadioGroup leixing;
    @Autowired
    private UserUtil userUtil;

    @Autowired
    private Sql sql;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a user address nothing can be signed, so the screen closes at once; the return
        // keeps the listeners below from being wired.
        if (StrUtil.isBlank(userUtil.getUser_address())) {
            finish();
            return;
        }
        // Text changes and focus loss both recompute the address, so the preview follows every
        // edit of the name.
        mingcheng.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                handleAddress();
            }
        });
        mingcheng.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                handleAddress();
        });

        leixing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                handleAddress();
            }
        });
        queren.setOnClickListener(v -> {
            final String name = mingcheng.getText().toString();
            if (StrUtil.isBlank(name)) {
                ToastUtil.show("请输入聊天室名称");
                return;
            }
            int checkedRadioButtonId = leixing.getCheckedRadioButtonId();
            // If no button is checked, getCheckedRadioButtonId gives -1 and the type stays
            // chat_room_type_1, the same as picking the first button.
            int type = ChatRoomBean.chat_room_type_1;
            if (checkedRadioButtonId == R.id.radioButton) {
                type = ChatRoomBean.chat_room_type_1;
            } else if (checkedRadioButtonId == R.id.radioButton2) {
                type = ChatRoomBean.chat_room_type_0;
            }

            Credential credential = userUtil.getCredential();
            // With no credential the click ends silently, with no toast and no request.
            if (credential == null) return;


            ChatRoomBean bean = new ChatRoomBean();
            bean.setChat_room_name(name);
            bean.setChat_room_type(type);
            bean.setChat_room_detail(shuomingedit.getText().toString());
            bean.setChat_room_create_time(new Date());
            bean.setChat_room_user(userUtil.getUser_address());
            // The signed text is a plain concatenation with no separator: user "A", name "room"
            // and type 1 give "Aroom1", so only these three fields affect the address, not the
            // description or time.
            String signMsg = credential.signMsg(bean.getChat_room_user() + bean.getChat_room_name() + bean.getChat_room_type());
            bean.setChat_room_hash(signMsg);
            String address = Address.fromPublicKey(signMsg).base58;
            bean.setChat_room_address(address);
            // The field is refreshed so it shows the exact address that is about to be submitted.
            dizhiedit.setText(address);

            netData(bean);
        });
        out.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Sends the bean as a "chat.room.ws.create" request; errors only show the server's message,
     * and the screen stays open for another try.
     */
    private void netData(ChatRoomBean bean) {
        bagSend.sendData("chat.room.ws.create", bean).main(new NetCall.Call() {
            @Override
            public Message ok(Message message) {
                // The saved bean is rebuilt from the server's reply, not from the one sent, so
                // stored fields are whatever the server returned.
                ChatRoomBean bean = ChatRoomBean.newBean(ChatRoomBean.class, message.getDate());
                // Local duplicates are found by room address alone; a match only shows a toast and
                // leaves the screen open.
                ChatRoomBean existing = sql.select(new ChatRoomBean().setChat_room_address(bean.getChat_room_address()));
                if (existing != null) {
                    ToastUtil.show("聊天室已存在");
                    return Message.ok();
                }
                // The id from the reply is cleared before saving, so the stored row does not carry
                // the server's id.
                bean.setChat_room_id(null);

                sql.save(bean);
                finish();
                return Message.ok();
            }

            @Override
            public Message err(Message message) {
                ToastUtil.show(message.getMsg());
                return Message.ok();
            }
        });
    }

    /**
     * Same derivation as the confirm handler but with no blank-name check, so an empty name still
     * yields an address; it sets no hash and sends nothing.
     */
    private void handleAddress() {
        String name = mingcheng.getText().toString();

        int checkedRadioButtonId = leixing.getCheckedRadioButtonId();
        int type = ChatRoomBean.chat_room_type_1;
        if (checkedRadioButtonId == R.id.radioButton) {
            type = ChatRoomBean.chat_room_type_1;
        } else if (checkedRadioButtonId == R.id.radioButton2) {
            type = ChatRoomBean.chat_room_type_0;
        }

        Credential credential = userUtil.getCredential();
        if (credential == null) return;


        ChatRoomBean bean = new ChatRoomBean();
        bean.setChat_room_name(name);
        bean.setChat_room_type(type);
        bean.setChat_room_detail(shuomingedit.getText().toString());
        bean.setChat_room_create_time(new Date());
        bean.setChat_room_user(userUtil.getUser_address());
        String signMsg = credential.signMsg(bean.getChat_room_user() + bean.getChat_room_name() + bean.getChat_room_type());
        String address = Address.fromPublicKey(signMsg).base58;
        bean.setChat_room_address(address);
        dizhiedit.setText(address);
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        return R.layout.activity_create_chat;
    }
}
