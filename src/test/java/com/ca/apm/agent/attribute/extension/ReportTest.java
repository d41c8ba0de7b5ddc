/*
 * Checks end to end that the attribute decorator, started in a host through HostFixture with the
 * given settings, posts a topology report holding one AGENT vertex with the agent's attributes and
 * no edges. Each test writes files under the fixture's folder, starts the host, then reads the
 * report with nextReport and compares it as JSON; the last test has the store answer 404 and
 * checks that reporting stops.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ReportTest extends HostFixture {

	@Test
	void reportsTheAgentAttributes() throws Exception {
		// Set before the host starts, so sys.decorator.test already reads on in the first report.
		System.setProperty("decorator.test", "on");
		write("present.flag", "");
		String ext = write("ext/build.properties", "version=1.2\nsecret.key=hidden\n").toString();
		// The sentinel lists pair up by position: %<s2 reuses the absent.flag path with a 2
		// appended, and because its setValueIfNotFound is false, that missing file gives no
		// sent.unset at all, while absent.flag gives no.
		startHost("""
				introscope.agent.environment.properties=DECORATOR_TEST_ENV
				introscope.agent.environment.properties.prefix=myenv
				introscope.agent.system.properties=decorator.test
				introscope.agent.static.attributes=a=[x,y]
				introscope.agent.externalfile.fileNames=%s
				introscope.agent.externalfile.prefix=build
				introscope.agent.externalfile.excludePrefix=secret
				introscope.agent.sentinelfile.fileNames=%s,%s,%<s2
				introscope.agent.sentinelfile.attributeNames=present,absent,unset
				introscope.agent.sentinelfile.valuesIfFound=yes,yes,yes
				introscope.agent.sentinelfile.valuesIfNotFound=no,no,no
				introscope.agent.sentinelfile.setValueIfNotFound=true,true,false
				introscope.agent.file.monitor.service.flag=false
				""".formatted(ext, dir.resolve("present.flag"), dir.resolve("absent.flag")));
		String agent = String.join("|", host.IAgent_getHostProcessAgentTriplet());
		// Id and name are AGENT: plus the host, process and agent names joined with |;
		// myenv.DECORATOR_TEST_ENV expects that environment variable to read on, and secret.key is
		// left out by the excludePrefix.
		JsonObject expected = json("""
				{"layer": "APM_INFRASTRUCTURE", "graph": {"edges": [], "vertices": [{"id": "AGENT:%s", "attributes": {
				 "name": "%<s", "type": "AGENT", "TTPlugin.sourceID": "AttributeDecoratorExtension",
				 "myenv.DECORATOR_TEST_ENV": "on", "sys.decorator.test": "on", "usr.a": ["x", "y"],
				 "build.build.version": "1.2", "sent.present": "yes", "sent.absent": "no"}}]}}""".formatted(agent));
		assertEquals(expected, nextReport());
	}

	@Test
	void appliesTheExternalFileRules() throws Exception {
		// k=v gives ext.k, the ; line and the line with no = give nothing, and region=eu=1 splits
		// at the first = into eu=1.
		String plain = write("a/plain.txt", "k=v\n; comment\nno delimiter\nregion=eu=1\n").toString();
		// Filter lists apply per file by position, the leading comma leaving the plain file
		// unfiltered: in.a_y passes, out.b_y lacks the in prefix, in.no.c_y has the excluded
		// prefix, in.d_z lacks _y, and in.bad_y ends with the excluded suffix.
		String filtered = write("b/filtered.txt", "in.a_y:1\nout.b_y:2\nin.no.c_y:3\nin.d_z:4\nin.bad_y:5\n").toString();
		// Values become strings: null as null, the array as arr-0 and arr-1, and the nested
		// object's n without its parent's name.
		write("c/values.json", "{\"j\": \"v\", \"none\": null, \"arr\": [\"a\", \"b\"], \"nested\": {\"n\": 1}}");
		startHost("""
				introscope.agent.externalfile.fileNames=%s,%s,%s
				introscope.agent.externalfile.delimiter=,:
				introscope.agent.externalfile.includePrefix=,in
				introscope.agent.externalfile.excludePrefix=,in.no
				introscope.agent.externalfile.includeSuffix=,_y
				introscope.agent.externalfile.excludeSuffix=,bad_y
				introscope.agent.file.monitor.service.flag=false
				""".formatted(plain, filtered, "c/values.json"));
		JsonObject attributes = attributes(nextReport());
		// The three fixed vertex attributes are dropped so only the file-derived ones are
		// compared.
		attributes.remove("name");
		attributes.remove("type");
		attributes.remove("TTPlugin.sourceID");
		assertEquals(json("""
				{"ext.k": "v", "ext.region": "eu=1", "ext.in.a_y": "1",
				 "ext.j": "v", "ext.none": "null", "ext.arr-0": "a", "ext.arr-1": "b", "ext.n": "1"}"""), attributes);
	}

	@Test
	void stopsReportingOnAClientError() throws Exception {
		answer = 404;
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// ApplicationFeedback prints to System.err, so the stream is swapped to capture the
		// service's log.
		System.setErr(new PrintStream(log, true));
		try {
			startHost("introscope.agent.static.attributes=a=[x]\nintroscope.agent.file.monitor.service.flag=false\n");
			nextReport();
			// Polls up to 50 times at 100 ms for the stop message, which may be logged after the
			// report is read.
			for (int wait = 0; wait < 50 && !log.toString().contains("has been stopped"); wait++) {
				Thread.sleep(100);
			}
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Unexpected respond from topology store: 404"), log.toString());
		// A further run by hand must post nothing, showing that the service stays stopped after
		// the 404.
		host.getService().run();
		assertNull(noReport());
	}
}
