package ej.microui.display;

import ej.annotation.Nullable;
import ej.microui.util.EventHandler;

/**
 * The abstract class Displayable is the superclass of all classes that can be placed on the display.
 * 
 */
public abstract class Displayable {

	/** Display to print graphics. */
	public final Display display;

	/** DisplayPump linked to the <code>Displayable</code>. */
	public final DisplayPump pump;

	/** Paint event status. */
	private boolean pendingRepaint;

	/**
	 * Creates a displayable for the given display.
	 *
	 * @param display
	 *            The display to draw on.
	 * @throws NullPointerException
	 *             If display is null.
	 */
	public Displayable(Display display) {
		// display.pump is read first, so a null display throws NullPointerException as documented.
		this.pump = display.pump;
		this.display = display;
	}

	/**
	 * Returns the display associated.
	 *
	 * @return The display associated.
	 */
	public Display getDisplay() {
		return this.display;
	}

	/**
	 * Gets whether it is shown or not.
	 *
	 * @return {@code true} if it is shown, {@code false} otherwise.
	 */
	public boolean isShown() {
		return this.display.isShown(this);
	}

	/**
	 * Shows the Displayable.
	 */
	public void show() {
		// requestShow may throw a SecurityException; it returns false when this is already
		// current, so no redundant show event is queued.
		if (this.display.requestShow(this)) {
			this.pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_SHOW_EVENT_MASK);
		}
	}

	/**
	 * Hides the Displayable.
	 */
	public void hide() {
		// Only a shown displayable queues a hide event; hiding anything else does nothing.
		if (this.display.isShown(this)) {
			this.pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_HIDE_EVENT_MASK);
		}
	}

	/**
	 * Notifies the Displayable that it has been retrieved on the physical display.
	 */
	protected void showNotify() {
	}

	/**
	 * Notifies the Displayable it has been removed from the physical screen.
	 */
	protected void hideNotify() {
	}

	/**
	 * Asks for repaint (repaint event may be combined).
	 */
	public void repaint() {
		// Do not manage the repaint behavior in case of hidden displayable
		if (this.display.isShown(this)) {
			// Do not repaint if another repaint event is pending
			if (!this.pendingRepaint) {
				// Repaints are coalesced: the flag is cleared by paintDisplayable or becomeHidden,
				// allowing the next request.
				this.pendingRepaint = true;
				this.pump.addDisplayableEvent(this, DisplayEventData.REPAINT_MASK, DisplayEventData.PAINTDISPLAYABLE_EVENT_MASK);
			}
		}
	}

	/**
	 * Handles the drawing of the Displayable.
	 *
	 * @param g
	 *            The context to draw on.
	 */
	public abstract void paint(GraphicsContext g);

	/**
	 * Gets the controller of this Displayable if any.
	 *
	 * @return the controller, or {@code null} if no controller has been defined
	 */
	@Nullable
	public abstract EventHandler getController();

	/**
	 * Check if a displayable is shown.
	 *
	 * @param d
	 *            The displayable to test.
	 * @return {@code true} if not {@code null} and shown.
	 */
	static boolean isShown(Displayable d) {
		return ((d != null) && d.isShown());
	}

	/**
	 * When calling this method Displayable becomes the current.
	 */
	public void becomeCurrent() {
		// Display.executeEvent sets this as current before calling here, so repaint() sees it as
		// shown and queues a paint.
		repaint();
		showNotifyInternal();
	}

	/**
	 * When calling this method Displayable becomes hidden.
	 */
	public void becomeHidden() {
		// Cleared before hideNotify, so isShown() is already false inside the callback.
		this.display.currentDisplayable = null;
		this.pendingRepaint = false;
		hideNotifyInternal();
	}

	/**
	 * Notifies this displayable that it has been fetched on the physical display.
	 */
	protected void showNotifyInternal() {
		showNotify();
	}

	/**
	 * Notifies the Displayable it has been removed from the physical screen.
	 */
	protected void hideNotifyInternal() {
		hideNotify();
	}

	/**
	 * Performs the paint event.
	 *
	 * @param g
	 *            The context of the paint.
	 */
	public void paintDisplayable(GraphicsContext g) {
		// Cleared before the visibility check, so a displayable hidden meanwhile can request a
		// repaint again later.
		this.pendingRepaint = false;
		if (!isShown()) {
			return;
		}
		try {
			g.reset();
			FlyingImageManager.changeBackground(g, true);
			paint(g);
		} finally {
			// Runs even when paint throws, so the background change made before painting is always
			// undone.
			FlyingImageManager.changeBackground(g, false);
		}
	}
}
