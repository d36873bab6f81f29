package ej.microui.display;

import com.fenreren.debug.Log;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.vm.support.io.MemoryInputStream;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayInputStreamUtils;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A representation of a displayable Image.
 * <p>
 * An Image is a configurable entity and capable of being drawn. An <code>Image</code> may be either immutable or
 * mutable.
 * <p>
 * Some images available for loading may be platform specific. Their software representation is also platform specific.
 * <p>
 * Please see the MicroUI platform for details on how to create platform specific images.
 * <p>
 * If a MicroUI MIPS platform is available on a MicroEJ platform, the raw images are available. They are encoded in a
 * platform specific format:
 * <ul>
 * <li>if a MicroUI alpha MIPS is available: raw alpha images are available.
 * <li>if a MicroUI non alpha MIPS is available: raw non alpha images are available, alpha is loaded with opaque color
 * format.
 * <li>if no MicroUI MIPS is available: only PNG images are available, RGBAColor format is used to load the image.
 * </ul>
 * <p>
 * <b>Warning:</b> <code>RGBAColor</code> format consumes twice as much memory and could be too slow to load.
 *
 * @see OutputFormat
 * @see #createImage(String)
 * @see #createImage(String, OutputFormat)
 */
public class Image implements Renderable {

	/** Default format. */
	static final int DEFAULT_FORMAT = -1;

	/** The screen format. */
	static final int LCD_FORMAT = 0;

	/**
	 * The screen and internal software representations.
	 */
	private final SImageMetadata desc;

	/**
	 * The software image format.
	 * <p>
	 * This format is either DEFAULT_FORMAT or a subset of the desired image output format.
	 */
	private final int format;

	/**
	 * The width of the Image.
	 */
	private final int width;

	/**
	 * The height of the Image.
	 */
	private final int height;

	/**
	 * Output format values of the Image.
	 */
	public static enum OutputFormat {
		/**
		 * ARGB8888 format.
		 */
		ARGB8888(2),

		/**
		 * RGB888 format.
		 */
		RGB888(3),

		/**
		 * RGB565 format.
		 */
		RGB565(4),

		/**
		 * ARGB1555 format.
		 */
		ARGB1555(5),

		/**
		 * ARGB4444 format.
		 */
		ARGB4444(6),

		/**
		 * A8 format.
		 */
		A8(8);

		/**
		 * Byte value.
		 */
		private int val;

		/**
		 * Constructor.
		 *
		 * @param val
		 *            The byte value.
		 */
		private OutputFormat(final int val) {
			// The val values are the format codes passed to the native loaders and converters.
			// None equals DEFAULT_FORMAT (-1) or LCD_FORMAT (0), so passing null is the only way
			// to ask for the default format.
			this.val = val;
		}
	}

	/**
	 * Default constructor.
	 */
	private Image() {
		this(LCD_FORMAT, null);
	}

	/**
	 * Creates a new empty mutable image with a specific width and height.
	 *
	 * @param width
	 *            the image width.
	 * @param height
	 *            the image height.
	 * @return a new mutable image.
	 */
	public static Image createImage(final int width, final int height) {
		// Uses the default display. The size checks are in MutableImage.openOffscreen, which
		// throws IllegalArgumentException for a width or height of zero or less.
		return createImage(Display.getDefaultDisplay(), width, height);
	}

	/**
	 * Creates a new empty mutable image with a specific width and height.
	 *
	 * @param d
	 *            the Display in which the image can be displayed.
	 * @param width
	 *            the image width.
	 * @param height
	 *            the image height.
	 * @return a new mutable image.
	 */
	public static Image createImage(final Display d, final int width, final int height) {
		// Make sure that microUI is running.
		MicroUI.checkRunning();

		logCreateImageStart(0);
		// Does image creation ?
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			// This check exists only when the security manager constant is true. With no
			// SecurityManager installed, creation is allowed.
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}
		// The new image registers itself in OffscreenWeakRefPool, so its native offscreen is
		// closed by a later pool sweep once the image is collected.
		Image image = MutableImage.newMutableImage(d, width, height);

		logCreateImageEnd(0, 0, image);
		return image;
	}

	/**
	 * Creates an immutable image from a resource <code>path</code>. The <code>path</code> is the source image path.
	 *
	 * @param path
	 *            path of the resource starting with '&#47;'.
	 * @return a new immutable image.
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 */
	public static Image createImage(final String path) throws IOException {
		// DEFAULT_FORMAT lets the loader pick the format.
		return createImage(path, DEFAULT_FORMAT);
	}

	/**
	 * Creates an immutable image from a resource <code>path</code>. The <code>path</code> is the source image path.
	 * <p>
	 * Color conversion may occur depending on the run-time representation of color.
	 *
	 * @param path
	 *            path of the resource starting with '&#47;'.
	 * @param outputFormat
	 *            Output format of the image
	 * @return a new immutable image.
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 * @see OutputFormat
	 */
	public static Image createImage(final String path, final Image.@Nullable OutputFormat outputFormat)
			throws IOException {
		// A null outputFormat maps to DEFAULT_FORMAT.
		return createImage(path, getFormat(outputFormat));
	}

	/**
	 * Creates an immutable image from a resource <code>path</code>. The <code>path</code> is the source image path.
	 * <p>
	 * Color conversion may occur depending on the run-time representation of color.
	 *
	 * @param path
	 *            path of the resource starting with '&#47;'.
	 * @param outputFormat
	 *            the image output format for drawing.
	 * @return a new immutable image.
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 * @see OutputFormat
	 */
	private static Image createImage(final String path, final int outputFormat) throws IOException {

		// Make sure microUI is running.
		MicroUI.checkRunning();

		logCreateImageStart(2);

		// Does image creation ?
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}

		HashMap<ImagePathIdentifier, OffscreenWeakReference> pathToWeakOffscreen = ImageFromPathWeakReference.PathToWeakOffscreen;
		// The trimmed path is both the cache key and the load path, so " /a.png" and "/a.png"
		// share one entry.
		String trimmed = path.trim();
		// An empty path, or one not starting with '/', fails with IOException before any lock is
		// taken.
		if (trimmed.length() == 0 || trimmed.charAt(0) != '/') {
			throw new IOException();
		}
		ImagePathIdentifier identifier = new ImagePathIdentifier(trimmed, outputFormat);
		// The cache lock is held over the lookup and the whole load, so two threads loading the
		// same path and format get one image, not two native copies. Locks are taken in this
		// order: the cache map, then Immortal.Bytes, then the pool (taken when the new Image
		// registers itself).
		synchronized (pathToWeakOffscreen) {
			Image image = getCachedImage(pathToWeakOffscreen, identifier);
			if (image != null) {
				return image;
			}
			// no weak reference found
			// loadImageFromPath reads the path from Immortal.Bytes using the length copyPath
			// returned, so one thread's copy and load must not interleave with another thread's
			// copy.
			synchronized (Immortal.Bytes) {
				// Is it a raw image with appeared colorspace ?
				image = loadImage(trimmed, false, false, false, false, outputFormat);
				if (image != null) {
					logCreateImageEnd(2, 3, image);
					return image;
				}
				// Is it a raw image with mips colorspace ?
				image = loadImage(trimmed, true, false, true, false, outputFormat);
				if (image != null) {
					logCreateImageEnd(2, 4, image);
					return image;
				}
				// Is it a png image with appeared colorspace ?
				image = loadImage(trimmed, false, true, false, false, outputFormat);
				if (image != null) {
					logCreateImageEnd(2, 5, image);
					return image;
				}

				// If image is not found -> an exception is returned
				image = loadImage(trimmed, true, true, true, true, outputFormat);
				// The null check stays because loadImage returns null whenever callRun yields -4.
				if (image != null) {
					logCreateImageEnd(2, 6, image);
				}
				return image;
			}
		}
	}

	/**
	 * Creates a new immutable image from a region of the source image.
	 * <p>
	 * The region must lie completely within the source image; otherwise, an <code>IllegalArgumentException</code> will
	 * be thrown.
	 * <p>
	 * If the width or height is zero, this method will throw an <code>IllegalArgumentException</code>.
	 *
	 * @param src
	 *            source image to take snapshot of
	 * @param x
	 *            the x coordinate of the upper left corner of region to copy.
	 * @param y
	 *            the y coordinate of the upper left corner of region to copy.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 * @return The Image created.
	 * @throws ImageCreationException
	 *             if no memory is available
	 */
	public static Image createImage(final Image src, final int x, final int y, final int width, final int height) {
		return createImage(src, x, y, width, height, null);
	}

	/**
	 * Creates a new immutable image from a region of the source image.
	 * <p>
	 * The region must lie completely within the source image; otherwise, an <code>IllegalArgumentException</code> will
	 * be thrown.
	 * <p>
	 * If the width or height is zero, this method will throw an <code>IllegalArgumentException</code>.
	 *
	 * @param src
	 *            source image to take snapshot of
	 * @param x
	 *            the x coordinate of the upper left corner of region to copy.
	 * @param y
	 *            the y coordinate of the upper left corner of region to copy.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 * @param outputFormat
	 *            the image output format for drawing.
	 * @return The Image created.
	 * @throws ImageCreationException
	 *             if no memory is available
	 * @see OutputFormat
	 */
	public static Image createImage(final Image src, final int x, final int y, final int width, final int height,
			final Image.@Nullable OutputFormat outputFormat) {
		// Zero or negative sizes are rejected before anything is read from src.
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		int iW = src.getWidth();
		int iH = src.getHeight();
		// The region must lie within src.
		if (x >= 0 && y >= 0 && iW - x >= width && iH - y >= height) {
			// A null outputFormat keeps the format of src.
			int expectedFormat = getFormat(outputFormat, src);
			// if we copy the whole image with same format, returned optimized
			// image.
			if (x == 0 && y == 0 && width == iW && height == iH && expectedFormat == src.format && !src.isMutable()) {
				// An immutable source covering its full area in the same format is returned
				// itself. Mutable sources are always copied because their pixels can still change.
				return src;
			}
			return createImage(src, x, y, width, height, expectedFormat);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Creates a new immutable image from the source image.
	 * <p>
	 * Is equivalent to:
	 * <p>
	 * <code>createImage(src, 0, 0, src.getWidth(), src.getHeight(), outputFormat)</code>
	 *
	 * @param src
	 *            source image to take snapshot of
	 * @param outputFormat
	 *            the image output format for drawing.
	 * @return The newly created copy of immutable image.
	 * @see OutputFormat
	 */
	public static Image createImage(final Image src, final Image.@Nullable OutputFormat outputFormat) {
		int expectedFormat = getFormat(outputFormat, src);
		// Same shortcut as the region variant: an immutable src already in the wanted format is
		// returned without copying.
		if (expectedFormat == src.format && !src.isMutable()) {
			// return the same immutable image.
			return src;
		}
		return createImage(src, 0, 0, src.getWidth(), src.getHeight(), expectedFormat);
	}

	/**
	 * Creates a new immutable image from a region of the source image.
	 * <p>
	 * @param image
	 *            source image to take snapshot of
	 * @param x
	 *            the x coordinate of the upper left corner of region to copy.
	 * @param y
	 *            the y coordinate of the upper left corner of region to copy.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 * @param format
	 *            the image output format for drawing.
	 * @return The newly created copy of imutable image.
	 * @throws ImageCreationException
	 *             if the conversion fails
	 */
	private static Image createImage(final Image image, final int x, final int y, final int width, final int height,
			final int format) {
		logCreateImageStart(1);
		// Does image creation ?
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}
		// A fresh descriptor is filled by convertImage and becomes the new image's metadata.
		byte[] sd = SImageMetadata.allocate(false);

		// convert pixels into a new LCD memory offscreen
		int os = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.convertImage(image.getGraphicalEngineData(), x, y, width, height, format, sd);
			}
		}.callRun();
		if (os < 0) {
			throw new ImageCreationException(Integer.toString(os));
		}

		// Registered through the (byte[], int) constructor, not the path cache, so a copy is never
		// shared by path.
		Image result = new Image(sd, format);
		logCreateImageEnd(1, 0, result);
		return result;
	}

	/**
	 * Create an immutable image from an InputStream. Only PNG MicroUI images are supported, available format is
	 * RGBAColor.
	 *
	 * @param input
	 *            PNG image data to load.
	 * @param size
	 *            size in bytes associated with <code>input</code>.
	 * @return The image created
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 */
	public static Image createImage(final InputStream input, final int size) throws IOException {
		// DEFAULT_FORMAT lets the native loader choose the format.
		return createImage(input, size, DEFAULT_FORMAT);
	}

	/**
	 * Create an immutable image from an InputStream. Only PNG MicroUI images are supported, available format is
	 * RGBAColor.
	 * <p>
	 * Color conversion may occur depending on the run-time representation of color.
	 *
	 * @param input
	 *            PNG image data to load.
	 * @param size
	 *            size in bytes associated with <code>input</code>.
	 * @param outputFormat
	 *            Output format of the image
	 * @return The image created
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 * @see OutputFormat
	 */
	public static Image createImage(final InputStream input, final int size, final Image.@Nullable OutputFormat outputFormat)
			throws IOException {
		return createImage(input, size, getFormat(outputFormat));
	}

	/**
	 * Create an immutable image from an InputStream. Only PNG MicroUI images are supported, available format is
	 * RGBAColor.
	 * <p>
	 * @param input
	 *            PNG image data to load.
	 * @param size
	 *            size in bytes associated with <code>input</code>.
	 * @param outputFormat
	 *            Output format of the image
	 * @return The image created
	 * @throws IOException
	 *             if a problem occurs reading the image.
	 * @see OutputFormat
	 */
	private static Image createImage(final InputStream input, final int size, final int outputFormat) throws IOException {
		// Make sure that microUI is running
		MicroUI.checkRunning();

		logCreateImageStart(3);

		byte[] sd = SImageMetadata.allocate(false);
		int logType;
		// see if we use the optimized way
		final ImageCreatorVisitor creator;
		// A MemoryInputStream is handed to the native loader as is, with no copy into the Java
		// heap.
		if (input instanceof MemoryInputStream) {
			logType = 7;
			creator = new ImageCreatorVisitor() {
				@Override
				protected int create(final int[] formatRef) {
					return NSystemDisplay.loadImageFromMIS((MemoryInputStream) input, size, formatRef, sd);
				}
			};
		} else if (input instanceof ByteArrayInputStream) {
			logType = 8;
			// The backing array and current offset are read before skip, so offset still points at
			// the image start.
			final byte[] data = ByteArrayInputStreamUtils.getByteArray((ByteArrayInputStream) input);
			final int offset = ByteArrayInputStreamUtils.getOffset((ByteArrayInputStream) input);
			// emulate the copy in the input stream.
			input.skip(size);
			creator = new ImageCreatorVisitor() {
				@Override
				protected int create(final int[] formatRef) {
					return NSystemDisplay.loadImageFromBytes(data, offset, size, formatRef, sd);
				}
			};
		} else {
			logType = 9;
			final DataInputStream dis;
			if (input instanceof DataInputStream) {
				dis = (DataInputStream) input;
			} else {
				dis = new DataInputStream(input);
			}
			// Other streams are copied into an array of exactly size bytes. A negative size fails
			// here with NegativeArraySizeException, and a stream shorter than size makes readFully
			// throw EOFException.
			final byte[] data = new byte[size];
			try {
				// DataInputStream.readFully(byte[]) is guaranteed to read all bytes in data.
				dis.readFully(data);
			} finally {
				// Closing the wrapper also closes input. The caller's stream is therefore closed,
				// unless it was itself a DataInputStream, which is left open.
				if (!(input instanceof DataInputStream)) {
					dis.close();
				}
			}
			creator = new ImageCreatorVisitor() {
				@Override
				protected int create(final int[] formatRef) {
					return NSystemDisplay.loadImageFromBytes(data, 0, size, formatRef, sd);
				}
			};
		}
		creator.callRun(outputFormat);
		// The image records creator.imageFormat, not the requested outputFormat. It is registered
		// in the pool but never in the path cache, so stream images are not shared.
		Image image = new Image(sd, creator.imageFormat);

		logCreateImageEnd(3, logType, image);

		return image;
	}

	/**
	 * Returns the graphics context linked to this image.
	 * <p>
	 * <b>Warning</b> As a graphics context cannot be shared, an image graphics context cannot be grabbed.
	 *
	 * @return an error, an Image graphics context cannot be grabbed.
	 */
	public GraphicsContext getGraphicsContext() {
		// Immutable images have no graphics context; MutableImage overrides this.
		throw new IllegalArgumentException();
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	/**
	 * Indicates whether this image is mutable.
	 *
	 * @return <code>true</code> if the image is mutable; <code>false</code> otherwise.
	 * @see MutableImage
	 */
	public boolean isMutable() {
		// MutableImage overrides this. The createImage shortcuts rely on it to decide whether src
		// may be returned without a copy.
		return false;
	}

	/**
	 * Indicates whether this image contains transparent pixels.
	 * <p>
	 * The pixels values is tested to know if alpha value is lower than maximum value for each pixel. Only the color
	 * format has alpha component.
	 * <p>
	 * <b>Warning: </b>for performance reasons, the alpha values are not read. It could return "false negative" or
	 * "false positive".
	 *
	 * @return <code>true</code> if the image contains transparent pixels; <code>false</code> otherwise.
	 */
	public boolean isTransparent() {
		return NSystemDisplay.isTransparent(getGraphicalEngineData());
	}

	/**
	 * Reads the pixel at the corresponding coordinate in the image. The image format is considered to be RGB_888.
	 *
	 * @param x
	 *            coordinate to get the pixel in the image.
	 * @param y
	 *            coordinate to get the pixel in the image.
	 * @return the pixel color as a RGB_888 color; <code>-1</code> if the coordinates are out of the image range.
	 */
	public int readPixel(final int x, final int y) {
		return NSystemDisplay.readPixel(getGraphicalEngineData(), x, y);
	}

	/**
	 * Gets ARGB8888 data in the region of the image and stores them in the given array. For non alpha displays, alpha
	 * data is ignored.
	 *
	 * @param argbData
	 *            the array to store the ARGB8888 data.
	 * @param offset
	 *            The starting offset in the RGB data array
	 * @param scanlength
	 *            The scanline stride for the RGB data array
	 * @param x
	 *            the x coordinate of the upper-left corner in the image to read RGB data.
	 * @param y
	 *            the y coordinate of the upper-left corner in the image to read RGB data.
	 * @param width
	 *            the width of the region to read RGB data.
	 * @param height
	 *            the height of the region to read RGB data.
	 * @see Display#isAlphaDisplay()
	 */
	public void getARGB(final int[] argbData, final int offset, final int scanlength, final int x, final int y,
			final int width, final int height) {
		GraphicsContext.getARGB(getMetadata(), argbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Determines whether two images collide (if their opaque pixels intersect).
	 * <p>
	 * If one dimension of collideWithRect is zero, collideWithRect will not intersect this Image regardless of the
	 * other coordinates.
	 * <p>
	 * Clipping rectangle associated to <code>this</code> image and <code>collideWithImage</code> is ignored.
	 * <p>
	 * The alpha of the pixel is tested to know if it is transparent or opaque.
	 *
	 * @param x0
	 *            x coordinate of <code>this</code> image where is drawn the image.
	 * @param y0
	 *            y coordinate of <code>this</code> image where is drawn the image.
	 * @param w
	 *            width of <code>this</code> image used in the drawing operation.
	 * @param h
	 *            height of <code>this</code> image used in the drawing operation.
	 * @param collideWithImage
	 *            the other image.
	 * @param x1
	 *            x coordinate of <code>colideWithImage</code> where is drawn the image.
	 * @param y1
	 *            y coordinate of <code>colideWithImage</code> where is drawn the image.
	 * @param x1_rect
	 *            x coordinate of the drawing rectangle of <code>colideWithImage</code>.
	 * @param y1_rect
	 *            y coordinate of the drawing rectangle of <code>colideWithImage</code>.
	 * @param width1
	 *            width of the drawing rectangle of <code>colideWithImage</code>.
	 * @param height1
	 *            height of the drawing rectangle of <code>colideWithImage</code>.
	 * @param pixelSetIsTransparent
	 *            if <code>true</code> check is an opaque pixel collides with a transparent pixel, otherwise check if an
	 *            opaque pixel collides with an opaque pixel.
	 * @return <code>true</code> if two opaque pixels intersect, <code>false</code> otherwise.
	 */
	public boolean collidesWith(final int x0, final int y0, final int w, final int h, final Image collideWithImage,
			final int x1, final int y1, final int x1_rect, final int y1_rect, final int width1, final int height1,
			final boolean pixelSetIsTransparent) {
		// Bit 24 carries the flag: true gives 0x01000000 and false gives 0. No reference color is
		// set.
		int checkColor = ((pixelSetIsTransparent ? 1 : 0) << 24);
		return NSystemDisplay.collidesWith(getGraphicalEngineData(), x0, y0, w, h,
				collideWithImage.getGraphicalEngineData(), x1, y1, x1_rect, y1_rect, width1, height1, checkColor);
	}

	/**
	 * Determines whether two images collide (if their opaque pixels intersect).
	 * <p>
	 * If one dimension of collideWithRect is zero, collideWithRect will not intersect this Image regardless of the
	 * other coordinates.
	 * <p>
	 * Clipping rectangle associated to <code>this</code> image and <code>collideWithImage</code> is ignored.
	 *
	 * @param x0
	 *            x coordinate of <code>this</code> image where is drawn the image.
	 * @param y0
	 *            y coordinate of <code>this</code> image where is drawn the image.
	 * @param w
	 *            width of <code>this</code> image used in the drawing operation.
	 * @param h
	 *            height of <code>this</code> image used in the drawing operation.
	 * @param collideWithImage
	 *            the other image.
	 * @param x1
	 *            x coordinate of <code>colideWithImage</code> where is drawn the image.
	 * @param y1
	 *            y coordinate of <code>colideWithImage</code> where is drawn the image.
	 * @param x1_rect
	 *            x coordinate of the drawing rectangle of <code>colideWithImage</code>.
	 * @param y1_rect
	 *            y coordinate of the drawing rectangle of <code>colideWithImage</code>.
	 * @param width1
	 *            width of the drawing rectangle of <code>colideWithImage</code>.
	 * @param height1
	 *            height of the drawing rectangle of <code>colideWithImage</code>.
	 * @param alphaRef
	 *            <code>-1</code> to disable the color check, otherwise the RGB color (alpha ignored) used for the
	 *            check.
	 * @return <code>true</code> if two opaque pixels intersect, <code>false</code> otherwise.
	 */
	public boolean collidesWith(final int x0, final int y0, final int w, final int h, final Image collideWithImage,
			final int x1, final int y1, final int x1_rect, final int y1_rect, final int width1, final int height1,
			final int alphaRef) {
		// -1 disables the color check (value 0). Otherwise bit 25 marks a reference color and only
		// the RGB bits of alphaRef are kept; for example, 0x80FF0000 becomes 0x02FF0000.
		int checkColor = (alphaRef == -1) ? 0 : (0x02000000 | (0x00FFFFFF & alphaRef));
		return NSystemDisplay.collidesWith(getGraphicalEngineData(), x0, y0, w, h,
				collideWithImage.getGraphicalEngineData(), x1, y1, x1_rect, y1_rect, width1, height1, checkColor);
	}

	@Override
	public void rotateBilinear(final GraphicsContext gc, final int destX, final int destY, final int xRotation,
			final int yRotation, final int angle, final int alpha, final boolean mirror) {
		NSystemDisplay.drawImageWithRotationBil(getGraphicalEngineData(), destX, destY,
				gc.getGraphicalEngineMetadata(), xRotation, yRotation, angle, alpha, mirror);
	}

	@Override
	public void rotateNearestNeighbor(final GraphicsContext gc, final int destX, final int destY, final int xRotation,
			final int yRotation, final int angle, final int alpha, final boolean mirror) {
		NSystemDisplay.drawImageWithRotationNN(getGraphicalEngineData(), destX, destY,
				gc.getGraphicalEngineMetadata(), xRotation, yRotation, angle, alpha, mirror);
	}

	/**
	 * Base constructor, which registers nothing with the pool. Width and height are read from the
	 * descriptor once and kept.
	 */
	private Image(final int format, final byte[] sd) {
		this.desc = new SImageMetadata(sd);
		this.format = format;
		this.width = this.desc.getWidth();
		this.height = this.desc.getHeight();
	}

	/**
	 * Registers under a plain weak reference, so a later sweep closes the native image once this
	 * Image is collected. The pool receives this image during construction, before any subclass
	 * fields are set.
	 */
	Image(final byte[] sd, final int format) {
		this(format, sd);
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageWeakReference(this));
	}

	/**
	 * Registers under a path-aware weak reference. Its initialize also puts the identifier into
	 * the path cache, so later loads of the same path can find or relink this native image.
	 */
	private Image(final byte[] sd, final ImagePathIdentifier identifier) {
		this(identifier.format, sd);
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageFromPathWeakReference(this, identifier));
	}

	@Override
	public int hashCode() {
		// Hashes on the native image reference. Two Image objects relinked to the same native
		// image hash alike, but equals stays identity.
		return this.desc.imageReference;
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		return super.equals(obj);
	}

	/**
	 * Check error code returned by the native side.
	 *
	 * @param ret
	 *            The error code
	 * @return the error code if no error
	 * @throws IOException
	 *             if the error code is <code>IOException</code>
	 * @throws ImageCreationException
	 *             if the error code is different than <code>IOException</code> and
	 *             <code>IllegalArgumentException</code>
	 * @throws IllegalArgumentException
	 *             if the error code is <code>IllegalArgumentException</code>
	 */
	public static final int checkError(final int ret) throws IOException {
		// -1 and any unlisted negative code give ImageCreationException, -4 gives IOException and
		// -3 gives IllegalArgumentException. Zero or more is returned unchanged.
		if (ret == -1) {
			throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 7));
		} else if (ret == -4) {
			throw new IOException();
		}

		if (ret == -3) {
			throw new IllegalArgumentException();
		}

		if (ret < 0) {
			throw new ImageCreationException(Integer.toString(ret));
		}
		return ret;
	}

	/**
	 * Gets a cached image if exists?
	 *
	 * @param pathToWeakOffscreen
	 *            the path cache
	 * @param identifier
	 *            The path identifier (and format)
	 * @return the cached image, or null if none is cached
	 */
	private static Image getCachedImage(
			final HashMap<ImagePathIdentifier, OffscreenWeakReference> pathToWeakOffscreen,
			ImagePathIdentifier identifier) {
		// Returns the live image while the weak reference still holds one. If the reference was
		// cleared but its entry remains, the native image was not closed (keepCache keeps path
		// entries), so a new Image is wrapped around it.
		OffscreenWeakReference ref = pathToWeakOffscreen.get(identifier);
		if (ref == null) {
			return null;
		}
		Image cachedImage = (Image) ref.get();
		if (cachedImage != null) {
			logCreateImageEnd(2, 1, cachedImage); // cached
			return cachedImage;
		}
		// Only ImageFromPathWeakReference instances enter this map, through their initialize, so
		// the cast holds.
		ImageFromPathWeakReference weakRef = (ImageFromPathWeakReference) ref;
		// reuse the previous identifier reference to keep the isDefaultFormat
		// boolean
		identifier = weakRef.identifier;
		// Unlinks the stale reference without closing the native image. This also drops the map
		// entry, which the new Image puts back when it registers.
		OffscreenWeakRefPool.Singleton.removeOffscreen(ref);
		byte[] sd = SImageMetadata.allocate(false);
		// Binds the new descriptor to the existing native image instead of reloading the file.
		weakRef.link(sd);

		Image image = new Image(sd, identifier);
		logCreateImageEnd(2, 2, image); // reloaded from cache
		return image;
	}

	/**
	 * Creates an immutable image from path name
	 *
	 * @param path
	 *            path of the resource starting with '&#47;'.
	 * @param isMips
	 *            is mips option set.
	 * @param isPng
	 *            is png option set
	 * @param throwOnPathError
	 *            should an error be thrown if the path cannot be copied
	 * @param throwOnIOError
	 *            should IOError thrown
	 * @param outputFormat
	 *            the image format of the returned image, or {@value #DEFAULT_FORMAT} for default
	 * @return a new immutable image creted
	 * @throws IOException
	 *             if a problem occurs reading the image
	 */
	private static Image loadImage(final String path, final boolean isMips, final boolean isPng,
			final boolean throwOnPathError, final boolean throwOnIOError, final int outputFormat)
					throws IOException {
		// For "/a.png", isMips false and isPng false give "/a.png_raw". isMips true and isPng
		// false give "/a.png". isMips false and isPng true give "/a.png_raw\0". Both true give
		// "/a.png\0".
		final String extendedPath = path + (isMips ? "" : "_raw") + (isPng ? "\0" : "");
		final int length = Immortal.copyPath(extendedPath);
		// -1 means the path could not be copied. throwOnPathError decides whether that is fatal or
		// just skips this variant.
		if (length == -1) {
			if (throwOnPathError) {
				throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 6));
			}
			return null;
		}
		byte[] sd = SImageMetadata.allocate(false);

		final ImageCreatorVisitor creator = new ImageCreatorVisitor() {
			@Override
			protected int create(final int[] formatRef) {
				return NSystemDisplay.loadImageFromPath(Immortal.Bytes, length, isMips, isPng, formatRef, sd);
			}

			@Override
			protected int checkError(final int code) throws IOException {
				// A not-found code passes through as -4 so the caller can try the next variant.
				// All other codes go to the default check.
				if (code == -4 && !throwOnIOError) {
					return code;
				}
				return super.checkError(code);
			}
		};
		int result = creator.callRun(outputFormat);
		// Reached with -4 only when the code was passed through.
		if (result == -4) {
			// file not found
			return null;
		}

		// create an immutable image with a weak reference
		boolean isDefaultFormat = creator.imageFormat == creator.defaultFormat;
		// A raw non-MIPS image in the loader's default format gets a plain weak reference and is
		// loaded again on each call. All other cases are path-cached, keyed by the format actually
		// produced, with isDefaultFormat kept for ImagePathIdentifier.equals.
		if (isMips || !isDefaultFormat || isPng) {
			ImagePathIdentifier identifier = new ImagePathIdentifier(path, creator.imageFormat);
			identifier.isDefaultFormat = isDefaultFormat;
			return new Image(sd, identifier);
		}

		return new Image(sd, creator.imageFormat);
	}

	/**
	 * Gets the format value or the default value
	 *
	 * @param outputFormat
	 *            Output format of the image (Maybe <code>null</code> for default format).
	 * @return the format value or the default value
	 */
	private static int getFormat(final Image.@Nullable OutputFormat outputFormat) {
		return outputFormat == null ? DEFAULT_FORMAT : outputFormat.val;
	}

	/**
	 * Gets the format value or the default value
	 *
	 * @param outputFormat
	 *            Output format of the image (Maybe <code>null</code> for the same format as <code>img</code>).
	 * @param img
	 *            the image whose format is used when <code>outputFormat</code> is <code>null</code>.
	 * @return the format value or the default value
	 */
	private static int getFormat(final Image.@Nullable OutputFormat outputFormat, final Image img) {
		// null keeps the format of img rather than DEFAULT_FORMAT, so copies preserve the source
		// format.
		return outputFormat == null ? img.format : outputFormat.val;
	}

	/**
	 * Gets the descriptor of the image.
	 *
	 * @return the descriptor of the image.
	 */
	public SImageMetadata getMetadata() {
		return this.desc;
	}

	/**
	 * Gets the data store by the Native library.
	 *
	 * @return The data store by the Native library.
	 */
	public byte[] getGraphicalEngineData() {
		return getMetadata().getGraphicalEngineData();
	}

	/**
	 * Log the start of <code>{@link Image}.createImage</code>.
	 *
	 * @param logEvent
	 *            the kind of image creation being started.
	 */
	private static void logCreateImageStart(int logEvent) {
		// The trace constant gates all logging; when it is false, these calls do nothing.
		if (Constants.getBoolean("core.trace.enabled")) {
			Log.Logger.recordEvent(6, logEvent);
		}
	}

	/**
	 * Log the end of <code>{@link Image}.createImage</code>.
	 *
	 * @param logOpen
	 *            the kind of image creation.
	 * @param logType
	 *            the way the image has been created.
	 * @param image
	 *            The image created.
	 */
	private static void logCreateImageEnd(int logOpen, int logType, Image image) {
		if (Constants.getBoolean("core.trace.enabled")) {
			Log.Logger.recordEvent(7, logOpen, logType, image.getMetadata().imageReference,
					image.getWidth(), image.getHeight());
			// Ends the event id that logCreateImageStart opened, tagged with the image reference.
			Log.Logger.recordEventEnd(6, image.getMetadata().imageReference);
		}
	}
}
