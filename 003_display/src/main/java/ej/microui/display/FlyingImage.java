package ej.microui.display;

/**
 * A FlyingImage is an image that is printed by a dedicated layer. It is independent of
 * any other display manager and has its own position on the display (x and y values).
 *
 */
public class FlyingImage {

	/** Default value for off. */
	public static final boolean OFF = true;

	/** Default value for on. */
	public static final boolean ON = false;

	/** Internal implementation of the flying image. */
	private final FlyingImageIntern impl;

	/**
	 * Creates a flying image on the default display.
	 *
	 * @param skin
	 *            Image used to skin the differentStates of the flyImage.
	 */
	public FlyingImage(Image skin) {
		// getDefaultDisplay throws IllegalStateException when MicroUI is not running, and returns
		// null when there is no display.
		this(Display.getDefaultDisplay(), skin);
	}

	/**
	 * Creates a flying image on the given display.
	 *
	 * @param display
	 *            Linked display.
	 * @param skin
	 *            Image used to skin the differentStates of the flyImage.
	 */
	public FlyingImage(Display display, Image skin) {
		// Every other method delegates to the implementation created here for the given display
		// and skin.
		this.impl = FlyingImageManager.createFlyingImage(display, skin);
	}

	/**
	 * Shows the flying image.
	 */
	public void show() {
		// show and hide share one entry point; true requests showing and false requests hiding.
		this.impl.addFlyImageShowHideEvent(true);
	}

	/**
	 * Hides the flying image.
	 */
	public void hide() {
		this.impl.addFlyImageShowHideEvent(false);
	}

	/**
	 * To know if the flying image is actually shown.
	 *
	 * @return true if the flying image is visible, false in other case.
	 */
	public boolean isShown() {
		return this.impl.isShown();
	}

	/**
	 * Asks FlyingImage to repaint itself.
	 */
	public void repaint() {
		this.impl.repaint();
	}

	/**
	 * Gets the current image value of the flying image.
	 *
	 * @return the image.
	 */
	public Image getImage() {
		return this.impl.getImage();
	}

	/**
	 * Sets the location of the flying image.
	 *
	 * @param x
	 *            The new x value.
	 * @param y
	 *            The new y value.
	 */
	public void setLocation(int x, int y) {
		this.impl.setLocation(x, y);
	}

	/**
	 * Gets the x position of the flying image.
	 *
	 * @return the x position.
	 */
	public int getX() {
		return this.impl.getX();
	}

	/**
	 * Gets the y position of the flying image.
	 *
	 * @return the y position.
	 */
	public int getY() {
		return this.impl.getY();
	}

	/**
	 * Gets the display associate with this flying image.
	 *
	 * @return the display linked to the flying image.
	 */
	public Display getDisplay() {
		return this.impl.getDisplay();
	}

}
