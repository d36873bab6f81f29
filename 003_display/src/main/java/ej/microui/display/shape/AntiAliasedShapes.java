/*
 * Draws anti-aliased points, lines, arcs, circles and ellipses through native calls, using pen
 * settings kept in the object: fade, thickness and start and end caps. Each draw method adds the
 * graphics context's translation to its coordinates and passes the current settings along, so
 * settings stay in force until changed or reset. The public Singleton is one shared instance, so
 * settings changed by one caller apply to every later caller.
 */
package ej.microui.display.shape;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.GraphicsContext;

public class AntiAliasedShapes {

	public static AntiAliasedShapes Singleton = new AntiAliasedShapes();

	/**
	 * Each cap's val is the integer code passed to the native line and arc calls; for example
	 * ROUNDED sends 1.
	 */
	public enum Cap {

		NONE(0), ROUNDED(1), PERPENDICULAR(2), HORIZONTAL(3), VERTICAL(4);
		private int val;

		private Cap(int val) {
			this.val = val;
		}

	}

	private int fade;
	private int thickness;
	private Cap capStart;
	private Cap capEnd;

	public AntiAliasedShapes() {
		reset();
	}

	/**
	 * Restores the defaults the constructor uses: fade 1, thickness 0 and rounded caps at both
	 * ends.
	 */
	public void reset() {
		setFade(1);
		setThickness(0);
		setStartCap(Cap.ROUNDED);
		setEndCap(Cap.ROUNDED);
	}

	public int getFade() {
		return fade;
	}

	public void setFade(int fade) {
		if (fade < 0) {
			throw new IllegalArgumentException();
		}
		this.fade = fade;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		if (thickness < 0) {
			throw new IllegalArgumentException();
		}
		this.thickness = thickness;
	}

	public Cap getStartCap() {
		return capStart;
	}

	/**
	 * drawLine and drawCircleArc read cap.val, so the cap must be non-null before they run.
	 */
	public void setStartCap(Cap cap) {
		this.capStart = cap;
	}

	public Cap getEndCap() {
		return capEnd;
	}

	public void setEndCap(Cap cap) {
		this.capEnd = cap;
	}

	public void setCaps(Cap start, Cap end) {
		setStartCap(start);
		setEndCap(end);
	}

	/**
	 * With a context translated by (10, 5), drawPoint(gc, 3, 4) draws at (13, 9).
	 */
	public void drawPoint(GraphicsContext gc, int x, int y) {
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawAAPoint(gc.getGraphicalEngineMetadata(), thickness, fade, x + translateX, y + translateY);
	}

	public void drawLine(GraphicsContext gc, int x1, int y1, int x2, int y2) {
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawAALine(gc.getGraphicalEngineMetadata(), thickness, fade, x1 + translateX, y1 + translateY,
				x2 + translateX, y2 + translateY, capStart.val, capEnd.val);
	}

	public final void drawCircleArc(GraphicsContext gc, int x, int y, int diameter, int startAngle, int arcAngle) {
		// A negative diameter or a zero arc angle draws nothing; a negative arc angle is passed on
		// unchanged.
		if ((diameter < 0) || (arcAngle == 0)) {
			return;
		}
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawAACircleArc(gc.getGraphicalEngineMetadata(), thickness, fade, translateX + x,
				translateY + y, diameter, startAngle, arcAngle, capStart.val, capEnd.val);
	}

	public void drawCircle(GraphicsContext gc, int x, int y, int diameter) {
		if (diameter < 0) {
			return;
		}
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawAACircle(gc.getGraphicalEngineMetadata(), thickness, fade, translateX + x,
				translateY + y, diameter);

	}

	public void drawEllipse(GraphicsContext gc, int x, int y, int width, int height) {
		if ((width < 0) || (height < 0)) {
			return;
		}
		final int translateX = gc.getTranslateX();
		final int translateY = gc.getTranslateY();
		NSystemDisplay.drawAAEllipse(gc.getGraphicalEngineMetadata(), thickness, fade, translateX + x,
				translateY + y, width, height);
	}
}
