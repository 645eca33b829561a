/*
 * Shows a given list of chat rooms as rows of name, address and creation time. Each row has a
 * button that stores the room in the local database unless a room with the same address is already
 * there. The list passed to the constructor is the only data; nothing is loaded here.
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
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.ArrayList;

public class FindChatRoomAdapter extends ArrayAdapter<ChatRoomBean> {
    private UserUtil userUtil = DataSave.context.getBean(UserUtil.class);
    private Sql sql = DataSave.context.getBean(Sql.class);
    private BagSend bagSend = DataSave.context.getBean(BagSend.class);

    public FindChatRoomAdapter(Context context, ArrayList<ChatRoomBean> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when Android passes one, so the views below may still show an
        // earlier room until they are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_find_chat_room_item, parent, false);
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
        nicheng.setText(getItem(position).getChat_room_name());
        dizhi.setText(getItem(position).getChat_room_address());
        shijian.setText(DateUtil.formatDateTime(getItem(position).getChat_room_create_time()));
        Button button = convertView.findViewById(R.id.button);
        // The button listener is set on every bind, so a recycled row's button acts on the room
        // now at this position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomBean bean = getItem(position);
                // Joining goes by address: a second press, or a room already stored, only shows
                // the already-joined toast.
                if (sql.select(new ChatRoomBean().setChat_room_address(bean.getChat_room_address())) != null) {
                    ToastUtil.show("已经加入");
                    return;
                }
                // The id is cleared on the adapter's own bean before it is saved, so that list
                // item loses any id it had.
                sql.save(bean.setChat_room_id(null));
                ToastUtil.show("加入成功");
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

}
