/*
 * Downloads and decrypts chat files taken from a queue. add puts a request on a concurrent deque,
 * and run loops forever polling it and passing each entry to handle. handle reports success at
 * once if the file is already stored; otherwise it sends a signed GET and finishes in OkHttp's
 * callback. The callback strips an optional "[file]" frame, decrypts with the given password,
 * unzips named files, saves the result and reports through the request's Listener. handle does not
 * wait for the response, so several downloads can be in flight, and saving is serialized on the
 * class.
 */
package cn.net.calsatra.chat.android.ui.activity.adapter;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.net.calsatra.block.DRC20.Credential;
import cn.net.calsatra.chat.android.bean.FileBean;
import cn.net.calsatra.chat.android.ui.util.CipherUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.auto.AutoTask;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.base.Task;
import com.calsatra.base.client.net.base.TaskInterface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Component
@AutoTask
@Task
public class FileLoadTask implements TaskInterface {

    @Autowired
    private BagSend bagSend;
    @Autowired
    private UserUtil userUtil;
    @Autowired
    private Credential credential;


    /**
     * Each handled request gets at most one of these calls, from the loop's thread or an OkHttp
     * thread. If an exception is thrown first, it gets none.
     */
    public interface Listener {
        void onError();

        void onPwdError();

        void onSuccess();
    }

    /**
     * FIFO queue shared by add and the run loop: add puts requests at the tail and poll takes them
     * from the head.
     */
    ConcurrentLinkedDeque<TempBean> linkedList = new ConcurrentLinkedDeque<>();

    /**
     * One queued request: the file's hash, the password that decrypts it and the listener to
     * notify.
     */
    private class TempBean {
        String file_hash;
        String pwd;
        Listener listener;

    }

    @Override
    public void run() {

        // Never returns. An empty queue is checked again every 50 ms, and any exception from
        // handle is printed so the loop keeps running.
        for (; ; ) {
            try {
                TempBean bean = linkedList.poll();
                if (bean == null) {
                    Thread.sleep(50);
                    continue;
                }
                handle(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(TempBean task) {
        String file_hash = task.file_hash;
        // A file already saved for this hash counts as success without any network call.
        if (FileUtil.isFile(FileBean.read(file_hash))) {
            task.listener.onSuccess();
            return;
        }

        // Uses the credential UserUtil holds at this moment; without one the request fails instead
        // of waiting.
        Credential credential = userUtil.getCredential();
        if (credential == null) {
            ToastUtil.show("请先确认密码");

            task.listener.onError();
            return;
        }
        String urlServer = FileBean.readUrl(bagSend);
        if (urlServer == null) {
            ToastUtil.show("服务器发生错误");
            task.listener.onError();
            return;
        }

        // The query carries the hash, the user's address and the hash signed with the user's
        // credential.
        Request request = new Request.Builder().url(urlServer + "?file_hash=" + file_hash + "&user_address=" + userUtil.getUser_address() + "&sign=" + credential.signMsg(file_hash))
                .get().build();
        // A new client is built for each request. Reads may take up to 300000 ms (five minutes)
        // and writes up to 10 seconds.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once, so the loop moves to the next request while this one is still
        // downloading.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.show("网络错误");
                task.listener.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // an error answer carries no file, so it is not taken for a wrong password
                if (!response.isSuccessful()) {
                    ToastUtil.show("服务器发生错误");
                    task.listener.onError();
                    return;
                }
                byte[] bytes = response.body().bytes();
                // kept whole for the temp file, which filePwdDecrypt reads in this same layout
                byte[] body = bytes;
                String fileName = null;
                // A body starting with the 6 bytes "[file]" is framed as: marker, a 4-byte
                // big-endian length, that many data bytes, then the file name in the remaining
                // bytes. For example, a 30-byte body with length 16 uses 6 + 4 + 16 = 26 bytes,
                // leaving a 4-byte name.
                byte[] head = ArrayUtil.sub(bytes, 0, 6);
                if (StrUtil.equals(new String(head), "[file]")) {
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    ((Buffer) wrap).position(6);

                    // A missing or negative length, or one longer than the bytes left, is treated
                    // as a server error rather than read past the body.
                    int length = wrap.remaining() >= 4 ? wrap.getInt() : -1;
                    if (length < 0 || length > wrap.remaining()) {
                        ToastUtil.show("服务器发生错误");
                        task.listener.onError();
                        return;
                    }
                    byte[] data = new byte[length];
                    wrap.get(data);

                    // When no bytes follow the data, fileName stays null, so the data is neither
                    // unzipped nor saved under a name.
                    byte[] name = new byte[bytes.length - 6 - 4 - length];
                    if (name.length > 0) {
                        wrap.get(name);
                        fileName = new String(name);
                    }
                    bytes = data;
                }

                // A null result from decryption is taken as a wrong password. The whole undecoded
                // body is then kept in the temp file for this hash.
                byte[] decrypt = CipherUtil.chatRoomMsgDecrypt(task.pwd, bytes);
                if (decrypt == null) {
                    //密码错误
                    FileUtil.writeBytes(body, FileBean.getTempFile(file_hash));
                    task.listener.onPwdError();
                    return;
                }
                // Unzipping and saving run under the class lock, so responses that arrive together
                // on different OkHttp threads save one at a time.
                synchronized (FileLoadTask.class) {
                    // Only framed bodies that carry a name are unzipped; the others are saved as
                    // decrypted.
                    if (fileName != null) {
                        decrypt = ZipUtil.unGzip(decrypt);
                    }
                    FileBean.saveFile(file_hash, decrypt, fileName);
                }
                task.listener.onSuccess();
            }

        });
    }


    /**
     * A request with a null hash, password or listener is dropped silently and gets no callback.
     */
    public void add(String file_hash, String pwd, Listener listener) {
        if (ObjectUtil.hasNull(file_hash, pwd, listener)) {
            return;
        }
        TempBean bean = new TempBean();
        bean.file_hash = file_hash;
        bean.listener = listener;
        bean.pwd = pwd;
        linkedList.add(bean);

    }
}
