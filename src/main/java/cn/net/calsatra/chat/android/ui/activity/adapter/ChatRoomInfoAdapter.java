/*
 * Lists the users who have sent messages in one chat room, the room held by ChatRoomInfoActivity.
 * The constructor fetches that activity from DataSave.context, reads its room and fills the
 * adapter from the local message store, preferring each sender's saved user record. Each row has a
 * button that stores that user locally unless a user with the same address is already stored.
 */
package cn.net.calsatra.chat.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.ChatRoomInfoActivity;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.sql.loader.Select;
import com.calsatra.sql.loader.Where;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomInfoAdapter extends ArrayAdapter<ChatUserBean> {
    private UserUtil userUtil = DataSave.context.getBean(UserUtil.class);
    private Sql sql = DataSave.context.getBean(Sql.class);
    private BagSend bagSend = DataSave.context.getBean(BagSend.class);
    private ChatRoomInfoActivity chatRoomInfoActivity;
    /**
     * The room whose senders are listed; it is set once in the constructor and is never null after
     * it returns.
     */
    ChatRoomBean chatRoomBean;


    /**
     * The list passed in backs the adapter and initData appends to it, so the rows are whatever it
     * held plus one per sender. The activity must already be in DataSave.context with a room set,
     * or this throws.
     */
    public ChatRoomInfoAdapter(Context context, ArrayList<ChatUserBean> users) {
        super(context, 0, users);
        chatRoomInfoActivity = DataSave.context.getBean(ChatRoomInfoActivity.class);
        chatRoomBean = chatRoomInfoActivity.getChatRoomBean();
        if (chatRoomBean == null) {
            throw new RuntimeException("错误的chatRoomBean");
        }
        initData();
    }

    /**
     * Finds the distinct senders of this room's messages; aliasing sender as user_address lets
     * each result map onto a ChatUserBean. For example, three messages from A and one from B give
     * two rows, A and B. A null result leaves the adapter unchanged.
     */
    private void initData() {
        // 获取消息记录中所有用户地址
        Select select = Select.q("sender as user_address", new ChatMsgBean())
                .where(Where.q(new ChatMsgBean().setRoom_address(chatRoomBean.getChat_room_address()))
                        .groupBy("sender"));

        List<ChatUserBean> users = sql.selectList(ChatUserBean.class, select);
        if (users == null) {
            return;
        }
        for (ChatUserBean chatUserBean : users) {
            // The stored user is looked up by address, so the name and creation time come from the
            // saved record when there is one.
            ChatUserBean bean = sql.select(new ChatUserBean().setUser_address(chatUserBean.getUser_address()));
            // a sender not stored yet is listed only; its join button adds it
            if (bean == null) {
                bean = chatUserBean;
            }
            // ArrayAdapter.add appends to the backing list and, by default, notifies the attached
            // view.
            add(bean);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_chat_room_info_item, parent, false);
        }

        TextView nicheng = convertView.findViewById(R.id.nicheng);
        TextView dizhi = convertView.findViewById(R.id.dizhi);
        LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
        // An empty listener still makes the inner layout clickable, so taps on it stop there and
        // do not reach the row.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView shijian = convertView.findViewById(R.id.shijian);
        nicheng.setText(getItem(position).getUser_name());
        dizhi.setText(getItem(position).getUser_address());
        shijian.setText(DateUtil.formatDateTime(getItem(position).getUser_create_time()));
        Button button = convertView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUserBean bean = getItem(position);
                // The check goes by address, so a second press, or a user stored another way, only
                // shows the already-joined toast.
                if (sql.select(new ChatUserBean().setUser_address(bean.getUser_address())) != null) {
                    ToastUtil.show("已经加入");
                    return;
                }
                // The id is cleared on the adapter's own bean before saving, so that list item
                // loses any id it had.
                sql.save(bean.setUser_id(null));
                ToastUtil.show("加入成功");
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

}
