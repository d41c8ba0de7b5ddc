package com.ca.apm.agent.attribute.extension.model;

import java.util.List;

/**
 * One infrastructure entry of the JSON settings file: the components whose "type" matches
 * vertexFilterAttribute get infraAttributes, unless their "name" is in excludeNodes.
 */
public class InfrastructureConfiguration {

	private String infraConfigKey;
	private String vertexFilterAttribute;
	private List<InfraAttributes> infraAttributes;
	private List<String> excludeNodes;
	private List<ExternalFileConfiguration> externalFileConfig;

	/**
	 * @return the infraConfigKey
	 */
	public String getInfraConfigKey() {
		return infraConfigKey;
	}

	/**
	 * @param infraConfigKey the infraConfigKey to set
	 */
	public void setInfraConfigKey(String infraConfigKey) {
		this.infraConfigKey = infraConfigKey;
	}

	/**
	 * @return the vertexFilterAttribute
	 */
	public String getVertexFilterAttribute() {
		return vertexFilterAttribute;
	}

	/**
	 * @param vertexFilterAttribute the vertexFilterAttribute to set
	 */
	public void setVertexFilterAttribute(String vertexFilterAttribute) {
		this.vertexFilterAttribute = vertexFilterAttribute;
	}

	/**
	 * @return the infraAttributes
	 */
	public List<InfraAttributes> getInfraAttributes() {
		return infraAttributes;
	}

	/**
	 * @param infraAttributes the infraAttributes to set
	 */
	public void setInfraAttributes(List<InfraAttributes> infraAttributes) {
		this.infraAttributes = infraAttributes;
	}

	/**
	 * @return the excludeNodes
	 */
	public List<String> getExcludeNodes() {
		return excludeNodes;
	}

	/**
	 * @param excludeNodes the excludeNodes to set
	 */
	public void setExcludeNodes(List<String> excludeNodes) {
		this.excludeNodes = excludeNodes;
	}

	/**
	 * @return the externalFileConfig
	 */
	public List<ExternalFileConfiguration> getExternalFileConfig() {
		return externalFileConfig;
	}

	/**
	 * @param externalFileConfig the externalFileConfig to set
	 */
	public void setExternalFileConfig(List<ExternalFileConfiguration> externalFileConfig) {
		this.externalFileConfig = externalFileConfig;
	}
}
