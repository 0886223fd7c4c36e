package com.evrovan.udp.push.statistics;

import android.content.Context;

import com.evrovan.udp.httprequest.core.HttpCallback;
import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.packet.ServerAddress;
import com.evrovan.udp.push.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network check ordered by the server (net_detect): times a GET of each given URL and a TCP
 * connect to each given "host:port", then posts the results to the network report.
 */
public class NetDetectionManager {

    private static final int TIMEOUT_MS = 10000;

    private static NetDetectionManager instance;
    private Context context;
    private JSONArray http;
    private JSONArray tcp;
    private String taskId;

    public static synchronized NetDetectionManager getInstance() {
        if (instance == null) {
            instance = new NetDetectionManager();
        }
        return instance;
    }

    public void init(Context context, JSONArray http, JSONArray tcp, String taskId) {
        this.context = context;
        this.http = http == null ? new JSONArray() : http;
        this.tcp = tcp == null ? new JSONArray() : tcp;
        this.taskId = taskId;
    }

    public void start() {
        final Context context = this.context;
        final JSONArray http = this.http;
        final JSONArray tcp = this.tcp;
        final String taskId = this.taskId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("taskId", taskId);
                    result.put("udid", DeviceUtil.getUdid(context));
                    result.put("http", checkHttp(http));
                    result.put("tcp", checkTcp(tcp));
                    HttpRequest request = new HttpRequest(1, 11, PushConstants.URL_NETWORK_REPORT, null);
                    request.addPostParam("data", result.toString());
                    request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private JSONArray checkHttp(JSONArray urls) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < urls.length(); i++) {
            final JSONObject item = new JSONObject();
            item.put("url", urls.getString(i));
            long begin = System.currentTimeMillis();
            new HttpRequest(1, 10, urls.getString(i), new HttpCallback() {
                @Override
                public void onResult(int statusCode, String content) {
                    try {
                        item.put("code", statusCode);
                    } catch (Exception ignored) {
                    }
                }
            }).execute();
            item.put("time", System.currentTimeMillis() - begin);
            results.put(item);
        }
        return results;
    }

    private JSONArray checkTcp(JSONArray addresses) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject item = new JSONObject();
            item.put("address", addresses.getString(i));
            ServerAddress address = ServerAddress.fromString(addresses.getString(i));
            long begin = System.currentTimeMillis();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address.getHost(), Integer.parseInt(address.getPort())), TIMEOUT_MS);
                item.put("connected", true);
            } catch (Exception e) {
                item.put("connected", false);
            } finally {
                socket.close();
            }
            item.put("time", System.currentTimeMillis() - begin);
            results.put(item);
        }
        return results;
    }
}
