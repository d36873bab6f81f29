package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ej.microui.MicroUI;

/**
 * Test support: the started library (each test class runs in its own JVM, where MicroUI.start() runs once), waiting
 * for paints, holding the pump and capturing what is printed.
 */
final class Started {

	private Started() {
	}

	/** Starts the library if need be and gives the default display. */
	static Display display() {
		MicroUI.start();
		return Display.getDefaultDisplay();
	}

	/** Shows d and waits for its paint: the paint is queued while the show event runs, hence two waits. */
	static void showAndPaint(Displayable d) {
		d.show();
		d.getDisplay().waitForEvent();
		d.getDisplay().waitForEvent();
	}

	/** Keeps the pump busy until the latch returned is counted down. */
	static CountDownLatch hold(Display d) {
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		d.callSerially(() -> {
			held.countDown();
			await(release);
		});
		await(held);
		return release;
	}

	static void await(CountDownLatch latch) {
		try {
			assertTrue(latch.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs action with standard output (or error) captured, and gives what was printed. */
	static String capture(boolean err, Runnable action) {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream into = new PrintStream(bytes, true);
		if (err) {
			System.setErr(into);
		} else {
			System.setOut(into);
		}
		try {
			action.run();
		} finally {
			if (err) {
				System.setErr(old);
			} else {
				System.setOut(old);
			}
		}
		return bytes.toString();
	}

	/** Runs action with the trace constant on, and gives the records printed. */
	static String traced(Runnable action) {
		return capture(false, () -> {
			System.setProperty("core.trace.enabled", "true");
			try {
				action.run();
			} finally {
				System.clearProperty("core.trace.enabled");
			}
		});
	}

}
