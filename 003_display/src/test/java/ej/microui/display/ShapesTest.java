package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ej.microui.display.shape.AntiAliasedShapes;
import ej.microui.display.shape.ThickShapes;

/**
 * Anti-aliased and thick shapes drawn into a mutable image; readPixel gives RGB_888.
 */
class ShapesTest {

	private static final int RED = 0xFF0000;
	private static final int WHITE = 0xFFFFFF;

	@Test
	void shapesDrawInTheForegroundColourAndThickness() {
		Image image = canvas();
		GraphicsContext g = image.getGraphicsContext();
		g.getMetadata().setForegroundColor(RED);
		AntiAliasedShapes aa = new AntiAliasedShapes();
		aa.setThickness(3);
		aa.drawLine(g, 5, 5, 50, 5);
		aa.drawCircle(g, 10, 10, 21);
		aa.drawCircleArc(g, 35, 10, 21, 0, 90);
		aa.drawEllipse(g, 5, 40, 30, 10);
		aa.drawPoint(g, 50, 50);
		ThickShapes thick = new ThickShapes();
		thick.setThickness(3);
		thick.drawLine(g, 5, 58, 50, 58);
		thick.drawCircleArc(g, 35, 30, 21, 180, 90);
		thick.drawCircle(g, 5, 62, 15);

		// the thick shapes' points 1 from their middle lines are red only when 3 wide
		int[][] red = { { 20, 5 }, { 10, 20 }, { 55, 20 }, { 45, 10 }, { 5, 45 }, { 20, 40 }, { 50, 50 }, { 20, 57 },
				{ 20, 59 }, { 36, 43 }, { 39, 47 }, { 12, 61 }, { 12, 63 }, { 19, 69 } };
		for (int[] p : red) {
			assertEquals(RED, image.readPixel(p[0], p[1]), p[0] + "," + p[1]);
		}
		// above the line, in the circle, the other half of the arcs, in the ellipse, beside the thick line, in and
		// beside the thick circle
		int[][] white = { { 20, 1 }, { 20, 20 }, { 35, 20 }, { 45, 30 }, { 20, 45 }, { 55, 40 }, { 20, 55 },
				{ 12, 67 }, { 12, 60 } };
		for (int[] p : white) {
			assertEquals(WHITE, image.readPixel(p[0], p[1]), p[0] + "," + p[1]);
		}
	}

	@Test
	void negativeThicknessOrFadeRefusedAndZeroArcDrawsNothing() {
		assertThrows(IllegalArgumentException.class, () -> new AntiAliasedShapes().setThickness(-1));
		assertThrows(IllegalArgumentException.class, () -> new AntiAliasedShapes().setFade(-1));
		assertThrows(IllegalArgumentException.class, () -> new ThickShapes().setThickness(-1));

		Image image = canvas();
		new AntiAliasedShapes().drawCircleArc(image.getGraphicsContext(), 10, 10, 30, 45, 0);
		new ThickShapes().drawCircleArc(image.getGraphicsContext(), 10, 10, 30, 45, 0);
		assertTrue(Arrays.stream(Pixels.of(image)).allMatch(p -> p == (0xFF000000 | WHITE)));
	}

	/** A new white image. */
	private static Image canvas() {
		Started.display();
		return Image.createImage(60, 80);
	}

}
