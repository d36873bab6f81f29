package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.Constants;

/**
 * Weak reference for an Image.
 */
public class ImageWeakReference extends OffscreenWeakReference {

	/**
	 * Creates a weak reference image.
	 * 
	 * @param image
	 *            the image to store.
	 */
	public ImageWeakReference(final Image image) {
		this(image, image);
	}

	/**
	 * Creates a weak reference using a another source object.
	 * 
	 * @param ref
	 *            the object associated with the image.
	 * @param image
	 *            the image to store.
	 */
	public ImageWeakReference(final Object ref, final Image image) {
		// Stores the native reference and the freed flag now, because close runs after the Image
		// has been collected and get() returns null.
		super(ref, image.getMetadata().imageReference, image.getMetadata().isFreed());
	}

	@Override
	protected void toString(StringBuilder buf) {
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			buf.append("Image ");
			super.toString(buf);
			buf.append("\tid = 0x");
			buf.append(Integer.toHexString(this.imageReference));
			buf.append("\tformat = 0x");
			buf.append(Integer.toHexString(getFormat()));
			buf.append("\tsize = ");
			sizeToString(buf);
		}
	}

	/**
	 * Gets the image format.
	 * 
	 * @return the image format
	 */
	protected int getFormat() {
		return Image.LCD_FORMAT;
	}

	/**
	 * Appends the string representation of the size of the image in the given {@link StringBuilder}.
	 * 
	 * @param buf
	 *            the given {@link StringBuilder} where to append the string representation.
	 */
	protected void sizeToString(StringBuilder buf) {
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			// The image may already be collected, in which case the size is shown as unknown.
			Image image = ((Image) get());
			if (image != null) {
				buf.append(image.getWidth());
				buf.append("*");
				buf.append(image.getHeight());
			} else {
				buf.append("unknown");
			}
		}
	}

	/**
	 * Link with the graphic engine.
	 * 
	 * @param sd
	 *            the array of bytes where to store the descriptor of the linked image.
	 */
	public void link(byte[] sd) {
		// Binds sd to the native image this reference keeps, so a new Image reuses it without
		// reloading.
		NSystemDisplay.linkImage(sd, imageReference, freed);
	}
}
