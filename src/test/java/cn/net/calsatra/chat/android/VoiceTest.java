/*
 * Records and plays voice messages through Robolectric's audio record and media player shadows. A
 * press shorter than half a second must be refused and must release the recorder, while a longer
 * hold sends one message. A second user then receives it, the WAV file it is saved as is checked,
 * and tapping the bubble starts and then stops its playing animation.
 */
package cn.net.calsatra.chat.android;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.io.FileUtil;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends Device {
    @Test
    public void heldRecordingIsSentAndAnotherUserPlaysIt() {
        // the host's microphone: a quiet tone, 1600 bytes (100 ms) a read; its player knows every file as 2 s long
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Even-index bytes are 0 and odd-index bytes are i % 50, giving 0, 1, 0, 3 and so
                // on, and each call fills at most 1600 bytes.
                for (int i = 0; i < Math.min(size, 1600); i++) data[offset + i] = (byte) (i % 2 == 0 ? 0 : i % 50);
                return Math.min(size, 1600);
            }
        });
        // The 2000 ms duration is what the receiver shows as the two-second label awaited below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        register("a");
        ChatRoomBean room = createRoom("voices");
        ChatActivity sender = openChat(room);
        sender.openYuyingshuru(null);
        // The pause lets the switch to voice input settle before the first press.
        pause(500);
        View hold = sender.findViewById(R.id.button_yuyin);
        // Both presses share one timestamp, so only the real pauses between down and up separate
        // the 200 ms press from the 1200 ms press.
        long time = SystemClock.uptimeMillis();
        // a press shorter than half a second sends nothing and lets the microphone go
        hold.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pause(200);
        hold.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> "录制时间过短".equals(toast()));
        assertNull(ReflectionHelpers.getField(sender.findViewById(R.id.btn_wx_voice), "audioRecord"));
        hold.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 1200 ms is past the half-second minimum, so releasing after this press sends the
        // recording.
        pause(1200);
        hold.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> messageCount(sender) == 1);

        newDevice();
        MainActivity main = register("b");
        ChatActivity receiver = openChat(join(main, room.getChat_room_address()));
        await(() -> messages(receiver).contains("2’’"));
        ChatMsgBean voice = App.sql.select(new ChatMsgBean());
        // A received voice message is saved under files/voice, named with its message id followed
        // by .wav.
        byte[] wav = FileUtil.readBytes(new File(new File(app.getFilesDir(), "voice"), voice.getChat_msg_id() + ".wav"));
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        // After the 44-byte WAV header there must be more than five full 1600-byte reads, which is
        // more than half a second at 100 ms a read.
        assertTrue(wav.length > 44 + 1600 * 5);

        RecyclerView list = receiver.findViewById(R.id.recyclerView);
        View bubble = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.yuyin);
        bubble.performClick();
        // The animation is reached through the image tagged inside the bubble, and it must be
        // running after the first tap.
        AnimationDrawable playing = (AnimationDrawable) ((ImageView) bubble.findViewWithTag("yuying_img")).getDrawable();
        assertTrue(playing.isRunning());
        // a second tap stops it
        bubble.performClick();
        assertFalse(playing.isRunning());
    }
}
