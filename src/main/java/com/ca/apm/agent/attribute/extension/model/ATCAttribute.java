package com.ca.apm.agent.attribute.extension.model;

/**
 * Payload sent to the Enterprise Manager topology store: a layer name and the graph reported in
 * it.
 */
public class ATCAttribute {

	private String layer;
	private Graph graph;

	/**
	 * @param layer the layer to set
	 */
	public void setLayer(String layer) {
		this.layer = layer;
	}

	/**
	 * @param graph the graph to set
	 */
	public void setGraph(Graph graph) {
		this.graph = graph;
	}
}
