/*
 * Wraps one character of a font as rotatable content, so the rotation code can draw it the way it
 * draws an image.
 */
package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

public class RenderableChar implements Renderable {

	private final Font font;
	private final char c;
	private final int areaWidth, areaHeight;

	/**
	 * Calls resetRatios on the font before reading charWidth and getHeight; the width and height
	 * kept here are then fixed for this object's life.
	 */
	public RenderableChar(Font f, char c) {
		f.resetRatios();

		this.font = f;
		this.c = c;
		areaWidth = f.charWidth(c);
		areaHeight = f.getHeight();
	}

	public Font getFont() {
		return font;
	}

	public char getChar() {
		return c;
	}

	@Override
	public int getWidth() {
		return areaWidth;
	}

	@Override
	public int getHeight() {
		return areaHeight;
	}

	@Override
	public void rotateBilinear(GraphicsContext gc, int destX, int destY, int xRotation, int yRotation, int angle,
			int alpha, boolean mirror) {
		// Hands the font identifier, character, destination, rotation center, angle, alpha and
		// mirror flag to the native draw, with a heap from mallocExternalFontHeap; the returned
		// status goes through checkFontRuntimeError.
		Font.checkFontRuntimeError(NSystemDisplay.drawCharWithRotationBil(font.data.identifier, c, destX, destY,
				gc.getGraphicalEngineMetadata(), xRotation, yRotation, angle, alpha, mirror,
				font.data.mallocExternalFontHeap()));
	}

	@Override
	public void rotateNearestNeighbor(GraphicsContext gc, int destX, int destY, int xRotation, int yRotation, int angle,
			int alpha, boolean mirror) {
		// Same as rotateBilinear but calls the nearest-neighbor native draw.
		Font.checkFontRuntimeError(NSystemDisplay.drawCharWithRotationNN(font.data.identifier, c, destX, destY,
				gc.getGraphicalEngineMetadata(), xRotation, yRotation, angle, alpha, mirror,
				font.data.mallocExternalFontHeap()));
	}

}
