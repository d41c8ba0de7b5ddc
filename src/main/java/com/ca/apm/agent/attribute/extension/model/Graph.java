package com.ca.apm.agent.attribute.extension.model;

import java.util.List;
import java.util.Map;

/**
 * Topology graph: its vertices and the edges between them.
 */
public class Graph {

	private List<Vertex> vertices;
	private List<Map<String, String>> edges;

	/**
	 * @param vertices the vertices to set
	 */
	public void setVertices(List<Vertex> vertices) {
		this.vertices = vertices;
	}

	/**
	 * @param edges the edges to set
	 */
	public void setEdges(List<Map<String, String>> edges) {
		this.edges = edges;
	}
}
