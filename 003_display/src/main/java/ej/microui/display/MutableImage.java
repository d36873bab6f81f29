package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * A Mutable image object used as Offscreen (SImage).
 */
public class MutableImage extends Image {

	/**
	 * The display of this image.
	 */
	public Display display;

	/**
	 * Creates a mutable image.
	 * 
	 * @param d
	 *            the display that can show the image.
	 * @param width
	 *            the image width.
	 * @param height
	 *            the image height.
	 * @return a new created image.
	 */
	public static MutableImage newMutableImage(Display d, final int width, final int height) {
		byte[] isd = openOffscreen(width, height, LCD_FORMAT);
		// The Image constructor registers the image in the pool before display is assigned.
		MutableImage ret = new MutableImage(d, isd, LCD_FORMAT);
		// Sets the foreground to 0x00FFFFFF, then draws over the full 0,0,width,height area, so a
		// new offscreen starts with known contents.
		ret.getMetadata().setForegroundColor(0x00FFFFFF);
		NSystemDisplay.drawRect(isd, 0, 0, width, height, 1);
		return ret;
	}

	/**
	 * @param d
	 *            the display that can show the image.
	 * @param sd
	 *            the metadata of the offscreen.
	 * @param format
	 *            the image format.
	 */
	private MutableImage(final Display d, final byte[] sd, final int format) {
		super(sd, format);
		this.display = d;
	}

	@Override
	public GraphicsContext getGraphicsContext() {
		// Creates a new context on each call and resets it; contexts are never shared.
		ImageGraphicsContext ret = new ImageGraphicsContext(this);
		ret.reset();
		return ret;
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	/**
	 * Creates an offscreen with a size and a format.
	 * 
	 * @param width
	 *            the offscreen width
	 * @param height
	 *            the offscreen height
	 * @param format
	 *            the offscreen format
	 * @return the metadata of the created offscreen.
	 */
	private static final synchronized byte[] openOffscreen(final int width, final int height, final int format) {
		// width/height
		if (width <= 0 || height <= 0) {
			// Rejected before any descriptor or native memory is allocated.
			throw new IllegalArgumentException();
		}
		// The method is static synchronized, so offscreen opens are serialized on
		// MutableImage.class.
		byte[] sd = SImageMetadata.allocate(true);
		int os = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.openOffScreen(width, height, format, sd);

			}
		}.callRun();
		if (os < 0) {
			throw new ImageCreationException(Integer.toString(os));
		}
		return sd;
	}
}
