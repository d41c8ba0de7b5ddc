package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host agent's API: a hot setting whose value is a Boolean.
 */
public class BooleanConfigurationProperty extends ConfigurationProperty {

	public BooleanConfigurationProperty(String name, Boolean defaultValue, String description, boolean hot,
			boolean required, IModuleFeedbackChannel log, Module module, Object localizer) {
		super(name, defaultValue, description, null, hot, required, log, module, localizer);
	}

	@Override
	protected Object convert(String text) {
		return Boolean.valueOf(text);
	}
}
