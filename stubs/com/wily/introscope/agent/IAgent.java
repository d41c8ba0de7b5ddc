package com.wily.introscope.agent;

import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.resource.IResource;

/**
 * Stand-in for the host agent's API: the agent that loads the extension. standin.AgentHost
 * implements it.
 */
public interface IAgent {

	ConfigurationManager IAgent_getConfigurationManager();

	/**
	 * The host's string localizer, handed on to the configuration properties unread.
	 */
	Object IAgent_getStringLocalizer();

	void addTransactionTraceEventPostProcessor(IEventListener listener);

	IsengardServerConnectionManager IAgent_getIsengardServerConnection();

	/**
	 * @return the host, process and agent names
	 */
	String[] IAgent_getHostProcessAgentTriplet();

	IModuleFeedbackChannel IAgent_getModuleFeedback();

	IResource IAgent_getConfigurationResource();

	IndexedProperties IAgent_getIndexedProperties();
}
