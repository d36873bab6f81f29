/*
 * Holds the settings shared by the image transforms: alpha, mirror flag and an extra translation
 * applied on top of the graphics context's own. Subclasses resolve an anchor to a corner, then map
 * it through getX and getY before calling native drawing.
 */
package ej.microui.display.transform;

import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

public abstract class AbstractTransform {

	protected int alpha;
	protected int tx;
	protected int ty;
	protected boolean mirror;

	public AbstractTransform() {
		resetAlpha();
		resetTranslate();
		setMirror(false);
	}

	public void setAlpha(int alpha) {
		// Keeps only the low 8 bits, so 256 becomes 0 and -1 becomes 255.
		this.alpha = alpha & 0xFF;
	}

	public void resetAlpha() {
		setAlpha(255);
	}

	public int getAlpha() {
		return alpha;
	}

	public void setMirror(boolean applyMirror) {
		this.mirror = applyMirror;
	}

	public boolean isMirrored() {
		return mirror;
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public void resetTranslate() {
		// Translating by the negated offset brings tx and ty back to 0.
		translate(-tx, -ty);
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	protected int getX(GraphicsContext gc, int x) {
		return x + tx + gc.getTranslateX();
	}

	protected int getY(GraphicsContext gc, int y) {
		return y + ty + gc.getTranslateY();
	}

	protected void checkAnchor(int anchor) {
		// Any anchor with bit 64 set is rejected.
		if ((anchor & 64) == 64) {
			throw new IllegalArgumentException();
		}
	}

	protected int getAnchorX(Image image, int x, int anchor) {
		return GraphicsContext.computeXTopLeftCorner(x, image.getWidth(), anchor);
	}

	protected int getAnchorY(Image image, int y, int anchor) {
		return GraphicsContext.computeYTopLeftCorner(y, image.getHeight(), anchor);
	}

	protected int getAnchorX(int w, int x, int anchor) {
		return GraphicsContext.computeXTopLeftCorner(x, w, anchor);
	}

	protected int getAnchorY(int h, int y, int anchor) {
		return GraphicsContext.computeYTopLeftCorner(y, h, anchor);
	}

}
