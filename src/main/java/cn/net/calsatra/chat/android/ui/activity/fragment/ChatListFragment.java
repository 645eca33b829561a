/*
 * Shows the chat rooms kept in the local Sql store. updateData refills the list that the adapter
 * wraps, both on resume and after network replies. netData fetches the server's room list and
 * inserts only rooms whose address is not yet stored. The popup menu opens the create or find
 * screens, or adds one room by address after a server lookup. Leaving a room depends on who owns
 * it: the owner must re-enter the password so the removal request can be signed, official rooms
 * are refused, and any other room is removed only locally.
 */
package cn.net.calsatra.chat.android.ui.activity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.CreateChatActivity;
import cn.net.calsatra.chat.android.ui.activity.FindChatRoomActivity;
import cn.net.calsatra.chat.android.ui.activity.adapter.ChatListAdapter;
import cn.net.calsatra.chat.android.ui.base.BaseFragment;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.DialogUtil;
import cn.net.calsatra.chat.android.ui.util.JsonBeanUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends BaseFragment {
    /**
     * Created in initView; updateData and the network callbacks use it, so they rely on initView
     * having run first.
     */
    ChatListAdapter chatListAdapter = null;
    @AutoView(R.id.activity_chat_list)
    ListView chatListView;
    @AutoView(R.id.imageView)
    ImageView imageView;
    @Autowired
    private UserUtil userUtil;
    /**
     * dao and sql are both injected Sql instances, and this class uses both to select, save and
     * remove ChatRoomBean rows.
     */
    @Autowired
    private Sql dao;

    @Autowired
    private Sql sql;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chat_list, container, false);
    }

    /**
     * The adapter holds this same list object. updateData refills it in place, so assigning a new
     * list here would detach it from the adapter.
     */
    ArrayList<ChatRoomBean> chatRoomBeans = new ArrayList<>();

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        chatListAdapter = new ChatListAdapter(getContext(), chatRoomBeans);
        chatListView.setAdapter(chatListAdapter);
        chatListAdapter.notifyDataSetChanged();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // Runs after the adapter is set, because the reply handler calls updateData, which
        // notifies the adapter.
        netData();
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item 1 opens room creation, item 2 adds a room by address, and item 3 opens room
                // search. Other ids return false, so the click counts as unhandled.
                switch (item.getItemId()) {
                    case R.id.menu_item1:
                        startActivity(new Intent(getContext(), CreateChatActivity.class));
                        return true;
                    case R.id.menu_item2:
                        DialogUtil.textInput("请输入聊天室地址", "", new DialogUtil.OnClickListener() {
                            @Override
                            public void listener(EditText editText, AlertDialog alertDialog) {
                                String str = editText.getText().toString();
                                // Empty input shows a hint and leaves the dialog open.
                                if (StrUtil.isEmpty(str)) {
                                    ToastUtil.show("请输入聊天室地址");
                                    return;
                                }
                                ChatRoomBean chatRoomBean = new ChatRoomBean().setChat_room_address(str);
                                // A local match on the typed address stops here, before any
                                // network request.
                                ChatRoomBean existing = sql.select(chatRoomBean);
                                if (existing != null) {
                                    ToastUtil.show("聊天室已添加过");
                                    return;
                                }
                                bagSend.sendData("chat.room.ws.get", chatRoomBean).main(new NetCall.Call() {
                                    @Override
                                    public Message ok(Message recv) {
                                        // The dialog closes on every successful reply, including
                                        // one whose data does not parse.
                                        alertDialog.dismiss();
                                        ChatRoomBean parse = ChatRoomBean.newBean(ChatRoomBean.class, recv.getDate());
                                        if (parse == null) {
                                            ToastUtil.show("聊天室查找失败，添加错误");
                                            return Message.ok();
                                        }

                                        // The parsed room is checked again by the address in the
                                        // reply, so a room already stored under that address is
                                        // not inserted twice.
                                        ChatRoomBean existing = sql.select(new ChatRoomBean()
                                                .setChat_room_address(parse.getChat_room_address()));
                                        if (existing == null) {
                                            // Clears the id from the reply before saving; goChat
                                            // later passes the stored row's chat_room_id to
                                            // ChatActivity.
                                            parse.setChat_room_id(null);
                                            sql.save(parse);
                                            ChatListFragment.this.updateData();
                                        } else {
                                            ToastUtil.show("聊天室已添加过");
                                            return Message.ok();
                                        }
                                        return Message.ok();
                                    }

                                    @Override
                                    public Message err(Message recv) {
                                        ToastUtil.show(recv.getMsg());
                                        return Message.ok();
                                    }
                                });
                            }
                        }, null);
                        return true;
                    case R.id.menu_item3:
                        startActivity(new Intent(getContext(), FindChatRoomActivity.class));
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the local store only; a network fetch happens in initView and
        // onRefreshData.
        updateData();
    }

    @Override
    public void onRefreshData() {
        netData();
    }

    protected void netData() {
        // TaskManager is initialised before the list request is sent.
        TaskManager.getTaskManager().init();

        bagSend.sendData("chat.room.ws.list").main(new NetCall.Call() {
            @Override
            public Message ok(Message receiveBag) {
                Object date = receiveBag.getDate();
                // A reply with no data changes nothing and does not refresh the list.
                if (date == null) {
                    return Message.ok();
                }
                List<ChatRoomBean> chatRoomBeans = JsonBeanUtil.parseArray(date.toString(), ChatRoomBean.class);
                // Merge by address: unknown rooms are inserted with their id cleared, stored rows
                // stay as they are, and stored rooms missing from the reply are kept.
                for (ChatRoomBean room : chatRoomBeans) {
                    ChatRoomBean existing = dao.select(new ChatRoomBean().setChat_room_address(room.getChat_room_address()));
                    if (existing == null) {
                        room.setChat_room_id(null);
                        dao.save(room);
                    }
                }
                updateData();
                return Message.ok();
            }

            @Override
            public Message err(Message receiveBag) {
                // Failures are only logged; the list keeps its current contents.
                Log.e(TAG, "err: " + receiveBag, null);
                return Message.ok();
            }
        });
    }

    private void updateData() {

        // A full reload from the store: with two stored rooms, the list goes from its old contents
        // to exactly those two.
        chatRoomBeans.clear();
        chatRoomBeans.addAll(dao.selectList(new ChatRoomBean()));
        chatListAdapter.notifyDataSetChanged();
        chatListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Needs a credential already cached in userUtil and returns silently without one. Owner
     * address, room name and the action string are concatenated and signed into chat_room_hash,
     * and the server request carries that signature.
     */
    private void netDataRemoveChatRoom(ChatRoomBean item) {
        Credential credential = userUtil.getCredential();
        if (credential == null) return;
        item.setChat_room_hash(credential.signMsg(item.getChat_room_user()+item.getChat_room_name()+"chat.room.ws.remove"));
        bagSend.sendData("chat.room.ws.remove", item).main(new NetCall.Call() {
            @Override
            public Message ok(Message receiveBag) {
                // The room leaves the local store and the adapter only after the server accepts
                // the removal.
                sql.remove(item);
                chatListAdapter.remove(item);
                chatListAdapter.notifyDataSetChanged();
                chatListAdapter.notifyDataSetInvalidated();
                ToastUtil.show("删除成功");
                return Message.ok();
            }

            @Override
            public Message err(Message receiveBag) {
                ToastUtil.show("删除失败");
                return Message.ok();
            }
        });
    }

    public void goChat(ChatRoomBean chatRoomBean) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        // Passes the local row id, which is set when the room is saved to the store.
        intent.putExtra("chat_room_id", chatRoomBean.getChat_room_id());
        startActivity(intent);
    }

    public void removeChatRoom(ChatRoomBean item) {
        // The confirm dialog closes first, and nothing further happens if no user address is set.
        DialogUtil.reminder("确认退出", "确定要退出该聊天室吗？", (t, dialog) -> {
            dialog.dismiss();
            String userAddress = userUtil.getUser_address();
            if (StrUtil.isBlank(userAddress)) {
                return;
            }
            // The owner is the user whose address matches chat_room_user. For the owner, the
            // entered password must decrypt the stored private key, and that key's signature over
            // a fixed check string must match user_password_check.
            if (item.getChat_room_user().equals(userUtil.getUser_address())) {
                DialogUtil.pwdInput("确认解散", "该聊天室由您创建，退出将彻底解散该聊天室！", (text, dialog1) -> {
                    String str = text.getText().toString();
                    try {
                        String userAddress1 = userUtil.getUser_address();
                        ChatUserBean chatUserBean = new ChatUserBean().setUser_address(userAddress1);
                        ChatUserBean select = sql.select(chatUserBean);
                        // A blank key, a signature mismatch or any thrown exception all show a
                        // wrong-password toast and leave the password dialog open.
                        String privateKey = CipherUtil.userPwdDecrypt(str, select.getUser_private());
                        if (StrUtil.isBlank(privateKey)) {
                            ToastUtil.show("密码错误");
                            return;
                        }
                        Credential credential = Credential.fromPrivateKey(privateKey);
                        String signMsg = credential.signMsg("ME0KxqSWpA9CryjZf4eYu1dbhLpQ7pgAWV");
                        if (!signMsg.equals(select.getUser_password_check())) {
                            ToastUtil.show("密码错误!!");
                            return;
                        }
                        // The credential is cached only after both checks pass, so
                        // netDataRemoveChatRoom can sign.
                        userUtil.setCredential(credential);
                        dialog1.dismiss();
                        netDataRemoveChatRoom(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show("密码错误!!!");
                    }
                }, null);
            } else if (item.getChat_room_type() == ChatRoomBean.chat_room_type_2) {
                ToastUtil.show("官方聊天室无法退出");
            } else {
                // Other rooms are removed only from the local store and the adapter; no request is
                // sent to the server.
                sql.remove(item);
                chatListAdapter.remove(item);
                chatListAdapter.notifyDataSetChanged();
                ToastUtil.show("删除成功");
            }

        }, null);
    }
}
