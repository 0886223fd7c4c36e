/*
 * Four result codes, kept as string constants, for the push connection package.
 */
package com.evrovan.udp.push.connection;

/**
 * 结果码
 */
public class ResultCode {

	public static final String CODE_1000 = "1000";
	
	public static final String CODE_1001 = "1001";
	
	public static final String CODE_1010 = "1010";
	
	public static final String CODE_1015 = "1015";
}
