/*
 * Draws lines, circles and arcs with a thickness held in the object, adding the graphics context's
 * translation to each coordinate before the native call. The shared Singleton carries one
 * thickness for all its callers, reset to 1.
 */
package ej.microui.display.shape;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.GraphicsContext;

public class ThickShapes {

	public static ThickShapes Singleton = new ThickShapes();

	private int thickness;

	public ThickShapes() {
		reset();
	}

	public void reset() {
		thickness = 1;
	}

	public int getThickness() {
		return thickness;
	}

	/**
	 * Zero is accepted; only negative values throw.
	 */
	public void setThickness(int thickness) {
		if (thickness < 0) {
			throw new IllegalArgumentException();
		}
		this.thickness = thickness;
	}

	public void drawLine(GraphicsContext gc, int x1, int y1, int x2, int y2) {
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawThickLine(gc.getGraphicalEngineMetadata(), thickness, x1 + translateX, y1 + translateY,
				x2 + translateX, y2 + translateY);
	}

	/**
	 * Unlike the anti-aliased shapes, no size or angle is checked here; every value reaches the
	 * native call.
	 */
	public void drawCircle(GraphicsContext gc, int x, int y, int diameter) {
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawThickCircle(gc.getGraphicalEngineMetadata(), thickness, translateX + x, translateY + y,
				diameter);
	}

	public void drawCircleArc(GraphicsContext gc, int x, int y, int diameter, int startAngle, int arcAngle) {
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawThickCircleArc(gc.getGraphicalEngineMetadata(), thickness, translateX + x, translateY + y,
				diameter, startAngle, arcAngle);
	}

}
