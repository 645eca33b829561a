/*
 * Binds a list of chat rooms to rows showing name, address and creation time. A long press on a
 * row copies the room address to the clipboard. A tap passes the room to goChat on the
 * ChatListFragment held in the app's DataSave context.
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
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.fragment.ChatListFragment;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.ArrayList;

/**
 * The list passed in backs the adapter. The three bean fields are fetched from DataSave.context
 * when the adapter is created, so that context must hold them by then.
 */
public class ChatListAdapter extends ArrayAdapter<ChatRoomBean> {

    private UserUtil userUtil = DataSave.context.getBean(UserUtil.class);
    private Sql sql = DataSave.context.getBean(Sql.class);
    private BagSend bagSend = DataSave.context.getBean(BagSend.class);

    public ChatListAdapter(Context context, ArrayList<ChatRoomBean> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when Android passes one; a new one is inflated only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_chat_list_item, parent, false);
        }

        TextView nicheng = convertView.findViewById(R.id.nicheng);
        TextView dizhi = convertView.findViewById(R.id.dizhi);
        TextView shijian = convertView.findViewById(R.id.shijian);
        nicheng.setText(getItem(position).getChat_room_name());
        dizhi.setText(getItem(position).getChat_room_address());
        // hutool's DateUtil.formatDateTime renders the time as year-month-day
        // hours:minutes:seconds.
        shijian.setText(DateUtil.formatDateTime(getItem(position).getChat_room_create_time()));
        // Listeners are set again on every bind because a recycled row still carries the old ones.
        // position is captured final, so each listener reads the room the row shows now.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String chat_room_address = getItem(position).getChat_room_address();
                // A null or empty address copies nothing. Returning true still consumes the long
                // press, so it does not also count as a tap.
                if (StrUtil.isEmpty(chat_room_address)){
                    ToastUtil.show("地址为空");
                    return true;
                }
                // The clipboard comes from the application object in DataSave.app, not from the
                // row's context.
                ClipboardManager clipboard = (ClipboardManager)
                        DataSave.app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", chat_room_address);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show("已复制房间地址到剪切板");
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fragment is fetched from DataSave.context at click time, so it must be
                // registered there when the row is tapped.
                DataSave.context.getBean(ChatListFragment.class).goChat(getItem(position));

            }
        });


        // Return the completed view to render on screen
        return convertView;
    }

}
