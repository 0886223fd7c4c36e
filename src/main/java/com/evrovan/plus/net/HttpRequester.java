package com.evrovan.plus.net;

import android.content.Context;

import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP for the SDK: GET without a body, POST with one. Requests to the analytics server send JSON
 * and read a JSON reply {"error": ..., "data": ...} into a Response with the HTTP status code.
 */
public class HttpRequester {
    private static final String TAG = HttpRequester.class.getCanonicalName();

    public HttpRequester(Context context) {
    }

    /**
     * Returns null when the server cannot be reached or a successful reply is not valid JSON.
     * secure is accepted as the callers pass it; the reply is read the same way.
     */
    public Object request(String url, Map<String, String> query, byte[] body, Type type, boolean secure) {
        Response<String> raw = exchange(withQuery(url, query), null, body, "application/json; charset=utf-8");
        if (raw == null) {
            return null;
        }
        Response r = null;
        try {
            r = JsonUtil.fromJson(raw.getData(), type);
        } catch (RuntimeException e) {
            Logger2.error(TAG, "invalid reply from " + url + ": " + raw.getData());
        }
        if (r == null) {
            if (!raw.isFail()) {
                return null;
            }
            r = new Response();
            r.setError(raw.getData());
        }
        r.setCode(raw.getCode());
        return r;
    }

    /**
     * The reply's status code and body text, or null when the server cannot be reached.
     */
    public Response<String> exchange(String url, Map<String, String> headers, byte[] body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (contentType != null && conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            Response<String> r = new Response<>();
            r.setCode(conn.getResponseCode());
            InputStream in = r.isFail() ? conn.getErrorStream() : conn.getInputStream();
            r.setData(in == null ? "" : readText(in));
            return r;
        } catch (IOException e) {
            Logger2.error(TAG, "request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String withQuery(String url, Map<String, String> query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
