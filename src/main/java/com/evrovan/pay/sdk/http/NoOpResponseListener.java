/*
 * Listener that HttpRequest uses when given null; it discards both the status and the response.
 */
package com.evrovan.pay.sdk.http;

/**
 * Ignores every response.
 */
public class NoOpResponseListener implements ResponseListener {

	@Override
	public void onResponse(int statusCode, String response) {

	}

}
