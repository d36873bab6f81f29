package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Draws into the pixels of a display or of a mutable image, through the descriptor that the natives read.
 * <p>
 * The drawing colour is the descriptor's foreground colour ({@link SImageMetadata#setForegroundColor(int)}); the
 * natives clip to the descriptor's clip. This context has no translation: coordinates are those of its pixels.
 * <p>
 * An anchor combines a horizontal bit ({@link #LEFT}, {@link #HCENTER} or {@link #RIGHT}; none means left) and a
 * vertical bit ({@link #TOP}, {@link #VCENTER} or {@link #BOTTOM}; none means top). Bit 64, a text baseline, is no
 * anchor for images: the transforms refuse it.
 */
public class GraphicsContext {

	/** Anchor: the x is the horizontal centre. */
	public static final int HCENTER = 1;

	/** Anchor: the y is the vertical centre. */
	public static final int VCENTER = 2;

	/** Anchor: the x is the left side. */
	public static final int LEFT = 4;

	/** Anchor: the x is the right side. */
	public static final int RIGHT = 8;

	/** Anchor: the y is the top. */
	public static final int TOP = 16;

	/** Anchor: the y is the bottom. */
	public static final int BOTTOM = 32;

	/** The display this context draws on, or the display of its image. */
	public final Display display;

	/** The descriptor the natives read. */
	private final SImageMetadata metadata;

	/**
	 * A context bound to nothing, for subclasses that are never built this way.
	 */
	GraphicsContext() {
		this.display = null;
		this.metadata = null;
	}

	/**
	 * Creates a context over a descriptor.
	 *
	 * @param display
	 *            the display.
	 * @param sd
	 *            the descriptor filled by the natives.
	 */
	GraphicsContext(Display display, byte[] sd) {
		this.display = display;
		this.metadata = new SImageMetadata(sd);
	}

	/**
	 * Gets the descriptor of the pixels this context draws into.
	 *
	 * @return the descriptor.
	 */
	public SImageMetadata getMetadata() {
		return this.metadata;
	}

	/**
	 * Gets the bytes of the descriptor, as the natives read them.
	 *
	 * @return the descriptor's bytes.
	 */
	public byte[] getGraphicalEngineMetadata() {
		return this.metadata.getGraphicalEngineData();
	}

	/**
	 * Translates a colour to the one the display shows. The display shows 24-bit RGB, so that is the colour's RGB
	 * part.
	 *
	 * @param color
	 *            the colour.
	 * @return the colour shown.
	 */
	public int getDisplayColor(int color) {
		return color & 0xFFFFFF;
	}

	/**
	 * Restores the drawing colour to black.
	 */
	public void reset() {
		this.metadata.setForegroundColor(0);
	}

	/**
	 * @return 0: this context has no translation.
	 */
	public int getTranslateX() {
		return 0;
	}

	/**
	 * @return 0: this context has no translation.
	 */
	public int getTranslateY() {
		return 0;
	}

	/**
	 * Gets a working buffer for the natives to fill a polygon.
	 *
	 * @param nbPoints
	 *            the number of points of the polygon.
	 * @return a new buffer, 8 bytes (an x and a y) per point.
	 * @throws OutOfMemoryError
	 *             if it cannot be allocated.
	 */
	public byte[] getPolygonWorkingBuffer(int nbPoints) {
		return new byte[nbPoints * 8];
	}

	/**
	 * Reads the ARGB pixels of a region.
	 *
	 * @param metadata
	 *            the descriptor of the pixels.
	 * @param argb
	 *            the array to fill.
	 * @param offset
	 *            where the first pixel goes in argb.
	 * @param scanlength
	 *            the distance in argb from one line to the next.
	 * @param x
	 *            the left of the region.
	 * @param y
	 *            the top of the region.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 */
	static void getARGB(SImageMetadata metadata, int[] argb, int offset, int scanlength, int x, int y, int width,
			int height) {
		NSystemDisplay.getARGB(metadata.getGraphicalEngineData(), argb, offset, scanlength, x, y, width, height);
	}

	/**
	 * Computes the left of an area from its anchor.
	 *
	 * @param x
	 *            the anchor's x.
	 * @param width
	 *            the width of the area.
	 * @param anchor
	 *            {@link #LEFT} (or no horizontal bit), {@link #HCENTER} or {@link #RIGHT}, with the vertical bits.
	 * @return the x of the area's left.
	 */
	public static int computeXTopLeftCorner(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	/**
	 * Computes the top of an area from its anchor.
	 *
	 * @param y
	 *            the anchor's y.
	 * @param height
	 *            the height of the area.
	 * @param anchor
	 *            {@link #TOP} (or no vertical bit), {@link #VCENTER} or {@link #BOTTOM}, with the horizontal bits.
	 * @return the y of the area's top.
	 */
	public static int computeYTopLeftCorner(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}

}
