/*
 * Sends decorated attributes to the Enterprise Manager's topology store as a graph with one vertex
 * and no edges. The two report methods read a static connection flag set through setEmStatus. Each
 * waits up to ten 30-second sleeps for the flag, builds JSON with the matching static builder and
 * posts it to /apm/appmap/ats/graph/store. Any non-2xx reply is logged, and a 4xx reply also
 * disables AttributeDecoratorService through its static flag. buildAttributesJson describes the
 * agent itself, while buildInfraAttributesJson describes the node named in a trace event's
 * parameters.
 */
package com.ca.apm.agent.attribute.extension.util;

import com.ca.apm.agent.attribute.extension.model.ATCAttribute;
import com.ca.apm.agent.attribute.extension.model.Graph;
import com.ca.apm.agent.attribute.extension.model.Vertex;
import com.ca.apm.agent.attribute.extension.services.AttributeDecoratorService;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.spec.server.appmap.remotehttp.RemoteHttpCallClient;
import com.wily.introscope.spec.server.appmap.remotehttp.RemoteHttpResponse;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AttributeDecorationReportUtil  {

	private static Module sModule = AttributeDecorationUtil.getModule();
	private IModuleFeedbackChannel log = AttributeDecorationUtil.getLogger();
	private static String className = AttributeDecorationReportUtil.class.getSimpleName();
	/**
	 * Static, so every instance shares one status; the service's connection observer writes it and
	 * both report methods read it. It starts false, so reports wait until a connection-up notice
	 * arrives.
	 */
	private static AtomicBoolean emStatus = new AtomicBoolean(false);
	private IAgent fAgent;

	public AttributeDecorationReportUtil(IAgent agent) {
		this.fAgent = agent;
	}

	public void setEmStatus(Boolean emStatusValue) {
		emStatus.set(emStatusValue);
	}

	public void reportAttributes(Map<String, Object> topologyAttributes) throws IOException {
		int connectionWaitCounter = 0;
		// The post-increment allows ten sleeps, counter values 0 to 9, so at most 300 seconds; the
		// flag is checked before each sleep, so waiting ends as soon as the connection is up.
		while(!emStatus.get() && connectionWaitCounter++ < 10){
			try {
				log.debug(sModule,className + ":Waiting for EM connection to be up, sleeping for 30 seconds");
				TimeUnit.SECONDS.sleep(30);
			} catch (InterruptedException e) {
				// Restoring the interrupt flag makes each later sleep throw at once, so the
				// remaining tries pass without waiting, each logging an error, before the flag is
				// checked.
				Thread.currentThread().interrupt();
				log.error(sModule,className + ":Thread waiting for EM connection to be up interrupted");
			}
		}
		// If the connection is still down after the wait, nothing is built or sent for this call.
		if(emStatus.get()){
			try {
				Vertex vertex = new Vertex();
				Graph graph = new Graph();
				final String atcAttributeJson = buildAttributesJson(topologyAttributes, this.fAgent, vertex, graph);
				log.debug(sModule,className + ":Attributes reported from Agent Attribute Decorator extension to Enterprise Manager are" + atcAttributeJson);
				if(fAgent.IAgent_getIsengardServerConnection() != null){
					// Posts through the post office of the currently connected server.
					RemoteHttpCallClient client = new RemoteHttpCallClient(fAgent.IAgent_getIsengardServerConnection().getConnectedServer().getPostOffice());
					RemoteHttpResponse response = client.doPost("/apm/appmap/ats/graph/store", atcAttributeJson, null);
					// Integer division keeps only the status class: 201 gives 2 and counts as
					// sent, while 503 gives 5 and is only logged.
					if(response.getHttpCode() / 100 != 2){
						log.error(sModule,className + ":Unexpected respond from topology store: " + response.getHttpCode()
								+ " " + response.getReasonPhrase() + " Body:"
								+ (response.getResponseBody() == null ? null : new String(response.getResponseBody())) );
					}else{
						AttributeDecorationUtil.logDebug(sModule,className + ":Agent Attribute Decorator extension attributes sent to EM successfully");
					}
					// A 4xx reply, such as 404 giving 4, is logged as a missing API and turns off
					// the scheduled reports of every AttributeDecoratorService instance.
					if(response.getHttpCode() / 100 == 4) {
						log.error(sModule,className + ":Agent Attribute Decoration extension, can't find required API.Incompatiable Enterprise Manager or Agent version..");
						log.error(sModule,className + ":Agent Attribute Decoration extension has been stopped");
						AttributeDecoratorService.setKEnableFeature(false);
					}
				}
			} catch (Exception e) {
				// Failures while building or posting are logged here and not rethrown to the
				// caller.
				log.error(className + ":" + e);
			}
		}
	}
	/**
	 * Same wait, post and reply handling as reportAttributes, but the payload comes from a trace
	 * event through buildInfraAttributesJson.
	 */
	public void reportInfraAttributes(Map<String, String> topologyAttributes, TransactionComponentData event) throws IOException {
		int connectionWaitCounter = 0;
		while(!emStatus.get() && connectionWaitCounter++ < 10){
			try {
				log.debug(sModule,className + ":Waiting for EM connection to be up, sleeping for 30 seconds");
				TimeUnit.SECONDS.sleep(30);
			} catch (InterruptedException e) {
				log.error(sModule,className + ":Thread waiting for EM connection to be up interrupted");
				Thread.currentThread().interrupt();
			}
		}
		if(emStatus.get()){
			try {
				Vertex vertex = new Vertex();
				Graph graph = new Graph();
				final String atcAttributeJson = buildInfraAttributesJson(topologyAttributes, vertex, graph, event);
				AttributeDecorationUtil.logDebug(sModule,className + ":Attributes reported from Agent Attribute Decorator extension to Enterprise Manager are" + atcAttributeJson);
				RemoteHttpCallClient client = new RemoteHttpCallClient(fAgent.IAgent_getIsengardServerConnection().getConnectedServer().getPostOffice());
				RemoteHttpResponse response = client.doPost("/apm/appmap/ats/graph/store", atcAttributeJson, null);
				if(response.getHttpCode() / 100 != 2){
					log.error(sModule,className + ":Unexpected respond from topology store: " + response.getHttpCode()
					+ " " + response.getReasonPhrase() + " Body:"
					+ (response.getResponseBody() == null ? null : new String(response.getResponseBody())) );
				}else{
					AttributeDecorationUtil.logDebug(sModule,className + ":Agent Attribute Decorator extension attributes sent to EM successfully");
				}
				if(response.getHttpCode() / 100 == 4) {
					log.error(sModule,className + ":Agent Attribute Decoration extension, can't find required API.Incompatiable Enterprise Manager or Agent version..");
					log.error(sModule,className + ":Agent Attribute Decoration extension has been stopped");
					AttributeDecoratorService.setKEnableFeature(false);
				}
			} catch (Exception e) {
				log.error(className + ":" + e);
			}
		}
	}

	/**
	 * Fills the passed vertex and graph in place and returns the JSON of the wrapping
	 * ATCAttribute. The id joins host, process and agent: h1, Tomcat and Agent1 give
	 * AGENT:h1|Tomcat|Agent1. Without a triplet, the graph is never attached and the vertex stays
	 * empty.
	 */
	public static String buildAttributesJson(Map<String, Object> topologyAttributes, IAgent fAgent, Vertex vertex, Graph graph) {
		ATCAttribute atcAttribute = new ATCAttribute();
		Map<String, Object> attributes = new HashMap<String, Object>();
		atcAttribute.setLayer("APM_INFRASTRUCTURE");
		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Map<String, String>> edges = new ArrayList<Map<String, String>>();
		if (fAgent.IAgent_getHostProcessAgentTriplet() != null) {
		String[] agentTriplet = fAgent.IAgent_getHostProcessAgentTriplet();
		String qualifiedAgent = agentTriplet[0] + "|" + agentTriplet[1] + "|" + agentTriplet[2];
		attributes.put("name", qualifiedAgent);
		attributes.put("type", "AGENT");
		attributes.put("TTPlugin.sourceID", "AttributeDecoratorExtension");
		// Copied after the fixed entries, so a topology attribute named name, type or
		// TTPlugin.sourceID replaces the value set above.
		for (Map.Entry<String, Object> entry : topologyAttributes.entrySet()) {
			attributes.put(entry.getKey(), entry.getValue());
		}
		vertex.setId("AGENT:" + qualifiedAgent);
		vertex.setAttributes(attributes);
		vertices.add(vertex);
		graph.setVertices(vertices);
		// The edge list is always empty, so only the single agent vertex is sent.
		graph.setEdges(edges);
		atcAttribute.setGraph(graph);
		}
		return AttributeDecorationUtil.toJSON(atcAttribute);
	}
	/**
	 * Takes the vertex id, name and type from the event's VertexId, name and type parameters; a
	 * missing parameter leaves that value null.
	 */
	public static String buildInfraAttributesJson(Map<String, String> topologyAttributes, Vertex vertex, Graph graph, TransactionComponentData event) {
		ATCAttribute atcAttribute = new ATCAttribute();
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<?,?> parameters = event.getParameters();
		String nodeName=(String)parameters.get("name");
		String nodeType=(String)parameters.get("type");
		String vertexId=(String)parameters.get("VertexId");
		// Uses the INFRASTRUCTURE layer and its own source id, unlike the agent vertex that
		// buildAttributesJson builds.
		atcAttribute.setLayer("INFRASTRUCTURE");
		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Map<String, String>> edges = new ArrayList<Map<String, String>>();
			attributes.put("name", nodeName);
			attributes.put("type", nodeType);
			attributes.put("TTPlugin.sourceID", "AutomaticAttributeDecoratorExtension");
			// As in buildAttributesJson, topology attributes override the fixed name, type and source
			// id.
			for (Map.Entry<String, String> entry : topologyAttributes.entrySet()) {
				attributes.put(entry.getKey(), entry.getValue());
			}
		vertex.setId(vertexId);
		vertex.setAttributes(attributes);
		vertices.add(vertex);
		graph.setVertices(vertices);
		graph.setEdges(edges);
		atcAttribute.setGraph(graph);
		return AttributeDecorationUtil.toJSON(atcAttribute);
	}
}
