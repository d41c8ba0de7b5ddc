package com.wily.util.feedback;

/**
 * Stand-in for the host agent's API: the name a log line is filed under.
 */
public class Module {

	private final String name;

	public Module(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
