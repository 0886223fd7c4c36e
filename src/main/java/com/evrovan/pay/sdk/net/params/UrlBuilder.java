/*
 * Holds query parameters and appends them to a URL, skipping entries whose value is null or empty
 * and URL-encoding only the values.
 */
package com.evrovan.pay.sdk.net.params;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * GET/POST请求参数构造器，用来构造请求参数
 *
 */
public class UrlBuilder {
    private boolean sealed = false;
    private RequestConfig config = new RequestConfig();
    private Map<String, String> params = new HashMap<String, String>();

    public UrlBuilder(){

    }

    public String buildUrl(String url) {
        if (params.isEmpty()) {
            return url;
        }
        // The "?" is added once the map has any entry, even if every value is then skipped:
        // buildUrl("base") with {a=""} returns "base?". Keys go in unencoded, in the map's key
        // iteration order, which for the default HashMap is unspecified.
        String path = url + "?";
        boolean first = true;
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            if (first) {
                // 第一个非空参数前不加&
                if (value != null && !value.equals("")) {
                    path += key + "=" + URLEncoder.encode(value);
                    first = false;
                }
            } else {
                if (value != null && !value.equals("")) {
                    path += "&" + key + "=" + URLEncoder.encode(value);
                }
            }
        }
        return path;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean isSealed() {
        return sealed;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
