/*
 * Tests flying images over a 60 x 60 gradient painted on the display. They check that showing,
 * moving and hiding a white 20 x 20 skin, even partly off the top-left, leaves exactly the painted
 * pixels outside the skin. They also check that creation is refused when the enabling property is
 * unset.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.microui.display.transform.ImageFlip;
import ej.microui.util.EventHandler;

/**
 * Flying images over a painted display.
 */
class FlyingImageTest {

	/**
	 * The constructor refuses to create a flying image unless this system property is "true".
	 */
	private static final String ENABLED = "com.microej.library.microui.flyingimage.enabled";
	/**
	 * The side of the painted background and of the screen square compared.
	 */
	private static final int SIZE = 60;

	@BeforeAll
	static void enable() {
		// Set once for all tests; the refusal test clears it and sets it back.
		System.setProperty(ENABLED, "true");
	}

	@Test
	void skinShownThenMovedOrHiddenGivesBackThePixelsUnderItAlsoOffTheTopLeft() {
		Display d = Started.display();
		Image background = Pixels.gradient(SIZE, SIZE);
		Started.showAndPaint(new Displayable(d) {
			@Override
			public void paint(GraphicsContext g) {
				new ImageFlip().draw(g, background, 0, 0, 0);
			}

			@Override
			public EventHandler getController() {
				return null;
			}
		});
		// The screen before any skin, used as the reference for what a move or hide must restore.
		int[] painted = screen(d);
		// a white 20 x 20 skin
		FlyingImage flying = new FlyingImage(d, Image.createImage(20, 20));
		// At (-5, -7) only columns 0-14 and rows 0-12 of the screen are covered.
		flying.setLocation(-5, -7);
		flying.show();
		d.waitForEvent();
		assertTrue(flying.isShown());
		assertArrayEquals(withSkin(painted, -5, -7), screen(d));

		// After a move, the old area must show the painted pixels again and the skin must sit at
		// (30, 25).
		flying.setLocation(30, 25);
		d.waitForEvent();
		assertArrayEquals(withSkin(painted, 30, 25), screen(d));

		flying.hide();
		d.waitForEvent();
		// Hiding must give back exactly the pixels that were painted.
		assertArrayEquals(painted, screen(d));
	}

	@Test
	void creationRefusedWithTheConstantOff() {
		Display d = Started.display();
		Image skin = Image.createImage(4, 4);
		System.clearProperty(ENABLED);
		try {
			assertThrows(RuntimeException.class, () -> new FlyingImage(d, skin));
		} finally {
			System.setProperty(ENABLED, "true");
		}
	}

	private static int[] screen(Display d) {
		// The top-left SIZE x SIZE square of the screen, row after row, as withSkin indexes it.
		return Pixels.of(d.getScreenshot(0, 0, SIZE, SIZE));
	}

	/** The painted pixels with a white 20 x 20 square at (x, y), clipped to them. */
	private static int[] withSkin(int[] painted, int x, int y) {
		int[] expected = painted.clone();
		// Only the top and left are clipped; the skin must end inside the square, as it does at
		// (30, 25), ending at (50, 45).
		for (int j = Math.max(y, 0); j < y + 20; j++) {
			for (int i = Math.max(x, 0); i < x + 20; i++) {
				// Opaque white in ARGB.
				expected[j * SIZE + i] = 0xFFFFFFFF;
			}
		}
		return expected;
	}

}
