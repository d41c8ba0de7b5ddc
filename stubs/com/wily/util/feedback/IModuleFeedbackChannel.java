package com.wily.util.feedback;

/**
 * Stand-in for the host agent's API: the agent's log.
 */
public interface IModuleFeedbackChannel {

	void error(Module module, String message);

	void error(String message);

	void warn(Module module, String message);

	void warn(String message);

	void info(Module module, String message);

	void debug(Module module, String message);

	void debug(Module module, String message, Throwable throwable);

	void debug(String message);

	void debug(Throwable throwable);

	boolean isDebugEnabled(Module module);
}
