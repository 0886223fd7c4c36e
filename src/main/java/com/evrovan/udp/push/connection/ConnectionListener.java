/*
 * Callbacks Connection uses to report connecting, disconnecting or failing, and received frames.
 */
package com.evrovan.udp.push.connection;

public interface ConnectionListener {
	/**
	 * 与服务器连接成功
	 */
	public void onConnected();

	/**
	 * 与服务器连接失败
	 */
	public void onDisconnected();

	/**
	 * 接收到数据
	 */
	public void onDataReceived(byte[] data);
}
