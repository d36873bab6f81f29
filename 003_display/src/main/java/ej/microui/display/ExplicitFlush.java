package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Graphics context dedicated to graphics drawing, using an explicit flush of
 * the physical screen.
 *
 */
public class ExplicitFlush extends GraphicsContext {

	// Do not give access to the default constructor
	@SuppressWarnings("unused")
	private ExplicitFlush() {
		// Always throws; instances are built only through the (Display, byte[]) constructor.
		throw new RuntimeException();
	}

	/**
	 * Flushes the graphics context content to the physical screen.
	 */
	public void flush() {
		// Pushes this context to the screen immediately; unlike Display.addPendingFlush, nothing
		// is queued or coalesced.
		NSystemDisplay.flushScreen(getGraphicalEngineMetadata());
	}

	/**
	 * Links the image's graphical engine to the display one.
	 *
	 * @param d
	 *            The hosting display.
	 * @param sd
	 *            The graphics context meta-data block.
	 */
	public ExplicitFlush(Display d, byte[] sd) {
		super(d, sd);
	}

}
