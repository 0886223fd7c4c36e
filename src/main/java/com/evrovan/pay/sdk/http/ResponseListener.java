/*
 * Receives a request's status code and response text; PayManager parses the text as JSON when the
 * status is 200.
 */
package com.evrovan.pay.sdk.http;

public interface ResponseListener {
	public void onResponse(int statusCode, String response);
}
