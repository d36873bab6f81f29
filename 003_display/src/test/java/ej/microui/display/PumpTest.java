/*
 * Tests the event pump through the shared default display. Runnables given to callSerially run on
 * the pump thread, and user events reach the controller of the shown displayable only. A full
 * queue refuses events, runnables and flushes. Each waitForEvent call is used as a barrier, so
 * that the checks after it see what the pump has already handled.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * The event pump.
 */
class PumpTest {

	private final Display display = Started.display();

	@Test
	void pumpRunsSeriallyAndGivesUserEventsToTheController() {
		Display d = this.display;
		AtomicBoolean onPump = new AtomicBoolean();
		d.callSerially(() -> onPump.set(d.isDisplayThread()));
		// A null runnable must not stop the pump, since the waitForEvent after it still returns.
		d.callSerially(null);
		d.waitForEvent();
		assertTrue(onPump.get());
		assertFalse(d.isDisplayThread());

		Probe probe = new Probe(0xFF0000);
		Started.showAndPaint(probe);
		// The three entry points must deliver events in the order they are called. The trailing
		// waitForEvent makes sure 0x44 has been handled before the list is checked.
		d.waitForEvent(0x42);
		d.handleEvent(0x43);
		d.getEventSerializer().handleEvent(0x44);
		d.waitForEvent();
		assertEquals(List.of(0x42, 0x43, 0x44), probe.events);

		d.setPriority(Thread.MAX_PRIORITY);
		assertEquals(Thread.MAX_PRIORITY, d.pump.getPriority());
	}

	@Test
	void userEventsReachOnlyTheShownDisplayable() {
		Display d = this.display;
		Probe shown = new Probe(0x00FF00);
		Probe probe = new Probe(0xFF0000);
		Started.showAndPaint(shown);
		// Event 1 goes only to the displayable shown then. Event 3, sent after the hide, reaches
		// neither probe.
		d.waitForEvent(1);
		Started.showAndPaint(probe);
		d.waitForEvent(2);
		probe.hide();
		d.waitForEvent(3);
		assertEquals(List.of(2), probe.events);
		assertEquals(List.of(1), shown.events);
	}

	@Test
	void waitOnThePumpThreadAndAFullQueueAreRefused() {
		Display d = this.display;
		AtomicReference<RuntimeException> refused = new AtomicReference<>();
		d.callSerially(() -> {
			try {
				d.waitForEvent();
			} catch (RuntimeException e) {
				refused.set(e);
			}
		});
		d.waitForEvent();
		// The exact class is checked, so a subclass such as OutOfEventsException would fail here.
		assertEquals(RuntimeException.class, refused.get().getClass());

		AtomicBoolean ran = new AtomicBoolean();
		Runnable rejected = () -> ran.set(true);
		// While the pump is held, nothing leaves the queue, so the loop below fills it.
		CountDownLatch release = Started.hold(d);
		try {
			assertThrows(OutOfEventsException.class, () -> {
				for (;;) {
					d.handleEvent(0x42);
				}
			});
			assertThrows(OutOfEventsException.class, () -> d.callSerially(rejected));
			// a flush refused for a full queue leaves no pending flag, so a later call retries
			assertThrows(OutOfEventsException.class, d::addPendingFlush);
			assertFalse(d.pendingFlush);
			// no event data left behind
			for (int i = 0;; i++) {
				try {
					assertNotSame(rejected, d.pump.getEventData(i, false));
				} catch (ArrayIndexOutOfBoundsException e) {
					break;
				}
			}
		} finally {
			// Released in finally so that the pump is freed even when an assertion fails.
			release.countDown();
		}
		// the queue stays full until the pump takes its first event
		for (;;) {
			try {
				d.waitForEvent();
				break;
			} catch (OutOfEventsException e) {
				Thread.yield();
			}
		}
		assertFalse(ran.get());
	}

}
