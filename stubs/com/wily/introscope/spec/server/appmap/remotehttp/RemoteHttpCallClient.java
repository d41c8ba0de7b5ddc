package com.wily.introscope.spec.server.appmap.remotehttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the host agent's API: posts to the EM over HTTP. The post office is the EM's base
 * URL.
 */
public class RemoteHttpCallClient {

	private final String postOffice;

	public RemoteHttpCallClient(String postOffice) {
		this.postOffice = postOffice;
	}

	public RemoteHttpResponse doPost(String path, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(postOffice + path).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] responseBody = in == null ? null : IOUtils.toByteArray(in);
			return new RemoteHttpResponse(code, connection.getResponseMessage(), responseBody);
		} finally {
			connection.disconnect();
		}
	}
}
