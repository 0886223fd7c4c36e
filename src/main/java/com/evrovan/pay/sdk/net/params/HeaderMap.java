package com.evrovan.pay.sdk.net.params;

import java.util.HashMap;

/**
 * 自定义http请求HeaderMap
 *
 */
public class HeaderMap {
    private HashMap<String, String> headers = null;

    public HeaderMap(){
        headers = new HashMap<String, String>();
    }

    public HashMap<String,String> getHeaders(){
        return headers;
    }

    public void putHeader(String name, String value){
        if(null == headers){
            return;
        }
        // Only the name is lowercased: "Content-Type: Text/HTML" is stored as
        // "content-type: Text/HTML". A null name throws.
        headers.put(name.toLowerCase(), value);
    }
}
