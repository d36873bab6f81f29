/*
 * Draws an image scaled by separate horizontal and vertical factors, both starting at 1, with the
 * inherited alpha, mirror and translation. Both draw methods resolve the anchor from the unscaled
 * image size and differ only in the sampling flag passed to the native call.
 */
package ej.microui.display.transform;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

public class ImageScale extends AbstractTransform {

	public static ImageScale Singleton = new ImageScale();

	private float factorX = 1;
	private float factorY = 1;

	/**
	 * Returns only the horizontal factor, which can differ from the vertical one.
	 */
	@Deprecated
	public float getFactor() {
		return getFactorX();
	}

	public float getFactorX() {
		return factorX;
	}

	public float getFactorY() {
		return factorY;
	}

	public void setFactor(float factor) {
		// Both setters apply the same check to the same value, so a rejected factor throws before
		// either field changes.
		setFactorX(factor);
		setFactorY(factor);
	}

	public void setFactorX(float factorX) {
		if (factorX <= 0) {
			throw new IllegalArgumentException();
		}
		this.factorX = factorX;
	}

	public void setFactorY(float factorY) {
		if (factorY <= 0) {
			throw new IllegalArgumentException();
		}

		this.factorY = factorY;
	}

	@Deprecated
	public void draw(GraphicsContext gc, Image image, int x, int y, int anchor) {
		drawNearestNeighbor(gc, image, x, y, anchor);
	}

	public void drawBilinear(GraphicsContext gc, Image image, int x, int y, int anchor) {
		checkAnchor(anchor);
		x = getAnchorX(image, x, anchor);
		y = getAnchorY(image, y, anchor);
		NSystemDisplay.drawScaledImage(image.getGraphicalEngineData(), gc.getGraphicalEngineMetadata(), getX(gc, x),
				getY(gc, y), factorX, factorY, alpha, false, mirror);
	}

	public void drawNearestNeighbor(GraphicsContext gc, Image image, int x, int y, int anchor) {
		checkAnchor(anchor);
		x = getAnchorX(image, x, anchor);
		y = getAnchorY(image, y, anchor);
		NSystemDisplay.drawScaledImage(image.getGraphicalEngineData(), gc.getGraphicalEngineMetadata(), getX(gc, x),
				getY(gc, y), factorX, factorY, alpha, true, mirror);
	}

}
