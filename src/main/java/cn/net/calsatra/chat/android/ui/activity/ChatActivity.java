/*
 * Runs one chat room screen: it loads the room whose id comes in the launching intent, lists its
 * messages through ChatMsgAdapter, and keeps the list fed from the websocket topic
 * "chat.msg.ws.get". Each incoming record there has its signature checked and is stored before it
 * is shown. Outgoing text, password-protected text, images, files and voice clips all end in
 * netData: the payload is encrypted with the room password from getChatRoomPwd, prefixed with a
 * one-byte message type, Base64-encoded, signed with the user's credential and sent as
 * "chat.msg.create". Images and files are uploaded separately first, so their message carries only
 * a hash. The isDiShow field is a small state machine shared by the bottom sheet callbacks, the
 * edit box, showBottomSheetDialog and the global layout listener, so the attachment panel and the
 * soft keyboard take turns at the same height; isDaodi remembers that the list should stay on its
 * last item while these layout changes move it.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.hutool.core.codec.Base58;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.crypto.digest.MD5;
import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.adapter.ChatMsgAdapter;
import cn.net.calsatra.chat.android.ui.activity.fragment.ChatListFragment;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.DialogUtil;
import cn.net.calsatra.chat.android.ui.util.ImageCompressorUtil;
import cn.net.calsatra.chat.android.ui.util.InputKeyWordUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;
import cn.net.calsatra.chat.android.ui.voice.WXVoiceButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bagsend.WSUtil;
import com.calsatra.base.client.net.bagsend.WsHandle;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.util.Other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.web3j.crypto.Hash;

public class ChatActivity extends BaseActivity {

  @AutoView(R.id.recyclerView)
  private RecyclerView recyclerView;

  /**
   * Created in initData from the room address; every scroll helper and isDaodi() read its item
   * count.
   */
  ChatMsgAdapter chatListAdapter;

  InputMethodManager imm;
  /**
   * Counts websocket closes since the last successful server reply; getChatRoomMsg and the upload
   * callbacks reset it to 0, and the close handler finishes the activity once it passes 10.
   */
  int errorCount = 0;

  @Override
  protected int initView(Bundle savedInstanceState) {
    return R.layout.activity_chat;
  }

  /**
   * Set when the list should end up on its last item after a layout change: toDaodi sets it, the
   * edit box and showBottomSheetDialog copy isDaodi() into it, and the keyboard listener clears it
   * once it has started its own scroll loop.
   */
  private boolean isDaodi = false;


  /**
   * Runs on every layout pass of the window to detect the soft keyboard: the keyboard height is
   * the root view height minus the bottom of the visible frame, so a 2400 px root with a visible
   * bottom of 1500 gives 900, while a gap of 100 px or less is not treated as a keyboard.
   */
  ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        private int previousHeight = 0;

        @Override
        public void onGlobalLayout() {
          // 计算键盘弹出的高度
          View decorView = getWindow().getDecorView();
          // Acts only when no panel is open (0) or the panel is fully open (3), so layout passes
          // during the transitional states 1, 2, 4 and 5 do nothing.
          if (isDiShow != 0 && isDiShow != 3) {
            return;
          }

          Rect r = new Rect();
          decorView.getWindowVisibleDisplayFrame(r);
          int currentHeight = decorView.getRootView().getHeight();
          if(previousHeight == 0) {
            previousHeight = currentHeight;
          }
          int keyboardHeight = currentHeight - r.bottom;

          if (keyboardHeight > 100) {
            // Records the height so showBottomSheetDialog can size the panel to match the keyboard
            // it replaces.
            inputKeyWordUtil.updateInputHeight(keyboardHeight);
            // Keyboard came up over the open panel: mark the collapse as requested (4) and
            // collapse the sheet, leaving only the keyboard.
            if (isDiShow == 3) {
              isDiShow = 4;
              bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            // A one-shot request: the posted runnable scrolls to the last item every 100 ms until
            // isDaodi() reports it visible, then stops reposting; the flag is cleared here so
            // later layout passes do not start a second loop.
            if (isDaodi) {
              ChatActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (!isDaodi()) {
                    recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                    ChatActivity.this.getWindow().getDecorView().postDelayed(this, 100);
                  }
                }
              }, 100);
              isDaodi = false;
            }
          }
        }
      };


  /**
   * Scrolls at once and again on the next turn of the view's message queue, so the scroll is
   * repeated after pending layout has run with the current item count; it also sets isDaodi so
   * later keyboard and panel changes keep the list at the end.
   */
  public void toDaodi() {
    recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
    recyclerView.post(new Runnable() {
      @Override
      public void run() {
        recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
      }
    });
    isDaodi = true;
  }

  /**
   * Moves to the first item without touching isDaodi.
   */
  public void toDaoDing() {
    recyclerView.scrollToPosition(0);
  }

  @AutoView(R.id.title)
  private TextView title;

  /**
   * The room this screen shows, loaded in initData; when no row matches the activity finishes.
   */
  private ChatRoomBean chatRoomBean;
  @Autowired
  private Sql sql;

  @Autowired
  private UserUtil userUtil;

  @Autowired
  private WsHandle wsHandle;

  /**
   * Panel and keyboard state: 0 nothing open, 1 opening the panel, 2 sliding after 1, 3 panel
   * fully expanded, 4 collapse requested, 5 sliding after 4; onStateChanged sets 3 or 0 once a
   * sheet animation settles.
   */
  int isDiShow = 0;

  @Override
  protected void initData(Bundle savedInstanceState) {
    // A missing extra gives 0, which is still looked up; if no room row matches, the activity
    // closes before any view is set up.
    int chat_room_id = getIntent().getIntExtra("chat_room_id", 0);

    chatRoomBean = sql.select(new ChatRoomBean().setChat_room_id(chat_room_id));
    if (chatRoomBean == null) {
      finish();
      return;
    }
    String chat_room_name = "";
    // The title reads name(address) with an empty name when blank, e.g. a blank name and address
    // abc give "(abc)".
    if (!StrUtil.isBlank(chatRoomBean.getChat_room_name())) {
      chat_room_name = chatRoomBean.getChat_room_name();
    }
    title.setText(chat_room_name + "(" + chatRoomBean.getChat_room_address() + ")");

    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    chatListAdapter = new ChatMsgAdapter(chatRoomBean.getChat_room_address());
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(chatListAdapter);
    chatListAdapter.notifyDataSetChanged();

    toDaodi();

    // Pull-to-refresh loads older history: the spinner stops at once and a "chat.msg.get" request
    // goes out with the room_msg_id of the topmost loaded message; when getChatMsgBean(0) gives
    // null the request carries only the room address.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        ChatMsgBean chatMsgBean = new ChatMsgBean().setRoom_address(chatRoomBean.getChat_room_address());
        ChatMsgBean top = chatListAdapter.getChatMsgBean(0);
        if (top != null) {
          chatMsgBean.setRoom_msg_id(top.getRoom_msg_id());
        }
        getChatRoomMsg(chatMsgBean);
      }
    });

    // 找到底部弹窗布局
    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

    // 如果需要，可以调整底部弹窗的默认高度
    if (bottomSheetBehavior != null) {
      bottomSheetBehavior.setPeekHeight(0); // 设置默认高度为0
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // 默认隐藏
      // 设置底部弹窗的显示隐藏监听器
      bottomSheetBehavior.addBottomSheetCallback(
          new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
              switch (newState) {
                // Fully open: lift the list by the sheet height so its last rows stay above the
                // panel, then re-pin it if needed.
                case BottomSheetBehavior.STATE_EXPANDED:
                  ((CoordinatorLayout.LayoutParams )
                      swipeRefreshLayout.getLayoutParams())
                      .bottomMargin =
                      bottomSheet.getHeight();

                  swipeRefreshLayout.requestLayout();
                  isDiShow = 3;
                  if (isDaodi) {
                    recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                  }
                  break;
                // Closed either way: drop the margin, return to state 0 and restore ADJUST_RESIZE
                // so the next keyboard resizes the window again.
                case BottomSheetBehavior.STATE_HIDDEN:
                case BottomSheetBehavior.STATE_COLLAPSED:
                  ((CoordinatorLayout.LayoutParams)
                      swipeRefreshLayout.getLayoutParams())
                      .bottomMargin =
                      0;
                  swipeRefreshLayout.requestLayout();
                  isDiShow = 0;
                  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                  if (isDaodi) {
                    recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                  }
                  break;
                default:
                  break;
              }
            }

            // Tracks the sheet while it moves: the first slide event after an open (1) or collapse
            // (4) request turns it into sliding state 2 or 5, and the list's bottom margin follows
            // the visible part of the sheet, e.g. an 800 px sheet at offset 0.5 gives a 400 px
            // margin.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
              // 在底部弹窗滑动过程中的回调

              if (isDiShow == 1) {
                isDiShow = 2;
              } else if (isDiShow == 4) {
                isDiShow = 5;
              }

              ((CoordinatorLayout.LayoutParams) swipeRefreshLayout.getLayoutParams())
                  .bottomMargin =
                  (int) (bottomSheet.getHeight() * slideOffset);
              swipeRefreshLayout.requestLayout();

              if (isDaodi) {
                recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
              }
            }
          });
    }

    // Tapping the edit box records whether the list is at its end. With the panel open (3) the
    // window switches to ADJUST_NOTHING, so the rising keyboard covers the panel instead of
    // shrinking the layout; the layout listener then sees state 3 and collapses the panel.
    editTextMessage.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isDaodi = isDaodi();
            if (isDiShow == 3) {
              getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
              return;
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

          }
        });

    // Registered once here and removed again in onDestroy.
    getWindow()
        .getDecorView()
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(keyboardLayoutListener);

    // Subscribes for incoming messages and schedules the first catch-up request.
    initSubListener();

    // On each websocket close this waits 3 s on the calling thread, counts the failure and
    // resubscribes on the UI thread; the 11th close with no successful reply in between finishes
    // the screen instead.
    wsHandle.addCloseHandle(new WsHandle.WsCloseHandle() {
      @Override
      public void onClose() {
        Other.sleep(3000);
        errorCount++;
        if (errorCount > 10) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              finish();
              ToastUtil.show("连接断开");
            }
          });
          return;
        }
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            initSubListener();
          }
        });
      }
    });
  }

  /**
   * Subscribes to "chat.msg.ws.get" for this room and, one second later, asks for messages after
   * the newest stored one. The close handler calls it again after each close, so every
   * resubscription also sends a new catch-up request.
   */
  private void initSubListener() {
    bagSend
        .subWs("chat.msg.ws.get", new ChatRoomBean().setChat_room_address(chatRoomBean.getChat_room_address()))
        .main(
            new NetCall.Call() {
              @Override
              public Message ok(Message message) {
                // The payload is a run of records, each a 4-byte big-endian length followed by
                // that many bytes of a serialized ChatMsgBean; e.g. 38 bytes holding lengths 10
                // and 20 are read as 4+10 then 4+20, leaving i at 14 and then 38.
                byte[] bytes = (byte[]) message.getDate();
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                int i = 0;
                LinkedList<ChatMsgBean> chatMsgBeans = new LinkedList<>();
                while (i < bytes.length) {
                  int len = wrap.getInt();
                  i += len + 4;
                  byte[] buff = new byte[len];
                  wrap.get(buff, 0, len);
                  ChatMsgBean chatMsgBean = ChatMsgBean.fromBytes(buff);
                  // signedBean rebuilds exactly the fields netData signs (sender, room address,
                  // msg), so its toString matches the text the sender signed.
                  ChatMsgBean signedBean = new ChatMsgBean()
                      .setSender(chatMsgBean.getSender()).setRoom_address(chatMsgBean.getRoom_address());
                  // A record with any blank required field ends the batch; records already
                  // accepted still go to the adapter before the error is returned, and later
                  // records are dropped.
                  if(StrUtil.hasBlank(chatMsgBean.getSender(), chatMsgBean.getRoom_address(), chatMsgBean.getMsg_hash(), chatMsgBean.getMsg())){
                    chatListAdapter.addChatMsgBean(chatMsgBeans, recyclerView);
                    return Message.error("参数错误");
                  }
                  // Rejects a message whose decoded payload exceeds 1024000 bytes, again handing
                  // the accepted ones to the adapter first.
                  if (Base64.decode(chatMsgBean.getMsg()).length > 1024000) {
                    chatListAdapter.addChatMsgBean(chatMsgBeans, recyclerView);
                    return Message.error("消息过大");
                  }
                  signedBean.setMsg(chatMsgBean.getMsg());
                  // Recovers the signer's public key from msg_hash over the rebuilt text and
                  // compares its Base58 address with the claimed sender; a mismatch ends the batch
                  // like the checks above.
                  Address address =
                      Address.fromPublicKey(
                          Credential.getPublic(chatMsgBean.getMsg_hash(), signedBean.toString()));
                  if(!address.base58.equals(chatMsgBean.getSender())){
                    chatListAdapter.addChatMsgBean(chatMsgBeans, recyclerView);
                    return Message.error("签名错误");
                  }
                  // Locking on the class makes the check-then-save one step against other threads
                  // doing the same, so a message delivered twice is stored once; when a row
                  // already exists, the stored copy is the one passed to the adapter.
                  synchronized (ChatMsgBean.class) {
                    ChatMsgBean savedBean =
                        sql.select(new ChatMsgBean().setChat_msg_id(chatMsgBean.getChat_msg_id()));
                    if (savedBean == null) {
                      savedBean = sql.save(chatMsgBean);
                    }
                    chatMsgBeans.add(savedBean);

                  }

                }

                // Every record passed: the whole batch goes to the adapter in arrival order.
                chatListAdapter.addChatMsgBean(chatMsgBeans, recyclerView);
                return Message.ok();
              }

              @Override
              public Message err(Message message) {
                ToastUtil.show(message.getMsg());
                return Message.ok();
              }
            });



    // Handler() binds to the looper of the calling thread, which here is the UI thread, from
    // initData or through runOnUiThread in the close handler. After 1 s it requests messages after
    // the newest stored room_msg_id, or from -1 when the room has none stored.
    Handler handler= new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ChatMsgBean chatMsgBean = sql.selectDESC(new ChatMsgBean().setRoom_address(chatRoomBean.getChat_room_address()));
        ChatMsgBean msgBean = new ChatMsgBean().setRoom_address(chatRoomBean.getChat_room_address());
        if(chatMsgBean!=null){
          msgBean.setRoom_msg_id(chatMsgBean.getRoom_msg_id()).setMsg("1");
        }else{
          msgBean.setRoom_msg_id(-1).setMsg("1");
        }
        getChatRoomMsg(msgBean);
      }
    },1000);



  }

  /**
   * True when the last adapter item is visible; on an empty list both sides are -1
   * (RecyclerView.NO_POSITION and 0 - 1), so an empty list counts as being at the end.
   */
  public boolean isDaodi() {
    LinearLayoutManager layoutManager = (LinearLayoutManager)
        recyclerView.getLayoutManager();

    int position = layoutManager.findLastVisibleItemPosition();
    return position == (chatListAdapter.getItemCount() - 1);
  }

  /**
   * True when item 0 is the first visible item.
   */
  public boolean isDaoDing() {
    LinearLayoutManager layoutManager = (LinearLayoutManager)
        recyclerView.getLayoutManager();

    int position = layoutManager.findFirstVisibleItemPosition();
    return position == 0;
  }


  @AutoView(R.id.swipe_refresh_layout)
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Drives bottomSheetView; initData gives it peek height 0, so it is either hidden or expanded.
   */
  private BottomSheetBehavior bottomSheetBehavior;

  @AutoView(R.id.bottomSheetView)
  private View bottomSheetView;
  @Autowired
  private InputKeyWordUtil inputKeyWordUtil;

  @AutoView(R.id.messageInputLayout)
  private LinearLayout messageInputLayout;

  /**
   * Toggles the attachment panel against the keyboard. It leaves voice mode, records isDaodi and
   * hides the keyboard, using the return value to learn whether it had been showing. With the
   * keyboard over an open panel (3) it only hides the keyboard, revealing the panel. With the
   * keyboard up and no panel (0) it switches to ADJUST_NOTHING and opens the panel at the recorded
   * keyboard height, so the layout does not jump. Otherwise an expanded panel is collapsed and any
   * other state opens it.
   */
  public void showBottomSheetDialog(View view) {
    voice_cancel(view);
    this.isDaodi = isDaodi();

    boolean keyboardHidden = imm.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);

    if (isDiShow == 3 && keyboardHidden) {
      // 关闭键盘
      imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(editTextMessage.getApplicationWindowToken(), 0);
      }
      return;
    }

    if (isDiShow == 0 && keyboardHidden) {
      imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(editTextMessage.getApplicationWindowToken(), 0);
      }
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      // Only a height above 100 px recorded by the keyboard listener resizes the panel; otherwise
      // it keeps its layout height.
      int inputHeight = inputKeyWordUtil.getInputHeight();
      if(inputHeight>100) {
        bottomSheetView.getLayoutParams().height = inputHeight;
        bottomSheetView.setLayoutParams(bottomSheetView.getLayoutParams());
      }
      isDiShow = 3;

      // Skipping the collapsed state lets the sheet go straight to expanded.
      bottomSheetBehavior.setSkipCollapsed(true);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      return;
    }

    //正在显示面板   点击显示键盘
    bottomSheetBehavior.setSkipCollapsed(false);
    // An expanded panel collapses with state 4, which the keyboard listener ignores during the
    // animation; otherwise the panel opens at the recorded keyboard height with state 1.
    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
      isDiShow = 4;
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    } else {
      int inputHeight = inputKeyWordUtil.getInputHeight();
      if(inputHeight>100) {
        bottomSheetView.getLayoutParams().height = inputHeight;
        bottomSheetView.setLayoutParams(bottomSheetView.getLayoutParams());
      }
      isDiShow = 1;
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  @Override
  protected void onDestroy() {
    // Undoes what this screen registered: the shared progress dialog, the layout listener, the
    // message subscription, the "chat.msg.create" call and the adapter's static media player.
    super.onDestroy();

    if (progressDialog != null) {
      progressDialog.cancel();
    }

    getWindow()
        .getDecorView()
        .getViewTreeObserver()
        .removeOnGlobalLayoutListener(keyboardLayoutListener);
    bagSend.unsubWs("chat.msg.ws.get");
    WSUtil.unsubNetCall("chat.msg.create");

    ChatMsgAdapter.clearMediaPlayer();
  }

  public void openBiaoqing(View view) {

  }

  @AutoView(R.id.editTextMessage)
  private EditText editTextMessage;

  /**
   * Ignores blank text; otherwise it closes the panel and keyboard and sends the text encrypted
   * with the room password. The edit box is cleared only when the server accepts the message in
   * netData, so a failed send keeps the text.
   */
  public void sendMsg(View view) {
    String s = editTextMessage.getText().toString();
    if (StrUtil.isBlank(s)) {
      return;
    }
    isDiShow = 4;
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(editTextMessage.getApplicationWindowToken(), 0);
    }

    netTextData(s);
  }

  /**
   * Like sendMsg, but it prompts for a per-message password and encrypts with it instead of the
   * room password, so readers need that password as well. A blank password returns without
   * dismissing, which leaves the dialog open for another try.
   */
  public void sendMsgPwd(View view) {
    String s = editTextMessage.getText().toString();
    if (StrUtil.isBlank(s)) {
      return;
    }
    isDiShow = 4;
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(editTextMessage.getApplicationWindowToken(), 0);
    }
    DialogUtil.pwdInput(
        "加密发送",
        "接收者需要输入该密码才能查看这条消息！",
        (p, d) -> {
          String pwd = p.getText().toString();
          if (StrUtil.isBlank(pwd)) {
            return;
          }
          byte[] msgencrypt = CipherUtil.chatRoomMsgEncrypt(pwd, s.getBytes());
          // The frame is one type byte followed by the ciphertext, e.g. 48 cipher bytes make a
          // 49-byte frame.
          netData(ByteBuffer.allocate(msgencrypt.length + 1).put(ChatMsgBean.MSG_TYPE_TEXT).put(msgencrypt).array());
          d.dismiss();
        },
        null);
  }

  /**
   * Returns quietly when no room password is available (getChatRoomPwd shows a toast when it
   * returns null) or when encryption yields nothing.
   */
  private void netTextData(String text) {
    String chatRoomPwd = getChatRoomPwd();
    if (StrUtil.isBlank(chatRoomPwd)) {
      return;
    }
    byte[] msgencrypt = CipherUtil.chatRoomMsgEncrypt(chatRoomPwd, text.getBytes());
    if (msgencrypt == null || msgencrypt.length == 0) {
      return;
    }

    ChatMsgBean chatMsgBean =
        new ChatMsgBean()
            .setSender(userUtil.getUser_address())
            .setRoom_address(chatRoomBean.getChat_room_address());

    byte[] bytes = ByteBuffer.allocate(msgencrypt.length + 1).put(ChatMsgBean.MSG_TYPE_TEXT).put(msgencrypt).array();
    netData(bytes);
  }

  /**
   * Cache of the plain room password; null makes getChatRoomPwd work it out again, which
   * setChatRoomPwd forces after a change.
   */
  String chat_room_pwd = null;

  /**
   * Returns the cached plain room password or works it out. With no stored password it uses the
   * default: a 16-hex-character MD5 of a fixed string plus the room address, signed with a
   * credential built from the first 64 characters of the room hash, so that hash needs at least 64
   * characters or substring throws. With a stored password it decrypts it with the user's private
   * key. A blank result shows a toast and returns null.
   */
  public String getChatRoomPwd() {
    if (chat_room_pwd != null) return chat_room_pwd;
    // The assignment inside the test loads the stored, still encrypted value into the cache field;
    // the else branch then replaces it with the decrypted form.
    if (StrUtil.isBlank(
        chat_room_pwd = chatRoomBean.getChat_room_pwd())) {
      String digest =
          MD5.create()
              .digestHex16("ME6NbxKXgG7EaxpTc7fZk2jfeLsQ6ujEKW" + chatRoomBean.getChat_room_address());

      chat_room_pwd = Credential.fromPrivateKey(chatRoomBean.getChat_room_hash().substring(0, 64)).signMsg(digest);

    } else {
      chat_room_pwd =
          CipherUtil.chatRoomPwdDecrypt(
              userUtil.getCredential().getPrivateKey(),
              chat_room_pwd);

    }

    if (StrUtil.isBlank(chat_room_pwd)) {
      ToastUtil.show("密码错误");
      return null;
    }
    return chat_room_pwd;
  }

  /**
   * Room menu: menu_item1 sets a new room password, menu_item2 removes this room through the
   * ChatListFragment held in DataSave.context, and menu_item3 opens ChatRoomInfoActivity for this
   * room id.
   */
  public void showPopupMenu(View view) {
    // 创建 PopupMenu 对象，并与触发的按钮关联
    PopupMenu popupMenu = new PopupMenu(getContext(), view);
    popupMenu.getMenuInflater().inflate(R.menu.popup_chat, popupMenu.getMenu());

    // 设置菜单项点击监听器
    popupMenu.setOnMenuItemClickListener(
        new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem menuItem) {
            // 处理点击事件
            switch (menuItem.getItemId()) {
              case R.id.menu_item1:
                setChatRoomPwd();
                return true;
              case R.id.menu_item2:
                DataSave.context
                    .getBean(ChatListFragment.class)
                    .removeChatRoom(chatRoomBean);
                return true;
              case R.id.menu_item3:
                Intent intent = new Intent(getContext(), ChatRoomInfoActivity.class);

                intent.putExtra("chat_room_id", chatRoomBean.getChat_room_id());
                startActivity(intent);

                // 处理菜单项 3 点击事件
                return true;
              default:
                return false;
            }
          }
        });

    // 显示 PopupMenu
    popupMenu.show();
  }

  /**
   * Works out the room password the same way getChatRoomPwd's default does, but from the entered
   * text; a blank entry falls back to the same fixed string, which reproduces the default
   * password. The result is encrypted with the user's private key and stored on the room row. The
   * cache is then cleared so the next getChatRoomPwd decrypts the new value, and the adapter is
   * reinitialised and fully redrawn.
   */
  private void setChatRoomPwd() {
    DialogUtil.pwdInput(
        "设置密码",
        "设置聊天室密码，你需要与其他人共享该密码才能正确查看聊天室内容！",
        (p, d) -> {
          String s = p.getText().toString();
          if (StrUtil.isBlank(s)) {
            s = "ME6NbxKXgG7EaxpTc7fZk2jfeLsQ6ujEKW";
          }
          String digest =
              MD5.create()
                  .digestHex16(s + chatRoomBean.getChat_room_address());

          String pwd = Credential.fromPrivateKey(chatRoomBean.getChat_room_hash().substring(0, 64)).signMsg(digest);

          pwd = CipherUtil.chatRoomPwdEncrypt(
              userUtil.getCredential().getPrivateKey(),
              pwd);
          // A null from encryption leaves the dialog open and the stored password unchanged.
          if (pwd == null) {
            ToastUtil.show("设置失败");
            return;
          }
          chatRoomBean.setChat_room_pwd(pwd);
          sql.updata(chatRoomBean);
          d.dismiss();
          ToastUtil.show("设置成功");
          chat_room_pwd = null;
          chatListAdapter.init();
          chatListAdapter.notifyDataSetChanged();
        },
        null);
  }

  public void back(View view) {
    finish();
  }

  @Override
  public void finish() {
    super.finish();
  }

  /**
   * Sends a "chat.msg.get" request for the bean's room, starting from its room_msg_id. The success
   * callback here only resets errorCount, so any reply counts as a working connection; incoming
   * messages are handled by the subscription in initSubListener, not in this callback.
   */
  public void getChatRoomMsg(ChatMsgBean msgBean) {
    if (msgBean == null) {
      return;
    }

    bagSend.sendData("chat.msg.get", msgBean).main(
        new NetCall.Call() {
          @Override
          public Message ok(Message message) {
            errorCount = 0;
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
   * Request codes shared by the permission requests and onActivityResult, which has branches for
   * CODE_CIPAN, CODE_XIANGJI and CODE_WENJIAN only; a granted CODE_YUYIN permission starts
   * nothing, and the user taps again.
   */
  public final int CODE_YUYIN = 1;
  public final int CODE_CIPAN = 2;
  public final int CODE_XIANGJI = 3;
  public final int CODE_WENJIAN = 4;

  /**
   * Asks for storage read permission first; once it is held, opens a picker for any openable file
   * type, and the result goes to launcher_wenjian.
   */
  public void openWenjian(View view) {
    if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          CODE_WENJIAN);
    } else {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      launcher_wenjian.launch(intent);
    }

  }

  /**
   * Asks for camera permission first; the capture intent gives no output Uri, so the result
   * carries only the small preview bitmap in the "data" extra that launcher_xiangji reads.
   */
  public void openXiangji(View view) {


    if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          this,
          new String[]{Manifest.permission.CAMERA},
          CODE_XIANGJI);
    } else {

      Intent intent = new Intent(
          android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
      launcher_xiangji.launch(intent);
    }


  }


  /**
   * Picks a single image from the external media store; the result goes to launcher_xiangce.
   */
  public void openXiangce(View view) {
    if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          CODE_CIPAN);
    } else {

      Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
      launcher_xiangce.launch(intent);
    }


  }

  /**
   * Resolves the picked image Uri to a file path through the media store DATA column and sends
   * that path as an image.
   */
  ActivityResultLauncher<Intent> launcher_xiangce =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
              // There are no request codes
              Intent data = result.getData();

              Uri uri = data.getData();

              String[] projection = {MediaStore.Images.Media.DATA};

              //从系统表中查询指定Uri对应的照片
              Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
              cursor.moveToFirst();
              sendImgMessage(cursor.getString(cursor.getColumnIndex(projection[0])));
              cursor.close();
            }
          });

  /**
   * Writes the returned bitmap as JPEG at quality 100 to cache/tmp/tmp.jpg, overwriting the
   * previous capture, then sends that path as an image; a write error drops the capture.
   */
  ActivityResultLauncher<Intent> launcher_xiangji =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
              // There are no request codes
              Intent data = result.getData();
              if (data != null) {
                Bundle extras = data.getExtras(); // 获取 Bundle 对象

                Bitmap bitmap = (Bitmap) extras.get("data");
                File file = new File(getContext().getCacheDir(), "tmp");
                file.mkdir();
                String imageFilePath = new File(file, "tmp.jpg").getPath();
                try (FileOutputStream out = new FileOutputStream(imageFilePath)) {
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                  out.flush();
                } catch (Exception e) {
                  e.printStackTrace();
                  return;
                }

                sendImgMessage(imageFilePath);
              }
            }
          });

  /**
   * Copies the picked document into app storage via getFilePathFromUri and sends the copy; a null
   * path shows a read-failure toast.
   */
  ActivityResultLauncher<Intent> launcher_wenjian =
      registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
              // There are no request codes
              Intent data = result.getData();
              if (data != null) {
                Uri uri = data.getData();
                String filePathFromUri = getFilePathFromUri(getContext(), uri);
                if (filePathFromUri != null)
                  sendFileMessage(filePathFromUri);
                else
                  ToastUtil.show("文件读取失败");

              }

            }
          });


  /**
   * Re-pins the list when it was meant to stay at the end.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (isDaodi) {
      recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
    }
  }

  // A granted permission goes on as its request code does in onActivityResult.
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
  }

  /**
   * Each branch relaunches the picker or camera for its request code; the empty Intent passed from
   * onRequestPermissionsResult passes the data != null test.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == CODE_CIPAN && resultCode == Activity.RESULT_OK && data != null) {
      {
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        launcher_xiangce.launch(intent);
      }
    } else if (requestCode == CODE_XIANGJI && resultCode == Activity.RESULT_OK && data != null) {
      Intent intent = new Intent(
          android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
      launcher_xiangji.launch(intent);
    } else if (requestCode == CODE_WENJIAN && resultCode == Activity.RESULT_OK && data != null) {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      launcher_wenjian.launch(intent);
    }
  }

  /**
   * Copies a content Uri into the app's files/file directory under its display name and returns
   * the copy's absolute path. Any other scheme, an empty query, a name that escapes the directory,
   * or an I/O error gives null.
   */
  public String getFilePathFromUri(Context context, Uri uri) {
    if (uri.getScheme().equals("content")) {
      ContentResolver contentResolver = context.getContentResolver();
      Cursor cursor = contentResolver.query(uri, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        @SuppressLint("Range")
        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        cursor.close();

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(displayName);
        String mimeType = contentResolver.getType(uri);
        File file = new File(context.getFilesDir(), "file");
        file.mkdir();

        // getName drops the directory parts of the display name, and the canonical-parent test
        // refuses what remains unless it sits directly in files/file; e.g. "../a.txt" becomes
        // "a.txt" and is kept, while ".." resolves above the directory and is refused.
        File target = new File(file, new File(displayName).getName());
        try {
          File parent = target.getCanonicalFile().getParentFile();
          if (parent == null || !parent.equals(file.getCanonicalFile())) {
            return null;
          }
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
        String path = target.getAbsolutePath();
        // An earlier file with the same name is deleted and replaced, so of two picked files with
        // one name only the later copy stays.
        new File(path).delete();

        try {
          // 打开文件输出流
          try (InputStream inputStream = contentResolver.openInputStream(uri);
               OutputStream outputStream = new FileOutputStream(path)) {
            // Copies in 4096-byte chunks; both streams are closed by try-with-resources.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, bytesRead);
            }

            // 清除缓冲区
            outputStream.flush();
          }
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
        return path;
      }
    }
    return null;
  }

  /**
   * Files whose extension maps to an image MIME type go through sendImgMessage instead. Others are
   * gzip-compressed, encrypted with the room password and framed on a background thread. If no
   * stored FileBean has the frame's hash, the frame is uploaded over "file.method.ws" and a local
   * FileBean records the returned hash with the local path; then a file message carrying the hash
   * is sent.
   */
  private void sendFileMessage(String path) {

    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
    String mimeType =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    if (mimeType != null && mimeType.startsWith("image/")) {
      sendImgMessage(path);
      return;
    }

    // The progressDialog field holds one dialog, so one that is still open is cancelled before the
    // new one replaces it.
    if (progressDialog != null) {
      progressDialog.cancel();
    }
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("发送中...");
    progressDialog.show();
    new Thread(
        new Runnable() {
          @Override
          public void run() {
            String hex;
            String sign;
            byte[] bytes;
            try {
              File file = new File(path);

              byte[] gzip = ZipUtil.gzip(file);
              // 8388608 is 8 × 1024 × 1024, so both the compressed size and the encrypted size are
              // capped at 8 MiB.
              if (gzip.length > 8388608) {
                ToastUtil.show("文件过大");

                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }

              byte[] encrypted = CipherUtil.chatRoomMsgEncrypt(getChatRoomPwd(), gzip);
              if (encrypted == null) {
                ToastUtil.show("文件加密失败");
                runOnUiThread(progressDialog::dismiss);
                return;
              }
              if (encrypted.length > 8388608) {
                ToastUtil.show("文件过大");
                runOnUiThread(progressDialog::dismiss);
                return;
              }

              byte[] nameBytes = file.getName().getBytes();
              // Layout: the 6 ASCII bytes "[file]", a 4-byte ciphertext length, the ciphertext,
              // then the file name bytes, hence 10 extra bytes; e.g. 1000 cipher bytes and the
              // name a.pdf give 6 + 4 + 1000 + 5 = 1015 bytes.
              ByteBuffer allocate = ByteBuffer.allocate(10 + encrypted.length + nameBytes.length);
              allocate.put("[file]".getBytes());
              allocate.putInt(encrypted.length);
              allocate.put(encrypted);
              allocate.put(nameBytes);
              bytes = allocate.array();

              // The web3j Hash.sha3 digest of the whole frame, Base58-encoded, is the lookup key
              // for earlier uploads, and the raw digest is what the user's credential signs.
              byte[] hash = Hash.sha3(bytes);
              if (hash == null) {
                ToastUtil.show("文件读取失败!");
                runOnUiThread(progressDialog::dismiss);
                return;
              }
              hex = Base58.encode(hash);
              sign = userUtil.getCredential().sign(hash);

              if (sign == null) {
                ToastUtil.show("文件读取失败!!");
                runOnUiThread(progressDialog::dismiss);
                return;
              }

            } catch (Exception e) {
              e.printStackTrace();
              ToastUtil.show("文件读取失败!!!");
              runOnUiThread(progressDialog::dismiss);
              return;
            }

            // key carries the uploader, signature and room; the frame itself is attached only when
            // an upload is needed.
            FileBean key = new FileBean();
            key.setUser_address(userUtil.getUser_address());
            key.setFile_sign(sign);
            key.setRoom_address(chatRoomBean.getChat_room_address());
            System.out.println("发送文件" + hex);

            {
              FileBean fileBean = sql.select(new FileBean().setFile_hash(hex));


              if (fileBean == null) {
                {
                  key.setFile(bytes);

                  bagSend
                      .wsMsg("file.method.ws", key.toBytes())
                      .son(
                          new NetCall.Call() {
                            // On success the server's FileBean supplies the hash that is stored
                            // locally with this path and name, with the id cleared before
                            // sql.save; then the chat message for that hash is sent.
                            @Override
                            public Message ok(Message message) {
                              progressDialog.dismiss();
                              errorCount = 0;
                              FileBean bean = FileBean.newBean(FileBean.class, message.getDate());
                              FileBean save = sql.save(new FileBean().setFile_hash(bean.getFile_hash()).setFile_url(path).setFile_name(FileNameUtil.getName(path)).setFile_id(null));

                              sendFileNetMessage(save.getFile_hash(), path);
                              return Message.ok();
                            }

                            @Override
                            public Message err(Message message) {
                              progressDialog.dismiss();
                              ToastUtil.show(message.getMsg());
                              return Message.ok();
                            }
                          });
                }

              } else {
                // Uploaded before: the upload is skipped and the message for the known hash is
                // sent.
                progressDialog.dismiss();
                sendFileNetMessage(fileBean.getFile_hash(), path);
              }
            }
          }
        })
        .start();
  }

  /**
   * The message body is the file hash string encrypted with the room password, prefixed with
   * MSG_TYPE_FILE.
   */
  private void sendFileNetMessage(String file_hash, String path) {

    String chatRoomPwd = getChatRoomPwd();
    if (StrUtil.isBlank(chatRoomPwd)) {
      return;
    }
    byte[] bytes = CipherUtil.chatRoomMsgEncrypt(chatRoomPwd, file_hash.getBytes());

    if (bytes == null || bytes.length == 0) {
      ToastUtil.show("消息加密失败");
      return;
    }
    byte[] msgBytes = ByteBuffer.allocate(bytes.length + 1).put(ChatMsgBean.MSG_TYPE_FILE).put(bytes).array();
    netData(msgBytes);
  }

  /**
   * Compresses the image, encrypts it with the room password and caps it at 8 MiB, then names it
   * by the Base58 form of its web3j Hash.sha3 digest and writes the ciphertext to cache/tmp under
   * that name. When no local FileBean has that hash, the temp file goes up through
   * "file.method.save"; on success the local record is created or updated, the unencrypted
   * compressed bytes are kept through FileBean.saveFile, and an image message carrying the hash is
   * sent. A known hash skips the upload.
   */
  private void sendImgMessage(String picturePath) {

    // This dialog is local to the call, so several image sends can each show their own.
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("发送中...");
    progressDialog.show();
    new Thread(
        new Runnable() {
          @Override
          public void run() {
            String hex;
            File tempFile;
            String sign;
            byte[] compressImage;
            try {
              compressImage = ImageCompressorUtil.compressImage(getContext(), picturePath);
              if (compressImage == null) {
                ToastUtil.show("图片读取失败");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }
              byte[] encrypted = CipherUtil.chatRoomMsgEncrypt(getChatRoomPwd(), compressImage);
              if (encrypted == null) {
                ToastUtil.show("图片加密失败");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }
              if (encrypted.length > 8388608) {
                ToastUtil.show("图片过大");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }

              byte[] hash = Hash.sha3(encrypted);
              if (hash == null) {
                ToastUtil.show("图片处理失败");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }
              hex = Base58.encode(hash);
              File tmpDir = new File(getContext().getCacheDir(), "tmp");
              tmpDir.mkdir();

              tempFile = new File(tmpDir, hex);
              FileUtil.writeBytes(encrypted, tempFile);
              if (!tempFile.isFile()) {
                ToastUtil.show("图片保存到临时文件失败");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }

              sign = userUtil.getCredential().sign(hash);

              if (sign == null) {
                ToastUtil.show("图片签名失败");
                runOnUiThread(() -> {
                  progressDialog.dismiss();
                });
                return;
              }

            } catch (Exception e) {
              e.printStackTrace();
              ToastUtil.show("图片处理失败");
              runOnUiThread(() -> {
                progressDialog.dismiss();
              });
              return;
            }

            FileBean file = new FileBean();
            file.setUser_address(userUtil.getUser_address());
            file.setFile_sign(sign);
            file.setRoom_address(chatRoomBean.getChat_room_address());
            System.out.println("发送图片" + hex);

            {
              FileBean fileBean = sql.select(new FileBean().setFile_hash(hex));


              if (fileBean == null) {
                {
                  bagSend
                      .sendData("file.method.save", file, tempFile)
                      .son(
                          new NetCall.Call() {
                            @Override
                            public Message ok(Message message) {
                              progressDialog.dismiss();
                              errorCount = 0;
                              // Merges the server's record into the local one: an existing row
                              // gets the returned signature, user and room; otherwise the returned
                              // bean is saved with its id cleared.
                              FileBean key = FileBean.newBean(FileBean.class, message.getDate());
                              FileBean bean = sql.select(new FileBean().setFile_hash(key.getFile_hash()));
                              if (bean != null) {
                                bean
                                    .setFile_sign(key.getFile_sign())
                                    .setUser_address(key.getUser_address())
                                    .setRoom_address(key.getRoom_address());
                                sql.updata(bean);
                              } else {
                                key.setFile_id(null);
                                sql.save(key);

                              }
                              FileBean.saveFile(key.getFile_hash(), compressImage, null);


                              sendImgNetMessage(key.getFile_hash());
                              return Message.ok();
                            }

                            @Override
                            public Message err(Message message) {
                              progressDialog.dismiss();
                              ToastUtil.show(message.getMsg());
                              return Message.ok();
                            }
                          });
                }

              } else {
                progressDialog.dismiss();
                sendImgNetMessage(fileBean.getFile_hash());
              }
            }
          }
        })
        .start();
  }

  /**
   * The message body is the image hash encrypted with the room password, prefixed with
   * MSG_TYPE_IMG.
   */
  private void sendImgNetMessage(String key) {
    String chatRoomPwd = getChatRoomPwd();
    if (StrUtil.isBlank(chatRoomPwd)) {
      return;
    }
    byte[] bytes = CipherUtil.chatRoomMsgEncrypt(chatRoomPwd, key.getBytes());

    if (bytes == null || bytes.length == 0) {
      ToastUtil.show("消息加密失败");
      return;
    }
    byte[] msgBytes = ByteBuffer.allocate(bytes.length + 1).put(ChatMsgBean.MSG_TYPE_IMG).put(bytes).array();
    netData(msgBytes);

  }

  /**
   * Used by sendFileMessage and cancelled in onDestroy.
   */
  ProgressDialog progressDialog = null;

  @AutoView(R.id.button_yuyin)
  private Button button_yuyin;

  @AutoView(R.id.main_select)
  private View main_select;

  @AutoView(R.id.yuyin)
  private ConstraintLayout yuyin;

  @AutoView(R.id.rc_audio_state_text)
  private TextView rc_audio_state_text;

  @AutoView(R.id.btn_wx_voice)
  private WXVoiceButton btn_wx_voice;

  @AutoView(R.id.textView_yuyin)
  private TextView textView_yuyin;

  @AutoView(R.id.textView_yuyin_sj_long)
  private TextView textView_yuyin_sj_long;

  @AutoView(R.id.circularProgressBar)
  private ProgressBar circularProgressBar;

  /**
   * Once the audio permission is held, switches the bottom row to the voice panel 200 ms later;
   * recording itself starts only when button_yuyin is pressed.
   */
  public void openYuyingshuru(View view) {
    if (ContextCompat.checkSelfPermission(ChatActivity.this, android.Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          this,
          new String[]{android.Manifest.permission.RECORD_AUDIO},
          CODE_YUYIN);
    } else {

      new Handler()
          .postDelayed(
              () -> {
                initDialogAndStartRecord();
              },
              200);
    }
  }

  // 录音线程
  private VoiceThread voiceThread = null;

  /**
   * Press-and-hold recording: a press stops any earlier timer thread, shows the recording widgets
   * with a 60-step progress ring and starts a new recording and timer. Release or cancel hides
   * them and stops the thread, whose final step sends or discards the clip. Returning false leaves
   * the event to the button's normal handling.
   */
  View.OnTouchListener voice_listener =
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (voiceThread != null && voiceThread.isAlive()) {
              voiceThread.stopRecording();
            }

            textView_yuyin.setVisibility(View.VISIBLE);
            btn_wx_voice.setVisibility(View.VISIBLE);
            textView_yuyin_sj_long.setVisibility(View.VISIBLE);
            rc_audio_state_text.setVisibility(View.VISIBLE);
            circularProgressBar.setVisibility(View.VISIBLE);
            circularProgressBar.setMax(60);
            circularProgressBar.setProgress(0);
            btn_wx_voice.startRecord();
            voiceThread = new VoiceThread();
            voiceThread.start();
          } else if (event.getAction() == MotionEvent.ACTION_UP
              || event.getAction() == MotionEvent.ACTION_CANCEL) {
            textView_yuyin.setVisibility(View.VISIBLE);
            btn_wx_voice.setVisibility(View.GONE);
            textView_yuyin_sj_long.setVisibility(View.GONE);
            rc_audio_state_text.setVisibility(View.GONE);
            circularProgressBar.setVisibility(View.GONE);
            if (voiceThread != null && voiceThread.isAlive()) {
              voiceThread.stopRecording();
            }
          }
          return false;
        }
      };

  /**
   * Timer for one recording: every 100 ms it posts a UI update that shows elapsed whole seconds
   * and moves the ring, clamped to 1..60, and it stops itself at 59 s. When the loop ends it
   * finishes the recording on the UI thread, discarding clips under 500 ms and sending the rest.
   */
  public class VoiceThread extends Thread {
    /**
     * Cleared by stopRecording or by the 59 s check; both the loop and the posted updates read it.
     */
    boolean running = true;

    @Override
    public void run() {
      final long start = System.currentTimeMillis();
      while (running) {
        Other.sleep(100);
        runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (!running) return;
                long since = System.currentTimeMillis() - start;

                // e.g. 2400 ms elapsed shows "2s" and sets the ring to 2; 300 ms shows "0s" but
                // the ring is raised to 1.
                int seconds = (int) (since / 1000);
                textView_yuyin_sj_long.setText(seconds + "s");
                if (seconds <= 0) {
                  seconds = 1;
                }
                if (seconds >= 60) {
                  seconds = 60;
                }
                circularProgressBar.setProgress(seconds);
                btn_wx_voice.addVoiceSize();
                if (since >= 59000) {
                  running = false;
                }
              }
            });
      }

      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // 在这里执行 UI 更新操作
              if (System.currentTimeMillis() - start < 500) {
                // A clip shorter than 500 ms is stopped and thrown away with a toast.
                ToastUtil.show("录制时间过短");
                btn_wx_voice.stopRecord();
                return;
              }

              byte[] bytes = btn_wx_voice.stopRecord();

              if (bytes != null) {
                sendVoiceMessage(bytes);
              }
            }
          });
    }

    /**
     * Sleeps 100 ms on the caller, one loop period, which gives the loop time to see the flag.
     */
    public void stopRecording() {
      running = false;
      Other.sleep(100);
    }
  }

  /**
   * Only swaps main_select for the voice panel and attaches voice_listener; no recording starts
   * until the button is pressed.
   */
  private void initDialogAndStartRecord() {
    main_select.setVisibility(View.GONE);
    yuyin.setVisibility(View.VISIBLE);
    btn_wx_voice.setVisibility(View.GONE);
    textView_yuyin_sj_long.setVisibility(View.GONE);
    rc_audio_state_text.setVisibility(View.GONE);
    textView_yuyin.setVisibility(View.VISIBLE);
    circularProgressBar.setProgress(0);
    button_yuyin.setOnTouchListener(voice_listener);
  }

  /**
   * Reverses initDialogAndStartRecord; the view argument is not read, so showBottomSheetDialog can
   * call it with null.
   */
  public void voice_cancel(View view) {
    button_yuyin.setOnTouchListener(null);

    main_select.setVisibility(View.VISIBLE);
    yuyin.setVisibility(View.GONE);
    btn_wx_voice.setVisibility(View.GONE);
    rc_audio_state_text.setVisibility(View.GONE);
    circularProgressBar.setProgress(0);
  }

  /**
   * Encrypts the raw recorded bytes with the room password and sends them inline with
   * MSG_TYPE_VOICE; unlike images and files there is no separate upload.
   */
  public void sendVoiceMessage(byte[] content) {

    String chatRoomPwd = getChatRoomPwd();
    if (StrUtil.isBlank(chatRoomPwd)) {
      return;
    }
    byte[] bytes = CipherUtil.chatRoomMsgEncrypt(chatRoomPwd, content);

    if (bytes == null || bytes.length == 0) {
      return;
    }

    byte[] msgBytes = ByteBuffer.allocate(bytes.length + 1).put(ChatMsgBean.MSG_TYPE_VOICE).put(bytes).array();
    netData(msgBytes);
  }


  /**
   * Common send path. The Base64 of the frame becomes msg, and msg_hash is the user's signature
   * over the bean's toString while only sender, room address and msg are set; initSubListener
   * rebuilds exactly these three fields to verify, so setting any other field before signMsg would
   * make receivers reject the message. Success clears the input, pins the list to the end and, if
   * the panel was open (state 3), closes it through showBottomSheetDialog.
   */
  private void netData(byte[] bytes) {
    DataSave.context.putBean(this);
    ChatMsgBean chatMsgBean =
        new ChatMsgBean()
            .setSender(userUtil.getUser_address())
            .setRoom_address(chatRoomBean.getChat_room_address());
    chatMsgBean.setMsg(Base64.encode(bytes));

    chatMsgBean.setMsg_hash(userUtil.getCredential().signMsg(chatMsgBean.toString()));
    bagSend
        .wsMsg("chat.msg.create", chatMsgBean.toBytes())
        .main(
            new NetCall.Call() {
              @Override
              public Message ok(Message message) {
                editTextMessage.setText("");
                toDaodi();
                if (isDiShow == 3) {
                  showBottomSheetDialog(null);
                }

                return Message.ok();
              }

              @Override
              public Message err(Message message) {
                ToastUtil.show(message.getMsg());
                return Message.ok();
              }
            });
  }
}
