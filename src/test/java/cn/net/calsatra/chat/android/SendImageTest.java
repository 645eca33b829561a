/*
 * Sends two images into a room, one picked from the gallery and one returned by the camera intent.
 * Each must be stored as a local file that a FileBean hash points to. A second user on a new
 * device joins and waits for both messages, then waits for the first picture to gain a click
 * listener. Tapping that picture must open the image preview dialog.
 */
package cn.net.calsatra.chat.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;
import cn.net.calsatra.chat.android.ui.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendImageTest extends Device {
    @Test
    public void imageIsUploadedAndAnotherUserOpensItsPreview() throws Exception {
        // A 120 by 80 PNG filled with one colour is written to the cache directory as the gallery
        // image, and the same bitmap is later returned as the camera result.
        File image = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        register("a");
        ChatRoomBean room = createRoom("photos");
        ChatActivity sender = openChat(room);
        pick(sender, () -> sender.openXiangce(null), image.getPath(), null);
        await(() -> messageCount(sender) == 1);
        // FileBean.read turns the stored file hash into a local path, and that path must point to
        // a real file after the upload.
        assertTrue(new File(FileBean.read(App.sql.select(new FileBean()).getFile_hash())).isFile());

        // Camera permission is granted before openXiangji, so the next activity started for a
        // result can be expected to be the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sender.openXiangji(null);
        ShadowActivity.IntentForResult camera = shadowOf(sender).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo comes back as a bitmap in the data extra of a RESULT_OK result.
        shadowOf(sender).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        await(() -> messageCount(sender) == 2);

        newDevice();
        MainActivity main = register("b");
        ChatActivity receiver = openChat(join(main, room.getChat_room_address()));
        await(() -> messageCount(receiver) == 2);
        RecyclerView list = receiver.findViewById(R.id.recyclerView);
        View picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tupian_layout).findViewWithTag("tupian");
        // Each poll calls messages(receiver) before checking the picture view, which does not yet
        // have a click listener when the message first appears.
        await(() -> {
            messages(receiver);
            return picture.hasOnClickListeners();
        });
        // The receiving device must now hold its own file for the image under the same hash
        // lookup.
        assertTrue(new File(FileBean.read(App.sql.select(new FileBean()).getFile_hash())).isFile());
        picture.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogUtil.ImagePreviewDialog);
    }
}
