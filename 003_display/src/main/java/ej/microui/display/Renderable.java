/*
 * Declares content with a fixed size that can draw itself rotated into a graphics context, by
 * bilinear or nearest-neighbor sampling.
 */
package ej.microui.display;

public interface Renderable {
	int getWidth();

	int getHeight();

	void rotateBilinear(GraphicsContext gc, int destX, int destY, int xRotation, int yRotation, int angle, int alpha,
			boolean mirror);

	void rotateNearestNeighbor(GraphicsContext gc, int destX, int destY, int xRotation, int yRotation, int angle,
			int alpha, boolean mirror);

}
