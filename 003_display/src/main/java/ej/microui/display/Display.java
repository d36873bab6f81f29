package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.bon.XMath;
import ej.error.Message;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;
import ej.microui.util.EventHandler;

/**
 * The Display class represents the device's screen.
 *
 */
public class Display {

	/** Flush time limit. */
	public static final int FLUSH_TIME_LIMIT = 10;

	/** Display objects managed by the MicroUI-Platform. */
	public static Display[] Displays = createDefaultDisplays();

	/** Default logic display (first to be created by the MicroUI-Platform). */
	public static int DefaultDisplayId;

	/** Graphics context on which all the graphics operations are applied. */
	public GraphicsContext graphics;

	/** Pump managing the cycling of the events connected to this display. */
	public DisplayPump pump;

	/** Flush state. */
	public boolean pendingFlush;

	/**
	 * Gets the event serializer for this display.
	 *
	 * @return The event serializer for this display.
	 */
	public EventHandler getEventSerializer() {
		// The pump is the event serializer, so events passed to the returned handler join the same
		// FIFO queue as handleEvent(int).
		return this.pump;
	}

	/**
	 * Retrieves the current height of this display (in pixels).
	 *
	 * @return The display height value.
	 */
	public int getHeight() {
		// Reads the graphics context metadata, so graphics must be assigned before this is called,
		// or a NullPointerException follows.
		return this.graphics.getMetadata().getHeight();
	}

	/**
	 * Retrieves the current width of this display (in pixels).
	 *
	 * @return The display width value.
	 */
	public int getWidth() {
		return this.graphics.getMetadata().getWidth();
	}

	/**
	 * Retrieves the number of bits per pixel.
	 *
	 * @return The number of bit per pixel.
	 */
	public int getBPP() {
		// The native call takes no display argument, so every Display instance reports the same
		// value.
		return NSystemDisplay.getNbBitsPerPixel();
	}

	/**
	 * Retrieves whether this is a color display or not.
	 *
	 * @return true if this display uses colors false otherwise
	 */
	public boolean isColor() {
		return NSystemDisplay.isColor();
	}

	/**
	 * Returns the number of distinct colors this display can display.
	 *
	 * @return The number of distinct colors.
	 */
	public int getNumberOfColors() {
		return NSystemDisplay.getNumberOfColors();
	}

	/**
	 * Returns the number of distinct alpha levels this display can display.
	 *
	 * @return the number of distinct alpha levels that this display can display.
	 * @see #getNumberOfColors()
	 */
	@Deprecated
	public int getNumberOfAlphaLevels() {
		return NSystemDisplay.getNumberOfAlphaLevels();
	}

	/**
	 * Returns true if the display is double buffered.
	 *
	 * @return true if the display has double buffering false otherwise.
	 */
	public boolean isDoubleBuffered() {
		return NSystemDisplay.isDoubleBuffered();
	}

	/**
	 * Translates a color to the color this <code>Display</code> can actually show.
	 *
	 * @param color
	 *            The color to translate.
	 * @return The translated color.
	 */
	public final int getDisplayColor(int color) {
		return this.graphics.getDisplayColor(color);
	}

	/**
	 * Get whether the display has backlight or not.
	 *
	 * @return true if it has backlight, false otherwise.
	 */
	public boolean hasBacklight() {
		return NSystemDisplay.hasBacklight();
	}

	/**
	 * Sets the contrast level of the display.
	 *
	 * @param contrast
	 *            New contrast level. [0..100]
	 */
	public void setContrast(int contrast) {
		// Out-of-range values are clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
		contrast = XMath.limit(contrast, 0, 100);
		NSystemDisplay.setContrast(contrast);
	}

	/**
	 * Returns the current Contrast of the display.
	 *
	 * @return Current contrast level. [0..100]
	 */
	public int getContrast() {
		return NSystemDisplay.getContrast();
	}

	/**
	 * Switches the backlight of the display on or off.
	 *
	 * @param on
	 *            True to switch on, false to switch off.
	 */
	public void switchBacklight(boolean on) {
		NSystemDisplay.backlightOn(on);
	}

	/**
	 * Set the level of the display backlight.
	 *
	 * @param backlight
	 *            New level [0..100]
	 */
	public void setBacklight(int backlight) {
		// Clamped like the contrast: 250 becomes 100 and -1 becomes 0.
		backlight = XMath.limit(backlight, 0, 100);
		NSystemDisplay.setBacklight(backlight);
	}

	/**
	 * Return the level of the display backlight.
	 *
	 * @return The level of the display backlight [0..100]
	 */
	public int getBacklight() {
		return NSystemDisplay.getBacklight();
	}

	/**
	 * Sets the color of the backlight on a display.
	 *
	 * @param rgbColor
	 *            Color to set (in RGB)
	 */
	public void setBacklightColor(int rgbColor) {
	}

	/**
	 * Returns the current backlight color on the display.
	 *
	 * @return The backlight color (in RGB).
	 */
	public int getBacklightColor() {
		return 0xFFFFFF;
	}

	/**
	 * Returns a new array containing all displays on the device.
	 * <p>
	 * The length of the returned array is the number of displays on the device.
	 *
	 * @return All the displays on the device.
	 * @throws IllegalStateException
	 *             if MicroUI has not been started.
	 */
	public static Display[] getAllDisplays() throws IllegalStateException {
		MicroUI.checkRunning();
		// The contract promises a new array, so callers must not receive the shared static
		// Displays array itself.
		return ArrayTools.copy(Displays);
	}

	/**
	 * Returns the default display or {@code null} if no display available.
	 *
	 * @return The default display or {@code null} if no display available.
	 */
	@Nullable
	public static Display getDefaultDisplay() throws IllegalStateException {
		MicroUI.checkRunning();
		// Displays starts empty and DefaultDisplayId defaults to 0, so before any addDisplay this
		// returns null instead of indexing past the end.
		return DefaultDisplayId >= Displays.length ? null : Displays[DefaultDisplayId];
	}

	/**
	 * Returns the Displayable instance most recently shown.
	 *
	 * @return The Displayable instance most recently shown.
	 */
	@Nullable
	public Displayable getDisplayable() {
		return this.currentDisplayable;
	}

	/**
	 * Gets a new graphics context to allow drawing on the display in a lower
	 * level.
	 *
	 * @return A new graphics engine object.
	 */
	public GraphicsContext getNewGraphicsContext() {
		return getNewGraphicsContext(false);
	}

	/**
	 * Gets a new explicitFlush engine to allow drawing on the display in a lower
	 * level.
	 *
	 * @return A new explicitFlush engine object.
	 */
	public ExplicitFlush getNewExplicitFlush() {
		// The cast holds because passing true makes getNewGraphicsContext build an ExplicitFlush.
		return (ExplicitFlush) getNewGraphicsContext(true);
	}

	/**
	 * Require to run the specified <code>runnable</code> by the MicroUI thread
	 * asynchronously.
	 *
	 * @param run
	 *            This <code>Runnable</code>'s <code>run</code> method will be
	 *            invoked. If the value is {@code null}, nothing is done.
	 * 
	 * @see #waitForEvent()
	 */
	public void callSerially(@Nullable Runnable run) {
		// A null runnable queues nothing and raises nothing.
		if (run != null)
			this.pump.sendDisplayEventWithEventData(DisplayEventData.CALL_SERIALLY_MASK, run);
	}

	/**
	 * Call the specified user event and wait for its asynchronous execution by the
	 * MicroUI thread.
	 * <p>
	 * The call to this method is equivalent to call
	 * {@link #handleEvent(int)} then {@link #waitForEvent()}.
	 * <p>
	 * This method cannot be called by the MicroUI thread else an exception
	 * (<code>RuntimeException</code>) is thrown.
	 * 
	 * @param event
	 *            is the event to be executed by the MicroUI thread.
	 * 
	 * @throws RuntimeException
	 *             if <code>waitForEvent</code> is called by the MicroUI
	 *             thread.
	 */
	public void waitForEvent(int event) {
		// The user event is queued before the waiting runnable, and the queue is FIFO, so the
		// event has been executed when waitForEvent() returns.
		this.pump.handleEvent(event);
		waitForEvent();
	}

	/**
	 * Wait until the MicroUI thread has processed the events queued so far.
	 * <p>
	 * This method sends a runnable to the MicroUI thread with
	 * {@link #callSerially(Runnable)} and waits for its execution.
	 * <p>
	 * This method cannot be called by the MicroUI thread else an exception
	 * (<code>RuntimeException</code>) is thrown.
	 *
	 * @throws RuntimeException
	 *             if <code>waitForEvent</code> is called by the MicroUI
	 *             thread.
	 */
	public void waitForEvent() {
		// On the pump thread the wait would block the only thread able to run the queued runnable,
		// so the call is refused instead of deadlocking.
		if (isDisplayThread()) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 1));
		} else {
			// The runnable runs only after every event queued before it, so its execution marks
			// that they have all been processed.
			WaitForEventRunnable run = new WaitForEventRunnable();
			callSerially(run);
			run.waitForExecution();
		}
	}

	/**
	 * Check if the given thread is the MicroUI thread.
	 *
	 * @param thread
	 *            The thread to test.
	 * @return {@code true} if the thread is the MicroUI thread,
	 *         {@code false} otherwise.
	 */
	public boolean isDisplayThread(Thread thread) {
		// Identity comparison with the pump thread; each pump owns exactly one thread, created in
		// its constructor.
		return thread == this.pump.getThread();
	}

	/**
	 * Check if the calling thread is the MicroUI thread.
	 *
	 * @return {@code true} if the calling thread is the MicroUI thread,
	 *         {@code false} otherwise.
	 */
	public boolean isDisplayThread() {
		return isDisplayThread(Thread.currentThread());
	}

	/**
	 * Sets the priority of the MicroUI thread managing the events passed to this
	 * display.
	 *
	 * @param priority
	 *            The priority of the MicroUI thread to set.
	 */
	public void setPriority(int priority) {
		this.pump.setPriority(priority);
	}

	/**
	 * The event is added to the pump of this display.
	 * <p>
	 * User events are dispatched to the controller attached to the current
	 * displayable.
	 *
	 * @param event
	 *            The event to add to the pump queue.
	 */
	public void handleEvent(int event) {
		this.pump.handleEvent(event);
	}

	/**
	 * Creates a new immutable image which contains a snapshot of the current
	 * contents of the display.
	 * <p>
	 * The returned image's width and height will correspond to the full display
	 * size.
	 *
	 * @return The image created.
	 */
	public Image getScreenshot() {
		// The full-screen area is always inside the display, so the clipping in the four-argument
		// overload is not needed.
		return createImageInternal(0, 0, getWidth(), getHeight());
	}

	/**
	 * Creates a new immutable image which contains a snapshot of the current
	 * contents of the display.
	 * <p>
	 * The returned image's width and height will correspond to the specified value.
	 *
	 * @param x
	 *            x coordinate where the DisplayArea starts
	 * @param y
	 *            y coordinate where the DisplayArea starts
	 * @param width
	 *            The width of the specified DisplayArea
	 * @param height
	 *            The height of the specified DisplayArea
	 * @return The image created.
	 */
	public Image getScreenshot(int x, int y, int width, int height) {
		int displayWidth = getWidth();
		int displayHeight = getHeight();

		// Clip the requested area to the display. Example on a 320x240 display: x=-10, y=5,
		// width=50, height=300 gives x=0, width=40, y=5, height=235.
		if (x < 0) {
			width += x;
			x = 0;
		}

		if (y < 0) {
			height += y;
			y = 0;
		}

		if (x + width > displayWidth) {
			width = displayWidth - x;
		}
		if (y + height > displayHeight) {
			height = displayHeight - y;
		}

		// An area entirely off-screen, or one with zero or negative size after clipping, has
		// nothing to capture and is rejected.
		if (width > 0 && height > 0) {
			return createImageInternal(x, y, width, height);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Creates a new immutable image which contains a snapshot of the current
	 * contents of the display. The returned image's width and height will
	 * correspond to the specified value.
	 *
	 * @param width
	 *            The width of the specified DisplayArea.
	 * @param height
	 *            The height of the specified DisplayArea.
	 * @param x
	 *            x coordinate where the DisplayArea starts.
	 * @param y
	 *            y coordinate where the DisplayArea starts.
	 * @return The image created.
	 */
	private Image createImageInternal(int x, int y, int width, int height) {

		// The image takes the clipped size; the region at (x, y) on the display is copied into it
		// at (0, 0).
		Image screenshot = Image.createImage(this, width, height);

		NSystemDisplay.drawRegion(graphics.getGraphicalEngineMetadata(), x, y, width, height,
				screenshot.getGraphicsContext().getGraphicalEngineMetadata(), 0, 0, 0xFF, false);

		return screenshot;
	}

	/**
	 * Initializes Displays with the default Displays.
	 *
	 * @return Displays with the default Displays.
	 */
	public static Display[] createDefaultDisplays() {
		// The platform starts with no display; displays are appended later with addDisplay.
		return new Display[0];
	}

	/** Current displayable visible on the screen. */
	public Displayable currentDisplayable = null;

	/** Display permission used to control screen use. */
	private final DisplayPermission permission = new DisplayPermission(this);

	/** Identifier for this <code>Display</code>. */
	public int arrayIndex;

	/**
	 * Respond to the display flush and repaint events.
	 *
	 * @param subEvent
	 *            The event type.
	 * @param eventData
	 *            The optional additional data that was sent with the event.
	 */
	void executeEventRepaint(int subEvent, Object eventData) {
		// Unknown repaint subtypes still fall through to the flush below, which runs after every
		// repaint event.
		switch (subEvent) {
		case DisplayEventData.PAINTDISPLAYABLE_EVENT_VAL:
			((Displayable) eventData).paintDisplayable(this.graphics);
			break;
		case DisplayEventData.PAINTFLYI_EVENT_VAL:
			FlyingImageManager.executeFlyImagePaintMessage(this.graphics);
			break;
		default:
			// Nothing to do
			break;
		}
		NSystemDisplay.flushScreen(this.graphics.getGraphicalEngineMetadata());
	}

	/**
	 * User event.
	 *
	 * @param event
	 *            The user event to process.
	 */
	void executeEventUser(int event) {
		// User events are dropped when no displayable is current or it has no controller.
		if (this.currentDisplayable != null) {
			EventHandler eventHandler = this.currentDisplayable.getController();
			if (eventHandler != null) {
				eventHandler.handleEvent(event);
			}
		}
	}

	/**
	 * Handle show and hide events of displayable.
	 *
	 * @param subEvent
	 *            The event subtype.
	 * @param displayable
	 *            The displayable involved.
	 */
	void executeEvent(int subEvent, Displayable displayable) {
		switch (subEvent) {
		case DisplayEventData.DISP_SHOW_EVENT_VAL:
			// Showing the displayable that is already current does nothing, so it is not hidden
			// and shown again.
			Displayable previousDisplayable = this.currentDisplayable;
			if (previousDisplayable == displayable) {
				break;
			}

			// The previous displayable is hidden first; becomeHidden clears currentDisplayable,
			// which the next line then replaces.
			if (previousDisplayable != null) {
				previousDisplayable.becomeHidden();
			}

			// Must be assigned before becomeCurrent(): its repaint() checks isShown(), which
			// compares against currentDisplayable.
			this.currentDisplayable = displayable;
			displayable.becomeCurrent();
			break;
		case DisplayEventData.DISP_HIDE_EVENT_VAL:
			// Only the current displayable can be hidden; a hide event for any other displayable
			// is ignored.
			if (this.currentDisplayable != null && this.currentDisplayable == displayable) {
				displayable.becomeHidden();
			}
			break;
		default:
			// Nothing to do
			break;
		}
	}

	/**
	 * Asynchronously repaints the display graphical buffer to the physical screen.
	 */
	public void addPendingFlush() {
		// Flush requests are coalesced: only one flush event stays queued until executeEventFlush
		// clears the flag.
		if (!this.pendingFlush) {
			// Set before the event is queued, so the pump cannot clear it first; cleared again when
			// the queue is full (OutOfEventsException), so a later call can retry.
			this.pendingFlush = true;
			try {
				// system event type (0xF000000) combined with the flush event
				this.pump.handleEvent(0xF000000 | DisplayEventData.FLUSH_MASK);
			} catch (OutOfEventsException e) {
				this.pendingFlush = false;
				throw e;
			}
		}
	}

	/**
	 * Performs the pending flush request.
	 */
	public void executeEventFlush() {
		// Cleared before flushing, so a flush requested while flushing queues a new event rather
		// than being lost.
		this.pendingFlush = false;
		NSystemDisplay.flushScreen(this.graphics.getGraphicalEngineMetadata());
	}

	/**
	 * Indicates if the specified displayable is currently shown on this display.
	 *
	 * @param displayable
	 *            The displayable to be tested.
	 * @return {@code true} if <code>
	 * 			displayable</code> is shown, {@code false} otherwise.
	 */
	public boolean isShown(Displayable displayable) {
		// A displayable counts as shown only while the pump is tracking this display and the
		// displayable is current.
		return this.pump.isCurrentDisplay(this) && (this.currentDisplayable == displayable);
	}

	/**
	 * Request to show the specified displayable on this display.
	 *
	 * @param displayable
	 *            The displayable to show.
	 * @return true if displayable is not the current displayable.
	 */
	public boolean requestShow(Displayable displayable) {
		// May throw a SecurityException before anything is queued; returns false when already
		// current, so show() queues no event.
		requestPhysicalDisplayAccess();
		return this.currentDisplayable != displayable;
	}

	/**
	 * Indicates if the display specified in argument is one of the displays of this
	 * MicroUI-Platform.
	 *
	 * @param displayId
	 *            The index of the display to test.
	 * @return {@code true} if <code>
	 * 			displayId</code> is one of this MicroUI-Platform display ids,
	 *         {@code false} otherwise.
	 */
	static boolean isAMainGraphics(int displayId) {
		// Display ids are indices into Displays, as returned by addDisplay.
		return displayId < Displays.length;
	}

	/**
	 * Gets a new graphics context.
	 *
	 * @param explicit
	 *            if we want to permit the explicit flush
	 * @return The new graphics context.
	 */
	private GraphicsContext getNewGraphicsContext(boolean explicit) {
		// Fresh metadata block, bound by linkDisplay to this display's graphics engine before the
		// context wraps it.
		byte[] metadata = SImageMetadata.allocate(true);

		NSystemDisplay.linkDisplay(this.graphics.getGraphicalEngineMetadata(), explicit, metadata);
		return explicit ? new ExplicitFlush(this, metadata) : new GraphicsContext(this, metadata);
	}

	/**
	 * Adds the specified display to the display list.
	 *
	 * @param display
	 *            the display to be set.
	 * @return the index of the added display.
	 */
	public static int addDisplay(Display display) {
		// The display is appended last, so its index is length - 1: the third display added
		// returns 2.
		Displays = ArrayTools.add(Displays, display);
		return Displays.length - 1;
	}

	/**
	 * Creates a graphics context. Allows to give a non-default specialized version
	 * of the graphics context.
	 *
	 * @param metadata
	 *            The metadata to use in the graphics context.
	 * @return The new graphics context.
	 */
	public GraphicsContext newGraphicsContext(byte[] metadata) {
		return new GraphicsContext(this, metadata);
	}

	/**
	 * Initialize the pump attached to this display.
	 *
	 * @param pump
	 *            The pump used by this display.
	 */
    protected void initializePump(DisplayPump pump) {
		this.pump = pump;
	}

	/**
	 * The call to this method could perform a switch pump.
	 */
	public void requestPhysicalDisplayAccess() {
		// No permission check is needed when the pump already tracks this display.
		if (this.pump.isCurrentDisplay(this)) {
			return;
		}

		// The permission is checked only when this constant is enabled and a security manager is
		// installed; otherwise the switch always proceeds.
		if(Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				// may throw a security exception
				sm.checkPermission(this.permission);
			}
		}
		// Reached only when the permission check passed or was skipped.
		this.pump.switchDisplay(this);
	}

	/**
	 * Clears the pending flush state.
	 */
	public void resetFlush() {
		this.pendingFlush = false;
	}

	/**
	 * Traces the errors.
	 *
	 * @param e
	 *            The exception corresponding to the encountered error.
	 */
	public void errorLog(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

}
