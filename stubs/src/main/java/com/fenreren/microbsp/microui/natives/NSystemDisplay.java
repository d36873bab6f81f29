/*
 * Plain stand-in for the display device (not a rebuilt device). It keeps one ARGB pixel buffer per image id (the
 * screen is one of them), fills the descriptors that SImageMetadata reads, hands drawing, decoding and font metrics to
 * java.awt and javax.imageio (headless) and answers fixed display properties.
 *
 * Choices of this stand-in:
 * - Image ids: the screen is 1, offscreens, loaded and converted images get 2, 3, ...; 0 is never an image.
 * - formatRef of the loaders: in, formatRef[0] is the wanted Image.OutputFormat code (-1 default); out,
 *   formatRef[0] = the format produced and formatRef[1] = the loader's default format (always ARGB8888, 2).
 *   Pixels keep the precision of the format produced (code 0, the screen format, is opaque RGB888).
 * - Pixel budget (system property display.pixelBudget): counts the pixels of all images but the screen.
 * - Angles are in degrees, counter-clockwise on the screen; circles and arcs are given by their bounding square.
 *   ImageFlip codes: 0, 7, 4, 2 turn by 0, 90, 180, 270 degrees; 3, 1, 6, 5 mirror (x flipped) then turn the same.
 * - collidesWith: a pixel is opaque when its alpha is not 0; with a reference colour (bit 25), pixels of that RGB are
 *   transparent whatever their alpha; bit 24 makes the pixels of the second image count where they are transparent.
 * - Deformed images: corners in xy are top-left, top-right, bottom-right, bottom-left; the image is drawn by the
 *   affine map closest to them.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.vm.support.io.MemoryInputStream;

import ej.bon.ByteArray;
import ej.bon.Constants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The display device's natives, all static.
 */
public class NSystemDisplay {

	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private static final int SCREEN_ID = 1;
	private static final int DEFAULT_FONT = 1;
	private static final int DEFAULT_FORMAT = 2;
	private static final int FLAG_MUTABLE = 1, FLAG_FREED = 2, FLAG_MAIN_SCREEN = 4;
	private static final int FG = 12, BG = 16, CLIP = 20, CONTEXT_CLIP = 28, MUTABLE_SIZE = 36;
	private static final int ERR_CREATION = -1, ERR_MEMORY = -2, ERR_ARGUMENT = -3, ERR_IO = -4;

	/** One image: its ARGB pixels seen through java.awt, its pixel format and descriptor flags. */
	private static final class Surface {
		final BufferedImage image;
		final int[] pixels;
		final int format;
		final int flags;

		Surface(int width, int height, int format, int flags) {
			this.pixels = new int[width * height];
			DirectColorModel model = (DirectColorModel) ColorModel.getRGBdefault();
			WritableRaster raster = Raster.createPackedRaster(new DataBufferInt(this.pixels, this.pixels.length),
					width, height, width, model.getMasks(), null);
			this.image = new BufferedImage(model, raster, false, null);
			this.format = format;
			this.flags = flags;
		}
	}

	private static final Map<Integer, Surface> SURFACES = new HashMap<>();
	private static int nextId = SCREEN_ID + 1;
	private static long usedPixels;
	private static int contrast = 50;
	private static int backlight = 100;
	private static boolean backlightOn = true;
	private static Font font;
	private static FontMetrics metrics;

	private NSystemDisplay() {
	}

	// ---- display properties

	public static int getNbBitsPerPixel() {
		return 24;
	}

	public static boolean isColor() {
		return true;
	}

	public static int getNumberOfColors() {
		return 1 << 24;
	}

	public static int getNumberOfAlphaLevels() {
		return 256;
	}

	public static boolean isDoubleBuffered() {
		return true;
	}

	public static boolean hasBacklight() {
		return true;
	}

	public static synchronized void setContrast(int contrast) {
		NSystemDisplay.contrast = contrast;
	}

	public static synchronized int getContrast() {
		return contrast;
	}

	/** Switching the backlight off makes its level read 0 until it is switched on again. */
	public static synchronized void backlightOn(boolean on) {
		backlightOn = on;
	}

	public static synchronized void setBacklight(int backlight) {
		NSystemDisplay.backlight = backlight;
	}

	public static synchronized int getBacklight() {
		return backlightOn ? backlight : 0;
	}

	// ---- screen and image buffers

	/** Creates the black screen (display.width x display.height, default 320 x 240) and fills its descriptor. */
	public static synchronized void initializeDisplay(byte[] sd) {
		Surface screen = new Surface(Integer.getInteger("display.width", 320), Integer.getInteger("display.height", 240),
				0, FLAG_MUTABLE | FLAG_MAIN_SCREEN);
		Arrays.fill(screen.pixels, 0xFF000000);
		SURFACES.put(SCREEN_ID, screen);
		describe(sd, SCREEN_ID, screen, 0);
	}

	/** Fills a new graphics context descriptor for the screen that displayGc draws into. */
	public static void linkDisplay(byte[] displayGc, boolean explicit, byte[] sd) {
		int id = readInt(displayGc, 0);
		describe(sd, id, surface(id), 0);
	}

	/** Writes the screen to the PNG file named by the system property display.png, if set. */
	public static void flushScreen(byte[] gc) {
		String file = System.getProperty("display.png");
		if (file != null) {
			try {
				ImageIO.write(surface(gc).image, "png", new File(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static synchronized int openOffScreen(int width, int height, int format, byte[] sd) {
		Surface s = allocate(width, height, format, FLAG_MUTABLE);
		return s == null ? ERR_MEMORY : register(s, sd);
	}

	/** Closes the image of that id; 0, the screen and unknown ids are left alone. */
	public static synchronized void closeOffScreen(int imageReference, boolean freed) {
		if (imageReference != SCREEN_ID) {
			Surface s = SURFACES.remove(imageReference);
			if (s != null) {
				usedPixels -= s.pixels.length;
			}
		}
	}

	/** Binds sd to the kept image of that id, without reloading it. */
	public static synchronized void linkImage(byte[] sd, int imageReference, boolean freed) {
		describe(sd, imageReference, SURFACES.get(imageReference), freed ? FLAG_FREED : 0);
	}

	/** Copies a region of img (pixels outside img stay transparent) into a new image of the given format. */
	public static synchronized int convertImage(byte[] img, int x, int y, int width, int height, int format, byte[] sd) {
		Surface s = allocate(width, height, format, 0);
		if (s == null) {
			return ERR_MEMORY;
		}
		Graphics2D g = s.image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(surface(img).image, -x, -y, null);
		g.dispose();
		reduce(s);
		return register(s, sd);
	}

	/** Loads the resource whose path (from '/', a trailing NUL dropped) is in the first length bytes. */
	public static int loadImageFromPath(byte[] path, int length, boolean isMips, boolean isPng, int[] formatRef,
			byte[] sd) {
		if (length > 0 && path[length - 1] == 0) {
			length--;
		}
		String name = new String(path, 0, length, StandardCharsets.UTF_8);
		ClassLoader loader = NSystemDisplay.class.getClassLoader();
		try (InputStream in = name.startsWith("/") ? loader.getResourceAsStream(name.substring(1)) : null) {
			return in == null ? ERR_IO : decode(in, formatRef, sd);
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	/** Reads size bytes from the stream and decodes them. */
	public static int loadImageFromMIS(MemoryInputStream input, int size, int[] formatRef, byte[] sd) {
		try {
			byte[] data = input.readNBytes(size);
			return data.length < size ? ERR_IO : loadImageFromBytes(data, 0, size, formatRef, sd);
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	public static int loadImageFromBytes(byte[] data, int offset, int size, int[] formatRef, byte[] sd) {
		try {
			return decode(new ByteArrayInputStream(data, offset, size), formatRef, sd);
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	// ---- reading pixels

	/** The RGB_888 pixel at (x, y) (alpha bits clear), -1 outside the image. */
	public static int readPixel(byte[] img, int x, int y) {
		BufferedImage image = surface(img).image;
		if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
			return -1;
		}
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** Fills argb from offset, scanlength apart, with the ARGB8888 pixels of img's region (x, y, width, height). */
	public static void getARGB(byte[] img, int[] argb, int offset, int scanlength, int x, int y, int width,
			int height) {
		surface(img).image.getRGB(x, y, width, height, argb, offset, scanlength);
	}

	public static boolean isTransparent(byte[] img) {
		for (int pixel : surface(img).pixels) {
			if ((pixel >>> 24) != 0xFF) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether img's region (0, 0, width, height) drawn at (x0, y0) and img2's region (x1r, y1r, w1, h1) drawn at (x1,
	 * y1) have a pixel in common where both are set (see the choices at the top of this file).
	 */
	public static boolean collidesWith(byte[] img, int x0, int y0, int width, int height, byte[] img2, int x1, int y1,
			int x1r, int y1r, int w1, int h1, int checkColor) {
		BufferedImage a = surface(img).image;
		BufferedImage b = surface(img2).image;
		Rectangle area = new Rectangle(x0, y0, Math.min(width, a.getWidth()), Math.min(height, a.getHeight()))
				.intersection(new Rectangle(x1, y1, w1, h1))
				.intersection(new Rectangle(x1 - x1r, y1 - y1r, b.getWidth(), b.getHeight()));
		boolean secondTransparent = (checkColor & 0x01000000) != 0;
		int reference = (checkColor & 0x02000000) != 0 ? checkColor & 0xFFFFFF : -1;
		for (int y = area.y; y < area.y + area.height; y++) {
			for (int x = area.x; x < area.x + area.width; x++) {
				if (opaque(a.getRGB(x - x0, y - y0), reference)
						&& opaque(b.getRGB(x - x1 + x1r, y - y1 + y1r), reference) != secondTransparent) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- copying and drawing images

	/** Copies a region of src to (destX, destY) in dest, blended over it with alpha (0-255). */
	public static void drawRegion(byte[] src, int x, int y, int width, int height, byte[] dest, int destX, int destY,
			int alpha, boolean overlap) {
		BufferedImage source = surface(src).image;
		if (surface(src) == surface(dest)) {
			source = copy(source);
		}
		Graphics2D g = graphics(dest, false);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		g.drawImage(source, destX, destY, destX + width, destY + height, x, y, x + width, y + height, null);
		g.dispose();
	}

	/** Fills (filled != 0) or outlines the rectangle in the foreground colour; MutableImage fills new images with it. */
	public static void drawRect(byte[] gc, int x, int y, int width, int height, int filled) {
		Graphics2D g = graphics(gc, false);
		if (filled != 0) {
			g.fillRect(x, y, width, height);
		} else {
			g.drawRect(x, y, width - 1, height - 1);
		}
		g.dispose();
	}

	/** Draws img's region (srcX, srcY, srcW, srcH) turned and mirrored by an ImageFlip code, its top-left at (x, y). */
	public static void drawImageWithTransformation(byte[] img, byte[] gc, int srcX, int srcY, int srcW, int srcH,
			int x, int y, int action, int alpha, boolean blend) {
		int[] quarters = { 0, 1, 3, 0, 2, 3, 2, 1 };
		AffineTransform turn = AffineTransform.getQuadrantRotateInstance(-quarters[action]);
		if (action == 1 || action == 3 || action == 5 || action == 6) {
			turn.scale(-1, 1);
		}
		Rectangle2D bounds = turn.createTransformedShape(new Rectangle(srcW, srcH)).getBounds2D();
		AffineTransform t = AffineTransform.getTranslateInstance(x - bounds.getX(), y - bounds.getY());
		t.concatenate(turn);
		t.translate(-srcX, -srcY);
		drawTransformed(gc, surface(img).image, new Rectangle(srcX, srcY, srcW, srcH), t, alpha, true);
	}

	/** Draws img scaled by (factorX, factorY), its top-left at (x, y), nearest neighbour or bilinear. */
	public static void drawScaledImage(byte[] img, byte[] gc, int x, int y, float factorX, float factorY, int alpha,
			boolean nearest, boolean mirror) {
		BufferedImage image = surface(img).image;
		AffineTransform t = AffineTransform.getTranslateInstance(x, y);
		t.scale(factorX, factorY);
		drawTransformed(gc, image, null, mirrored(t, image, mirror), alpha, nearest);
	}

	/** Draws img into the quadrilateral xy (see the choices at the top of this file). */
	public static void drawDeformedImage(byte[] img, byte[] gc, int[] xy, byte[] workingBuffer) {
		BufferedImage image = surface(img).image;
		int w = image.getWidth();
		int h = image.getHeight();
		double ux = (xy[2] - xy[0] + xy[4] - xy[6]) / (2.0 * w);
		double uy = (xy[3] - xy[1] + xy[5] - xy[7]) / (2.0 * w);
		double vx = (xy[6] - xy[0] + xy[4] - xy[2]) / (2.0 * h);
		double vy = (xy[7] - xy[1] + xy[5] - xy[3]) / (2.0 * h);
		double cx = (xy[0] + xy[2] + xy[4] + xy[6]) / 4.0;
		double cy = (xy[1] + xy[3] + xy[5] + xy[7]) / 4.0;
		AffineTransform t = new AffineTransform(ux, uy, vx, vy, cx - (ux * w + vx * h) / 2, cy - (uy * w + vy * h) / 2);
		drawTransformed(gc, image, null, t, 0xFF, false);
	}

	public static void drawImageWithRotationBil(byte[] img, int destX, int destY, byte[] gc, int xRot, int yRot,
			int angle, int alpha, boolean mirror) {
		drawRotated(gc, surface(img).image, destX, destY, xRot, yRot, angle, alpha, mirror, false);
	}

	public static void drawImageWithRotationNN(byte[] img, int destX, int destY, byte[] gc, int xRot, int yRot,
			int angle, int alpha, boolean mirror) {
		drawRotated(gc, surface(img).image, destX, destY, xRot, yRot, angle, alpha, mirror, true);
	}

	// ---- fonts

	public static int getDefaultFont() {
		return DEFAULT_FONT;
	}

	public static int getFontHeight(int fontId) {
		return fontId == DEFAULT_FONT ? metrics().getHeight() : ERR_ARGUMENT;
	}

	public static int getCharWidth(int fontId, char c) {
		return fontId == DEFAULT_FONT ? metrics().charWidth(c) : ERR_ARGUMENT;
	}

	public static int drawCharWithRotationBil(int fontId, char c, int destX, int destY, byte[] gc, int xRot, int yRot,
			int angle, int alpha, boolean mirror, int externalHeap) {
		return drawChar(fontId, c, destX, destY, gc, xRot, yRot, angle, alpha, mirror, false);
	}

	public static int drawCharWithRotationNN(int fontId, char c, int destX, int destY, byte[] gc, int xRot, int yRot,
			int angle, int alpha, boolean mirror, int externalHeap) {
		return drawChar(fontId, c, destX, destY, gc, xRot, yRot, angle, alpha, mirror, true);
	}

	// ---- shapes (coordinates name pixels; their centres are at +0.5)

	public static void drawAAPoint(byte[] gc, int thickness, int fade, int x, int y) {
		double w = Math.max(thickness, 1);
		fillFaded(gc, new Area(new Ellipse2D.Double(x + 0.5 - w / 2, y + 0.5 - w / 2, w, w)), fade);
	}

	public static void drawAALine(byte[] gc, int thickness, int fade, int x1, int y1, int x2, int y2, int capStart,
			int capEnd) {
		double w = Math.max(thickness, 1);
		double length = Math.hypot(x2 - x1, y2 - y1);
		double dx = length == 0 ? 1 : (x2 - x1) / length;
		double dy = length == 0 ? 0 : (y2 - y1) / length;
		Area area = stroke(new Line2D.Double(x1 + 0.5, y1 + 0.5, x2 + 0.5, y2 + 0.5), w);
		cap(area, x1 + 0.5, y1 + 0.5, -dx, -dy, w, capStart);
		cap(area, x2 + 0.5, y2 + 0.5, dx, dy, w, capEnd);
		fillFaded(gc, area, fade);
	}

	public static void drawAACircleArc(byte[] gc, int thickness, int fade, int x, int y, int diameter, int startAngle,
			int arcAngle, int capStart, int capEnd) {
		double w = Math.max(thickness, 1);
		double r = Math.max(diameter - 1, 0) / 2.0;
		double cx = x + 0.5 + r;
		double cy = y + 0.5 + r;
		double s = Math.toRadians(startAngle);
		double e = Math.toRadians(startAngle + arcAngle);
		double sign = Math.signum(arcAngle);
		Area area = stroke(new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, startAngle, arcAngle, Arc2D.OPEN), w);
		cap(area, cx + r * Math.cos(s), cy - r * Math.sin(s), sign * Math.sin(s), sign * Math.cos(s), w, capStart);
		cap(area, cx + r * Math.cos(e), cy - r * Math.sin(e), -sign * Math.sin(e), -sign * Math.cos(e), w, capEnd);
		fillFaded(gc, area, fade);
	}

	public static void drawAACircle(byte[] gc, int thickness, int fade, int x, int y, int diameter) {
		drawAAEllipse(gc, thickness, fade, x, y, diameter, diameter);
	}

	public static void drawAAEllipse(byte[] gc, int thickness, int fade, int x, int y, int width, int height) {
		fillFaded(gc, stroke(ellipse(x, y, width, height), Math.max(thickness, 1)), fade);
	}

	public static void drawThickLine(byte[] gc, int thickness, int x1, int y1, int x2, int y2) {
		drawThick(gc, new Line2D.Double(x1 + 0.5, y1 + 0.5, x2 + 0.5, y2 + 0.5), thickness, BasicStroke.CAP_ROUND);
	}

	public static void drawThickCircle(byte[] gc, int thickness, int x, int y, int diameter) {
		drawThick(gc, ellipse(x, y, diameter, diameter), thickness, BasicStroke.CAP_BUTT);
	}

	public static void drawThickCircleArc(byte[] gc, int thickness, int x, int y, int diameter, int startAngle,
			int arcAngle) {
		double d = Math.max(diameter - 1, 0);
		drawThick(gc, new Arc2D.Double(x + 0.5, y + 0.5, d, d, startAngle, arcAngle, Arc2D.OPEN), thickness,
				BasicStroke.CAP_BUTT);
	}

	// ---- helpers

	/** A new image past none of the pixel budget (display.pixelBudget), or null. */
	private static Surface allocate(int width, int height, int format, int flags) {
		long budget = Long.getLong("display.pixelBudget", Long.MAX_VALUE);
		if (usedPixels + (long) width * height > budget) {
			return null;
		}
		usedPixels += (long) width * height;
		return new Surface(width, height, format, flags);
	}

	/** Gives s a fresh id and fills sd for it; answers the id. */
	private static int register(Surface s, byte[] sd) {
		int id = nextId++;
		SURFACES.put(id, s);
		describe(sd, id, s, 0);
		return id;
	}

	/** Decodes an image with javax.imageio into a new image of the format wanted in formatRef[0]. */
	private static synchronized int decode(InputStream in, int[] formatRef, byte[] sd) throws IOException {
		BufferedImage decoded = ImageIO.read(in);
		if (decoded == null) {
			return ERR_CREATION;
		}
		int format = formatRef[0] == -1 ? DEFAULT_FORMAT : formatRef[0];
		Surface s = allocate(decoded.getWidth(), decoded.getHeight(), format, 0);
		if (s == null) {
			return ERR_MEMORY;
		}
		decoded.getRGB(0, 0, decoded.getWidth(), decoded.getHeight(), s.pixels, 0, decoded.getWidth());
		reduce(s);
		formatRef[0] = format;
		formatRef[1] = DEFAULT_FORMAT;
		return register(s, sd);
	}

	/** Reduces each pixel of s to the precision of its format (Image.OutputFormat codes, 0 the screen's RGB888). */
	private static void reduce(Surface s) {
		int[] bits; // alpha, red, green, blue; alpha 0 = opaque
		switch (s.format) {
		case 0: case 3: bits = new int[] { 0, 8, 8, 8 }; break;
		case 4: bits = new int[] { 0, 5, 6, 5 }; break;
		case 5: bits = new int[] { 1, 5, 5, 5 }; break;
		case 6: bits = new int[] { 4, 4, 4, 4 }; break;
		case 8: bits = new int[] { 8, 0, 0, 0 }; break;
		default: return;
		}
		for (int i = 0; i < s.pixels.length; i++) {
			int pixel = 0;
			for (int c = 0; c < 4; c++) {
				int value = (s.pixels[i] >>> (24 - 8 * c)) & 0xFF;
				int n = bits[c];
				value = n == 0 ? (c == 0 ? 0xFF : 0) : ((value >> (8 - n)) * 0xFF) / ((1 << n) - 1);
				pixel |= value << (24 - 8 * c);
			}
			s.pixels[i] = pixel;
		}
	}

	/** Fills sd for image id: the header and, in a 36-byte descriptor, the colours and both clips = whole image. */
	private static void describe(byte[] sd, int id, Surface s, int extraFlags) {
		int width = s == null ? 0 : s.image.getWidth();
		int height = s == null ? 0 : s.image.getHeight();
		writeInt(sd, 0, id);
		writeShort(sd, 4, width);
		writeShort(sd, 6, height);
		writeShort(sd, 8, width);
		sd[10] = (byte) (s == null ? 0 : s.format);
		sd[11] = (byte) ((s == null ? 0 : s.flags) | extraFlags);
		if (sd.length >= MUTABLE_SIZE) {
			writeInt(sd, FG, 0xFF000000);
			writeInt(sd, BG, 0);
			for (int clip = CLIP; clip <= CONTEXT_CLIP; clip += 8) {
				writeShort(sd, clip, 0);
				writeShort(sd, clip + 2, 0);
				writeShort(sd, clip + 4, width - 1);
				writeShort(sd, clip + 6, height - 1);
			}
		}
	}

	private static synchronized Surface surface(int id) {
		return SURFACES.get(id);
	}

	private static Surface surface(byte[] descriptor) {
		return surface(readInt(descriptor, 0));
	}

	/** Graphics over the image of gc, clipped to its context clip and painting in its foreground colour. */
	private static Graphics2D graphics(byte[] gc, boolean antialias) {
		Graphics2D g = surface(gc).image.createGraphics();
		if (gc.length >= MUTABLE_SIZE) {
			int x1 = readShort(gc, CONTEXT_CLIP);
			int y1 = readShort(gc, CONTEXT_CLIP + 2);
			g.clipRect(x1, y1, readShort(gc, CONTEXT_CLIP + 4) - x1 + 1, readShort(gc, CONTEXT_CLIP + 6) - y1 + 1);
			g.setColor(new Color(readInt(gc, FG), true));
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		return g;
	}

	/** Draws image (only its region, when given) through t with alpha, sampling nearest or bilinear. */
	private static void drawTransformed(byte[] gc, BufferedImage image, Rectangle region, AffineTransform t,
			int alpha, boolean nearest) {
		Graphics2D g = graphics(gc, false);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, nearest ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
				: RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.transform(t);
		if (region != null) {
			g.clip(region);
		}
		g.drawImage(image, 0, 0, null);
		g.dispose();
	}

	/** Draws image with its top-left at (x, y), mirrored or not, turned by angle degrees about (xRot, yRot). */
	private static void drawRotated(byte[] gc, BufferedImage image, int x, int y, int xRot, int yRot, int angle,
			int alpha, boolean mirror, boolean nearest) {
		AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(-angle), xRot, yRot);
		t.translate(x, y);
		drawTransformed(gc, image, null, mirrored(t, image, mirror), alpha, nearest);
	}

	/** t followed, on the image side, by a flip of x within the image when mirror is set. */
	private static AffineTransform mirrored(AffineTransform t, BufferedImage image, boolean mirror) {
		if (mirror) {
			t.translate(image.getWidth(), 0);
			t.scale(-1, 1);
		}
		return t;
	}

	/** Renders c in the foreground colour of gc, then draws it rotated like an image. */
	private static int drawChar(int fontId, char c, int x, int y, byte[] gc, int xRot, int yRot, int angle, int alpha,
			boolean mirror, boolean nearest) {
		if (fontId != DEFAULT_FONT) {
			return ERR_ARGUMENT;
		}
		FontMetrics m = metrics();
		if (m.charWidth(c) <= 0) {
			return 0;
		}
		BufferedImage glyph = new BufferedImage(m.charWidth(c), m.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = glyph.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, nearest ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
				: RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(new Color(readInt(gc, FG), true));
		g.drawString(String.valueOf(c), 0, m.getAscent());
		g.dispose();
		drawRotated(gc, glyph, x, y, xRot, yRot, angle, alpha, mirror, nearest);
		return 0;
	}

	/** Metrics of the default font, a 14 point monospaced java.awt font. */
	private static synchronized FontMetrics metrics() {
		if (metrics == null) {
			font = new Font(Font.MONOSPACED, Font.PLAIN, 14);
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			metrics = g.getFontMetrics(font);
			g.dispose();
		}
		return metrics;
	}

	private static Shape ellipse(int x, int y, int width, int height) {
		return new Ellipse2D.Double(x + 0.5, y + 0.5, Math.max(width - 1, 0), Math.max(height - 1, 0));
	}

	/** The outline of path drawn w wide with butt ends. */
	private static Area stroke(Shape path, double w) {
		return new Area(new BasicStroke((float) w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path));
	}

	/** Adds to area an AntiAliasedShapes.Cap at end (x, y) of a stroke w wide leaving in unit direction (dx, dy). */
	private static void cap(Area area, double x, double y, double dx, double dy, double w, int cap) {
		double h = w / 2;
		if (cap == 1) {
			area.add(new Area(new Ellipse2D.Double(x - h, y - h, w, w)));
		} else if (cap >= 2) {
			double length = cap == 2 ? h : w;
			Path2D.Double end = new Path2D.Double();
			end.moveTo(x - dy * h, y + dx * h);
			end.lineTo(x + dy * h, y - dx * h);
			end.lineTo(x + dy * h + dx * length, y - dx * h + dy * length);
			end.lineTo(x - dy * h + dx * length, y + dx * h + dy * length);
			end.closePath();
			area.add(new Area(end));
			if (cap == 3 && dy != 0) {
				area.subtract(new Area(new Rectangle2D.Double(x - 2 * w, dy > 0 ? y : y - 2 * w, 4 * w, 2 * w)));
			} else if (cap == 4 && dx != 0) {
				area.subtract(new Area(new Rectangle2D.Double(dx > 0 ? x : x - 2 * w, y - 2 * w, 2 * w, 4 * w)));
			}
		}
	}

	/** Fills area anti-aliased in the foreground colour, with fade rings of falling alpha around it, one pixel each. */
	private static void fillFaded(byte[] gc, Area area, int fade) {
		Graphics2D g = graphics(gc, true);
		Rectangle box = area.getBounds();
		box.grow(fade + 1, fade + 1);
		box = box.intersection(g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(box));
		if (!box.isEmpty()) {
			BufferedImage layer = new BufferedImage(box.width, box.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D l = layer.createGraphics();
			l.translate(-box.x, -box.y);
			l.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			l.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			l.setComposite(AlphaComposite.Src);
			int rgb = g.getColor().getRGB() & 0xFFFFFF;
			for (int i = fade; i >= 0; i--) {
				Area ring = new Area(area);
				if (i > 0) {
					ring.add(new Area(new BasicStroke(2 * i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
							.createStrokedShape(area)));
				}
				l.setColor(new Color(rgb | (0xFF * (fade + 1 - i) / (fade + 1)) << 24, true));
				l.fill(ring);
			}
			l.dispose();
			g.drawImage(layer, box.x, box.y, null);
		}
		g.dispose();
	}

	/** Draws path thickness wide, not anti-aliased. */
	private static void drawThick(byte[] gc, Shape path, int thickness, int cap) {
		Graphics2D g = graphics(gc, false);
		g.setStroke(new BasicStroke(thickness, cap, BasicStroke.JOIN_ROUND));
		g.draw(path);
		g.dispose();
	}

	/** A copy of image, for copies within one image. */
	private static BufferedImage copy(BufferedImage image) {
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		image.copyData(copy.getRaster());
		return copy;
	}

	/** Whether a pixel is set: alpha not 0, or, with a reference colour, an RGB other than it. */
	private static boolean opaque(int pixel, int reference) {
		return reference == -1 ? (pixel >>> 24) != 0 : (pixel & 0xFFFFFF) != reference;
	}

	// ---- descriptor fields, in the byte order that SImageMetadata uses

	private static boolean onS3() {
		return Constants.getBoolean("com.microej.library.microui.onS3");
	}

	private static int readInt(byte[] d, int offset) {
		return onS3() ? ByteArray.readInt(d, offset, 1) : ByteArray.readInt(d, offset);
	}

	private static short readShort(byte[] d, int offset) {
		return onS3() ? ByteArray.readShort(d, offset, 1) : ByteArray.readShort(d, offset);
	}

	private static void writeInt(byte[] d, int offset, int value) {
		if (onS3()) {
			ByteArray.writeInt(d, offset, value, 1);
		} else {
			ByteArray.writeInt(d, offset, value);
		}
	}

	private static void writeShort(byte[] d, int offset, int value) {
		if (onS3()) {
			ByteArray.writeShort(d, offset, (short) value, 1);
		} else {
			ByteArray.writeShort(d, offset, (short) value);
		}
	}

}
