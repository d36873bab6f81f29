/*
 * Rotates any Renderable by an angle around a stored center, defaulting to angle 0 and center (0,
 * 0). The destination corner and the rotation center are both mapped through getX and getY, so
 * they share one coordinate space including both translations.
 */
package ej.microui.display.transform;

import ej.microui.display.GraphicsContext;
import ej.microui.display.Renderable;

public class Rotate extends AbstractTransform {

	private int rx = 0;
	private int ry = 0;

	private int angle;

	public Rotate() {
		super();
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setRotationCenter(int x, int y) {
		this.rx = x;
		this.ry = y;
	}

	public int getRotationX() {
		return rx;
	}

	public int getRotationY() {
		return ry;
	}

	public void drawBilinear(GraphicsContext gc, Renderable content, int x, int y, int anchor) {
		// The anchor is resolved from the content's own width and height before rotation.
		int w = content.getWidth(), h = content.getHeight();
		checkAnchor(anchor);
		x = getAnchorX(w, x, anchor);
		y = getAnchorY(h, y, anchor);

		content.rotateBilinear(gc, getX(gc, x), getY(gc, y), getX(gc, getRotationX()), getY(gc, getRotationY()),
				getAngle(), getAlpha(), isMirrored());
	}

	public void drawNearestNeighbor(GraphicsContext gc, Renderable content, int x, int y, int anchor) {
		int w = content.getWidth(), h = content.getHeight();
		checkAnchor(anchor);
		x = getAnchorX(w, x, anchor);
		y = getAnchorY(h, y, anchor);

		content.rotateNearestNeighbor(gc, getX(gc, x), getY(gc, y), getX(gc, getRotationX()), getY(gc, getRotationY()),
				getAngle(), getAlpha(), isMirrored());
	}

}
