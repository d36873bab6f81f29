/*
 * Draws an image stretched onto a four-corner shape. The corners are offset by the anchored
 * position plus both translations into a shared scratch array, optionally mirrored, then handed to
 * native drawing with a polygon working buffer from the graphics context.
 */
package ej.microui.display.transform;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.err.MicroUIErrorMessages;

public class ImageDeformation extends AbstractTransform {

	public static ImageDeformation Singleton = new ImageDeformation();

	/**
	 * Requires 8 values: x/y coordinates of the four corners in the following
	 * order: x1,y1,x2,y2,x3,y3,x4,y4
	 * with 1 = left-top 2 = right-top 3 = right-bottom 4 = left-bottom
	 *
	 * @throws RuntimeException
	 *             if the working buffer cannot be allocated.
	 */
	public void draw(GraphicsContext gc, Image image, int[] xys, int x, int y, int anchor) {
		checkAnchor(anchor);
		x = getAnchorX(image, x, anchor);
		y = getAnchorY(image, y, anchor);

		int count = xys.length;
		if (count != 8) {
			throw new IllegalArgumentException();
		}
		int[] xy = Immortal.Ints;
		// Immortal.Ints is one array shared by all callers, so filling it and drawing from it stay
		// inside this lock.
		synchronized (xy) {
			// Walks pairs from the end: i=7 fills a y value, then i=6 the matching x, down to
			// index 0.
			for (int i = count; --i >= 0;) {
				xy[i] = getY(gc, xys[i]) + y;
				xy[--i] = getX(gc, xys[i]) + x;
			}
			if (mirror) {
				// Swaps corners 1 and 2, then 3 and 4, which exchanges left and right.
				swap(xy, 0, 2);
				swap(xy, 1, 3);

				swap(xy, 4, 6);
				swap(xy, 5, 7);
			}
			try {
				byte[] workingBuffer = gc.getPolygonWorkingBuffer(4);
				NSystemDisplay.drawDeformedImage(image.getGraphicalEngineData(), gc.getGraphicalEngineMetadata(), xy,
						workingBuffer);
			} catch (OutOfMemoryError e) {
				throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 4));
			}
		}

	}

	private void swap(int[] xy, int first, int second) {
		int temp = xy[first];
		xy[first] = xy[second];
		xy[second] = temp;
	}

}
