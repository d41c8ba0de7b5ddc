package com.ca.apm.agent.attribute.extension.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A static attribute and its values. Two entries are the same attribute when their names are
 * equal, whatever their values, so a second entry for a name merges its values into the first.
 */
public class StaticAttributeConfiguration {

	private String attributeName;
	private List<String> values = new ArrayList<String>();

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * @param attributeName the attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * @return the values
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}

	public void addToValuesList(String value) {
		values.add(value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(attributeName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(attributeName, ((StaticAttributeConfiguration) obj).attributeName);
	}

	@Override
	public String toString() {
		return "StaticAttributeConfiguration [attributeName=" + attributeName + ", values=" + values + "]";
	}
}
