package ej.microui.display;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Test support: images whose every pixel is known, and reading pixels back.
 */
final class Pixels {

	private Pixels() {
	}

	/** The colour of pixel (x, y) in a gradient image, as readPixel gives it (RGB_888): red x, green y. */
	static int at(int x, int y) {
		return 0x40 | x << 16 | y << 8;
	}

	/** A gradient image, loaded from a PNG stream. */
	static Image gradient(int width, int height) {
		BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				b.setRGB(x, y, 0xFF000000 | at(x, y));
			}
		}
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(b, "png", png);
			return Image.createImage(new ByteArrayInputStream(png.toByteArray()), png.size());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The ARGB pixels of an image, line by line. */
	static int[] of(Image image) {
		int[] argb = new int[image.getWidth() * image.getHeight()];
		image.getARGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return argb;
	}

}
