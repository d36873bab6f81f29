package ej.microui.display;

import ej.bon.Constants;

import java.util.HashMap;

/**
 * Image weak reference created with creation using filename (through createImage(path) )
 *
 */
public class ImageFromPathWeakReference extends ImageWeakReference {

	/**
	 * The pool of weak reference seen through the identifier.
	 */
	static final HashMap<ImagePathIdentifier, OffscreenWeakReference> PathToWeakOffscreen = newPathToWeakOffscreen();

	private static HashMap<ImagePathIdentifier, OffscreenWeakReference> newPathToWeakOffscreen() {
		return new HashMap<ImagePathIdentifier, OffscreenWeakReference>();
	}

	/**
	 * The identifier associated with the image.
	 */
	public ImagePathIdentifier identifier;

	/**
	 * Creates a weak reference image with a path information.
	 *
	 * @param image
	 *            the image to store.
	 * @param identifier
	 *            The path identifier of the offscreen.
	 */
	public ImageFromPathWeakReference(Image image, ImagePathIdentifier identifier) {
		super(image);
		this.identifier = identifier;
	}

	@Override
	public void initialize() {
		super.initialize();
		// Puts the identifier into the path cache once this reference is linked into the pool. A
		// later reference with an equal identifier replaces this entry.
		PathToWeakOffscreen.put(this.identifier, this);
	}

	@Override
	public OffscreenWeakReference remove() {
		OffscreenWeakReference ret = super.remove();
		// Drops the path cache entry under this identifier along with the list link.
		PathToWeakOffscreen.remove(this.identifier);
		return ret;
	}

	@Override
	protected int getFormat() {
		return this.identifier.format;
	}

	@Override
	protected void toString(StringBuilder buf) {
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			super.toString(buf);
			buf.append("\t");
			buf.append(this.identifier.path);
		}
	}

	@Override
	public boolean keepCache() {
		// Kept after collection so the native image survives for relinking; only
		// removeOffscreens(true) closes it.
		return true;
	}
}
