/*
 * Tests the offscreen pool, walking OffscreenWeakRefPool's linked list of entries and their native
 * ids. Once an image created with a size is unreachable, the next creation sweeps it from the
 * pool. An image loaded by path stays pooled, and a later load of that path gets the same id. A
 * creation past display.pixelBudget throws OutOfMemoryError while the earlier image is still held,
 * and succeeds once it is dropped.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The offscreen pool sweeps unreachable images, keeps path-cached ones for a later load, and retries a creation
 * past the pixel budget once after a sweep.
 */
class ImagePoolTest {

	{
		// Starts the shared display before each test, since the pool and the natives need it.
		Started.display();
	}

	/** The native image ids the pool holds. */
	private static Set<Integer> pooled() {
		Set<Integer> ids = new HashSet<>();
		// The walk holds the pool's monitor so the list cannot change under it.
		synchronized (OffscreenWeakRefPool.Singleton) {
			for (OffscreenWeakReference r = OffscreenWeakRefPool.Singleton.offscreensRefs; r != null; r = r.next) {
				ids.add(r.imageReference);
			}
		}
		return ids;
	}

	@Test
	void sweepClosesUnreachableImagesKeepsPathCachedOnesAndALoadRelinksThem() throws IOException {
		Image[] images = { Image.createImage("/pattern.png"), Image.createImage(3, 3) };
		// Taken before the images are dropped, since the test matches them against the ids the
		// pool holds.
		int cached = images[0].hashCode();
		int plain = images[1].hashCode();
		WeakReference<Image> first = new WeakReference<>(images[0]);
		WeakReference<Image> second = new WeakReference<>(images[1]);
		// Clearing the array slots leaves only weak references, so the loop can run the collector,
		// up to 50 times, until both are cleared.
		images[0] = images[1] = null;
		for (int i = 0; i < 50 && (first.get() != null || second.get() != null); i++) {
			System.gc();
		}
		assertNull(first.get());
		assertNull(second.get());

		// This creation sweeps the pool, which closes the plain image but keeps the path-cached
		// one.
		Image.createImage(1, 1);
		Set<Integer> ids = pooled();
		assertFalse(ids.contains(plain));
		assertTrue(ids.contains(cached));
		// Loading the same path again links back to the kept entry, so the id matches.
		assertEquals(cached, Image.createImage("/pattern.png").hashCode());
	}

	@Test
	void pastThePixelBudgetCreationIsRetriedOnceAfterASweepThenThrows() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Decoding this binary 1000 x 1000 PNG needs 1,000,000 pixels.
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_BYTE_BINARY), "png", out);
		byte[] png = out.toByteArray();
		System.setProperty("display.pixelBudget", "1500000");
		try {
			// The held image takes 1,000,000 pixels of the 1,500,000 budget, so the load needs
			// 500,000 more and fails even after the retry's sweep.
			Image[] held = { Image.createImage(1000, 1000) };
			assertThrows(OutOfMemoryError.class, () -> Image.createImage(new ByteArrayInputStream(png), png.length));
			// Once the slot is cleared, the retry's sweep can free the held image and the load
			// fits.
			held[0] = null;
			assertEquals(1000, Image.createImage(new ByteArrayInputStream(png), png.length).getWidth());
		} finally {
			System.clearProperty("display.pixelBudget");
		}
	}

}
