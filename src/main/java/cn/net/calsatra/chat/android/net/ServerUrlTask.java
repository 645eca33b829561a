/*
 * Runs as an endless background task that checks the current server every 20 seconds and switches
 * to the fastest of a fixed list of candidates when the current one is slow or unreachable. The
 * current address is read from a private BagSend field through reflection, and a new one is set
 * through setServerUrl. Each candidate keeps its last response time and an open flag, which drops
 * out any candidate whose request threw.
 */
package cn.net.calsatra.chat.android.net;

import cn.hutool.http.HttpGlobalConfig;
import cn.hutool.http.HttpUtil;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import com.calsatra.base.base.Autowired;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.base.TaskInterface;
import com.calsatra.base.util.Other;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ServerUrlTask implements TaskInterface {

    @Autowired
    private BagSend bagSend;

    /**
     * Reflective handle on BagSend's private http_server field, looked up once on the first run
     * and then reused.
     */
    private Field http_server;

    LinkedList<TempBean> linkedList = new LinkedList<>();

    public ServerUrlTask() {

        String[] url = {"203.0.113.1:7000",
                "203.0.113.2:7000",
                "203.0.113.3:7000"};

        for (String s : url) {
            TempBean tempBean = new TempBean();
            tempBean.url = s;
            linkedList.add(tempBean);

        }


    }

    @Override
    public void run() {

        // Sets a global 20 second timeout for all hutool HTTP calls, which bounds each probe
        // below.
        HttpGlobalConfig.setTimeout(20 * 1000);

        try {
            if (http_server == null) {
                http_server = BagSend.class
                        .getDeclaredField("http_server");
                http_server.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (true) {

            try {
                handle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Other.sleep(20000);
        }

    }

    private void handle() throws IllegalAccessException {


        // The current address is used as is, so it must carry its own scheme.
        String http_server = this.http_server.get(bagSend).toString();

        try {
            long time = System.currentTimeMillis();
            if (HttpUtil.get(http_server)!=null)
                time = System.currentTimeMillis() - time;
            // A reply under 10 s keeps the current server. If the request returned null, time still
            // holds the start timestamp, which is never under 10 s, so the candidates are probed.
            if (time < 10 * 1000) return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //判断有没有已开的连接
        boolean anyOpen = false;
        for (TempBean tempBean : linkedList) {
            if (tempBean.open) anyOpen = true;
        }
        // If every candidate has been marked closed, all are reopened so this round can try them
        // again.
        if (!anyOpen) {
            for (TempBean tempBean : linkedList) {
                tempBean.open = true;
            }
        }
        for (TempBean tempBean : linkedList) {
            // Time starts as a timestamp and becomes a duration only when the request returns
            // non-null. A closed, failing or null-returning candidate keeps the timestamp, a value
            // far above any real duration.
            tempBean.time = System.currentTimeMillis();
            if (tempBean.open) {
                try {
                    String s = HttpUtil.get("http://" + tempBean.url);
                    if(s!=null)
                    tempBean.time = System.currentTimeMillis() - tempBean.time;
                } catch (Exception e) {
                    e.printStackTrace();
                    tempBean.open = false;
                }
            }
        }

        //判断time最小的
        TempBean low = null;
        for (TempBean tempBean : linkedList) {
            if (low == null || tempBean.time < low.time) {
                low = tempBean;
            }
        }

        // A duration over 1,000,000 ms cannot come from a reply within the 20 s timeout, so this
        // means no candidate answered. For example, if every probe threw, the smallest time is
        // still a timestamp, and the toast is shown without switching.
        if (low.time > 1000000) {
            ToastUtil.show("网络已断开？");
            return;
        }

        if (low != null)
            bagSend.setServerUrl(low.url);
    }

    private static class TempBean {
        String url;
        long time;
        boolean open = true;
    }


}
