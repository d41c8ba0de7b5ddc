package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host agent's API: a hot setting whose value is a comma-separated list of
 * Strings.
 */
public class StringListConfigurationProperty extends ConfigurationProperty {

	public StringListConfigurationProperty(String name, List<String> defaultValue, String description, Object constraint,
			boolean hot, boolean required, IModuleFeedbackChannel log, Module module, Object localizer) {
		super(name, defaultValue, description, constraint, hot, required, log, module, localizer);
	}

	@Override
	protected Object convert(String text) {
		List<String> values = new ArrayList<String>();
		for (String value : text.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}
}
