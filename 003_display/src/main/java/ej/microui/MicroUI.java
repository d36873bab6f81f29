package ej.microui;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.SImageMetadata;

/**
 * Starts the library and tells whether it runs.
 * <p>
 * {@link #start()} creates the display of the device with its graphics context and its event pump, and from then on
 * {@link #checkRunning()} passes.
 */
public class MicroUI {

	/** Number of events the pump of the display can hold. */
	private static final int PUMP_SIZE = 100;

	/** The running library, null until {@link #start()}. */
	public static volatile MicroUI MicroUI;

	private MicroUI() {
	}

	/**
	 * Starts the library: creates the display, its graphics context over the screen and its pump, registers the
	 * display and starts the pump. Starting again does nothing.
	 */
	public static synchronized void start() {
		if (MicroUI != null) {
			return;
		}
		Display display = new Display();
		// The screen's descriptor, filled by the device.
		byte[] sd = SImageMetadata.allocate(true);
		NSystemDisplay.initializeDisplay(sd);
		display.graphics = display.newGraphicsContext(sd);
		// Set before any Displayable is made: a Displayable keeps the pump of its display.
		display.pump = new DisplayPump(display, PUMP_SIZE);
		display.arrayIndex = Display.addDisplay(display);
		display.pump.start();
		MicroUI = new MicroUI();
	}

	/**
	 * Checks that the library runs.
	 *
	 * @throws IllegalStateException
	 *             if the library has not been started.
	 */
	public static void checkRunning() throws IllegalStateException {
		if (MicroUI == null) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Prints an error that the library caught.
	 *
	 * @param e
	 *            the error.
	 */
	public void errorLog(Throwable e) {
		e.printStackTrace();
	}

}
