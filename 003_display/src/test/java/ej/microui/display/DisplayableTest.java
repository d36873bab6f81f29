/*
 * Tests of displayables on the started display. Showing one paints it on the pump thread and
 * flushes the result to the PNG. Showing another hides the first, and hiding the shown one empties
 * the display. Repeated shows and hides do nothing, repaints queued while the pump is held run as
 * one paint, and a paint that throws is logged while the pump goes on. A security manager can
 * refuse a show on a display that is not current for its pump. Probe counts its shows, hides and
 * paints and records the thread it painted on.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Displayables shown, hidden and repainted.
 */
class DisplayableTest {

	/**
	 * Alpha is set because the first colour is compared with ImageIO's ARGB getRGB; the second is
	 * masked to 24 bits where it is compared with readPixel.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;

	private final Display display = Started.display();

	@Test
	void showPaintsOnThePumpAndFlushesThenHideNotifies(@TempDir Path dir) throws IOException {
		Display d = this.display;
		File png = dir.resolve("screen.png").toFile();
		Probe first = new Probe(RED);
		Probe second = new Probe(GREEN);
		// Only the first show's flush writes the file; the property is cleared before the second
		// show.
		System.setProperty("display.png", png.getPath());
		try {
			Started.showAndPaint(first);
		} finally {
			System.clearProperty("display.png");
		}
		assertTrue(first.isShown());
		assertSame(first, d.getDisplayable());
		assertEquals(1, first.shows.get());
		assertEquals(1, first.paints.get());
		// The paint must run on the pump's thread, not on the thread that called show.
		assertSame(d.pump.getThread(), first.paintThread);
		assertEquals(RED, ImageIO.read(png).getRGB(5, 10));

		// Showing a second displayable hides the first one and counts one hide on it.
		Started.showAndPaint(second);
		assertFalse(first.isShown());
		assertEquals(1, first.hides.get());
		assertTrue(second.isShown());
		assertEquals(GREEN & 0xFFFFFF, d.getScreenshot().readPixel(5, 10));

		second.hide();
		// The hide is handled on the pump, so the wait lets it run before the checks.
		d.waitForEvent();
		assertFalse(second.isShown());
		assertEquals(1, second.hides.get());
		assertNull(d.getDisplayable());
	}

	@Test
	void showingTheShownOrHidingTheHiddenDoesNothing() {
		Display d = this.display;
		Probe shown = new Probe(RED);
		Probe other = new Probe(GREEN);
		Started.showAndPaint(shown);
		// Showing the shown probe and hiding a never-shown one must change no counter; two waits
		// let any event these calls queue, and anything that event queues, run first.
		shown.show();
		other.hide();
		d.waitForEvent();
		d.waitForEvent();
		assertTrue(shown.isShown());
		assertEquals(1, shown.shows.get());
		assertEquals(1, shown.paints.get());
		assertEquals(0, shown.hides.get());
		assertEquals(0, other.hides.get());
	}

	@Test
	void repaintsAreCoalescedAndAFailingPaintIsLogged() {
		Display d = this.display;
		Probe probe = new Probe(RED);
		Started.showAndPaint(probe);
		// With the pump held, the three repaints pile up and run as one paint, making two with the
		// first one.
		CountDownLatch release = Started.hold(d);
		probe.repaint();
		probe.repaint();
		probe.repaint();
		release.countDown();
		d.waitForEvent();
		assertEquals(2, probe.paints.get());

		// Probe throws this from its paint, and the captured output must show the exception's
		// class and message.
		probe.failure = new IllegalStateException("paint failed");
		String err = Started.capture(true, () -> {
			probe.repaint();
			d.waitForEvent();
		});
		assertTrue(err.contains("IllegalStateException: paint failed"), err);
		AtomicBoolean goesOn = new AtomicBoolean();
		// A runnable queued after the failing paint still runs, so the pump survived the
		// exception.
		d.callSerially(() -> goesOn.set(true));
		d.waitForEvent();
		assertTrue(goesOn.get());
	}

	/**
	 * The pump of the started display tracks it always (isCurrentDisplay), so its displayables never need the
	 * permission; a display whose pump tracks another one asks for it before switching.
	 */
	@Test
	@SuppressWarnings("removal")
	void securityManagerCanRefuseTheDisplay() {
		// This pump tracks one display of its own, so isCurrentDisplay(other) is false until
		// switchDisplay is called.
		Display other = new Display();
		other.pump = new DisplayPump(other, 4) {
			private Display tracked;

			@Override
			public boolean isCurrentDisplay(Display d) {
				return d == this.tracked;
			}

			@Override
			public void switchDisplay(Display d) {
				this.tracked = d;
			}
		};
		Probe probe = new Probe(other, RED);
		// Only DisplayPermission is refused, so setting properties and removing this manager in
		// finally stay allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm instanceof DisplayPermission) {
					throw new SecurityException();
				}
			}
		});
		try {
			System.setProperty("com.microej.library.edc.securitymanager.enabled", "true");
			// With the constant on, show asks for the permission, gets the SecurityException, and
			// the pump is not switched.
			assertThrows(SecurityException.class, probe::show);
			assertFalse(other.pump.isCurrentDisplay(other));
			System.clearProperty("com.microej.library.edc.securitymanager.enabled");
			// With the constant off, show asks nothing and switches the pump to this display.
			probe.show();
			assertTrue(other.pump.isCurrentDisplay(other));
		} finally {
			// Both the constant and the manager are removed so later tests run without them.
			System.clearProperty("com.microej.library.edc.securitymanager.enabled");
			System.setSecurityManager(null);
		}
	}

}
