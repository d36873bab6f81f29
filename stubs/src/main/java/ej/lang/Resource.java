/*
 * Stand-in for the outside library's ej.lang.Resource: a resource that a resource manager keeps track of.
 */
package ej.lang;

/**
 * A resource kept track of by the {@link ResourceManager}.
 */
public interface Resource {

	/**
	 * @return the object that owns this resource, or null when there is none any more.
	 */
	Object getSource();

	/**
	 * Asks the resource to give back what it holds.
	 */
	void reclaim();

}
