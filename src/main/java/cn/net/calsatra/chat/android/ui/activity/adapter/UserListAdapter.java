/*
 * Shows users as rows of name, address and creation time, reusing the chat-list row layout. A long
 * press on a row copies the user's address to the clipboard, and a toast reports the result.
 */
package cn.net.calsatra.chat.android.ui.activity.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.fragment.UserListFragment;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.ArrayList;

/**
 * The list given to the constructor backs the adapter. The three bean fields are fetched from
 * DataSave.context at creation, so that context must hold them by then.
 */
public class UserListAdapter extends ArrayAdapter<ChatUserBean> {
    private UserUtil userUtil = DataSave.context.getBean(UserUtil.class);
    private Sql sql = DataSave.context.getBean(Sql.class);
    private BagSend bagSend = DataSave.context.getBean(BagSend.class);

    public UserListAdapter(Context context, ArrayList<ChatUserBean> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the chat-list row layout only when Android has no recycled row to pass in. Its
        // three text views are filled with user fields instead of room fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_chat_list_item, parent, false);
        }

        TextView nicheng = convertView.findViewById(R.id.nicheng);
        TextView dizhi = convertView.findViewById(R.id.dizhi);
        TextView shijian = convertView.findViewById(R.id.shijian);
        nicheng.setText(getItem(position).getUser_name());
        dizhi.setText(getItem(position).getUser_address());
        shijian.setText(DateUtil.formatDateTime(getItem(position).getUser_create_time()));
        // The listener is replaced on each bind and reads the item at the captured position, so a
        // recycled row copies the address of the user it now shows.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String user_address = getItem(position).getUser_address();
                // A null or empty address shows a toast and copies nothing. Returning true
                // consumes the long press in both cases, so it does not also count as a tap.
                if (StrUtil.isEmpty(user_address)){
                    ToastUtil.show("用户不存在");
                    return true;
                }
                // The clipboard service comes from the application object in DataSave.app.
                ClipboardManager clipboard = (ClipboardManager)
                        DataSave.app.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the address as plain text under a fixed label.
                ClipData clip = ClipData.newPlainText("Label", user_address);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show("已复制用户地址到剪切板");
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListFragment userListFragment = DataSave.context.getBean(UserListFragment.class);
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }

}
