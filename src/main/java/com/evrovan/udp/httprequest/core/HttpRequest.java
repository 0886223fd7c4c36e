package com.evrovan.udp.httprequest.core;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.udp.httprequest.params.HttpHeaders;
import com.evrovan.udp.httprequest.params.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One HTTP call. asyncMode 0 runs it on a small thread pool and hands the result to the callback
 * on the main thread; any other mode runs it on the caller's thread. requestType 10 GET, 11 POST
 * (form, or multipart when a file is added), 12 GET with headers. Get params always go into the
 * URL; params go into the URL of a GET and the body of a POST.
 */
public class HttpRequest {

    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 10000;
    private static final Executor executor = Executors.newFixedThreadPool(3);

    private final int asyncMode;
    private final int requestType;
    private final String url;
    private final HttpCallback callback;
    private final HttpResponse2 params = new HttpResponse2();
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> getParams = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public HttpRequest(int asyncMode, int requestType, String url, HttpCallback callback) {
        this.asyncMode = asyncMode;
        this.requestType = requestType;
        this.url = url.startsWith("http") ? url : "http://" + url;
        this.callback = callback;
    }

    public HttpResponse2 getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void addGetParam(String key, String value) {
        getParams.put(key, value);
    }

    public void addPostParam(String key, String value) {
        params.put(key, value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    public void execute() {
        if (asyncMode != 0) {
            deliver(run());
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object[] result = HttpRequest.this.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        });
    }

    private void deliver(Object[] result) {
        if (callback != null) {
            callback.onResult((Integer) result[0], (String) result[1]);
        }
    }

    private Object[] run() {
        HttpURLConnection conn = null;
        try {
            boolean post = requestType == 11;
            String query = encode(getParams);
            if (!post) {
                String paramQuery = encode(params);
                query = query.isEmpty() ? paramQuery
                        : paramQuery.isEmpty() ? query : query + "&" + paramQuery;
            }
            conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (requestType != 10) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null && !header.getValue().isEmpty()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body;
                if (files.isEmpty()) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + CHARSET);
                    body = encode(params).getBytes(CHARSET);
                } else {
                    String boundary = "----udp" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Object[]{status, in == null ? null : new String(readAll(in), CHARSET)};
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new Object[]{-15, "服务器请求超时"};
        } catch (IOException e) {
            e.printStackTrace();
            return new Object[]{-13, "请求错误"};
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(CHARSET));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            out.write(readAll(new FileInputStream(file.getValue())));
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    private static String encode(Map<String, String> map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
