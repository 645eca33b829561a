/*
 * Wraps one stored chat message for display. The Base64 payload's first byte is the message type,
 * and the remaining bytes are decrypted with the room password. For file and image messages, a
 * successful decrypt queues a load on the shared FileLoadTask. Its listener records the loading
 * status and calls the static update listener on the ChatActivity UI thread. Voice audio is
 * written once to a .wav file, after which the stored message is replaced by an encrypted "[path]"
 * marker. File messages resolve a local path through FileBean, and filePwdDecrypt decrypts a temp
 * file with a separately entered password.
 */
package cn.net.calsatra.chat.android.ui.activity.adapter.bean;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.net.calsatra.chat.android.App;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.adapter.FileLoadTask;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class ChatMsgItemBean {
    /**
     * 等待加载状态
     */
    public static final byte FILE_LOADING_STATUS_LOADING = 0;
    /**
     * 加载成功状态
     */
    public static final byte FILE_LOADING_STATUS_SUCCESS = 1;
    /**
     * 加载失败状态 文件错误
     */
    public static final byte FILE_LOADING_STATUS_ERROR_FILE = 2;
    /**
     * 密码解密失败
     */
    public static final byte FILE_LOADING_STATUS_DECRYPT = 3;
    /**
     * 文件加载失败
     */
    public static final byte FILE_LOADING_STATUS_ERROR_URL = 4;
    public ChatMsgBean getChatMsgBean() {
        return chatMsgBean;
    }

    /**
     * 解密后的消息内容，解密失败时为原始数据
     */
    private byte[] text;
    /**
     * 是否解密成功
     */
    private boolean isDecrypt = false;
    /**
     * Each callback stores its status first and then refreshes, so the adapter reads the new
     * status when it redraws. updateData posts only if a ChatActivity bean exists, and checks
     * again inside the Runnable because the activity can be gone by the time the UI thread runs
     * it.
     */
    FileLoadTask.Listener listener = new FileLoadTask.Listener() {
        @Override
        public void onSuccess() {
            loading_status = FILE_LOADING_STATUS_SUCCESS;
            updateData();
        }

        @Override
        public void onError() {
            loading_status = FILE_LOADING_STATUS_ERROR_URL;
            updateData();
        }

        @Override
        public void onPwdError() {
            loading_status = FILE_LOADING_STATUS_DECRYPT;
            updateData();
        }
        
        private void updateData() {
            ChatActivity bean = DataSave.context.getBean(ChatActivity.class);
            if (bean!=null){
                bean.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity bean = DataSave.context.getBean(ChatActivity.class);
                        if (bean!=null){
                            onDataUpdateListener.onDataUpdate();
                        }
                    }
                });
            }
        }
    };
    /**
     * Taken from byte 0 of the decoded payload on every init, even when decryption fails.
     */
    private byte msg_type = 0;
    /**
     * Filled from text on the first getText call and reused after that.
     */
    private String msg_text = null;
    private ChatMsgBean chatMsgBean;
    private File voiceFile = null;
    private byte loading_status = FILE_LOADING_STATUS_LOADING;

    public ChatMsgItemBean(ChatMsgBean chatMsgBean, String chatRoomPwd) {
        this.chatMsgBean = chatMsgBean;
        this.chatRoomPwd = chatRoomPwd;
        init();
    }

    /**
     * Static, so one listener is shared by every item.
     */
    static OnDataUpdateListener onDataUpdateListener;

    /**
     * 请使用单例
     * <p>
     * 存在内存泄漏风险
     */

    public static void setOnDataUpdateListener(OnDataUpdateListener onDataUpdateListener) {
        ChatMsgItemBean.onDataUpdateListener = onDataUpdateListener;
    }

    private String chatRoomPwd;

    /**
     * Builds one item per message, in input order; each constructor runs init, so file and image
     * messages start loading during this loop.
     */
    public static LinkedList<ChatMsgItemBean> createList(List<ChatMsgBean> chatMsgBeans, String chatRoomPwd) {
        LinkedList<ChatMsgItemBean> chatMsgItemBeans =
                new LinkedList<>();
        for (ChatMsgBean bean : chatMsgBeans) {
            chatMsgItemBeans.add(new ChatMsgItemBean(bean, chatRoomPwd));
        }
        return chatMsgItemBeans;
    }

    private void init() {
        // Payload layout is type byte plus ciphertext: a 17-byte decoded array gives msg_type from
        // byte 0 and decrypts bytes 1 to 16.
        byte[] bytes = Base64.decode(this.chatMsgBean.getMsg());
        msg_type = bytes[0];
        byte[] data = CipherUtil.chatRoomMsgDecrypt(chatRoomPwd, ArrayUtil.sub(bytes, 1, bytes.length));
        // A null result means decryption failed. text then keeps the whole decoded array, type
        // byte included, and no file load is queued.
        if (data != null) {
            text = data;
            isDecrypt = true;
            if (msg_type == ChatMsgBean.MSG_TYPE_FILE || msg_type == ChatMsgBean.MSG_TYPE_IMG) {
                loading_status = FILE_LOADING_STATUS_LOADING;
                // For file and image messages the decrypted bytes are a string key, not content;
                // FileLoadTask fetches the file with the same room password.
                DataSave.context.getBean(FileLoadTask.class).add(new String(text), chatRoomPwd, listener);
            }
        } else {
            isDecrypt = false;
            text = bytes;
        }
    }

    public boolean isDecrypt() {
        return isDecrypt;
    }

    /**
     * Reruns init with the current chatRoomPwd and refreshes the list only when a listener has
     * been set.
     */
    public void reLoading() {
        init();
        if (onDataUpdateListener != null)
            onDataUpdateListener.onDataUpdate();
    }

    /**
     * Decodes the message again under another password.
     */
    public void reLoading(String chatRoomPwd) {
        this.chatRoomPwd = chatRoomPwd;
        reLoading();
    }

    public byte getMsg_type() {
        return msg_type;
    }

    public String getText() {
        if (msg_text == null) {
            msg_text = new String(text);
        }
        return msg_text;
    }

    public File getVoiceFile() {
        if (voiceFile != null) {
            return voiceFile;
        }
        // The first 6 bytes are compared with the "[path]" marker. Without it, text holds the raw
        // audio.
        byte[] sub = ArrayUtil.sub(text, 0, 6);
        File dir = new File(DataSave.app.getFilesDir(), "voice");
        dir.mkdir();
        File voice = new File(dir, chatMsgBean.getChat_msg_id() + ".wav");
        if (!StrUtil.equals(new String(sub), "[path]")) {
            // Writes the audio to voice/<message id>.wav, then stores type byte plus the encrypted
            // marker back into the message. Later loads of this message find the marker and reuse
            // the existing file.
            FileUtil.writeBytes(text, voice);
            byte[] bytes = CipherUtil.chatRoomMsgEncrypt(chatRoomPwd, "[path]".getBytes());
            byte[] array = ByteBuffer.allocate(bytes.length + 1).put(ChatMsgBean.MSG_TYPE_VOICE).put(bytes).array();
            chatMsgBean.setMsg(Base64.encode(array));
            App.sql.updata(chatMsgBean);
        }

        return voice;
    }

    File file=null;
    public byte getLoadingStatus() {
        return loading_status;
    }

    /**
     * The decrypted text is passed to FileBean.read as a key to get a path. A path that exists is
     * cached; otherwise the status becomes ERROR_FILE, null is returned, and the next call tries
     * again.
     */
    public File getFile() {
        if (this.file != null) {
            return file;
        }
        String read = FileBean.read(new String(text));
        if (FileUtil.exist(read)){
            file = new File(read);
            return file;
        }else {
            loading_status = FILE_LOADING_STATUS_ERROR_FILE;
            return null;
        }
    }

    /**
     * Reads the temp file stored under this message's hash. Data with a "[file]" header is split
     * into ciphertext and file name, and only the ciphertext is decrypted with the given password.
     */
    public void filePwdDecrypt(String password, OnFilePwdDecryptListener listener) {
        String file_hash = this.getFile_hash();
        if (!FileUtil.isFile(FileBean.getTempFile(file_hash))) {
            ToastUtil.show("文件丢失");
            loading_status = FILE_LOADING_STATUS_ERROR_FILE;
            listener.success();
            return;
        }
        byte[] temp = FileUtil.readBytes(FileBean.getTempFile(file_hash));
        String fileName = null;
        byte[] value = ArrayUtil.sub(temp, 0, 6);
        if (StrUtil.equals(new String(value), "[file]")) {
            // 格式：[file] + 数据长度(int) + 加密数据 + 文件名
            ByteBuffer byteBuffer = ByteBuffer.wrap(temp);
            ((Buffer) byteBuffer).position(6);
            // Header is "[file]" (6 bytes) plus a 4-byte length, so 10 bytes precede the data.
            // Example: 30 bytes total with dataLength = 12 leaves 8 bytes for the name.
            int dataLength = temp.length < 10 ? -1 : byteBuffer.getInt();
            if (dataLength < 0 || dataLength > temp.length - 10) {
                ToastUtil.show("解析失败");
                listener.error();
                return;
            }
            byte[] data = new byte[dataLength];
            byteBuffer.get(data);
            byte[] name = new byte[temp.length - 10 - dataLength];
            byteBuffer.get(name);
            fileName = new String(name);
            temp = data;
        }
        // A null or empty result is reported as a failed parse, and nothing is saved.
        temp = CipherUtil.chatRoomMsgDecrypt(password, temp);
        if (temp == null || temp.length == 0) {
            ToastUtil.show("解析失败");
            listener.error();
        } else {
            // A file name is present only after the "[file]" header path, and then the decrypted
            // bytes are gunzipped before saving; headerless data is saved as decrypted with a null
            // name.
            FileBean.saveFile(file_hash, fileName != null ? ZipUtil.unGzip(temp) : temp, fileName);
            listener.success();
        }
    }

    private String fileName = null;

    /**
     * The same decrypted text used as the FileLoadTask key serves as the file hash.
     */
    public String getFile_hash() {
        return new String(text);
    }

    public String getFileName() {
        if (fileName != null)
            return fileName;
        // Looked up through FileBean once, then cached in fileName.
        return fileName = FileBean.getFileName(getFile_hash());
    }

    public interface OnFilePwdDecryptListener {
        void success();

        void error();
    }

    public interface OnDataUpdateListener {
        /**
         * 调用时机
         * 聊天信息刷新时候请调用该监听
         */
        void onDataUpdate();
    }
}
