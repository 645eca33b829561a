/*
 * User a sends a picked file in a room; the room password and the stored file's hash are kept.
 * After a new device registers b, a file message is built whose text is the hash encrypted with
 * "wrong", prefixed by byte 4 and Base64-encoded. Once its item reaches the decrypt status,
 * filePwdDecrypt with the room password must leave the file stored under its name and original
 * content.
 */
package cn.net.calsatra.chat.android;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.net.calsatra.chat.android.bean.ChatMsgBean;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.ui.activity.ChatActivity;
import cn.net.calsatra.chat.android.ui.activity.adapter.bean.ChatMsgItemBean;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;

import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FilePasswordTest extends Device {
    @Test
    public void fileWhosePasswordWasWrongOpensUnderItsNameWithTheRightOne() {
        register("a");
        ChatRoomBean room = createRoom("files");
        ChatActivity sender = openChat(room);
        pick(sender, () -> sender.openWenjian(null), "notes.txt", "file body text".getBytes());
        await(() -> messages(sender).contains("notes.txt"));
        String roomPassword = sender.getChatRoomPwd();
        String hash = App.sql.select(new FileBean()).getFile_hash();

        newDevice();
        register("b");
        // a file message whose text opens with a password that the file itself does not
        byte[] text = CipherUtil.chatRoomMsgEncrypt("wrong", hash.getBytes());
        // The buffer is one byte longer than the cipher text so the leading 4 fits before it; 32
        // cipher bytes give a 33-byte array before Base64.
        ChatMsgBean message = new ChatMsgBean().setChat_msg_id(9).setMsg(Base64.encode(ByteBuffer.allocate(text.length + 1).put((byte) 4).put(text).array()));
        ChatMsgItemBean item = new ChatMsgItemBean(message, "wrong");
        await(() -> item.getLoadingStatus() == ChatMsgItemBean.FILE_LOADING_STATUS_DECRYPT);

        item.filePwdDecrypt(roomPassword, new ChatMsgItemBean.OnFilePwdDecryptListener() {
            @Override
            public void success() {
            }

            @Override
            public void error() {
            }
        });
        // Both checks run as soon as filePwdDecrypt returns, whatever its empty listener is told,
        // so the file must already be stored by then.
        assertEquals("notes.txt", FileBean.getFileName(hash));
        assertEquals("file body text", FileUtil.readUtf8String(FileBean.read(hash)));
    }
}
