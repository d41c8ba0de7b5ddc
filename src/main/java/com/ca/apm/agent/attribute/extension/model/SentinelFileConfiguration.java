package com.ca.apm.agent.attribute.extension.model;

import java.util.Objects;

/**
 * A sentinel file: attributeName takes valueIfFound while the file exists, and valueIfNotFound
 * while it does not when setValueIfNotFound is "true".
 */
public class SentinelFileConfiguration {

	private String fileName;
	private String attributeName;
	private String valueIfFound;
	private String valueIfNotFound;
	private String setValueIfNotFound;

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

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
	 * @return the valueIfFound
	 */
	public String getValueIfFound() {
		return valueIfFound;
	}

	/**
	 * @param valueIfFound the valueIfFound to set
	 */
	public void setValueIfFound(String valueIfFound) {
		this.valueIfFound = valueIfFound;
	}

	/**
	 * @return the valueIfNotFound
	 */
	public String getValueIfNotFound() {
		return valueIfNotFound;
	}

	/**
	 * @param valueIfNotFound the valueIfNotFound to set
	 */
	public void setValueIfNotFound(String valueIfNotFound) {
		this.valueIfNotFound = valueIfNotFound;
	}

	/**
	 * @return the setValueIfNotFound
	 */
	public String getSetValueIfNotFound() {
		return setValueIfNotFound;
	}

	/**
	 * @param setValueIfNotFound the setValueIfNotFound to set
	 */
	public void setSetValueIfNotFound(String setValueIfNotFound) {
		this.setValueIfNotFound = setValueIfNotFound;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileName, attributeName, valueIfFound, valueIfNotFound, setValueIfNotFound);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SentinelFileConfiguration other = (SentinelFileConfiguration) obj;
		return Objects.equals(fileName, other.fileName) && Objects.equals(attributeName, other.attributeName)
				&& Objects.equals(valueIfFound, other.valueIfFound) && Objects.equals(valueIfNotFound, other.valueIfNotFound)
				&& Objects.equals(setValueIfNotFound, other.setValueIfNotFound);
	}

	@Override
	public String toString() {
		return "SentinelFileConfiguration [fileName=" + fileName + ", attributeName=" + attributeName + ", valueIfFound="
				+ valueIfFound + ", valueIfNotFound=" + valueIfNotFound + ", setValueIfNotFound=" + setValueIfNotFound + "]";
	}
}
