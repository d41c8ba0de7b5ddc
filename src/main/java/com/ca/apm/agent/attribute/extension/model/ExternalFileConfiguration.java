package com.ca.apm.agent.attribute.extension.model;

import java.util.Objects;

/**
 * An external file of attributes: a JSON file, or lines split at the delimiter, filtered by the
 * include and exclude prefix and suffix and named with the file prefix. An empty delimiter means
 * "=".
 */
public class ExternalFileConfiguration {

	private String fileName;
	private String delimiter = "";
	private String prefix;
	private String includePrefix;
	private String excludePrefix;
	private String includeSuffix;
	private String excludeSuffix;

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
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @return the includePrefix
	 */
	public String getIncludePrefix() {
		return includePrefix;
	}

	/**
	 * @param includePrefix the includePrefix to set
	 */
	public void setIncludePrefix(String includePrefix) {
		this.includePrefix = includePrefix;
	}

	/**
	 * @return the excludePrefix
	 */
	public String getExcludePrefix() {
		return excludePrefix;
	}

	/**
	 * @param excludePrefix the excludePrefix to set
	 */
	public void setExcludePrefix(String excludePrefix) {
		this.excludePrefix = excludePrefix;
	}

	/**
	 * @return the includeSuffix
	 */
	public String getIncludeSuffix() {
		return includeSuffix;
	}

	/**
	 * @param includeSuffix the includeSuffix to set
	 */
	public void setIncludeSuffix(String includeSuffix) {
		this.includeSuffix = includeSuffix;
	}

	/**
	 * @return the excludeSuffix
	 */
	public String getExcludeSuffix() {
		return excludeSuffix;
	}

	/**
	 * @param excludeSuffix the excludeSuffix to set
	 */
	public void setExcludeSuffix(String excludeSuffix) {
		this.excludeSuffix = excludeSuffix;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileName, delimiter, prefix, includePrefix, excludePrefix, includeSuffix, excludeSuffix);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ExternalFileConfiguration other = (ExternalFileConfiguration) obj;
		return Objects.equals(fileName, other.fileName) && Objects.equals(delimiter, other.delimiter)
				&& Objects.equals(prefix, other.prefix) && Objects.equals(includePrefix, other.includePrefix)
				&& Objects.equals(excludePrefix, other.excludePrefix) && Objects.equals(includeSuffix, other.includeSuffix)
				&& Objects.equals(excludeSuffix, other.excludeSuffix);
	}
}
