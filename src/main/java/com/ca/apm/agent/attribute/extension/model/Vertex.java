package com.ca.apm.agent.attribute.extension.model;

import java.util.Map;

/**
 * Topology vertex: its id and the attributes reported for it.
 */
public class Vertex {

	private String id;
	private Map<String, Object> attributes;

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
