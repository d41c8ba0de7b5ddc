/*
 * Checks infrastructure decoration set up by the JSON file: components whose type is QueueManager
 * get owner=mq, except the node named QM9. A matching component handled by the host makes it post
 * a vertex to the INFRASTRUCTURE layer.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InfraTest extends HostFixture {

	@BeforeEach
	void startWithInfrastructure() throws Exception {
		startHost("introscope.agent.file.monitor.service.flag=false\nintroscope.agent.jsonFileName=" + write("attrs.json", """
				{"systemProperties": ["java.version"], "infrastructureConfiguration": [{"vertexFilterAttribute": "QueueManager",
				 "infraAttributes": [{"attributeName": "owner", "value": "mq"}, {"attributeName": "note"}], "excludeNodes": ["QM9"]}]}""") + "\n");
		// Drains the first report, so later reports come only from handle.
		firstReport();
	}

	private String handle(String type, String name) {
		// %2$s repeats the name in VertexId, e.g. "MQ:QM1".
		return host.handle("{\"resource\": \"Backends|MQ\", \"parameters\": {\"type\": \"%s\", \"name\": \"%s\", \"VertexId\": \"MQ:%2$s\"}}"
				.formatted(type, name));
	}

	@Test
	void reportsTheInfrastructureAttributesOfAMatchingComponent() throws Exception {
		// "QUEUEMANAGER" still matches "QueueManager", so the comparison ignores case. The "note"
		// entry has no value and is left out of the vertex.
		handle("QUEUEMANAGER", "QM1");
		assertEquals(json("""
				{"layer": "INFRASTRUCTURE", "graph": {"edges": [], "vertices": [{"id": "MQ:QM1", "attributes": {"owner": "mq",
				 "name": "QM1", "type": "QUEUEMANAGER", "TTPlugin.sourceID": "AutomaticAttributeDecoratorExtension"}}]}}"""),
				nextReport());
	}

	@Test
	void reportsNothingForAnExcludedNodeOrAnotherType() throws Exception {
		// QM9 is excluded and Channel is another type, so neither call posts within 500 ms.
		handle("QueueManager", "QM9");
		handle("Channel", "QM1");
		assertNull(noReport());
	}
}
