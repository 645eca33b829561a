/*
 * Searches chat rooms by name on the server and lists the results. The adapter is bound once to
 * the data list, and each successful reply replaces that list's contents in place and notifies the
 * adapter, so the list object itself must never be reassigned. A search runs when the keyboard's
 * done action fires or when findChatRoom is called with a view.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.adapter.FindChatRoomAdapter;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.JsonBeanUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class FindChatRoomActivity extends BaseActivity {
    @AutoView(R.id.recyclerView)
    private ListView recyclerView;
    /**
     * Shared with the adapter by reference; only its contents change after setup.
     */
    ArrayList<ChatRoomBean> data = new ArrayList<>();


    FindChatRoomAdapter findChatRoomAdapter = null;

    @Autowired
    private BagSend bagSend;

    @AutoView(R.id.editText)
    private EditText editText;

    @Override
    protected void initData(Bundle savedInstanceState) {

        data.clear();

        findChatRoomAdapter = new FindChatRoomAdapter(this, data);
        recyclerView.setAdapter(findChatRoomAdapter);

        // Every editor action is reported as handled, so the default action never runs; only
        // IME_ACTION_DONE starts a search.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            System.out.println("actionId = " + actionId);
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findChatRoom(null);
            }
            return true;
        });
    }

    public void findChatRoom(View view) {
        String name = editText.getText().toString();
        // A blank query sends no request and leaves the current results on screen.
        if (StrUtil.isBlank(name)) return;

        bagSend.sendData("chat.room.ws.select", new ChatRoomBean().setChat_room_name(name)).main(new NetCall.Call() {
            @Override
            public Message ok(Message message) {

                // The reply payload is turned into a string and parsed as a JSON array of rooms.
                List<ChatRoomBean> chatRoomBeans = JsonBeanUtil.parseArray(message.getDate().toString(), ChatRoomBean.class);

                // Clearing before adding means each search fully replaces earlier results; an
                // empty reply empties the list.
                data.clear();
                data.addAll(chatRoomBeans);
                findChatRoomAdapter.notifyDataSetChanged();
                return null;
            }

            @Override
            public Message err(Message message) {
                ToastUtil.show(message.getMsg());
                return Message.ok();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        return R.layout.activity_find_chat_room;
    }


}
