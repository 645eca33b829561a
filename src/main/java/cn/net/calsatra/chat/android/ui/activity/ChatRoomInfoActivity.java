/*
 * Shows a chat room's details, loaded from the local database by the id passed in the intent. The
 * name, address and description fill three text views, and the room type selects one of two radio
 * buttons. Each text view copies its value to the clipboard on a long press. The member list gets
 * an adapter over an empty list.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.adapter.ChatRoomInfoAdapter;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.ArrayList;

public class ChatRoomInfoActivity extends BaseActivity {
    @AutoView(R.id.leixing)
    private RadioGroup leixing;
    @AutoView(R.id.mingcheng)
    private TextView mingcheng;
    @AutoView(R.id.dizhiedit)
    private TextView dizhiedit;
    @AutoView(R.id.shuomingedit)
    private TextView shuomingedit;
    @AutoView(R.id.userlist)
    private ListView userlist;
    @Autowired
    private Sql sql;
    private ChatRoomBean chatRoomBean;


    @Override
    protected void initData(Bundle savedInstanceState) {

        // An intent without chat_room_id falls back to 0. A room with the requested id must be
        // stored, since its fields are read right after the select.
        int chat_room_id = getIntent().getIntExtra("chat_room_id", 0);
        chatRoomBean = sql.select(new ChatRoomBean().setChat_room_id(chat_room_id));

        mingcheng.setText(chatRoomBean.getChat_room_name());
        dizhiedit.setText(chatRoomBean.getChat_room_address());
        shuomingedit.setText(chatRoomBean.getChat_room_detail());

        // Type 2 is shown like type 0. Only type 1 checks radioButton; every other value,
        // including 0 and 2, checks radioButton2.
        Integer chat_room_type = chatRoomBean.getChat_room_type();
        if (chat_room_type == ChatRoomBean.chat_room_type_2)
            chat_room_type = ChatRoomBean.chat_room_type_0;

        leixing.check(chat_room_type == ChatRoomBean.chat_room_type_1 ?
                R.id.radioButton : R.id.radioButton2);

        // The adapter is built over a new empty list, so the member list starts with no rows.
        userlist();

        // Each handler reads chatRoomBean when the long press happens, not when it is attached.
        mingcheng();
        dizhi();
        shuoming();


    }

    public ChatRoomBean getChatRoomBean() {
        return chatRoomBean;
    }

    private void userlist() {

        ArrayList<ChatUserBean> list=new ArrayList<>();

        ChatRoomInfoAdapter adapter = new ChatRoomInfoAdapter(this, list);
        userlist.setAdapter(adapter);
    }


    @Override
    protected int initView(Bundle savedInstanceState) {

        return R.layout.activity_chat_room_info;
    }

    public void mingcheng() {
        mingcheng.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String chat_room_name = chatRoomBean.getChat_room_name();
                if (StrUtil.isEmpty(chat_room_name)) {
                    ToastUtil.show("名称为空");
                    return true;
                }

                // The clipboard service is taken from the application held in DataSave.app rather
                // than from this activity.
                ClipboardManager cm = (ClipboardManager) DataSave.app.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("Label", chat_room_name);

                cm.setPrimaryClip(clipData);

                ToastUtil.show("已复制房间名称到剪切板");
                return false;
            }
        });
    }

    public void dizhi() {
        dizhiedit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same pattern as the name handler: an empty address shows a toast and consumes
                // the press, otherwise the address is copied.
                String chat_room_address = chatRoomBean.getChat_room_address();
                if (StrUtil.isEmpty(chat_room_address)) {
                    ToastUtil.show("地址为空");
                    return true;
                }

                ClipboardManager cm = (ClipboardManager) DataSave.app.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("Label", chat_room_address);

                cm.setPrimaryClip(clipData);

                ToastUtil.show("已复制房间地址到剪切板");
                return false;
            }
        });
    }

    public void shuoming() {
        shuomingedit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same pattern again for the description text.
                String chat_room_detail = chatRoomBean.getChat_room_detail();
                if (StrUtil.isEmpty(chat_room_detail)) {
                    ToastUtil.show("说明为空");
                    return true;
                }

                ClipboardManager cm = (ClipboardManager) DataSave.app.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("Label", chat_room_detail);

                cm.setPrimaryClip(clipData);

                ToastUtil.show("已复制房间说明到剪切板");
                return false;
            }
        });
    }



    /**
     * Takes a View so it can serve as a click handler; it only closes this screen.
     */
    public void back(View view) {
        finish();
    }


}
