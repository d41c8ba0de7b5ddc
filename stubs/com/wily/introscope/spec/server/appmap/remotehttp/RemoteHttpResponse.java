package com.wily.introscope.spec.server.appmap.remotehttp;

/**
 * Stand-in for the host agent's API: the EM's answer to a POST.
 */
public class RemoteHttpResponse {

	private final int httpCode;
	private final String reasonPhrase;
	private final byte[] responseBody;

	public RemoteHttpResponse(int httpCode, String reasonPhrase, byte[] responseBody) {
		this.httpCode = httpCode;
		this.reasonPhrase = reasonPhrase;
		this.responseBody = responseBody;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public byte[] getResponseBody() {
		return responseBody;
	}
}
