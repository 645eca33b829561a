/*
 * Sends blocking HTTP GET and POST requests through OkHttp and returns the response body as UTF-8
 * text. All public entry points funnel into okHttp (JSON body) or okHttpFile (multipart form).
 * Both share one client cache and one per-thread cookie slot, and both build requests through
 * getRequest. A status other than 200, or any I/O or runtime error, ends as a RuntimeException
 * that names the request.
 */
package com.calsatra.base.client.net.bagsend;

import com.alibaba.fastjson.JSONObject;
import com.calsatra.base.util.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class HTTPUtil {

    // one client per thread name
    private static ConcurrentHashMap<String, OkHttpClient> map = new ConcurrentHashMap<String, OkHttpClient>();
    // session cookie of the last successful response on this thread
    static ThreadLocal<String> threadLocal = new ThreadLocal<>();

    /**
     * GET with no extra headers; returns the whole body as a string or throws a RuntimeException.
     */
    public static String get(String url) {
        return okHttp(RequestMethod.GET, url, null, null);
    }

    public static String get(String url, Map<String, String> header) {
        return okHttp(RequestMethod.GET, url, header, null);
    }

    public static String post(String url) {
        return okHttp(RequestMethod.POST, url, null, null);
    }

    /**
     * The data string is sent as-is with a JSON content type; it is not validated or serialized
     * here.
     */
    public static String post(String url, String data) {
        return okHttp(RequestMethod.POST, url, null, data);
    }

    public static String post(String url, Map<String, String> header, String data) {
        return okHttp(RequestMethod.POST, url, header, data);
    }

    /**
     * The only multipart entry point: every non-null value in data becomes a text field, and every
     * file becomes a binary part.
     */
    public static String post(String url, Map<String, String> header, JSONObject data, File[] file) {
        return okHttpFile(url, header, data, file);
    }


    /**
     * Returns null on a thread that has never received a Set-Cookie header on a 200 response. A
     * later response without a cookie keeps the earlier value.
     */
    public static String getSession() {
        return threadLocal.get();
    }

    /**
     * Only GET and POST send a request; for any other method response stays null and the null check
     * that follows throws, which is rethrown as a RuntimeException.
     */
    public static String okHttp(RequestMethod method, String url, Map<String, String> header, String data) {

        // Clients are cached per thread name, so threads sharing a name share a client. The lock
        // only guards first creation for a name.
        OkHttpClient client = map.get(Thread.currentThread().getName());
        if (client == null) {
            synchronized (map) {
                client = map.get(Thread.currentThread().getName());
                if (client == null) {
                    // 15-second connect and read timeouts apply only if this method creates the
                    // thread's client first. okHttpFile reuses the same map entry with its own
                    // settings.
                    client = new OkHttpClient().newBuilder()

                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    map.put(Thread.currentThread().getName(), client);
                }
            }
        }
        Response response = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Request.Builder request = getRequest(url, header);

            if (method == RequestMethod.GET) {
                response = client.newCall(request.get().build()).execute();
            } else if (method == RequestMethod.POST) {
                // A null data is sent as an empty body rather than no body, because OkHttp's POST
                // needs a non-null RequestBody.
                response = client.newCall(request.post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), data == null ? "" : data)).build()).execute();
            }
            inputStream = null;
            // Only exactly 200 counts as success; 201 or 204 go to the error branch and throw.
            if (response.code() == 200) {
                String cookie = response.headers().get("Set-Cookie");
                if (StringUtils.isNotBlank(cookie)) {
                    // Keeps just the first name=value pair, e.g. "SID=abc; Path=/; HttpOnly" is
                    // stored as "SID=abc".
                    int end = cookie.indexOf(";");
                    threadLocal.set((end < 0 ? cookie : cookie.substring(0, end)).trim());
                }
                inputStream = response.body().byteStream();
            } else {
                inputStream = response.body().byteStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while (-1 < (len = inputStream.read(bytes))) {
                    byteArrayOutputStream.write(bytes, 0, len);
                }
                // The status code and body are joined with no separator, e.g. 500 and "oops" give
                // "500oops". The catch below wraps this exception again.
                throw new RuntimeException(response.code() + byteArrayOutputStream.toString("UTF-8"));
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            while (-1 < (len = inputStream.read(bytes))) {
                byteArrayOutputStream.write(bytes, 0, len);
            }
            return byteArrayOutputStream.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, including the non-200 exception above, is rethrown with the method,
            // URL and body as the message and the original as the cause.
            throw new RuntimeException(method + ":" + url + "--" + data, e);
        } finally {
            // Runs on success and failure, releasing the buffer, body stream and response so the
            // connection can return to the pool.
            try {
                if (byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
                if (inputStream != null)
                    inputStream.close();
                if (response != null)
                    response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    private static String okHttpFile(String url, Map<String, String> header, JSONObject data, File[] file) {

        // Rejects a null or empty file array before any client or request is built.
        if (file == null || file.length == 0) throw new RuntimeException("File file 不能为空");

        OkHttpClient client = map.get(Thread.currentThread().getName());
        if (client == null) {
            synchronized (map) {
                client = map.get(Thread.currentThread().getName());
                if (client == null) {
                    // 10-second timeouts, but only when this thread name has no client yet;
                    // otherwise the okHttp client and its 15-second timeouts are reused.
                    client = new OkHttpClient().newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
                    map.put(Thread.currentThread().getName(), client);
                }
            }
        }
        Response response = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Request.Builder request = getRequest(url, header);

            MultipartBody.Builder requestParams = new MultipartBody.Builder();
            requestParams.setType(MultipartBody.FORM);

            // A null data throws a NullPointerException here, which the catch wraps. Entries with
            // null values are skipped; others are sent via toString.
            Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                if (next.getValue() != null) {
                    requestParams.addFormDataPart(next.getKey(), next.getValue().toString());
                }
            }

            // Every file goes into a part named "file" under its own file name, so the server
            // receives a repeated field in array order after the text fields.
            for (int i = 0; i < file.length; i++) {
                requestParams = requestParams.addFormDataPart("file", file[i].getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file[i]));
            }

            response = client.newCall(request.post(requestParams.build()).build()).execute();

            inputStream = null;
            if (response.code() == 200) {
                String cookie = response.headers().get("Set-Cookie");
                if (StringUtils.isNotBlank(cookie)) {
                    int end = cookie.indexOf(";");
                    threadLocal.set((end < 0 ? cookie : cookie.substring(0, end)).trim());
                }
                inputStream = response.body().byteStream();
            } else {
                inputStream = response.body().byteStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while (-1 < (len = inputStream.read(bytes))) {
                    byteArrayOutputStream.write(bytes, 0, len);
                }
                throw new RuntimeException(response.code() + byteArrayOutputStream.toString("UTF-8"));
            }

            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            while (-1 < (len = inputStream.read(bytes))) {
                byteArrayOutputStream.write(bytes, 0, len);
            }
            return byteArrayOutputStream.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("okHttpFile :" + url + "--", e);
        } finally {
            try {
                if (byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
                if (inputStream != null)
                    inputStream.close();
                if (response != null)
                    response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header keys and values are trimmed, and addHeader lets duplicates accumulate. A null map
     * adds nothing; a null key or value inside it throws.
     */
    private static Request.Builder getRequest(String url, Map<String, String> header) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder =
                        requestBuilder.addHeader(entry.getKey().trim(), entry.getValue().trim());
            }
        }
        return requestBuilder;
    }

}
