package com.ca.apm.agent.attribute.extension.model;

import java.util.Objects;

/**
 * A jar whose manifest main attributes decorate the components of one application.
 */
public class ManifestFileConfiguration {

	private String applicationName;
	private String fileName;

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

	@Override
	public int hashCode() {
		return Objects.hash(applicationName, fileName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ManifestFileConfiguration other = (ManifestFileConfiguration) obj;
		return Objects.equals(applicationName, other.applicationName) && Objects.equals(fileName, other.fileName);
	}
}
