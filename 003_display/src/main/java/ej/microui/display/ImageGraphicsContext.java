package ej.microui.display;

/**
 * Graphics Context of an Image for mutable images.
 */
public class ImageGraphicsContext extends GraphicsContext {

	/**
	 * Graphics context's image.
	 */
	public final Image image;

	/**
	 * Creates an image graphics context
	 *
	 * @param image
	 *            the image graphics context's image
	 */
	public ImageGraphicsContext(final MutableImage image) {
		// Draws into the mutable image's own engine data. The constructor accepts only a
		// MutableImage.
		super(image.display, image.getGraphicalEngineData());
		this.image = image;
	}
}
