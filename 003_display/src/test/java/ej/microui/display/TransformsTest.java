/*
 * Draws an 8 x 6 gradient into a white 60 x 60 mutable image through each transform, then reads
 * pixels back. Pixels.at puts x in red and y in green, so each canvas pixel tells which source
 * pixel landed there. A rotated char is checked by the bounds of its ink. Anchors and bad
 * arguments are checked last.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import ej.microui.display.transform.ImageDeformation;
import ej.microui.display.transform.ImageFlip;
import ej.microui.display.transform.ImageRotation;
import ej.microui.display.transform.ImageScale;
import ej.microui.display.transform.Rotate;

/**
 * Image transforms and a rotated char, drawn into a mutable image. The source is an 8 x 6 gradient, whose
 * pixel (x, y) is Pixels.at(x, y).
 */
class TransformsTest {

	/**
	 * Opaque white as getARGB gives it; readPixel drops the alpha, hence the mask wherever it is
	 * compared with readPixel.
	 */
	private static final int WHITE = 0xFFFFFFFF;

	@Test
	void flipMirrorScaleRotationAndDeformationPutThePixelsWhereTheyBelong() {
		Image canvas = canvas();
		Image src = Pixels.gradient(8, 6);
		GraphicsContext g = canvas.getGraphicsContext();
		ImageFlip flip = new ImageFlip();
		flip.setAction(ImageFlip.Action.FLIP_180);
		flip.draw(g, src, 0, 0, 0);
		flip.setAction(ImageFlip.Action.FLIP_NONE);
		flip.setMirror(true);
		flip.draw(g, src, 10, 0, 0);
		ImageScale scale = new ImageScale();
		scale.setFactor(2);
		// Each source pixel covers 2 x 2, so the image spans x 20..35 and y 0..11. For example,
		// canvas (35, 11) is source ((35 - 20) / 2, 11 / 2) = (7, 5).
		scale.drawNearestNeighbor(g, src, 20, 0, 0);
		ImageRotation rotation = new ImageRotation();
		rotation.setAngle(90);
		rotation.setRotationCenter(0, 26);
		// Source (sx, sy) lands on (sy, 25 - sx). For example, (7, 0) lands on (0, 18) and (0, 5)
		// on (5, 25).
		rotation.drawNearestNeighbor(g, src, 0, 26, 0);
		// corners top-left, top-right, bottom-right, bottom-left given mirrored
		new ImageDeformation().draw(g, src, new int[] { 8, 0, 0, 0, 0, 6, 8, 6 }, 10, 20, 0);

		int[][] expected = { // x, y on the canvas, then x, y in the source
				{ 0, 0, 7, 5 }, { 7, 5, 0, 0 }, // turned by 180
				{ 10, 0, 7, 0 }, { 17, 5, 0, 5 }, // mirrored
				{ 21, 1, 0, 0 }, { 35, 11, 7, 5 }, { 34, 10, 7, 5 }, // scaled by 2
				{ 0, 25, 0, 0 }, { 0, 18, 7, 0 }, { 5, 25, 0, 5 }, // turned by 90 counter-clockwise about (0, 26)
				{ 17, 20, 0, 0 }, { 10, 25, 7, 5 } }; // deformed into its mirror
		for (int[] e : expected) {
			// Both sides are RGB_888, so the gradient colours compare directly.
			assertEquals(Pixels.at(e[2], e[3]), canvas.readPixel(e[0], e[1]), e[0] + "," + e[1]);
		}
	}

	@Test
	void charTurnedBy90LiesOnTheOtherAxis() {
		RenderableChar bar = new RenderableChar(Font.getDefaultFont(), '|');
		Rotate rotate = new Rotate();
		Image upright = canvas();
		rotate.drawNearestNeighbor(upright.getGraphicsContext(), bar, 30, 30, 0);
		// The same Rotate object is reused; only the angle and centre change between the two
		// draws.
		rotate.setAngle(90);
		rotate.setRotationCenter(30, 30);
		Image turned = canvas();
		rotate.drawNearestNeighbor(turned.getGraphicsContext(), bar, 30, 30, 0);

		Rectangle up = ink(upright);
		Rectangle side = ink(turned);
		assertTrue(up.height > up.width, up.toString());
		// A quarter turn counter-clockwise about (30, 30) maps (x, y) to (y, 60 - x), and the
		// width and height swap. For example, an ink column at x 31, one wide, ends at row 60 - 31
		// - 1 = 28.
		assertEquals(new Rectangle(up.y, 60 - up.x - up.width, up.height, up.width), side);
	}

	@Test
	void anchorsCentreTheImageOrAreRefusedWithBit64AndBadArgumentsThrow() {
		Image canvas = canvas();
		Image src = Pixels.gradient(8, 6);
		GraphicsContext g = canvas.getGraphicsContext();
		new ImageFlip().draw(g, src, 20, 20, GraphicsContext.HCENTER | GraphicsContext.VCENTER);
		// Centring 8 x 6 on (20, 20) puts its top-left at (16, 17) and its bottom-right at (23,
		// 22); (15, 16) lies just outside and stays white.
		assertEquals(Pixels.at(0, 0), canvas.readPixel(16, 17));
		assertEquals(Pixels.at(7, 5), canvas.readPixel(23, 22));
		assertEquals(WHITE & 0xFFFFFF, canvas.readPixel(15, 16));

		assertThrows(IllegalArgumentException.class, () -> new ImageFlip().draw(g, src, 0, 0, 64));
		assertThrows(IllegalArgumentException.class,
				() -> new ImageScale().drawBilinear(g, src, 0, 0, GraphicsContext.TOP | 64));
		assertThrows(IllegalArgumentException.class,
				() -> new ImageRotation().drawNearestNeighbor(g, src, 0, 0, GraphicsContext.LEFT | 64));
		assertThrows(IllegalArgumentException.class, () -> new ImageDeformation().draw(g, src, new int[8], 0, 0, 64));
		// Seven or nine ints are refused, while the deformation above passes eight.
		assertThrows(IllegalArgumentException.class, () -> new ImageDeformation().draw(g, src, new int[7], 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new ImageDeformation().draw(g, src, new int[9], 0, 0, 0));

		ImageScale scale = new ImageScale();
		scale.setFactorX(2);
		scale.setFactorY(3);
		// The refused factor must leave both factors that were set before it unchanged.
		assertThrows(IllegalArgumentException.class, () -> scale.setFactor(0));
		assertEquals(2, scale.getFactorX());
		assertEquals(3, scale.getFactorY());
	}

	/** A new white 60 x 60 image. */
	private static Image canvas() {
		// Starts the library before any image is made.
		Started.display();
		return Image.createImage(60, 60);
	}

	/** The bounds of the pixels that are not white. */
	private static Rectangle ink(Image image) {
		// Stays null, and is returned as null, when every pixel is white.
		Rectangle box = null;
		int[] pixels = Pixels.of(image);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != WHITE) {
				// Turns the line-by-line index into x and y for a 60-wide image. For example, i =
				// 125 gives (5, 2).
				Rectangle p = new Rectangle(i % 60, i / 60, 1, 1);
				box = box == null ? p : box.union(p);
			}
		}
		return box;
	}

}
