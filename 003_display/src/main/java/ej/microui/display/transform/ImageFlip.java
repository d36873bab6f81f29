/*
 * Draws an image, or a region of it, rotated by a multiple of 90 degrees and optionally mirrored,
 * by passing a transformation code to the native draw. The code comes from the current Action and
 * the inherited mirror flag.
 */
package ej.microui.display.transform;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

public class ImageFlip extends AbstractTransform {

	public static ImageFlip Singleton = new ImageFlip();

	/** Defines an action on an image */
	public enum Action {

		FLIP_NONE(0), FLIP_90(7), FLIP_180(4), FLIP_270(2);

		private Action(int val) {
			this.val = val;
		}

		private int val;

		/**
		 * Mirroring swaps in another code per action; for example FLIP_180 gives 4 unmirrored and
		 * 6 mirrored.
		 */
		private int get(boolean mirror) {
			if (!mirror) {
				return val;
			} else {
				switch (this) {
				case FLIP_NONE:
					return 3;
				case FLIP_90:
					return 1;
				case FLIP_180:
					return 6;
				case FLIP_270:
					return 5;
				default:
					throw new RuntimeException();
				}
			}
		}

	}

	private Action action;

	public ImageFlip() {
		setAction(ImageFlip.Action.FLIP_NONE);
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void draw(GraphicsContext gc, Image image, int x, int y, int anchor) {
		this.draw(gc, image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor);
	}

	public void draw(GraphicsContext gc, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y,
			int anchor) {
		checkAnchor(anchor);
		// The anchor is resolved with the whole image's width and height, not srcWidth and
		// srcHeight.
		x = getAnchorX(image, x, anchor);
		y = getAnchorY(image, y, anchor);

		NSystemDisplay.drawImageWithTransformation(image.getGraphicalEngineData(), gc.getGraphicalEngineMetadata(),
				srcX, srcY, srcWidth, srcHeight, getX(gc, x), getY(gc, y), action.get(mirror), alpha, true);
	}

}
