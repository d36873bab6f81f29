package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.Constants;
import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * A weak reference for an Image.
 */
public abstract class OffscreenWeakReference extends WeakReference<Object> implements Resource {

	/**
	 * The previous OffscreenWeakReference in the doubly linked list.
	 */
	public OffscreenWeakReference prev;

	/**
	 * The next OffscreenWeakReference in the doubly linked list.
	 */
	public OffscreenWeakReference next;

	/**
	 * The SImage descriptor associated with the reference.
	 */
	protected final int imageReference;

	/**
	 * <code>true</code> if SImage object is freed in the native API.
	 */
	protected final boolean freed;

	/**
	 * Creates an association between the object itself and a hardware SImage.
	 * 
	 * @param ref
	 *            the object associated with the image.
	 * @param imageReference
	 *            the hardware SImage reference to store.
	 * @param freed
	 *            The SImage freed status.
	 */
	public OffscreenWeakReference(final Object ref, final int imageReference, final boolean freed) {
		super(ref);
		this.imageReference = imageReference;
		this.freed = freed;

		// Registered with the ResourceManager when one exists; remove unregisters it.
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}
	}

	/**
	 * Initializes the reference once it has been added to the weak reference set.
	 */
	public void initialize() {

	}

	/**
	 * Removes the reference from the weak reference set.
	 * 
	 * @return the previous reference in the doubly linked list.
	 */
	public OffscreenWeakReference remove() {
		// Only the neighbours are relinked. This node's prev and next stay set, which
		// OffscreenWeakRefPool.removeOffscreens uses to keep walking.
		OffscreenWeakReference previous = this.prev;
		OffscreenWeakReference next = this.next;
		if (previous != null) {
			previous.next = next;
		}
		if (next != null) {
			next.prev = previous;
		}
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceReclaimed(this);
		}
		// A null return tells the pool that this node was the head.
		return previous;
	}

	@Override
	public Object getSource() {
		// Returns null once the image has been collected.
		return get();
	}

	@Override
	public synchronized void reclaim() {

	}

	/**
	 * Closes the image associated with the reference.
	 * 
	 * @param ref
	 *            the image to close.
	 */
	public static void close(OffscreenWeakReference ref) {
		// Uses the stored native reference, so it works after the referent is collected. It does
		// not unlink the reference; the caller must do that.
		NSystemDisplay.closeOffScreen(ref.imageReference, ref.freed);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		toString(buf);
		return buf.toString();

	}

	/**
	 * Appends the string representation of the image in the given {@link StringBuilder}.
	 * 
	 * @param buf
	 *            the given {@link StringBuilder} where to append the string representation.
	 */
	protected void toString(StringBuilder buf) {
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			// if image is still in use or not
			buf.append((get() == null) ? "(unused)" : "(in use)");
		}
	}

	/**
	 * Should this image be kept in the list ?
	 * <p>
	 * If <code>false</code> and <code>this.get()==null</code>, the image will be deleted when
	 * {@link OffscreenWeakRefPool#removeOffscreens(boolean)} is called; otherwise it is only deleted when all
	 * references are removed.
	 * <br>
	 * 
	 * @return <code>true</code> if the image must be kept in the list if <code>this.get()==null</code>
	 */
	public boolean keepCache() {
		// Plain references are closed as soon as a sweep finds them cleared.
		return false;
	}

}
