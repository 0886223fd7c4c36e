package com.evrovan.upd.alex.httprequest.core;

/**
 * Receives the HTTP status and body of a request, or a negative code with a message when it
 * failed (see RequestExecutor).
 */
public interface HttpRequestListener {
	public void onResult(int statusCode, String response);
}
