/*
 * Narrows the inherited rotation methods to take an Image, which the delegation shows is itself
 * Renderable; drawing is done entirely by Rotate.
 */
package ej.microui.display.transform;

import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

public class ImageRotation extends Rotate {

	public static ImageRotation Singleton = new ImageRotation();

	public void drawBilinear(GraphicsContext gc, Image image, int x, int y, int anchor) {
		super.drawBilinear(gc, image, x, y, anchor);
	}

	public void drawNearestNeighbor(GraphicsContext gc, Image image, int x, int y, int anchor) {
		super.drawNearestNeighbor(gc, image, x, y, anchor);
	}

}
