package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host agent's API: a hot setting whose value is a Long.
 */
public class LongConfigurationProperty extends ConfigurationProperty {

	public LongConfigurationProperty(String name, Long defaultValue, String description, Object constraint,
			boolean hot, boolean required, IModuleFeedbackChannel log, Module module, Object localizer) {
		super(name, defaultValue, description, constraint, hot, required, log, module, localizer);
	}

	@Override
	protected Object convert(String text) {
		return Long.valueOf(text);
	}
}
