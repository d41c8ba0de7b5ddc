package com.wily.util.properties;

import java.util.Properties;

/**
 * Stand-in for the host agent's API: the agent's settings, as read from its settings file.
 */
public class IndexedProperties extends Properties {

	private static final long serialVersionUID = 1L;
}
