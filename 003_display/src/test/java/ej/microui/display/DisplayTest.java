/*
 * Tests of the started display. They check colour translation and the clamping of contrast and
 * backlight, and that flush requests coalesce into one queued flush that writes the screen to the
 * PNG named by display.png. They also check screenshots clipped to the display and the trace
 * records of queued and executed events. Started.hold(d) returns a latch that keeps the pump from
 * going on until it is counted down. Started.traced returns the trace lines written during a
 * block.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ej.microui.display.shape.ThickShapes;

/**
 * The display's properties and settings, flushing, screenshots and the trace.
 */
class DisplayTest {

	/**
	 * RED is compared with readPixel, which gives 24-bit RGB; BLUE and YELLOW carry alpha 0xFF
	 * because ImageIO's getRGB returns opaque pixels as ARGB.
	 */
	private static final int RED = 0xFF0000;
	private static final int BLUE = 0xFF0000FF;
	private static final int YELLOW = 0xFFFFFF00;

	private final Display display = Started.display();

	@Test
	void displayColorAndSettingsClampedTo0To100() {
		Display d = this.display;
		// Only the low 24 bits survive: 0x80123456 & 0xFFFFFF = 0x123456.
		assertEquals(0x123456, d.getDisplayColor(0x80123456));

		// Each pair is {value set, value read back}: 30 is kept, 150 is clamped to 100 and -5 to
		// 0.
		int[][] clamps = { { 30, 30 }, { 150, 100 }, { -5, 0 } };
		for (int[] clamp : clamps) {
			d.setContrast(clamp[0]);
			assertEquals(clamp[1], d.getContrast());
			d.setBacklight(clamp[0]);
			assertEquals(clamp[1], d.getBacklight());
		}
	}

	@Test
	void pendingFlushQueuedOnceUntilThePumpWritesItAndContextsDrawOnTheScreen(@TempDir Path dir) throws IOException {
		Display d = this.display;
		// each round's flush runs on the pump, which must never leave the flag set with no flush queued
		for (int i = 0; i < 200; i++) {
			d.addPendingFlush();
			d.waitForEvent();
			assertFalse(d.pendingFlush, "round " + i);
		}

		// This context draws straight into the screen's pixels, so the blue line reaches the PNG
		// only when a flush writes it.
		GraphicsContext g = d.getNewGraphicsContext();
		g.getMetadata().setForegroundColor(BLUE);
		ThickShapes.Singleton.drawLine(g, 0, 20, 50, 20);
		File png = dir.resolve("screen.png").toFile();
		// Set only inside the try block and cleared in finally, so flushes in other tests write no
		// file.
		System.setProperty("display.png", png.getPath());
		try {
			CountDownLatch release = Started.hold(d);
			// Three requests while the pump is held: only the first queues a flush event, because
			// the later ones find pendingFlush already set.
			String held = Started.traced(() -> {
				d.addPendingFlush();
				d.addPendingFlush();
				d.addPendingFlush();
			});
			// The pump is still held, so no flush has run yet.
			assertFalse(png.exists());
			release.countDown();
			d.waitForEvent();
			// a flush (0x0F500000) is recorded as system event 0x50 = 80
			assertEquals(1, held.split("\\[Log\\] event 0: 80 ", -1).length - 1, held);
			// The line runs along y = 20 from x = 0 to 50, so (5, 20) is on it.
			assertEquals(BLUE, ImageIO.read(png).getRGB(5, 20));

			ExplicitFlush flush = d.getNewExplicitFlush();
			flush.getMetadata().setForegroundColor(YELLOW);
			ThickShapes.Singleton.drawLine(flush, 0, 30, 50, 30);
			// The file is deleted first, so the file read after the finally block can come only
			// from flush().
			assertTrue(png.delete());
			flush.flush();
		} finally {
			System.clearProperty("display.png");
		}
		BufferedImage screen = ImageIO.read(png);
		// The explicit flush writes the whole screen, so it still holds the blue line drawn
		// through the earlier context.
		assertEquals(BLUE, screen.getRGB(5, 20));
		assertEquals(YELLOW, screen.getRGB(5, 30));
	}

	@Test
	void screenshotsClippedToTheDisplayAndRefusedOffIt() {
		Display d = this.display;
		Started.showAndPaint(new Probe(RED));
		Image whole = d.getScreenshot();
		assertEquals(320, whole.getWidth());
		assertEquals(240, whole.getHeight());
		assertEquals(RED, whole.readPixel(5, 10));

		// The region (-10, 5) to (40, 305) is clipped to (0, 5) to (40, 240): 40 x 235. Its pixel
		// (5, 5) is screen (5, 10) and its pixel (5, 4) is screen (5, 9).
		Image part = d.getScreenshot(-10, 5, 50, 300);
		assertEquals(40, part.getWidth());
		assertEquals(235, part.getHeight());
		assertEquals(RED, part.readPixel(5, 5));
		assertNotEquals(RED, part.readPixel(5, 4));

		// A region starting at x = 320 or ending at (-10, -10) has no pixel on the display.
		assertThrows(IllegalArgumentException.class, () -> d.getScreenshot(320, 0, 10, 10));
		assertThrows(IllegalArgumentException.class, () -> d.getScreenshot(-20, -20, 10, 10));
	}

	@Test
	void traceRecordsEventsWithTheirSlotAndImageCreations() {
		Display d = this.display;
		String records = Started.traced(() -> {
			// two events a round: the slots wrap around the queue several times
			for (int i = 0; i < 150; i++) {
				d.waitForEvent(0x1000 + i);
			}
			d.getScreenshot(0, 0, 8, 4);
		});
		Map<Integer, Integer> queued = new HashMap<>();
		Map<Integer, Integer> executed = new HashMap<>();
		boolean wrapped = false;
		int lastSlot = -1;
		for (String line : records.split("\n")) {
			// "[Log] event 1: 4096 3" splits into "[Log]", "event", "1", "4096", "3", so v[3] is
			// the record's first number and v[4] its slot.
			String[] v = line.split(":? ");
			if (line.startsWith("[Log] event 1: ")) {
				int slot = Integer.parseInt(v[4]);
				// A slot lower than the one before means the index came back to the start of the
				// queue.
				wrapped |= slot < lastSlot;
				lastSlot = slot;
				queued.put(Integer.parseInt(v[3]), slot);
			} else if (line.startsWith("[Log] event 5: ")) {
				executed.put(Integer.parseInt(v[3]), Integer.parseInt(v[4]));
			}
		}
		assertEquals(150, queued.size());
		assertTrue(wrapped);
		// Every event must be executed from the same slot it was queued in.
		assertEquals(queued, executed);
		assertTrue(records.contains("[Log] event 6: 0\n"), records);
		// The 8 x 4 screenshot at (0, 0) must leave an event 7 record ending in its x, y, a
		// number, and its width and height.
		assertTrue(records.matches("(?s).*\\[Log\\] event 7: 0 0 \\d+ 8 4\n.*"), records);
	}

}
