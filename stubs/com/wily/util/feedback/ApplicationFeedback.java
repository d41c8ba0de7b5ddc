package com.wily.util.feedback;

/**
 * Stand-in for the host agent's API: a log that prints every level, debug included, to standard
 * error.
 */
public class ApplicationFeedback implements IModuleFeedbackChannel {

	private final String name;

	public ApplicationFeedback(String name) {
		this.name = name;
	}

	private void print(String level, Object module, String message, Throwable throwable) {
		System.err.println("[" + level + "] [" + name + (module == null ? "" : "." + module) + "] " + message);
		if (throwable != null) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void error(Module module, String message) {
		print("ERROR", module, message, null);
	}

	@Override
	public void error(String message) {
		print("ERROR", null, message, null);
	}

	@Override
	public void warn(Module module, String message) {
		print("WARN", module, message, null);
	}

	@Override
	public void warn(String message) {
		print("WARN", null, message, null);
	}

	@Override
	public void info(Module module, String message) {
		print("INFO", module, message, null);
	}

	@Override
	public void debug(Module module, String message) {
		print("DEBUG", module, message, null);
	}

	@Override
	public void debug(Module module, String message, Throwable throwable) {
		print("DEBUG", module, message, throwable);
	}

	@Override
	public void debug(String message) {
		print("DEBUG", null, message, null);
	}

	@Override
	public void debug(Throwable throwable) {
		print("DEBUG", null, String.valueOf(throwable), throwable);
	}

	@Override
	public boolean isDebugEnabled(Module module) {
		return true;
	}
}
