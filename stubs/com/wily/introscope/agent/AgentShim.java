package com.wily.introscope.agent;

/**
 * Stand-in for the host agent's API: gives the extension the agent the host set, or null before
 * the host has set one.
 */
public class AgentShim {

	private static volatile IAgent agent;

	private AgentShim() {
	}

	public static IAgent getAgent() throws AgentNotAvailableException {
		return agent;
	}

	public static void setAgent(IAgent hostAgent) {
		agent = hostAgent;
	}
}
