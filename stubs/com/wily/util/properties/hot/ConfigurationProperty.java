package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host agent's API: a hot setting of the agent. The manager calls set() with its
 * value when it is added and again each time the settings file changes it. This kind hands the
 * value on as a String; the description and the remaining arguments are not used by the
 * stand-in.
 */
public class ConfigurationProperty {

	private final String name;
	private final Object defaultValue;

	public ConfigurationProperty(String name, Object defaultValue, String description, Object constraint,
			boolean hot, boolean required, IModuleFeedbackChannel log, Module module, Object localizer) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public void set(Object value) {
	}

	/**
	 * @return the value of the setting's text, or the default when the setting is absent
	 */
	Object valueOf(String text) {
		return text == null ? defaultValue : convert(text.trim());
	}

	protected Object convert(String text) {
		return text;
	}
}
