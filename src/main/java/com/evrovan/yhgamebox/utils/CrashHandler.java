package com.evrovan.yhgamebox.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance = new CrashHandler();
	
	public static CrashHandler getInstance () {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	private CrashHandler () {	
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) throws RuntimeException, Error {
		String strackTrace = getStackTraceString(ex);
		if (strackTrace != null && strackTrace.contains("")) {
			RuntimeException exception = new RuntimeException(ex);
			throw exception;
		}
	}
	
	private String getStackTraceString (Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		pw.close();
		String trace = sw.toString();
		return trace;
	}

}
