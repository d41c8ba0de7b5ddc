package com.wily.introscope.agent.connection;

/**
 * Stand-in for the host agent's API: told when the connection to the EM comes up or goes down.
 */
public interface IServerConnectionNotification {

	void connectionUp();

	void connectionDown();
}
