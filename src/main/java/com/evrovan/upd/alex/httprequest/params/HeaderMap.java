/*
 * Holds request headers in a map keyed by lowercased name, so names differing only in case
 * collapse to one entry and the later put wins; setHeaders replaces the live map.
 */
package com.evrovan.upd.alex.httprequest.params;

import java.util.HashMap;

/**header信息
  */
public class HeaderMap {
	
	private HashMap<String,String> headers = null;
	public HeaderMap(){
		this.headers = new HashMap<String,String>();
	}
    public HashMap<String,String> getHeaders(){
    	return this.headers;
    }
    
    public void putHeader(String key,String value){
    	if(headers == null){
    		return;
    	}
    	
    	key = key.toLowerCase();
    	headers.put(key, value);
    }
    
    public void setHeaders(HashMap<String,String> headers){
    	this.headers = headers;
    }
}
