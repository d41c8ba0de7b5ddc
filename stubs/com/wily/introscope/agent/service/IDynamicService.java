package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

/**
 * Stand-in for the host agent's API: a service the agent starts and stops.
 */
public interface IDynamicService {

	@SuppressWarnings("rawtypes")
	void IAgentService_startService(IAgent agent, Map parameterMap) throws Exception;

	int IAgentService_getServiceVersion();

	void IAgentService_stopService(IAgent agent) throws Exception;
}
