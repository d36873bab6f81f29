package ej.microui.display;

import ej.bon.Constants;

/**
 * A collection of offscreen weak references whose objects can be reclaimed and can be restored using the reference.
 */
public class OffscreenWeakRefPool {

	public static OffscreenWeakRefPool Singleton;

	static {
		if (Singleton == null) {
			Singleton = new OffscreenWeakRefPool();
		}
	}

	/**
	 * The first weak reference in a doubly linked list of weak references.
	 */
	public OffscreenWeakReference offscreensRefs;

	/**
	 * Adds an offscreen to manage by the pool.
	 * 
	 * @param ref
	 *            the offscreen weak reference to add.
	 */
	public synchronized void addOffscreen(OffscreenWeakReference ref) {
		// Pushes at the head. The head's prev is always null, which removeOffscreen relies on to
		// recognise the head.
		ref.prev = null;
		ref.next = this.offscreensRefs;
		if (this.offscreensRefs != null) {
			this.offscreensRefs.prev = ref;
		}
		this.offscreensRefs = ref;
		// initialize runs after linking, so a path reference enters the path cache only once it is
		// in the list.
		ref.initialize();

		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			System.out.print("[MicroUI cache: add object]\t"); //$NON-NLS-1$
			System.out.println(ref);
		}

		// Every addition sweeps cleared references and closes their native images, except cached
		// path entries.
		removeOffscreens(false);
	}

	/**
	 * Removes an offscreen reclaimed the pool.
	 * 
	 * @param offscreen
	 *            the offscreen reference to remove
	 */
	public synchronized void removeOffscreen(OffscreenWeakReference offscreen) {
		// remove returns the previous node, and null means offscreen was the head, so the head
		// moves on. offscreen must be in this list.
		if (offscreen.remove() == null) {
			// first reference in the list
			this.offscreensRefs = offscreen.next;
		}
	}

	/**
	 * Removes unused references.
	 * 
	 * @param removeAll
	 *            true to remove all unused references, even those to keep in cache.
	 */
	public synchronized void removeOffscreens(boolean removeAll) {
		OffscreenWeakReference offscreen;

		// Iteration continues through offscreen.next after a removal because remove leaves the
		// removed node's own links intact.
		for (offscreen = this.offscreensRefs; offscreen != null; offscreen = offscreen.next) {
			// while iterating, close the deleted objects
			if (offscreen.get() == null && (removeAll || !offscreen.keepCache())) {
				if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
					System.out.print("[MicroUI cache: delete object]\t"); //$NON-NLS-1$
					System.out.println(offscreen);
				}

				OffscreenWeakReference.close(offscreen);
				removeOffscreen(offscreen);
			}
		}
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			showList();
		}
	}

	private void showList() {
		OffscreenWeakReference offscreen = this.offscreensRefs;
		System.out.println("[MicroUI cache: available objects]"); //$NON-NLS-1$
		for (; offscreen != null; offscreen = offscreen.next) {
			System.out.print("\t"); //$NON-NLS-1$
			System.out.println(offscreen);
		}
	}
}
