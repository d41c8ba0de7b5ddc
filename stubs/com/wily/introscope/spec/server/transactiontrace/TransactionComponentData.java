package com.wily.introscope.spec.server.transactiontrace;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host agent's API: one transaction trace component, its resource name, whether
 * it is a servlet, and its parameters. The host builds it from a JSON line with these field names.
 */
public class TransactionComponentData {

	private String resource;
	private boolean servlet;
	private Map<String, String> parameters = new HashMap<String, String>();

	public String getResource() {
		return resource;
	}

	public boolean isServlet() {
		return servlet;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameterValue(String name, String value) {
		parameters.put(name, value);
	}
}
