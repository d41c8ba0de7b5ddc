package com.wily.util.properties.hot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Stand-in for the host agent's API: the agent's hot configuration. A property is set at once
 * when added, from the agent's settings or its default; a property added again under the same name
 * replaces the earlier one. reload() takes the settings file's new content and sets again each
 * property whose value changed.
 */
public class ConfigurationManager {

	private final Properties settings;
	private final Map<String, ConfigurationProperty> properties = new LinkedHashMap<String, ConfigurationProperty>();

	/**
	 * @param settings the agent's settings, which reload() updates in place
	 */
	public ConfigurationManager(Properties settings) {
		this.settings = settings;
	}

	public synchronized void add(ConfigurationProperty property) {
		properties.put(property.getName(), property);
		property.set(property.valueOf(settings.getProperty(property.getName())));
	}

	public synchronized void reload(Properties newSettings) {
		List<ConfigurationProperty> changed = new ArrayList<ConfigurationProperty>();
		for (ConfigurationProperty property : properties.values()) {
			String name = property.getName();
			if (!Objects.equals(settings.getProperty(name), newSettings.getProperty(name))) {
				changed.add(property);
			}
		}
		settings.clear();
		settings.putAll(newSettings);
		for (ConfigurationProperty property : changed) {
			// A set() before this one may have added a new property under this name, already set.
			if (properties.get(property.getName()) == property) {
				property.set(property.valueOf(settings.getProperty(property.getName())));
			}
		}
	}
}
