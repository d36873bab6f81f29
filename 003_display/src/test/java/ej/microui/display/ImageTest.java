/*
 * Tests image creation and pixel queries. Mutable images start white and read back what their
 * context draws. Path loads are cached by path and output format, and streams of any kind give up
 * exactly the given number of bytes. Error codes map to exceptions, and region copies keep their
 * pixels and bounds. Transparency and collision checks run on /pattern.png and a white mutable
 * image. Pixels.of gives an image's ARGB pixels row after row.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import com.fenreren.vm.support.io.MemoryInputStream;

import ej.microui.display.Image.OutputFormat;
import ej.microui.display.shape.ThickShapes;

/**
 * Mutable images, images loaded from a path or a stream, copies and pixel queries. /pattern.png is
 * 4 x 4: columns 0-1 opaque red, columns 2-3 transparent. readPixel gives RGB_888 (RED, WHITE), getARGB ARGB8888.
 */
class ImageTest {

	private static final int RED = 0xFF0000;
	private static final int WHITE = 0xFFFFFF;
	/**
	 * Opaque black in ARGB; ORed with a 24-bit colour it gives that colour's opaque ARGB value.
	 */
	private static final int OPAQUE = 0xFF000000;

	{
		Started.display();
	}

	private static byte[] png() throws IOException {
		try (InputStream in = ImageTest.class.getResourceAsStream("/pattern.png")) {
			return in.readAllBytes();
		}
	}

	@Test
	void mutableImageStartsFilledAndReadsBackWhatItsContextDraws() {
		Image image = Image.createImage(6, 4);
		assertTrue(image.isMutable());
		assertEquals(WHITE, image.readPixel(5, 3));
		GraphicsContext g = image.getGraphicsContext();
		g.getMetadata().setForegroundColor(0x0000FF);
		// ThickShapes.Singleton keeps its thickness between uses, so it is set to 1 here.
		ThickShapes.Singleton.setThickness(1);
		ThickShapes.Singleton.drawLine(g, 0, 1, 5, 1);
		assertEquals(0x0000FF, image.readPixel(3, 1));
		int[] argb = new int[6];
		// Offset 1, scanlength 3 and a 1 x 2 region at (2, 0) put pixel (2, 0) in argb[1] and (2,
		// 1) in argb[4]; every other slot stays 0.
		image.getARGB(argb, 1, 3, 2, 0, 1, 2);
		assertArrayEquals(new int[] { 0, OPAQUE | WHITE, 0, 0, OPAQUE | 0x0000FF, 0 }, argb);
		// x = 6 is one past the right edge of the 6-wide image, so readPixel gives -1.
		assertEquals(-1, image.readPixel(6, 0));
	}

	@Test
	void mutableImageOfSizeZeroOrLessThrows() {
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(0, 4));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(4, -1));
	}

	@Test
	void pathLoadsAreCachedByFormat() throws IOException {
		Image image = Image.createImage("/pattern.png");
		assertEquals(4, image.getWidth());
		assertEquals(RED, image.readPixel(1, 3));
		int[] argb = Pixels.of(image);
		// Index 13 = 3 * 4 + 1 is pixel (1, 3), opaque red; index 2 is pixel (0, 2)... rather (2,
		// 0), in a transparent column, so its alpha is 0.
		assertEquals(OPAQUE | RED, argb[13]);
		assertEquals(0, argb[2] >>> 24);
		// A leading space is ignored, and ARGB8888 finds the image already cached, so the same
		// instance comes back.
		assertSame(image, Image.createImage(" /pattern.png"));
		assertSame(image, Image.createImage("/pattern.png", OutputFormat.ARGB8888));
		// Another output format is another cache entry: a new image the first time, the same one
		// after.
		Image rgb565 = Image.createImage("/pattern.png", OutputFormat.RGB565);
		assertNotSame(image, rgb565);
		assertSame(rgb565, Image.createImage("/pattern.png", OutputFormat.RGB565));
	}

	@Test
	void badPathsThrow() {
		// A path without a leading slash and a missing resource throw IOException; a 300-character
		// path fails creation instead.
		assertThrows(IOException.class, () -> Image.createImage("pattern.png"));
		assertThrows(IOException.class, () -> Image.createImage("/absent.png"));
		assertThrows(ImageCreationException.class, () -> Image.createImage("/" + "a".repeat(300)));
	}

	@Test
	void streamsOfEveryKindLoadSizeBytes() throws IOException {
		byte[] png = png();
		// The PNG sits at index 1, followed by a 7; reading 7 next proves that exactly png.length
		// bytes were consumed.
		byte[] framed = new byte[png.length + 3];
		System.arraycopy(png, 0, framed, 1, png.length);
		framed[png.length + 1] = 7;

		ByteArrayInputStream bytes = new ByteArrayInputStream(framed, 1, framed.length - 1);
		assertEquals(RED, Image.createImage(bytes, png.length).readPixel(0, 0));
		assertEquals(7, bytes.read());

		InputStream other = new DataInputStream(new ByteArrayInputStream(framed, 1, framed.length - 1));
		assertEquals(RED, Image.createImage(other, png.length).readPixel(0, 0));
		assertEquals(7, other.read());

		Image memory = Image.createImage(new MemoryInputStream(png, 0, png.length), png.length, OutputFormat.RGB888);
		// RGB888 drops alpha, so pixel (3, 3), transparent in the source, reads as opaque black.
		assertEquals(OPAQUE, Pixels.of(memory)[15]);
	}

	@Test
	void shortOrUndecodableStreamsThrow() throws IOException {
		byte[] png = png();
		// Asking one byte more than the stream holds ends in EOFException; four bytes that are no
		// image fail creation.
		assertThrows(EOFException.class,
				() -> Image.createImage(new DataInputStream(new ByteArrayInputStream(png)), png.length + 1));
		assertThrows(ImageCreationException.class,
				() -> Image.createImage(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }), 4));
	}

	@Test
	void checkErrorMapsNegativeCodes() throws IOException {
		// Codes of 0 or more are returned as they are; -1, -3 and -4 map to their own exceptions,
		// and -7 to an ImageCreationException whose message is "-7".
		assertEquals(3, Image.checkError(3));
		assertThrows(ImageCreationException.class, () -> Image.checkError(-1));
		assertThrows(IllegalArgumentException.class, () -> Image.checkError(-3));
		assertThrows(IOException.class, () -> Image.checkError(-4));
		assertEquals("-7", assertThrows(ImageCreationException.class, () -> Image.checkError(-7)).getMessage());
	}

	@Test
	void copiesKeepPixelsAndReturnAnImmutableWholeSourceItself() throws IOException {
		Image source = Image.createImage("/pattern.png");
		// The 2 x 3 region at (1, 1) covers source columns 1-2 and rows 1-3: its pixel (0, 2) is
		// source (1, 3), red, and its pixel (1, 0) is source (2, 1), transparent.
		Image region = Image.createImage(source, 1, 1, 2, 3);
		assertEquals(2, region.getWidth());
		assertEquals(RED, region.readPixel(0, 2));
		assertEquals(0, Pixels.of(region)[1] >>> 24);
		assertFalse(region.isMutable());
		// An immutable source asked for whole, or with a null format, is returned itself.
		assertSame(source, Image.createImage(source, 0, 0, 4, 4));
		assertSame(source, Image.createImage(source, null));
		Image opaque = Image.createImage(source, OutputFormat.RGB888);
		// Pixel 3 is (3, 0), transparent in the source, and opaque black after conversion to
		// RGB888.
		assertEquals(OPAQUE, Pixels.of(opaque)[3]);

		Image mutable = Image.createImage(4, 4);
		// A mutable source is always copied, even whole, since its pixels can still change.
		Image copy = Image.createImage(mutable, 0, 0, 4, 4);
		assertNotSame(mutable, copy);
		assertNotSame(mutable, Image.createImage(mutable, null));
		assertEquals(WHITE, copy.readPixel(3, 3));
	}

	@Test
	void regionLargerThanOrOutsideSourceThrows() throws IOException {
		Image source = Image.createImage("/pattern.png");
		// Each region leaves the 4 x 4 source or is empty: 5 wide, x 1 plus width 4, y -1, or
		// height 0.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 0, 0, 5, 4));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 1, 0, 4, 4));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 0, -1, 2, 2));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 0, 0, 4, 0));
	}

	@Test
	void transparencyAndCollisions() throws IOException {
		Image pattern = Image.createImage("/pattern.png");
		Image white = Image.createImage(4, 4);
		assertTrue(pattern.isTransparent());
		assertFalse(white.isTransparent());
		// white's opaque pixels drawn over the pattern's transparent columns only, then over column 1
		assertFalse(pattern.collidesWith(0, 0, 4, 4, white, 2, 0, 0, 0, 2, 4, false));
		assertTrue(pattern.collidesWith(0, 0, 4, 4, white, 1, 0, 0, 0, 2, 4, false));
		// an opaque pixel of white over a transparent one of the pattern
		assertTrue(white.collidesWith(0, 0, 4, 4, pattern, 0, 0, 0, 0, 4, 4, true));
		assertFalse(white.collidesWith(0, 0, 4, 4, pattern, 0, 0, 0, 0, 2, 4, true));
		// Passing -1 instead of the flag gives the same two results as the checks with false
		// above.
		assertFalse(pattern.collidesWith(0, 0, 4, 4, white, 2, 0, 0, 0, 2, 4, -1));
		assertTrue(pattern.collidesWith(0, 0, 4, 4, white, 1, 0, 0, 0, 2, 4, -1));
		// with white as the reference colour, white's pixels count as unset
		assertFalse(pattern.collidesWith(0, 0, 4, 4, white, 1, 0, 0, 0, 2, 4, 0xFFFFFF));
	}

}
