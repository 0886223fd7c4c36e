package com.evrovan.pay.sdk;

import java.util.Map;

/**
 * Receives the outcome of a pay call (status codes in Constants) on the main thread, and the
 * requests to show or dismiss a progress dialog while the order is submitted.
 */
public interface PayCallback {
	public void onResult(int status, String message, Map extra);

	public void showDialog();

	public void dismissDialog();
}
