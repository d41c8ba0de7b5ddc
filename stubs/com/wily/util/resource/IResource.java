package com.wily.util.resource;

/**
 * Stand-in for the host agent's API: where a resource of the agent, such as its settings, lies.
 */
public interface IResource {

	boolean IResource_isFileResource();

	String IResource_getLocation();
}
