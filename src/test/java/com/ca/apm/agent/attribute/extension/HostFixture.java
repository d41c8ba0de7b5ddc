/*
 * Before each test it starts an HTTP server on a free local port that queues every posted body and
 * replies with the status held in answer. After each test it stops the host and then the server.
 * Subclasses write bundle.properties into the temporary directory, start an AgentHost pointed at
 * the server, and take reports from the shared queue with timeouts.
 */
package com.ca.apm.agent.attribute.extension;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ca.apm.agent.attribute.extension.services.AttributeDecoratorService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.AgentHost;

/**
 * Starts the extension in the stand-in host against an HTTP receiver that records the graphs
 * posted to the topology store.
 */
abstract class HostFixture {

	@TempDir
	Path dir;
	AgentHost host;
	/**
	 * Status sent back for every post; a length of -1 means the reply has no body.
	 */
	int answer = 204;
	final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
	private HttpServer em;

	@BeforeEach
	void startEm() throws IOException {
		// This switch is static, so it stays on for every later test in the same JVM.
		AttributeDecoratorService.setKEnableFeature(true);
		// Port 0 lets the system pick a free port, which newHost reads back for the host's
		// address.
		em = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		em.createContext("/apm/appmap/ats/graph/store", exchange -> {
			reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(answer, -1);
			exchange.close();
		});
		em.start();
	}

	@AfterEach
	void stopAll() throws Exception {
		// host stays null in tests that only call newHost and never start a host.
		if (host != null) {
			host.stop();
		}
		em.stop(0);
	}

	Path write(String name, String content) throws IOException {
		// Creates parent directories so nested names such as "ext/build.properties" can be
		// written.
		Files.createDirectories(dir.resolve(name).getParent());
		return Files.writeString(dir.resolve(name), content);
	}

	AgentHost newHost(String settings) throws IOException {
		return new AgentHost(write("bundle.properties", settings).toFile(), "localhost:" + em.getAddress().getPort());
	}

	void startHost(String settings) throws Exception {
		host = newHost(settings);
		host.start();
	}

	/**
	 * Writes the settings again and has the host re-read them, as its timer does.
	 */
	void changeSettings(String settings) throws Exception {
		write("bundle.properties", settings);
		host.checkSettings();
	}

	JsonObject nextReport() throws InterruptedException {
		// Waits up to 10 s and fails the test when nothing arrives.
		String report = reports.poll(10, TimeUnit.SECONDS);
		assertNotNull(report, "no graph reported");
		return JsonParser.parseString(report).getAsJsonObject();
	}

	/**
	 * @return the report of the service's first scheduled run, once that run has recorded it
	 */
	JsonObject firstReport() throws InterruptedException {
		JsonObject report = nextReport();
		// Polls up to 50 times at 100 ms (about 5 s) until the configuration holds its recorded
		// attributes. This lets a later change be compared with that state; if the attributes stay
		// empty, it returns anyway.
		for (int wait = 0; wait < 50 && host.getService().getAttributeDecorationConfig().getOldAttributes().isEmpty(); wait++) {
			Thread.sleep(100);
		}
		return report;
	}

	String noReport() throws InterruptedException {
		// Returns null when nothing is posted within 500 ms.
		return reports.poll(500, TimeUnit.MILLISECONDS);
	}

	static JsonObject attributes(JsonObject report) {
		return report.getAsJsonObject("graph").getAsJsonArray("vertices").get(0).getAsJsonObject().getAsJsonObject("attributes");
	}

	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
