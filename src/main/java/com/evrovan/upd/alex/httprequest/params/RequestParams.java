/*
 * Carries a RequestOptions object and a string parameter map, and turns the map into a query
 * string on a base URL.
 */
package com.evrovan.upd.alex.httprequest.params;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 请求参数
 */
public class RequestParams {
	
	private boolean enabled = false;
    private RequestOptions options = null;
    private HashMap<String, String> params = null;
    
	public RequestParams(){
		options = new RequestOptions();
		params = new HashMap<String,String>();
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public void setParams(HashMap<String, String> params){
		this.params = params;
	}
	
	public RequestOptions getOptions(){
		return options;
	}
	
	public HashMap<String, String> getParams(){
		return params;
	}
	
	/**
	 * An empty map returns baseUrl unchanged. Null or empty values are skipped, only values are
	 * URL-encoded, and order follows HashMap iteration. Example: {a="1", b=""} on "/p" gives
	 * "/p?a=1"; if every value is skipped, the result ends in "?".
	 */
	public String buildUrl(String baseUrl){
		
		if(this.params.isEmpty()){
			return baseUrl;
		}
		
		
		String newUrl = baseUrl + "?";
		boolean bFirst = true;
		for(String key : this.params.keySet()){
			String value = this.params.get(key);
			if(bFirst){
				if(value != null && value.equals("") == false){
					newUrl += (key + "=" + URLEncoder.encode(value));
					bFirst = false;
				}
			}
			else{
				if(value != null && value.equals("") == false){
				    newUrl += ("&" + key + "=" + URLEncoder.encode(value));
				}
			}
		}
		
		return newUrl;
	}
}
