/*
 * Stand-in for the outside library's ej.lang.ResourceManager: keeps track of the resources in use.
 */
package ej.lang;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the resources that were created and not yet reclaimed. This JVM has one manager.
 */
public class ResourceManager {

	private static final ResourceManager Manager = new ResourceManager();

	private final Set<Resource> resources = Collections.newSetFromMap(new IdentityHashMap<Resource, Boolean>());

	private ResourceManager() {
	}

	/**
	 * @return the manager of this JVM.
	 */
	public static ResourceManager getResourceManager() {
		return Manager;
	}

	/**
	 * @param resource
	 *            a resource just created; it is kept until it is reclaimed.
	 */
	public synchronized void resourceCreated(Resource resource) {
		this.resources.add(resource);
	}

	/**
	 * @param resource
	 *            a resource given back; it is no longer kept.
	 */
	public synchronized void resourceReclaimed(Resource resource) {
		this.resources.remove(resource);
	}

}
