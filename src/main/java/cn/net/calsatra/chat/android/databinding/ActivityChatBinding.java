/*
 * Holds typed references to the chat screen's views from R.layout.activity_chat, whose root is a
 * CoordinatorLayout. inflate builds the view tree and hands it to bind. bind looks up each
 * required child by resource id in a fixed order, then passes them all to the private constructor,
 * which only stores them. Callers can therefore rely on every public field being non-null and can
 * reach the whole tree through getRoot(). A layout that lacks any of the listed ids makes bind
 * throw a NullPointerException naming that id, instead of returning a partial binding.
 */
package cn.net.calsatra.chat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.ui.voice.WXVoiceButton;

public final class ActivityChatBinding implements ViewBinding {
  /**
   * Top of the inflated tree and the value of getRoot(). Unlike the child views it is private.
   * bind casts the given root to CoordinatorLayout, so a root of any other type throws
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout biaoqing;

  @NonNull
  public final LinearLayout bottomSheetView;

  /**
   * Found under R.id.btn_wx_voice. Its type is the app's own WXVoiceButton, so the view with that
   * id must be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WXVoiceButton btnWxVoice;

  @NonNull
  public final Button buttonMore;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final Button buttonSendPwd;

  /**
   * Bound to R.id.button_yuyin; here and in the other underscored ids, snake_case becomes a
   * camelCase field name.
   */
  @NonNull
  public final Button buttonYuyin;

  /**
   * Bound to R.id.circularProgressBar, whose id already matches the field name, as with
   * buttonMore, buttonSend and buttonSendPwd.
   */
  @NonNull
  public final ProgressBar circularProgressBar;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText editTextMessage;

  @NonNull
  public final ImageView gengduo;

  /**
   * imageViewBottom1 through 4 and 8 come from R.id.imageView_bottom_1 to _4 and _8; their numbers
   * match the textViewBottom fields.
   */
  @NonNull
  public final ImageView imageViewBottom1;

  @NonNull
  public final ImageView imageViewBottom2;

  @NonNull
  public final ImageView imageViewBottom3;

  @NonNull
  public final ImageView imageViewBottom4;

  @NonNull
  public final ImageView imageViewBottom8;

  /**
   * Bound to R.id.main_select.
   */
  @NonNull
  public final LinearLayout mainSelect;

  @NonNull
  public final LinearLayout messageInputLayout;

  /**
   * Bound to R.id.rc_audio_state_text.
   */
  @NonNull
  public final TextView rcAudioStateText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound to R.id.swipe_refresh_layout; the layout must use the androidx SwipeRefreshLayout class,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textView8;

  /**
   * textViewBottom1 through 4 and 8 come from R.id.textView_bottom_1 to _4 and _8.
   */
  @NonNull
  public final TextView textViewBottom1;

  @NonNull
  public final TextView textViewBottom2;

  @NonNull
  public final TextView textViewBottom3;

  @NonNull
  public final TextView textViewBottom4;

  @NonNull
  public final TextView textViewBottom8;

  /**
   * Bound to R.id.textView_yuyin; textViewYuyinSjLong below comes from
   * R.id.textView_yuyin_sj_long.
   */
  @NonNull
  public final TextView textViewYuyin;

  @NonNull
  public final TextView textViewYuyinSjLong;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout wenjian;

  @NonNull
  public final ConstraintLayout xiangce;

  @NonNull
  public final ConstraintLayout xiangji;

  @NonNull
  public final ConstraintLayout yuyin;

  @NonNull
  public final ConstraintLayout yuyingshuru;

  /**
   * Private, so instances come only from bind; it stores each argument unchecked and relies on
   * bind having already rejected nulls.
   */
  private ActivityChatBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView back,
      @NonNull ConstraintLayout biaoqing, @NonNull LinearLayout bottomSheetView,
      @NonNull WXVoiceButton btnWxVoice, @NonNull Button buttonMore, @NonNull Button buttonSend,
      @NonNull Button buttonSendPwd, @NonNull Button buttonYuyin,
      @NonNull ProgressBar circularProgressBar, @NonNull ConstraintLayout constraintLayout,
      @NonNull EditText editTextMessage, @NonNull ImageView gengduo,
      @NonNull ImageView imageViewBottom1, @NonNull ImageView imageViewBottom2,
      @NonNull ImageView imageViewBottom3, @NonNull ImageView imageViewBottom4,
      @NonNull ImageView imageViewBottom8, @NonNull LinearLayout mainSelect,
      @NonNull LinearLayout messageInputLayout, @NonNull TextView rcAudioStateText,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textView8, @NonNull TextView textViewBottom1,
      @NonNull TextView textViewBottom2, @NonNull TextView textViewBottom3,
      @NonNull TextView textViewBottom4, @NonNull TextView textViewBottom8,
      @NonNull TextView textViewYuyin, @NonNull TextView textViewYuyinSjLong,
      @NonNull TextView title, @NonNull ConstraintLayout wenjian,
      @NonNull ConstraintLayout xiangce, @NonNull ConstraintLayout xiangji,
      @NonNull ConstraintLayout yuyin, @NonNull ConstraintLayout yuyingshuru) {
    this.rootView = rootView;
    this.back = back;
    this.biaoqing = biaoqing;
    this.bottomSheetView = bottomSheetView;
    this.btnWxVoice = btnWxVoice;
    this.buttonMore = buttonMore;
    this.buttonSend = buttonSend;
    this.buttonSendPwd = buttonSendPwd;
    this.buttonYuyin = buttonYuyin;
    this.circularProgressBar = circularProgressBar;
    this.constraintLayout = constraintLayout;
    this.editTextMessage = editTextMessage;
    this.gengduo = gengduo;
    this.imageViewBottom1 = imageViewBottom1;
    this.imageViewBottom2 = imageViewBottom2;
    this.imageViewBottom3 = imageViewBottom3;
    this.imageViewBottom4 = imageViewBottom4;
    this.imageViewBottom8 = imageViewBottom8;
    this.mainSelect = mainSelect;
    this.messageInputLayout = messageInputLayout;
    this.rcAudioStateText = rcAudioStateText;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textView8 = textView8;
    this.textViewBottom1 = textViewBottom1;
    this.textViewBottom2 = textViewBottom2;
    this.textViewBottom3 = textViewBottom3;
    this.textViewBottom4 = textViewBottom4;
    this.textViewBottom8 = textViewBottom8;
    this.textViewYuyin = textViewYuyin;
    this.textViewYuyinSjLong = textViewYuyinSjLong;
    this.title = title;
    this.wenjian = wenjian;
    this.xiangce = xiangce;
    this.xiangji = xiangji;
    this.yuyin = yuyin;
    this.yuyingshuru = yuyingshuru;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers get the root's
   * concrete type without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place getRoot() into the
   * hierarchy, for example with setContentView.
   */
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching, so inflate returns the layout's own root
    // rather than parent; that root is added by hand below. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so a missing view still throws even though the tree is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one breaks out and is reported by ID.
    int id;
    // id always holds the id currently being tried, so after a break it identifies the view that
    // was not found.
    missingId: {
      id = R.id.back;
      // findChildViewById searches rootView's descendants, so these views may sit at any depth,
      // not only as direct children.
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.biaoqing;
      ConstraintLayout biaoqing = ViewBindings.findChildViewById(rootView, id);
      if (biaoqing == null) {
        break missingId;
      }

      id = R.id.bottomSheetView;
      LinearLayout bottomSheetView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetView == null) {
        break missingId;
      }

      id = R.id.btn_wx_voice;
      WXVoiceButton btnWxVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnWxVoice == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      Button buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.buttonSendPwd;
      Button buttonSendPwd = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendPwd == null) {
        break missingId;
      }

      id = R.id.button_yuyin;
      Button buttonYuyin = ViewBindings.findChildViewById(rootView, id);
      if (buttonYuyin == null) {
        break missingId;
      }

      id = R.id.circularProgressBar;
      ProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.editTextMessage;
      EditText editTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (editTextMessage == null) {
        break missingId;
      }

      id = R.id.gengduo;
      ImageView gengduo = ViewBindings.findChildViewById(rootView, id);
      if (gengduo == null) {
        break missingId;
      }

      // Only bottom ids 1 to 4 and 8 are looked up; bind does not look up ids 5 to 7, so the
      // layout may omit them.
      id = R.id.imageView_bottom_1;
      ImageView imageViewBottom1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottom1 == null) {
        break missingId;
      }

      id = R.id.imageView_bottom_2;
      ImageView imageViewBottom2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottom2 == null) {
        break missingId;
      }

      id = R.id.imageView_bottom_3;
      ImageView imageViewBottom3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottom3 == null) {
        break missingId;
      }

      id = R.id.imageView_bottom_4;
      ImageView imageViewBottom4 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottom4 == null) {
        break missingId;
      }

      id = R.id.imageView_bottom_8;
      ImageView imageViewBottom8 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottom8 == null) {
        break missingId;
      }

      id = R.id.main_select;
      LinearLayout mainSelect = ViewBindings.findChildViewById(rootView, id);
      if (mainSelect == null) {
        break missingId;
      }

      id = R.id.messageInputLayout;
      LinearLayout messageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageInputLayout == null) {
        break missingId;
      }

      id = R.id.rc_audio_state_text;
      TextView rcAudioStateText = ViewBindings.findChildViewById(rootView, id);
      if (rcAudioStateText == null) {
        break missingId;
      }

      // Each lookup stands alone, so reordering these blocks changes only which missing id is
      // reported when several are absent.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView_bottom_1;
      TextView textViewBottom1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottom1 == null) {
        break missingId;
      }

      id = R.id.textView_bottom_2;
      TextView textViewBottom2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottom2 == null) {
        break missingId;
      }

      id = R.id.textView_bottom_3;
      TextView textViewBottom3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottom3 == null) {
        break missingId;
      }

      id = R.id.textView_bottom_4;
      TextView textViewBottom4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottom4 == null) {
        break missingId;
      }

      id = R.id.textView_bottom_8;
      TextView textViewBottom8 = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottom8 == null) {
        break missingId;
      }

      id = R.id.textView_yuyin;
      TextView textViewYuyin = ViewBindings.findChildViewById(rootView, id);
      if (textViewYuyin == null) {
        break missingId;
      }

      id = R.id.textView_yuyin_sj_long;
      TextView textViewYuyinSjLong = ViewBindings.findChildViewById(rootView, id);
      if (textViewYuyinSjLong == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wenjian;
      ConstraintLayout wenjian = ViewBindings.findChildViewById(rootView, id);
      if (wenjian == null) {
        break missingId;
      }

      id = R.id.xiangce;
      ConstraintLayout xiangce = ViewBindings.findChildViewById(rootView, id);
      if (xiangce == null) {
        break missingId;
      }

      id = R.id.xiangji;
      ConstraintLayout xiangji = ViewBindings.findChildViewById(rootView, id);
      if (xiangji == null) {
        break missingId;
      }

      id = R.id.yuyin;
      ConstraintLayout yuyin = ViewBindings.findChildViewById(rootView, id);
      if (yuyin == null) {
        break missingId;
      }

      // Last of the 36 lookups; any other ids in the layout are left unbound.
      id = R.id.yuyingshuru;
      ConstraintLayout yuyingshuru = ViewBindings.findChildViewById(rootView, id);
      if (yuyingshuru == null) {
        break missingId;
      }

      // Reached only when all 36 lookups succeed. The cast of rootView happens here, after the id
      // checks, so a layout with every id but a different root type fails with ClassCastException
      // rather than the missing-view error.
      return new ActivityChatBinding((CoordinatorLayout) rootView, back, biaoqing, bottomSheetView,
          btnWxVoice, buttonMore, buttonSend, buttonSendPwd, buttonYuyin, circularProgressBar,
          constraintLayout, editTextMessage, gengduo, imageViewBottom1, imageViewBottom2,
          imageViewBottom3, imageViewBottom4, imageViewBottom8, mainSelect, messageInputLayout,
          rcAudioStateText, recyclerView, swipeRefreshLayout, textView8, textViewBottom1,
          textViewBottom2, textViewBottom3, textViewBottom4, textViewBottom8, textViewYuyin,
          textViewYuyinSjLong, title, wenjian, xiangce, xiangji, yuyin, yuyingshuru);
    }
    // getResourceName returns the id in its full package:id/name form, for example ending in
    // id/title when title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Because lookups stop at the first gap, each call reports a single missing id even when
    // several are absent; the exception type follows from a required non-null view being absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
