package com.wily.introscope.agent;

/**
 * Stand-in for the host agent's API: the agent cannot be had.
 */
public class AgentNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
