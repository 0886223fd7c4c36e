/*
 * Runs commands through one shell process. The chosen shell is started, each command is written to
 * its standard input with a newline and then exit, and the exit code, plus optionally the
 * collected stdout and stderr, come back as a CommandResult. Every overload funnels into the
 * String[] form, with needResultMsg true when it is not given. isRootAvailable runs the root shell
 * and treats exit code 0 as success.
 */
package com.evrovan.udp.push.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ShellUtil {
	public static final String USER_SHELL= "";
	public static final String ROOT_SHELL= "";
	  
	public static final String EXIT_COMMAND = "exit\n";
	public static final String NEWLINE = "\n";
	
	
	/**
	 * exitCode stays -1 when no commands are given or the shell cannot be started or waited for;
	 * output and errorOutput stay null unless needResultMsg was set.
	 */
	public static class CommandResult {
		public int exitCode;
		public String output;
		public String errorOutput;
		
		public CommandResult(int exit) {
			exitCode = exit;
		}
		
		public CommandResult(int exit, String out, String err) {
			exitCode = exit;
			output = out;
			errorOutput = err;
		}
	}
	
	/**
	 * 当前上下文是否具有root权限
	 * @return
	 */
	public static boolean isRootAvailable() {
		// Output is not collected, so the answer depends only on the root shell starting and
		// exiting with 0.
		return execCommand("echo root", true, false).exitCode == 0;
	}

	
	public static CommandResult execCommand(String command, boolean isRoot) {
		return execCommand(new String[] {command}, isRoot, true);
	}
	
	public static CommandResult execCommand(List<String> commands, boolean isRoot) {
		return execCommand(commands == null ? null : commands.toArray(new String[] {}), isRoot, true);
	}
	
	public static CommandResult execCommand(String[] commands, boolean isRoot) {
		return execCommand(commands, isRoot, true);
	}

	public static CommandResult execCommand(String command, boolean isRoot, boolean needResultMsg) {
		return execCommand(new String[] {command}, isRoot, needResultMsg);
	}
	
	public static CommandResult execCommand(List<String> commands, boolean isRoot, boolean needResultMsg) {
		return execCommand(commands == null ? null : commands.toArray(new String[] {}), isRoot, needResultMsg);
	}
	
	/**
	 * 执行脚本命令并返回执行结果
	 * @param commands
	 * @param isRoot
	 * @param needResultMsg
	 * @return
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot, boolean needResultMsg) {
		int result = -1;
		// A null or empty array returns -1 without starting a process.
		if (commands == null || commands.length == 0)
			return new CommandResult(result, null, null);
		
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;
		
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? ROOT_SHELL : USER_SHELL);
			os = new DataOutputStream(process.getOutputStream());
			// Null entries are skipped, and each command is flushed as soon as it is written.
			for (String command : commands) {
				if (command == null)
					continue;
				os.write(command.getBytes());
				os.writeBytes(ShellUtil.NEWLINE);
				os.flush();
			}
			// Exit is sent last so the shell terminates after the commands and waitFor can return.
			os.writeBytes(ShellUtil.EXIT_COMMAND);
			os.flush();
			
			// Read before waiting: a child whose output fills the pipe would never exit.
			if (needResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
				errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String s;
				// Lines are appended without their line breaks, so outputs "a" and "b" come back
				// as "ab". stdout is drained fully before stderr.
				while ((s = successResult.readLine()) != null) {
					successMsg.append(s);
				}
				while ((s = errorResult.readLine()) != null) {
					errorMsg.append(s);
				}
			}
			// waitFor blocks until the shell ends; an interruption falls into the generic catch
			// and leaves -1.
			result = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The streams are closed and the process destroyed on every path once it has started,
			// whether or not an error occurred.
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		
		return new CommandResult(result, successMsg == null ? null : successMsg.toString(),
				                 errorMsg == null ?null : errorMsg.toString());
	}
}
