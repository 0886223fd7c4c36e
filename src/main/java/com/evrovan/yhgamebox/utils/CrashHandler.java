package com.evrovan.yhgamebox.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance = new CrashHandler();

	/** The handler in place before this one, made at the first getInstance: the platform's. */
	private final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
	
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
			// The runtime ignores what a handler throws, so the platform's handler gets the crash.
			if (platformHandler != null) {
				platformHandler.uncaughtException(thread, ex);
				return;
			}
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
