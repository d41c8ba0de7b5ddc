/*
 * Checks how the started extension reacts to changes after its first report. The changes covered
 * are settings rewritten and reread through changeSettings, a JSON file named later, an external
 * file changed on disk, and the file monitor flag turned off. Report attribute names carry a
 * source prefix: "env." for environment, "sys." for system properties, "usr." for static values
 * and "ext." for external files. A change that leaves the attributes the same must post nothing.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.agent.attribute.extension.config.AttributeDecorationConfiguration;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationFileChangeListener;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class HotChangeTest extends HostFixture {

	/**
	 * With the flag false, changes reach the extension only through changeSettings or a listener
	 * called directly.
	 */
	private static final String LISTS = """
			introscope.agent.environment.properties=PATH,DECORATOR_TEST_ENV
			introscope.agent.system.properties=java.version,decorator.test
			introscope.agent.static.attributes=a=[x],b=[y]
			introscope.agent.file.monitor.service.flag=false
			""";

	@Test
	void dropsWhatAHotChangeRemovesFromEachList() throws Exception {
		// Set before the start, so sys.decorator.test has a value to lose later.
		System.setProperty("decorator.test", "on");
		startHost(LISTS);
		assertEquals("[\"y\"]", attributes(firstReport()).get("usr.b").toString());
		String settings = LISTS;
		// Each row holds the old text, the new text and the attribute that must then be missing.
		// settings keeps earlier replacements, so each step removes one more entry while usr.a,
		// env.PATH and sys.java.version stay.
		for (String[] change : new String[][] { { "PATH,DECORATOR_TEST_ENV", "PATH", "env.DECORATOR_TEST_ENV" },
				{ "java.version,decorator.test", "java.version", "sys.decorator.test" }, { "a=[x],b=[y]", "a=[x]", "usr.b" } }) {
			settings = settings.replace(change[0], change[1]);
			changeSettings(settings);
			JsonObject attributes = attributes(nextReport());
			assertFalse(attributes.has(change[2]), change[2]);
			assertTrue(attributes.has("usr.a") && attributes.has("env.PATH") && attributes.has("sys.java.version"));
		}
	}

	@Test
	void dropsABundleValueOfAStaticAttributeThatTheJsonFileAlsoNames() throws Exception {
		String settings = LISTS + "introscope.agent.jsonFileName="
				+ write("attrs.json", "{\"staticAttributeConfiguration\": [{\"attributeName\": \"a\", \"value\": \"one\"}]}") + "\n";
		startHost(settings);
		// The JSON file's value comes first, followed by the bundle's: ["one","x"]. Adding c
		// changes the attributes, and that report is drained. Removing a from the bundle then
		// leaves only the JSON file's "one".
		assertEquals("[\"one\",\"x\"]", attributes(firstReport()).get("usr.a").toString());
		changeSettings(settings.replace("a=[x],b=[y]", "a=[x],b=[y],c=[z]"));
		nextReport();
		changeSettings(settings.replace("a=[x],b=[y]", "b=[y],c=[z]"));
		assertEquals("[\"one\"]", attributes(nextReport()).get("usr.a").toString());
	}

	@Test
	void reportsNothingWhenTheAttributesStayTheSame() throws Exception {
		startHost(LISTS);
		firstReport();
		// Both lists are only reordered, so the attributes are unchanged and no report is posted.
		changeSettings(LISTS.replace("PATH,DECORATOR_TEST_ENV", "DECORATOR_TEST_ENV,PATH").replace("a=[x],b=[y]", "b=[y],a=[x]"));
		assertNull(noReport());
	}

	@Test
	void loadsTheJsonFileNamedByAHotChange() throws Exception {
		Path jsonFile = write("attrs.json", "{\"staticAttributeConfiguration\": [{\"attributeName\": \"j\", \"value\": \"one\"}]}");
		startHost(LISTS);
		firstReport();
		changeSettings(LISTS + "introscope.agent.jsonFileName=" + jsonFile + "\n");
		assertEquals("[\"one\"]", attributes(nextReport()).get("usr.j").toString());
	}

	@Test
	void reportsAChangedExternalFile() throws Exception {
		Path ext = write("ext/build.properties", "version=1.2\n");
		startHost("introscope.agent.externalfile.fileNames=ext/build.properties\nintroscope.agent.file.monitor.service.flag=false\n");
		firstReport();
		AttributeDecorationConfiguration config = host.getService().getAttributeDecorationConfig();
		// The external file monitor watches the directory that holds the external file.
		assertEquals(ext.getParent().toFile(), config.getExternalFileMonitor().getObservers().iterator().next().getDirectory());
		AttributeDecorationFileChangeListener listener = new AttributeDecorationFileChangeListener(config);
		// other.properties sits in the watched directory but is not configured, so the change
		// posts nothing. A change to build.properties reports its new value.
		listener.onFileChange(write("ext/other.properties", "version=9\n").toFile());
		assertNull(noReport());
		write("ext/build.properties", "version=1.3\n");
		listener.onFileChange(ext.toFile());
		assertEquals("1.3", attributes(nextReport()).get("ext.version").getAsString());
	}

	@Test
	void stopsBothFileMonitorsWhenTheFlagTurnsFalse() throws Exception {
		Path jsonFile = write("json/attrs.json", "{\"systemProperties\": [\"java.version\"]}");
		String settings = "introscope.agent.jsonFileName=" + jsonFile + "\nintroscope.agent.externalfile.fileNames="
				+ write("ext/build.properties", "version=1.2\n") + "\n";
		startHost(settings);
		changeSettings(settings + "introscope.agent.file.monitor.service.flag=false\n");
		AttributeDecorationConfiguration config = host.getService().getAttributeDecorationConfig();
		// A commons-io monitor that is not running throws IllegalStateException on stop, so both
		// asserts show the monitors were stopped.
		assertThrows(IllegalStateException.class, config.getJsonFileMonitor()::stop);
		assertThrows(IllegalStateException.class, config.getExternalFileMonitor()::stop);
	}
}
