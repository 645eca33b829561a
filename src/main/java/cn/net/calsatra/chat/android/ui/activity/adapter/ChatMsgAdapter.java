/*
 * Shows one chat room's messages in a RecyclerView, built from the local database and from
 * messages handed in later. On init it reads the room's 50 newest messages, orders them by
 * ascending room_msg_id and wraps each in a ChatMsgItemBean with the room password from
 * ChatActivity. Binding picks the left or right half of the row by sender, then hands the message
 * to a text, voice, image, file or unsupported-type handler; messages that could not be decrypted
 * get a password prompt instead. addChatMsgBean merges new messages into the ordered list, and
 * checkMsgId then asks ChatActivity for any room_msg_id values missing between neighbours. Voice
 * players live in a static map shared by all instances, and loading spinners are tracked per
 * chat_msg_id.
 */
package cn.net.calsatra.chat.android.ui.activity.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.MD5;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.adapter.bean.ChatMsgItemBean;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.DialogUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.sql.loader.Select;
import com.calsatra.sql.loader.Where;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps chatMsgBeans in ascending room_msg_id order; the timestamp grouping in onBindViewHolder,
 * the insertion scan in addChatMsgBean and the gap search in checkMsgId all depend on that order.
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.RecyclerViewHolder> {

    /**
     * Called by CustomMediaPlayer after a successful stop(); the voice handler uses it to reset
     * the play animation to its first frame.
     */
    public interface OnStopListener {
        void onStop(MediaPlayer mp);
    }

    /**
     * Each row holds two mirrored sets of views, one for other users' messages and one for the
     * current user's; binding hides the set it does not use.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView sender; //昵称
        private TextView msg;//消息内容

        private TextView shijian;//时间
        LinearLayout yuyin;//语音布局
        LinearLayout tupian_layout;//消息内容
        LinearLayout left;

        private TextView nicheng_right;
        private TextView shijian_right;//时间
        LinearLayout yuyin_right;//语音布局
        LinearLayout tupian_layout_right;//消息内容
        private TextView msg_right;
        LinearLayout right;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            //获取控件实例

            sender = itemView.findViewById(R.id.nicheng);
            msg = itemView.findViewById(R.id.msg);
            shijian = itemView.findViewById(R.id.shijian);
            yuyin = itemView.findViewById(R.id.yuyin);
            tupian_layout = itemView.findViewById(R.id.tupian_layout);
            left = itemView.findViewById(R.id.ll_left);
            left.setOnClickListener(v -> {

            });
            left.setOnLongClickListener(v -> {
                handleLongText(msg);
                return true;
            });


            nicheng_right = itemView.findViewById(R.id.nicheng_right);
            msg_right = itemView.findViewById(R.id.msg_right);
            shijian_right = itemView.findViewById(R.id.shijian_right);
            yuyin_right = itemView.findViewById(R.id.yuyin_right);
            tupian_layout_right = itemView.findViewById(R.id.tupian_layout_right);


            right = itemView.findViewById(R.id.ll_right);
            right.setOnClickListener(v -> {

            });
            right.setOnLongClickListener(v -> {
                handleLongText(msg_right);
                return true;
            });
        }

        private void handleLongText(TextView view) {
            StrUtil.isEmpty(view.getText());
        }
    }

    /**
     * Static, so every adapter instance and the static clearMediaPlayer share it; keys are
     * chat_msg_id values and entries are the players a voice row has created for playback.
     */
    private static ConcurrentHashMap<Integer, CustomMediaPlayer> mediaPlayerMap = new ConcurrentHashMap<>();

    /**
     * A non-static inner class, so each player holds a reference to the adapter that created it;
     * only stop() notifies the listener, and release() or natural completion do not.
     */
    public class CustomMediaPlayer extends MediaPlayer {
        private OnStopListener onStopListener;

        public void setOnStopListener(OnStopListener listener) {
            this.onStopListener = listener;
        }

        @Override
        public void stop() throws IllegalStateException {
            // super.stop() runs first, so if it throws IllegalStateException the listener is
            // skipped.
            super.stop();
            if (onStopListener != null) {
                onStopListener.onStop(this);
            }
        }
    }

    /**
     * Adapter position equals the index here, and the order is ascending room_msg_id.
     */
    private ArrayList<ChatMsgItemBean> chatMsgBeans = new ArrayList<>();//消息
    private String room_address;
    private UserUtil userUtil;
    private Sql sql;
    private BagSend bagSend;
    private ChatActivity chatActivity;

    /**
     * Positions at or past the end return null instead of throwing; a negative position still
     * throws from ArrayList.get.
     */
    public ChatMsgBean getChatMsgBean(Integer adapterPosition) {
        if (adapterPosition >= chatMsgBeans.size()) {
            return null;
        }
        return chatMsgBeans.get(adapterPosition).getChatMsgBean();
    }

    /**
     * The whole list is rebuilt from the database, so anything added earlier through
     * addChatMsgBean is dropped unless it was also stored there.
     */
    public void init() {
        chatMsgBeans.clear();
        ChatMsgItemBean.setOnDataUpdateListener(new ChatMsgItemBean.OnDataUpdateListener() {
            @Override
            public void onDataUpdate() {
                // Any item update refreshes every row, not only the changed one.
                notifyDataSetChanged();
            }
        });
        // Descending order with limit 50 picks the newest 50 rows; for ids 1 to 120 this returns
        // 120 down to 71.
        List<ChatMsgBean> list = sql.selectList(ChatMsgBean.class, Select.q(new ChatMsgBean())
                .where(Where.q(new ChatMsgBean().setRoom_address(room_address))
                        .orderByDESC("room_msg_id").limit(50)
                ));

        // Re-sorted ascending so the oldest of those shows first, for example 71 up to 120.
        Collections.sort(list, new Comparator<ChatMsgBean>() {
            @Override
            public int compare(ChatMsgBean o1, ChatMsgBean o2) {
                return o1.getRoom_msg_id().compareTo(o2.getRoom_msg_id());
            }
        });

        // The room password lets each ChatMsgItemBean try to decrypt its message; those that fail
        // report isDecrypt() false when bound.
        chatMsgBeans.addAll(ChatMsgItemBean.createList(list, chatActivity.getChatRoomPwd()));

        // Checked right after loading so gaps inside the first 50 messages are requested at once.
        checkMsgId();
    }

    /**
     * Collaborators come from the DataSave.context container; chatActivity has to be set before
     * init(), which calls its getChatRoomPwd.
     */
    public ChatMsgAdapter(String room_address) {
        this.room_address = room_address;
        userUtil = DataSave.context.getBean(UserUtil.class);
        sql = DataSave.context.getBean(Sql.class);
        bagSend = DataSave.context.getBean(BagSend.class);
        this.chatActivity = DataSave.context.getBean(ChatActivity.class);
        init();
        // Posted on the activity's decor view with a 500 ms delay, so toDaodi runs on the UI
        // thread after the constructor has returned.
        chatActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatActivity.toDaodi();
            }
        }, 500);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        ChatMsgItemBean bean = chatMsgBeans.get(position);
        TextView msg = holder.msg;
        TextView sender = holder.sender;
        TextView shijian = holder.shijian;
        LinearLayout tupian_layout = holder.tupian_layout;
        LinearLayout yuyin = holder.yuyin;

        View left = holder.left;

        // A message is the user's own when its sender equals the current user address; those rows
        // use the right-hand views.
        boolean isRight = bean.getChatMsgBean().getSender().equals(userUtil.getUser_address());
        if (isRight) {
            holder.shijian.setVisibility(View.GONE);
            holder.left.setVisibility(View.GONE);
            holder.shijian_right.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);

            // The local view variables are re-pointed at the right-hand set, so the rest of
            // binding writes to one set without branching; left ends up holding holder.right.
            msg = holder.msg_right;
            sender = holder.nicheng_right;
            shijian = holder.shijian_right;
            tupian_layout = holder.tupian_layout_right;
            yuyin = holder.yuyin_right;
            left = holder.right;


        } else {
            holder.shijian_right.setVisibility(View.GONE);
            holder.right.setVisibility(View.GONE);

            holder.shijian.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.VISIBLE);
        }
        // Holders are recycled, so all three content areas start hidden and only the chosen
        // handler shows its own.
        msg.setVisibility(View.GONE);
        tupian_layout.setVisibility(View.GONE);
        yuyin.setVisibility(View.GONE);
        // Taps on the picture area are cleared too, so they never act on the previous message.
        tupian_layout.setOnClickListener(null);
        ImageView tupian = tupian_layout.findViewWithTag("tupian");
        tupian.setOnClickListener(null);
        // A view that ever had a click listener stays clickable after the listener is cleared, so
        // clickability is reset explicitly.
        tupian.setClickable(false);


        // An undecrypted message shows the password image whatever its type.
        if (!bean.isDecrypt()) {
            handlePwdErrorImg(msg, bean, tupian_layout);
        } else {
            switch (bean.getMsg_type()) {
                case ChatMsgBean.MSG_TYPE_TEXT://文字
                    handleText(bean, msg);
                    break;
                case ChatMsgBean.MSG_TYPE_VOICE://语音
                    handleVoice(bean, yuyin);
                    break;
                case ChatMsgBean.MSG_TYPE_IMG://图片
                    handleImg(bean, tupian_layout);
                    break;
                case ChatMsgBean.MSG_TYPE_FILE://文件
                    handleFile(bean, tupian_layout);
                    break;
                default:
                    handleErrorType(bean, tupian_layout);
            }
        }
        ChatMsgBean chatMsgBean = bean.getChatMsgBean();

        // The sender's user record is read from the database on every bind.
        ChatUserBean senderUser = sql.select(new ChatUserBean().setUser_address(chatMsgBean.getSender()));
        String senderName = chatMsgBean.getSender();
        if (chatMsgBean.getSender().equals(userUtil.getUser_address())) {
            senderName = "(" + senderName + ")我";
        }
        // Own messages wrap the address as "(address)我"; a known non-blank user name is put in
        // front, so own address abc with name Tom reads Tom((abc)我), another sender abc reads
        // Tom(abc), and with no record or a blank name only the address form shows.
        sender.setText((senderUser == null || !StrUtil.isNotBlank(senderUser.getUser_name()) ? senderName : senderUser.getUser_name() + "(" + senderName + ")"));
        // Long-pressing the name copies the sender's raw address, not the displayed name.
        sender.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String address = chatMsgBean.getSender();
                ClipboardManager clipboard = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", address);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show("已复制用户地址到剪切板");

                return true;
            }
        });
        final View final_left = left;
        // A touch down on the name performs a click on the active message container; returning
        // false leaves the event to the name view, so its long-press copy still works.
        sender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final_left.performClick();
                }
                return false;
            }
        });

        // The full date and time is shown by default, and the first row always keeps it.
        shijian.setVisibility(View.VISIBLE);
        shijian.setText(DateUtil.format(chatMsgBean.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        if (position == 0) {
            return;
        }

        // The previous row's create_time decides whether this row repeats a timestamp.
        Date date = chatMsgBeans.get(position - 1).getChatMsgBean().getCreate_time();
        long thisMsgTime = chatMsgBean.getCreate_time().getTime();
        long lastMsgTime = date.getTime();
        // Rows less than 300000 ms (5 minutes) after the previous one hide the time: previous
        // 10:00:00 and this 10:04:59 differ by 299000 and hide it, while 10:05:00 shows it.
        if (thisMsgTime - lastMsgTime < 300000) {
            shijian.setVisibility(View.GONE);
        } else {
            //当前时间
            long now = new Date().getTime();
            // A message more than 86400000 ms (24 hours) old keeps the full date and time; one
            // between 5 minutes and 24 hours old shows only HH:mm:ss; a newer one shows 刚刚. The
            // text is computed at bind time and changes only when the row is bound again.
            if (now - thisMsgTime > 86400000) {
                //超过一天的消息,显示完整日期时间
                shijian.setText(DateUtil.format(chatMsgBean.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
                return;
            }

            if (now - thisMsgTime > 300000) {
                shijian.setText(DateUtil.format(chatMsgBean.getCreate_time(), "HH:mm:ss"));
            } else {
                shijian.setText("刚刚");
            }

        }
    }

    /**
     * Used for any msg type outside the four handled ones: an error icon plus a fixed label in the
     * file-name text view.
     */
    private void handleErrorType(ChatMsgItemBean bean, LinearLayout tupian_layout) {
        tupian_layout.setVisibility(View.VISIBLE);
        ImageView tupian = tupian_layout.findViewWithTag("tupian");
        load(R.drawable.error, tupian);
        TextView wenjianming = tupian_layout.findViewWithTag("wenjianming");
        wenjianming.setVisibility(View.VISIBLE);
        wenjianming.setText("不支持显示的消息");

    }

    /**
     * Renders a file message by its loading status; the spinner for a loading file is kept per
     * chat_msg_id in animationHashMap so rebinding does not pile up animations.
     */
    private void handleFile(ChatMsgItemBean bean, LinearLayout tupian_layout) {
        tupian_layout.setVisibility(View.VISIBLE);

        img_load_daodi = false;
        if (chatActivity.isDaodi()) {
            img_load_daodi = true;
            chatActivity.toDaodi();
        }

        ImageView tupian = tupian_layout.findViewWithTag("tupian");
        TextView wenjianming = tupian_layout.findViewWithTag("wenjianming");
        wenjianming.setVisibility(View.GONE);
        byte loadingStatus = bean.getLoadingStatus();
        Integer msg_id = bean.getChatMsgBean().getChat_msg_id();
        // Every status other than loading first removes the stored animation, which cancels it,
        // and clears it from the view before showing an icon.
        switch (loadingStatus) {
            case ChatMsgItemBean.FILE_LOADING_STATUS_LOADING: {//加载中
                Animation animation = animationHashMap.get(msg_id);

                // A stored, unfinished animation is left running, so repeated binds while loading
                // do not restart the spin; a new one is started only when none is stored or the
                // stored one has ended.
                if (animation == null) {
                    animation = AnimationUtils.loadAnimation(chatActivity.getContext(), R.anim.rotation);
                    tupian.startAnimation(animation);
                    animationHashMap.put(msg_id, animation);
                } else if (animation.hasEnded()) {
                    animation.cancel();
                    animation = AnimationUtils.loadAnimation(chatActivity.getContext(), R.anim.rotation);
                    tupian.startAnimation(animation);
                    animationHashMap.put(msg_id, animation);
                }
                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_DECRYPT: {//文件密码错误
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.baoxianxiang, tupian);

                tupian_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a wrong password the dialog stays open with a toast, so the user can
                        // retry; success closes it and restarts loading through reLoading.
                        DialogUtil.pwdInput("文件解码", "请输入密码以解析这个文件", new DialogUtil.OnClickListener() {
                            @Override
                            public void listener(EditText pwdInput, AlertDialog dialog) {
                                String pwd = pwdInput.getText().toString();

                                bean.filePwdDecrypt(pwd, new ChatMsgItemBean.OnFilePwdDecryptListener() {
                                    @Override
                                    public void success() {
                                        dialog.dismiss();
                                        bean.reLoading();
                                    }

                                    @Override
                                    public void error() {
                                        ToastUtil.show("密码错误");
                                    }
                                });
                            }
                        }, null);
                    }
                });


                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_ERROR_URL: {//加载失败
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.file_error, tupian);

                // Only the remote-failure state gets a retry tap; the local-failure state below
                // has none, since binding already cleared the layout's listener.
                tupian_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bean.reLoading();
                    }
                });
                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_ERROR_FILE: {//本地加载失败
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                wenjianming.setVisibility(View.VISIBLE);
                wenjianming.setText("本地加载失败");
                load(R.drawable.file_error, tupian);

                break;
            }
            // Success shows the file name and a generic file icon; the file itself is not
            // displayed.
            case ChatMsgItemBean.FILE_LOADING_STATUS_SUCCESS: {//加载完成
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();

                wenjianming.setVisibility(View.VISIBLE);
                wenjianming.setText(bean.getFileName());
                load(R.drawable.wenjian, tupian);
                //点击保存文件到外部存储
                tupian_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveExternal returns false when the file cannot be saved, and the toast
                        // then says so; on success the toast shows FileBean.getFilePath().
                        if (FileBean.saveExternal(bean.getFile_hash())) {
                            ToastUtil.showLong("保存到:" + FileBean.getFilePath());
                        } else {
                            ToastUtil.show("保存失败,可能文件已丢失");
                        }
                    }
                });


                break;
            }

            // Unknown status values fall back to the file error icon.
            default:
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.file_error, tupian);
        }

    }

    /**
     * Unlike handleFile, the tap target here is the image rather than the layout, and a null name
     * from FileBean.getFileName is shown as 未知文件.
     */
    private void fileLoad(String file_hash, ImageView tupian, LinearLayout tupian_layout) {
        String fileName = FileBean.getFileName(file_hash);
        if (fileName == null) {
            fileName = "未知文件";
        }
        TextView wenjianming = tupian_layout.findViewWithTag("wenjianming");
        wenjianming.setVisibility(View.VISIBLE);
        wenjianming.setText(fileName);
        Glide.with(chatActivity).load(R.drawable.wenjian).override(80, 80).into(tupian);

        //点击保存文件到外部存储
        tupian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileBean.saveExternal(file_hash)) {
                    ToastUtil.showLong("保存到:" + FileBean.getFilePath());
                } else {
                    ToastUtil.show("保存失败,可能文件已丢失");
                }
            }
        });
    }


    /**
     * isDaodi is captured when the request starts because the load finishes later, when the list
     * position may have changed; both callbacks hop to the UI thread before touching views.
     */
    private void load(File file, ImageView tupian, int error_img, TextView yijian) {
        final boolean finalIsDaodi = chatActivity.isDaodi();
        // Memory and disk caches are both skipped, so each bind decodes the file again, bounded to
        // 400 by 700 pixels.
        Glide.with(chatActivity).load(file).override(400, 700).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // On failure the error icon replaces the image at 80 by 80 and
                                // yijian is shown with the 已损坏 label.
                                Glide.with(chatActivity).load(error_img).override(80, 80).into(tupian);
                                yijian.setVisibility(View.VISIBLE);
                                yijian.setText("已损坏");
                                if (finalIsDaodi) {
                                    chatActivity.toDaodi();
                                }

                            }
                        });
                        // Returning false lets Glide carry on with its own handling of the failure
                        // or the loaded image in the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The full-image dialog is wired up only after a successful load,
                                // so a failed image has no tap action.
                                tupian.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NonNull View v) {
                                        DialogUtil.showImg(chatActivity, file);
                                    }
                                });
                                if (finalIsDaodi) {
                                    chatActivity.toDaodi();
                                }
                            }
                        });
                        return false;
                    }
                })
                .into(tupian);
    }

    /**
     * Local drawable icons are all shown at 80 by 80 pixels.
     */
    private void load(Integer resId, ImageView tupian) {
        Glide.with(chatActivity).load(resId).override(80, 80).into(tupian);
    }

    /**
     * Field initialisers run before the constructor body, so FileLoadTask must already be
     * registered in DataSave.context when an adapter is created.
     */
    private FileLoadTask fileLoadTask = DataSave.context.getBean(FileLoadTask.class);

    /**
     * Same status flow as handleFile, but success loads the picture itself from bean.getFile() and
     * failures use the image error icon.
     */
    private void handleImg(ChatMsgItemBean bean, LinearLayout tupian_layout) {
        tupian_layout.setVisibility(View.VISIBLE);


        img_load_daodi = false;
        if (chatActivity.isDaodi()) {
            img_load_daodi = true;
            chatActivity.toDaodi();
        }

        ImageView tupian = tupian_layout.findViewWithTag("tupian");
        TextView wenjianming = tupian_layout.findViewWithTag("wenjianming");
        wenjianming.setVisibility(View.GONE);


        byte loadingStatus = bean.getLoadingStatus();
        Integer msg_id = bean.getChatMsgBean().getChat_msg_id();

        switch (loadingStatus) {
            case ChatMsgItemBean.FILE_LOADING_STATUS_LOADING: {//加载中

                Animation animation = animationHashMap.get(msg_id);
                if (animation == null) {
                    animation = AnimationUtils.loadAnimation(chatActivity.getContext(), R.anim.rotation);
                    tupian.startAnimation(animation);
                    animationHashMap.put(msg_id, animation);
                } else {
                    animation.cancel();
                    animation = AnimationUtils.loadAnimation(chatActivity.getContext(), R.anim.rotation);
                    tupian.startAnimation(animation);
                    animationHashMap.put(msg_id, animation);
                }
                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_DECRYPT: {//文件密码错误
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.baoxianxiang, tupian);

                tupian_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.pwdInput("图片解码", "请输入密码以解析这个图片", new DialogUtil.OnClickListener() {
                            @Override
                            public void listener(EditText pwdInput, AlertDialog dialog) {
                                String pwd = pwdInput.getText().toString();

                                bean.filePwdDecrypt(pwd, new ChatMsgItemBean.OnFilePwdDecryptListener() {
                                    @Override
                                    public void success() {
                                        dialog.dismiss();
                                        bean.reLoading();
                                    }

                                    @Override
                                    public void error() {
                                        ToastUtil.show("密码错误");
                                    }
                                });
                            }
                        }, null);
                    }
                });


                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_ERROR_URL: {//加载失败
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.image_error, tupian);

                tupian_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bean.reLoading();
                    }
                });
                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_ERROR_FILE: {//本地加载失败
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                wenjianming.setVisibility(View.VISIBLE);
                wenjianming.setText("本地加载失败");
                load(R.drawable.image_error, tupian);

                break;
            }
            case ChatMsgItemBean.FILE_LOADING_STATUS_SUCCESS: {//加载完成
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                File file = bean.getFile();

                load(file, tupian, R.drawable.image_error, wenjianming);

                break;
            }

            default:
                animationHashMap.remove(msg_id);
                tupian.clearAnimation();
                load(R.drawable.image_error, tupian);
        }


    }

    /**
     * Keyed by chat_msg_id; remove() is overridden to cancel the animation it takes out, so every
     * status change stops the spinner. put() does not cancel a replaced animation, which is why
     * handleImg cancels the old one itself first.
     */
    private HashMap<Integer, Animation> animationHashMap = new HashMap<Integer, Animation>() {
        @Override
        public Animation remove(Object key) {

            Animation animation = super.remove(key);
            if (animation != null) {

                animation.cancel();
            }
            return animation;
        }
    };


    /**
     * A missing voice file shows an error icon and message and gets no tap handler from this
     * method.
     */
    private void handleVoice(ChatMsgItemBean bean, LinearLayout yuyin) {
        yuyin.setVisibility(View.VISIBLE);
        //加载语音文件
        File file = bean.getVoiceFile();
        TextView yuying_sj = yuyin.findViewWithTag("yuying_sj");

        ImageView yuying_img = yuyin.findViewWithTag("yuying_img");

        if (!file.isFile()) {
            yuying_img.setImageResource(R.drawable.error);
            yuying_sj.setText("语音文件不存在");
            return;
        }

        // The play animation drawable is captured by the listeners below, so completion and stop
        // reset this row's drawable to frame 0.
        AnimationDrawable drawable = (AnimationDrawable) yuyin.getResources().getDrawable(R.drawable.yuying_play, null);
        yuying_img.setImageDrawable(drawable);
        // A throwaway player used only to read the duration, shown in whole seconds. For example,
        // 4500 ms shows as 4. It is released whether or not prepare succeeds.
        CustomMediaPlayer mediaPlayer = new CustomMediaPlayer();
        //读取语音时长

        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            yuying_sj.setText((duration / 1000) + "’’");
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }

        // Tapping toggles playback: the first tap stops every other player and starts this one; a
        // tap while it plays stops and releases it; after playback completes the player is already
        // released, so the next tap builds a new one.
        yuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // This message's player is taken out first, so clearing the others does not
                    // release it and a tap on a playing message stops it.
                    CustomMediaPlayer mediaPlayer = mediaPlayerMap.remove(bean.getChatMsgBean().getChat_msg_id());
                    //清空集合
                    clearMediaPlayer();

                    if (mediaPlayer == null) {
                        mediaPlayer = new CustomMediaPlayer();
                        // in the map at once, so the catch below releases it if it fails to load
                        mediaPlayerMap.put(bean.getChatMsgBean().getChat_msg_id(), mediaPlayer);
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        //设置播放完自动回收
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Completion does not go through stop(), so the OnStopListener
                                // never fires here and the animation is reset directly.
                                mediaPlayerMap.remove(bean.getChatMsgBean().getChat_msg_id());

                                mp.release();
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        });

                        //设置播放停止事件
                        mediaPlayer.setOnStopListener(new OnStopListener() {
                            @Override
                            public void onStop(MediaPlayer mp) {
                                drawable.stop();
                                drawable.selectDrawable(0);
                            }
                        });

                        // prepare() is synchronous and throws IOException on an unreadable file,
                        // which lands in the catch below.
                        mediaPlayer.prepare();
                    }

                    if (mediaPlayer.isPlaying()) {
                        // stop() fires the OnStopListener, which resets the animation before the
                        // player is released.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayerMap.remove(bean.getChatMsgBean().getChat_msg_id());
                    } else {

                        drawable.start();

                        mediaPlayer.start();
                        // Put back because it was removed from the map at the start of the tap.
                        mediaPlayerMap.put(bean.getChatMsgBean().getChat_msg_id(), mediaPlayer);
                    }
                } catch (IOException e) {
                    // Only IOException is handled: the animation is reset and any player stored
                    // for this message is stopped if playing, then released.
                    e.printStackTrace();
                    drawable.stop();
                    drawable.selectDrawable(0);

                    MediaPlayer mediaPlayer = mediaPlayerMap.remove(bean.getChatMsgBean().getChat_msg_id());
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                    }
                }
            }
        });
    }

    /**
     * Stopping before release fires each player's OnStopListener, so every row's play animation
     * returns to frame 0; the map is emptied after the loop.
     */
    public static void clearMediaPlayer() {
        for (MediaPlayer mediaPlayer : mediaPlayerMap.values()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayerMap.clear();
    }

    /**
     * Shows the locked image in place of an undecrypted message; tapping it asks for a password,
     * checks it against the message, and on success reloads the item with it.
     */
    private void handlePwdErrorImg(TextView msg, ChatMsgItemBean bean, LinearLayout tupian_layout) {
        msg.setVisibility(View.GONE);
        tupian_layout.setVisibility(View.VISIBLE);

        Drawable error_img = msg.getResources().getDrawable(R.drawable.baoxianxiang, null);
        ImageView tupian = tupian_layout.findViewWithTag("tupian");
        tupian.setImageDrawable(error_img);
        tupian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.pwdInput("消息解码", "请输入密码以解析这个消息", new DialogUtil.OnClickListener() {
                    @Override
                    public void listener(EditText pwdInput, AlertDialog dialog) {

                        String pwd = pwdInput.getText().toString();
                        // An empty entry is replaced by a derived password: the 16-character MD5
                        // hex of a fixed prefix plus the room address, signed with a Credential
                        // built from the first 64 characters of the room's chat_room_hash.
                        if (StrUtil.isEmpty(pwd)) {
                            //未输入密码时用聊天室私钥签名生成默认密码
                            String msg = "ME6NbxKXgG7EaxpTc7fZk2jfeLsQ6ujEKW" + room_address;
                            String md5 = MD5.create().digestHex16(msg);

                            ChatRoomBean chatRoom = sql.select(new ChatRoomBean().setChat_room_address(room_address));
                            // Without a stored chat room the dialog stays open and only a toast is
                            // shown.
                            if (chatRoom == null) {
                                ToastUtil.show("聊天室不存在");
                                return;
                            }

                            // substring(0, 64) needs a chat_room_hash of at least 64 characters; a
                            // shorter one throws StringIndexOutOfBoundsException.
                            String chatRoomPrivateKey = chatRoom.getChat_room_hash().substring(0, 64);
                            Credential credential = Credential.fromPrivateKey(chatRoomPrivateKey);
                            pwd = credential.signMsg(md5);
                        }


                        byte[] textBytes = Base64.decode(bean.getChatMsgBean().getMsg());
                        // The first byte of the Base64-decoded message is dropped before
                        // decryption, so a 33-byte payload passes 32 bytes to chatRoomMsgDecrypt.
                        textBytes = ArrayUtil.sub(textBytes, 1, textBytes.length);

                        byte[] decrypt = CipherUtil.chatRoomMsgDecrypt(pwd, textBytes);
                        // A null or empty result counts as a wrong password and leaves the dialog
                        // open for another try.
                        if (decrypt == null || decrypt.length == 0) {
                            ToastUtil.show("解析失败");
                            return;
                        }

                        // The decrypted bytes only serve as a check; the item decrypts itself
                        // again through reLoading with the accepted password.
                        bean.reLoading(pwd);
                        dialog.dismiss();
                    }
                }, null);
            }
        });
    }


    private void handleText(ChatMsgItemBean bean, TextView msg) {
        msg.setVisibility(View.VISIBLE);
        SpannableStringBuilder msg_ssb = new SpannableStringBuilder(bean.getText());
        // The last character class leaves out '.', ',', ';', ':', '!' and '?', so punctuation
        // right after a link stays outside the match.
        String urlRegex = "(https?|http|ftp|file):\\/\\/[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(urlRegex);
        // The matcher runs on the same text the builder was made from, so its start and end
        // offsets are valid span positions.
        Matcher matcher = pattern.matcher(bean.getText());
        // Only the first URL match is styled, and the movement method is set only when a match
        // exists.
        if (matcher.find()) {
            msg.setMovementMethod(LinkMovementMethod.getInstance());
            msg_ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(msg.getResources().getColor(android.R.color.holo_blue_dark));
                }

                @Override
                public void onClick(View widget) {

                }
            }, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        msg.setText(msg_ssb);
    }

    @Override
    public int getItemCount() {
        return chatMsgBeans.size();
    }

    private boolean img_load_daodi = false;

    /**
     * Merges new messages into the ordered list; it sorts the caller's list in place, ascending
     * when the adapter is empty and descending otherwise.
     */
    public void addChatMsgBean(LinkedList<ChatMsgBean> chatMsgBeans, RecyclerView recyclerView) {
        // With nothing shown yet, the batch is appended as a whole with a full refresh and a
        // scroll to the bottom via toDaodi; duplicates inside the batch are not filtered on this
        // path.
        if (this.chatMsgBeans.isEmpty() && !chatMsgBeans.isEmpty()) {
            Collections.sort(chatMsgBeans, new Comparator<ChatMsgBean>() {
                @Override
                public int compare(ChatMsgBean o1, ChatMsgBean o2) {
                    return o1.getRoom_msg_id().compareTo(o2.getRoom_msg_id());
                }
            });
            this.chatMsgBeans.addAll(ChatMsgItemBean.createList(chatMsgBeans, chatActivity.getChatRoomPwd()));
            notifyDataSetChanged();
            chatActivity.toDaodi();

            return;
        }

        Collections.sort(chatMsgBeans, new Comparator<ChatMsgBean>() {
            @Override
            public int compare(ChatMsgBean o1, ChatMsgBean o2) {
                return o2.getRoom_msg_id().compareTo(o1.getRoom_msg_id());
            }
        });

        // Both scroll states are read before any insertion so the decisions below reflect where
        // the user was before the list changed.
        boolean daodi = chatActivity.isDaodi();
        boolean wasDaoDing = chatActivity.isDaoDing();
        //新消息标志
        boolean newMsgFlag = false;
        //判断数据可以插入的位置
        for (ChatMsgBean chatMsgBean : chatMsgBeans) {

            // Scans back from the newest item: a smaller existing id inserts after it, an equal id
            // skips the duplicate, a larger one moves further back, and reaching index 0 inserts
            // at the front. With [10,11,13] and input 14,12,11,5: 14 goes after 13, 12 after 11,
            // 11 is skipped, 5 goes to index 0.
            for (int i = this.chatMsgBeans.size() - 1; i >= 0; i--) {
                int comparison = this.chatMsgBeans.get(i).getChatMsgBean().getRoom_msg_id().compareTo(chatMsgBean.getRoom_msg_id());

                if (comparison < 0) { // 小于
                    this.chatMsgBeans.add(i + 1, new ChatMsgItemBean(chatMsgBean, chatActivity.getChatRoomPwd()));
                    notifyItemInserted(i + 1);//在此位置插入元素
                    newMsgFlag = true;
                } else if (comparison == 0) { // 等于
                    // 忽略
                } else { // 大于
                    if (i == 0) { // 到达集合的最前面
                        this.chatMsgBeans.add(0, new ChatMsgItemBean(chatMsgBean, chatActivity.getChatRoomPwd()));
                        notifyItemInserted(0);
                        newMsgFlag = true;

                        // When the user was at the top (isDaoDing) and not at the bottom,
                        // inserting at the front keeps the view at the top via toDaoDing.
                        if (wasDaoDing) {
                            if (!daodi) {
                                chatActivity.toDaoDing();
                            }
                        }
                    } else {
                        continue;
                    }
                }
                break;
            }
        }
        checkMsgId();

        if (newMsgFlag) {

            // New messages keep the view at the bottom only when it was already there.
            if (daodi) {
                chatActivity.toDaodi();
            }
        }

        if (wasDaoDing) {
            if (!daodi) {
                chatActivity.toDaoDing();
            }
        }

    }

    /**
     * Walks the ascending list and collects every room_msg_id missing between neighbours: ids
     * [3,4,7,8,10] give 5, 6 and 9, sent as the comma-joined string "5,6,9" in a ChatMsgBean for
     * this room.
     */
    public void checkMsgId() {
        if (chatMsgBeans.isEmpty()) {
            return;
        }
        LinkedList<Integer> request_room_msg_id = new LinkedList<>();
        int check_room_msg_id = -1;
        for (int i = 0; i < chatMsgBeans.size(); i++) {

            Integer room_msg_id = chatMsgBeans.get(i).getChatMsgBean().getRoom_msg_id();
            if (check_room_msg_id == -1) {
                check_room_msg_id = room_msg_id;
                continue;
            }

            // The subtraction is done in long so a very large gap cannot overflow int; a pair in
            // descending order gives a negative difference and adds nothing.
            while ((long) room_msg_id - check_room_msg_id > 1) {
                check_room_msg_id++;
                request_room_msg_id.add(check_room_msg_id);
            }

            check_room_msg_id = room_msg_id;

        }

        if (request_room_msg_id.size() > 0) {
            //请求缺失的消息
            chatActivity.getChatRoomMsg(new ChatMsgBean().setRoom_address(room_address).setMsg(StrUtil.join(",", request_room_msg_id)));
        }
    }
}
