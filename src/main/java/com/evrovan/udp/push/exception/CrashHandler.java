/*
 * Installs itself as the process-wide default uncaught-exception handler once enable is called. On
 * a crash it writes the stack trace to the push log, then hands the crash to the handler that was
 * installed before it, or ends the process if there was none. getInstance keeps one shared
 * instance, and only the context from its first call is kept.
 */
package com.evrovan.udp.push.exception;

import android.content.Context;

import com.evrovan.udp.push.util.PushLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily and without synchronization; later getInstance calls ignore their context
	 * argument.
	 */
	private static CrashHandler instance;
	private Context context;

	private boolean enabled = false;

	private Thread.UncaughtExceptionHandler previousHandler;

	private CrashHandler(Context context) {
		this.context = context;
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}

		return instance;
	}

	public void enable() {
		enabled = true;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping ourselves means a second enable call cannot make this handler its own
		// predecessor, which would make uncaughtException call itself again and again.
		if (current != this) {
			previousHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		String error = PushLog.getStackTrace(exception);

		// With a null context nothing is written to the push log.
		if (context != null) {
			PushLog.log(context, "UncaughtException---" + error);
			PushLog.writeErrorLog(context, "UncaughtException---" + error);
		}

		// Forwarding keeps the platform's or app's earlier crash behaviour; without a predecessor
		// the process is killed, and System.exit with status 10 follows.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, exception);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

}
