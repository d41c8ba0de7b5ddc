/*
 * Holds one application's name and its attribute name/value pairs, kept in the order they were
 * added. Two entries are equal only when the name and every pair match.
 */
package com.ca.apm.agent.attribute.extension.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The attributes that decorate the components of one application.
 */
public class ApplicationAttributeConfiguration {

	private String applicationName;
	/**
	 * A repeated attribute name overwrites its value but keeps its first position. getAttributes
	 * hands out this live map, so changes made through it also change this entry's hash and
	 * equality.
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	/**
	 * @return the applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @param applicationName the applicationName to set
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * @return the attributes
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void addToAttributesMap(String attributeName, String value) {
		attributes.put(attributeName, value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(applicationName, attributes);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ApplicationAttributeConfiguration other = (ApplicationAttributeConfiguration) obj;
		// Map equality ignores order, so the same pairs added in a different order still compare
		// equal.
		return Objects.equals(applicationName, other.applicationName) && Objects.equals(attributes, other.attributes);
	}
}
