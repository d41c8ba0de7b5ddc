package com.wily.introscope.agent.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host agent's API: the connection to the EM at host:port. It is up while that
 * address accepts a connection, as found by the last checkConnection. This stand-in is its own
 * connected server, and its post office is the EM's base URL.
 */
public class IsengardServerConnectionManager {

	private static final int CONNECT_TIMEOUT = 1000;

	private final String host;
	private final int port;
	private final List<IServerConnectionNotification> observers = new CopyOnWriteArrayList<IServerConnectionNotification>();
	private volatile boolean up;

	/**
	 * @param emAddress the EM's host:port
	 */
	public IsengardServerConnectionManager(String emAddress) {
		int colon = emAddress.lastIndexOf(':');
		host = emAddress.substring(0, colon);
		port = Integer.parseInt(emAddress.substring(colon + 1));
	}

	/**
	 * An observer added while the connection is up is told so at once.
	 */
	public void addConnectionObserver(IServerConnectionNotification observer) {
		observers.add(observer);
		if (up) {
			observer.connectionUp();
		}
	}

	public boolean shouldSendData() {
		return up;
	}

	public IsengardServerConnectionManager getConnectedServer() {
		return this;
	}

	public String getPostOffice() {
		return "http://" + host + ":" + port;
	}

	/**
	 * Tries the EM address and tells every observer when the answer differs from the last one.
	 */
	public synchronized void checkConnection() {
		boolean answers;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			answers = true;
		} catch (IOException e) {
			answers = false;
		}
		if (answers == up) {
			return;
		}
		up = answers;
		for (IServerConnectionNotification observer : observers) {
			if (answers) {
				observer.connectionUp();
			} else {
				observer.connectionDown();
			}
		}
	}
}
