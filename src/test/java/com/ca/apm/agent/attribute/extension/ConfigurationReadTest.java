/*
 * Checks the two ways the decoration settings are read: the JSON file, parsed with
 * AttributeDecorationUtil.fromJSON and written back with toJSON, and the indexed bundle
 * properties, read by AttributeDecorationConfigFromProperties.initialize. Results are compared as
 * JSON trees, so key order and spacing do not matter. The expected trees show how list properties
 * become arrays, how per-file values line up with file names, and which misconfigured entries are
 * dropped.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.agent.attribute.extension.config.AttributeDecorationConfigFromProperties;
import com.ca.agent.attribute.extension.config.AttributeDecorationConfiguration;
import com.ca.apm.agent.attribute.extension.model.Configuration;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import standin.AgentHost;

class ConfigurationReadTest extends HostFixture {

	/**
	 * Builds a host from the properties text and reads its indexed properties into a
	 * Configuration. That Configuration's JSON form must equal the expected tree.
	 */
	private void assertSettingsRead(String expectedJson, String settings) throws Exception {
		AgentHost agent = newHost(settings);
		Configuration config = new AttributeDecorationConfigFromProperties(agent, new AttributeDecorationConfiguration(agent))
				.initialize(agent.IAgent_getIndexedProperties());
		assertEquals(json(expectedJson), json(AttributeDecorationUtil.toJSON(config)));
	}

	@Test
	void readsEverySectionOfTheJsonFile() {
		// Every field of every section is filled, so the round trip below checks each one.
		JsonObject file = json("""
				{"environmentProperties": ["HOME"], "systemProperties": ["java.version"],
				 "externalFileConfiguration": [{"fileName": "/x/a.txt", "delimiter": ":", "prefix": "p", "includePrefix": "i",
				   "excludePrefix": "e", "includeSuffix": "s", "excludeSuffix": "t"}],
				 "sentinelFileConfiguration": [{"fileName": "/x/flag", "attributeName": "f", "valueIfFound": "y",
				   "valueIfNotFound": "n", "setValueIfNotFound": "true"}],
				 "applicationConfiguration": [{"applicationName": "app1", "attributes": {"owner": "team1"}}],
				 "manifestFileConfiguration": [{"applicationName": "app1", "fileName": "/x/app1.jar"}],
				 "infrastructureConfiguration": [{"vertexFilterAttribute": "QueueManager",
				   "infraAttributes": [{"attributeName": "owner", "value": "mq"}], "excludeNodes": ["QM9"]}]}""");
		// The five static entries spell their values as "value" or "values", each as a string or a
		// list. The expected text shows every form ends up in the values list; "both" takes its
		// "values" first and then appends "value".
		file.add("staticAttributeConfiguration", JsonParser.parseString("""
				[{"attributeName": "one", "value": "v1"}, {"attributeName": "many", "values": ["v2", "v3"]},
				 {"attributeName": "single", "values": "v4"}, {"attributeName": "list", "value": ["v5"]},
				 {"attributeName": "both", "values": ["v6"], "value": "v7"}]"""));
		Configuration config = AttributeDecorationUtil.fromJSON(file.toString(), Configuration.class);
		assertEquals("[StaticAttributeConfiguration [attributeName=one, values=[v1]], "
				+ "StaticAttributeConfiguration [attributeName=many, values=[v2, v3]], "
				+ "StaticAttributeConfiguration [attributeName=single, values=[v4]], "
				+ "StaticAttributeConfiguration [attributeName=list, values=[v5]], "
				+ "StaticAttributeConfiguration [attributeName=both, values=[v6, v7]]]",
				config.getStaticAttributeConfiguration().toString());
		// The static entries are emptied on both sides before the round trip, because the input
		// spells them in forms the written JSON does not reproduce. Every other section must come
		// back field for field.
		config.getStaticAttributeConfiguration().clear();
		file.add("staticAttributeConfiguration", new JsonArray());
		assertEquals(file, json(AttributeDecorationUtil.toJSON(config)));
	}

	@Test
	void readsEverySectionOfTheSettings() throws Exception {
		// Per-file properties attach in order to the non-JSON files only. With files
		// a.json,b.txt,c.txt and delimiters ":,;", a.json keeps an empty delimiter and no
		// prefixes, b.txt gets ":", p1 and e1, and c.txt gets ";", p2 and e2. "a=[x,y]" becomes a
		// values list, and the app1 pairs become its attribute map.
		assertSettingsRead("""
				{"environmentProperties": ["HOME", "PATH"], "systemProperties": ["java.version"],
				 "staticAttributeConfiguration": [{"attributeName": "a", "values": ["x", "y"]}, {"attributeName": "b", "values": ["z"]}],
				 "externalFileConfiguration": [{"fileName": "a.json", "delimiter": ""},
				   {"fileName": "b.txt", "delimiter": ":", "prefix": "p1", "excludePrefix": "e1"},
				   {"fileName": "c.txt", "delimiter": ";", "prefix": "p2", "excludePrefix": "e2"}],
				 "sentinelFileConfiguration": [{"fileName": "/x/flag", "attributeName": "f", "valueIfFound": "y",
				   "valueIfNotFound": "n", "setValueIfNotFound": "true"}],
				 "applicationConfiguration": [{"applicationName": "app1", "attributes": {"owner": "team1", "tier": "web"}}],
				 "manifestFileConfiguration": [{"applicationName": "app1", "fileName": "a1.jar"},
				   {"applicationName": "app2", "fileName": "a2.jar"}],
				 "infrastructureConfiguration": []}""", """
				introscope.agent.environment.properties=HOME,PATH
				introscope.agent.system.properties=java.version
				introscope.agent.static.attributes=a=[x,y],b=[z]
				introscope.agent.externalfile.fileNames=a.json,b.txt,c.txt
				introscope.agent.externalfile.delimiter=:,;
				introscope.agent.externalfile.prefix=p1,p2
				introscope.agent.externalfile.excludePrefix=e1,e2
				introscope.agent.sentinelfile.fileNames=/x/flag
				introscope.agent.sentinelfile.attributeNames=f
				introscope.agent.sentinelfile.valuesIfFound=y
				introscope.agent.sentinelfile.valuesIfNotFound=n
				introscope.agent.sentinelfile.setValueIfNotFound=true
				introscope.agent.application.applicationNames=app1
				introscope.agent.application.app1.attributes=owner=team1,tier=web
				introscope.agent.manifest.applicationNames=app1,app2
				introscope.agent.manifest.fileNames=a1.jar,a2.jar
				""");
	}

	@Test
	void dropsWhatIsMisconfigured() throws Exception {
		// A per-file list shorter than the files, a static value that is not alphanumeric, an
		// application pair without "=", manifest names without file names.
		assertSettingsRead("""
				{"environmentProperties": [], "systemProperties": [],
				 "staticAttributeConfiguration": [{"attributeName": "b", "values": ["z"]}],
				 "externalFileConfiguration": [], "sentinelFileConfiguration": [],
				 "applicationConfiguration": [{"applicationName": "app2", "attributes": {"tier": "web"}}],
				 "manifestFileConfiguration": [], "infrastructureConfiguration": []}""", """
				introscope.agent.static.attributes=a=[x-y],b=[z]
				introscope.agent.externalfile.fileNames=b.txt,c.txt
				introscope.agent.externalfile.delimiter=:
				introscope.agent.application.applicationNames=app1,app2
				introscope.agent.application.app1.attributes=owner
				introscope.agent.application.app2.attributes=tier=web
				introscope.agent.manifest.applicationNames=app1
				""");
	}
}
