/*
 * Checks the parameters the started extension adds to a component passed to AgentHost.handle.
 * Three sources are covered: an application's own attributes, the entry named "all" for every
 * application, and the main attributes of a jar manifest. Each is added under the
 * "TTPlugin.globalAttribute.app." prefix. The file monitor flag is off, so only a settings change
 * makes the host reread the configuration.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DecorateTest extends HostFixture {

	private static final String SETTINGS = """
				introscope.agent.static.attributes=a=[x]
				introscope.agent.application.applicationNames=app1,all
				introscope.agent.application.app1.attributes=owner=team1,tier=web
				introscope.agent.application.all.attributes=dc=east
				introscope.agent.manifest.applicationNames=app2
				introscope.agent.manifest.fileNames=app2.jar
				introscope.agent.file.monitor.service.flag=false
				""";

	/**
	 * The jar is written before the host starts, because its manifest is read from the file. The
	 * relative name app2.jar in SETTINGS must find it in the test directory.
	 */
	@BeforeEach
	void startWithApplications() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Build-Number", "42");
		Path jar = dir.resolve("app2.jar");
		try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
			out.flush();
		}
		startHost(SETTINGS);
	}

	/**
	 * Builds a component from the resource and application name and compares the parameters
	 * returned by handle with the expected set.
	 */
	private void assertDecorated(String expectedParameters, String resource, String applicationName) {
		String component = "{\"resource\": \"%s\", \"parameters\": {\"Application Name\": \"%s\"}}".formatted(resource, applicationName);
		assertEquals(json(expectedParameters), json(host.handle(component)));
	}

	@Test
	void addsTheAttributesOfTheApplicationAndOfAll() {
		assertDecorated("""
				{"Application Name": "app1", "TTPlugin.globalAttribute.app.owner": "team1",
				 "TTPlugin.globalAttribute.app.tier": "web", "TTPlugin.globalAttribute.app.dc": "east"}""",
				"Frontends|Apps|app1", "app1");
		// app3 has no entry of its own, so it gets only dc=east from "all".
		assertDecorated("{\"Application Name\": \"app3\", \"TTPlugin.globalAttribute.app.dc\": \"east\"}",
				"Frontends|Apps|app3", "app3");
	}

	@Test
	void addsTheManifestAttributes() {
		assertDecorated("""
				{"Application Name": "app2", "TTPlugin.globalAttribute.app.Manifest-Version": "1.0",
				 "TTPlugin.globalAttribute.app.Build-Number": "42", "TTPlugin.globalAttribute.app.dc": "east"}""",
				"Backends|Db", "app2");
	}

	@Test
	void dropsTheManifestAttributesOfADeletedJar() throws Exception {
		// The first report is awaited so the later change is compared with the recorded state. The
		// settings change forces a reread, after which the deleted jar adds nothing and only "all"
		// remains.
		firstReport();
		Files.delete(dir.resolve("app2.jar"));
		changeSettings(SETTINGS + "introscope.agent.jsonFileName=" + write("attrs.json", "{}") + "\n");
		assertDecorated("{\"Application Name\": \"app2\", \"TTPlugin.globalAttribute.app.dc\": \"east\"}", "Backends|Db", "app2");
	}

	@Test
	void leavesOtherComponentsUnchanged() {
		// The resource decides whether a component is decorated: "Other|Thing" gets nothing even
		// though app1 has attributes.
		assertDecorated("{\"Application Name\": \"app1\"}", "Other|Thing", "app1");
	}
}
