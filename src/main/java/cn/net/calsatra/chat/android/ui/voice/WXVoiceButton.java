/*
 * Records 8 kHz mono 16-bit PCM from the microphone into a byte buffer and draws a bar whose width
 * follows the loudest sample of the latest chunk. startRecord opens a fresh recorder and buffer.
 * Each addVoiceSize drains what is ready without blocking. stopRecord drains the rest, releases
 * the recorder and wraps the bytes in a 44-byte WAV header.
 */
package cn.net.calsatra.chat.android.ui.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The level bar of a voice message being recorded, which records from the microphone itself:
 * startRecord opens it, addVoiceSize (called every 100 ms) takes what has arrived and redraws the
 * level, stopRecord closes it and returns a WAV file (8 kHz, mono, 16-bit), or null when nothing
 * was recorded.
 */
public class WXVoiceButton extends View {
    private static final int RATE = 8000;

    private final Paint paint = new Paint();
    private AudioRecord audioRecord;
    private ByteArrayOutputStream pcm;
    private int level;

    public WXVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF43A047);
    }

    @SuppressLint("MissingPermission")
    public void startRecord() {
        if (audioRecord != null) audioRecord.release();
        // The buffer holds at least one second of audio (8000 samples of 2 bytes is 16000 bytes),
        // or the platform minimum if that is larger.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        pcm = new ByteArrayOutputStream();
        audioRecord.startRecording();
    }

    public void addVoiceSize() {
        if (audioRecord == null) return;
        byte[] buffer = new byte[RATE * 2];
        // A non-blocking read returns only what is already buffered. A result of 0 or a negative
        // error code skips this tick.
        int read = audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        if (read <= 0) return;
        pcm.write(buffer, 0, read);
        level = 0;
        for (int i = 0; i + 1 < read; i += 2) {
            // Each sample is little-endian: the low byte is masked unsigned and the high byte
            // carries the sign. For example, bytes 0x00 and 0x80 give -32768, whose absolute value
            // 32768 fills the bar.
            level = Math.max(level, Math.abs((short) ((buffer[i] & 0xff) | buffer[i + 1] << 8)));
        }
        invalidate();
    }

    public byte[] stopRecord() {
        if (audioRecord == null) return null;
        addVoiceSize();
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        level = 0;
        invalidate();
        byte[] data = pcm.toByteArray();
        if (data.length == 0) return null;
        // The header holds the RIFF size (36 plus the data), a 16-byte fmt chunk, PCM format 1,
        // one channel, 8000 Hz, a byte rate of 16000, a block align of 2 and 16 bits per sample.
        return ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data).array();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * level / 32768f, getHeight(), paint);
    }
}
