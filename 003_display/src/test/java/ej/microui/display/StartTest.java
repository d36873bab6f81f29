package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;

/**
 * The start and the displays, in a JVM of its own where nothing has started the library.
 */
class StartTest {

	@Test
	void startGivesTheDisplaysWhichAreRefusedBefore() {
		assertThrows(IllegalStateException.class, Display::getAllDisplays);
		assertThrows(IllegalStateException.class, Display::getDefaultDisplay);

		MicroUI.start();
		Display[] displays = Display.getAllDisplays();
		assertEquals(1, displays.length);
		assertSame(Display.getDefaultDisplay(), displays[0]);
		// a new array each call
		assertNotSame(displays, Display.getAllDisplays());
		displays[0] = null;
		assertNotNull(Display.getAllDisplays()[0]);
	}

}
