/*
 * Builds and shows the app's modal dialogs: a text or password prompt, a confirm/cancel reminder,
 * a full-screen zoomable image preview and the privacy policy consent dialog with a clickable
 * link. The prompt and the reminder find the foreground activity through AppManager and post their
 * work to its UI thread, so they can be called from any thread. Their buttons are first added with
 * null handlers and then rewired after show(). With that wiring a click reaches the caller's
 * OnClickListener with the EditText and the dialog, and the dialog stays open until that listener
 * dismisses it.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.hutool.core.util.StrUtil;
import cn.net.calsatra.chat.android.AppManager;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.WaitActivity;
import cn.net.calsatra.chat.android.ui.activity.YinsiWebActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.calsatra.base.client.net.classutil.DataSave;

import java.io.File;

public class DialogUtil {

    /**
     * Same prompt as input, with the hint fixed to a request for a password; the input type of the
     * EditText is left unchanged.
     */
    public static void pwdInput(String title, String message, OnClickListener confirm, OnClickListener cancel) {
        input(title, message, "请输入密码", confirm, cancel);
    }

    public static void input(String title, String message, String hint, OnClickListener confirmClick, OnClickListener cancelClick) {
        // A null top activity would throw here, before anything is posted to a UI thread.
        final Activity context = AppManager.getAppManager().getTopActivity();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                if (StrUtil.isNotBlank(title)) {
                    alertDialog.setTitle(title);  //设置标题
                }

                if (StrUtil.isNotBlank(message)) {
                    alertDialog.setMessage(message);
                }
                // Null handlers only create the buttons; the real listeners are attached after
                // show() below.
                alertDialog.setPositiveButton("确定", null);
                alertDialog.setNegativeButton("取消", null);

                EditText editText = new EditText(context);
                editText.setBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.holo_blue_dark));

                editText.setHint(hint);
                alertDialog.setView(editText);
                AlertDialog dialog = alertDialog.create();
                // Back presses and outside taps cannot close the dialog; it closes only when a
                // button's default handling or a listener dismisses it.
                dialog.setCancelable(false);

                dialog.show();
                // getButton returns the buttons only once show() has built the dialog's views,
                // which is why coloring and listeners come after show().
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(DataSave.app, android.R.color.holo_blue_dark));
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(DataSave.app, android.R.color.holo_blue_dark));

                // Setting the button's own click listener replaces AlertDialog's automatic
                // dismiss, so the callback decides when to close; with a null callback the default
                // stays and a click just closes the dialog.
                if (confirmClick != null) {
                    positiveButton.setOnClickListener(v -> confirmClick.listener(editText, dialog));
                }
                if (cancelClick != null) {
                    negativeButton.setOnClickListener(v -> cancelClick.listener(editText, dialog));
                }

            }
        });
    }

    public static void textInput(String title, String message, OnClickListener confirmClick, OnClickListener cancelClick) {

        input(title, message, "", confirmClick, cancelClick);

    }

    /**
     * Callback for the prompt and reminder buttons; editText is null when it comes from reminder.
     */
    public interface OnClickListener {
        void listener(EditText editText, AlertDialog dialog);
    }

    public static void showImg(ChatActivity activity, File file) {

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog(activity, file);
        imagePreviewDialog.showImagePreview();

    }

    /**
     * Dialog that shows a local image file in a PhotoView filling the screen; a tap on the image
     * closes it.
     */
    public static class ImagePreviewDialog extends Dialog {
        private PhotoView imageView;
        private File imageUrl;

        public ImagePreviewDialog(Context context, File imageUrl) {
            super(context);
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs during the first show(), so the view lookup and the Glide load happen inside
            // showImagePreview's call to show().
            setContentView(R.layout.dialog_image_preview);

            imageView = findViewById(R.id.imageView);
            imageView.setMaximumScale(5); // 设置最大缩放比例为5
            imageView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss(); // 点击关闭预览
                }
            });

            // 使用Glide加载图片
            Glide.with(getContext())
                    .load(imageUrl)
                    .into(imageView);
        }

        /**
         * The window size is set after show(), once the window exists, so it replaces the theme's
         * default dialog size.
         */
        public void showImagePreview() {
            show();
            // 设置对话框宽高铺满屏幕
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static void reminder(String title, String message, OnClickListener confirmClick, OnClickListener cancelClick) {
        Activity activity = AppManager.getAppManager().getTopActivity();
        activity.runOnUiThread(() -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // Unlike input, title and message are set even when blank or null.
            alertDialog.setTitle(title);  //设置标题
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("确定", null);
            alertDialog.setNegativeButton("取消", null);
            AlertDialog dialog = alertDialog.create();
            dialog.setCancelable(false);

            dialog.show();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(DataSave.app, android.R.color.holo_blue_dark));
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(DataSave.app, android.R.color.holo_blue_dark));

            if (confirmClick != null) {
                positiveButton.setOnClickListener(v -> confirmClick.listener(null, dialog));
            }
            if (cancelClick != null) {
                negativeButton.setOnClickListener(v -> cancelClick.listener(null, dialog));
            }
        });


    }

    /**
     * The two buttons call onAgree or onDisagree and, as plain builder buttons, also dismiss the
     * dialog; cancelable is left at its default, so a back press closes it without calling either.
     */
    public static void showYinSiDialog(WaitActivity activity, OnYinSiListener yinsi) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("隐私政策");

            SpannableString spannableString = new SpannableString(
                    "请您务必审慎阅读、充分理解\"隐私政策\"各条款，包括但不限于：为了向您提供购物、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可阅读《隐私政策》了解详细信息。如果您同意，请点击\"同意\"开始接受我们的服务。"
            );

            // Characters 74 to 79 of the literal (end index 80 exclusive) form the link; any edit
            // to the text means recounting these offsets.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openYinsiWeb(activity);

                }
            }, 74, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView messageTextView = new TextView(activity);

            messageTextView.setText(spannableString);
            // LinkMovementMethod is what passes taps on to the ClickableSpan; without it the span
            // is drawn but never clicked.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            messageTextView.setPadding(50, 0, 50, 0); // 可根据需要调整padding

            builder.setView(messageTextView);

            builder.setPositiveButton("同意", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    yinsi.onAgree();
                }
            });

            builder.setNegativeButton("不同意", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    yinsi.onDisagree();
                }
            });

            builder.show();
        });
    }

    /**
     * Starts the privacy web page on top of the activity; the consent dialog stays underneath.
     */
    private static void openYinsiWeb(WaitActivity activity) {
        Intent intent = new Intent(activity, YinsiWebActivity.class);
        activity.startActivity(intent);
    }

    public interface OnYinSiListener {
        void onAgree();

        void onDisagree();
    }

}
