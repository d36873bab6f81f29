package ej.microui.display;

/**
 * Display event data.
 * <p>
 * Defines masks for data management for the display pump. <b>A display event
 * encodes:</b> <code>
			the system event type in bits 24-27
			dispEvent has 4 bits encoding type in {DISPLAYABLE, REPAINT, CALL_SERIALLY, FLYING, FLUSH }
			subEvent has 4 bits encoding extra information (if relevant)
			linkObjectId has 16 bits encoding the index of the data stored with the event, if relevant
			Event format is then : <b>[ T Y P E | D I S P | S U B _ E V E N T | L I N K _ O B J E C T _ I D]</b>
		</code>
 * <p>
 *
 */
public class DisplayEventData {

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Elements of the pump execution events:
	// we build the event with its type, subType and linkObjectValue
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	/** DisplayEvent mask. */
	public static final int EVENT_MASK = 0x00F00000;

	/** DisplayEvent shift. */
	public static final int EVENT_SHIFT = 20;

	/** SubEvent definition Mask. */
	public static final int SUB_MASK = 0x000F0000;

	/** SubEvent shift. */
	public static final int SUB_SHIFT = 16;

	/** Data definition Mask. */
	public static final int DATA_MASK = 0x0000FFFF;

	/** Data shift. */
	public static final int DATA_SHIFT = 0;

	/** Displayable event value. */
	public static final int DISPLAYABLE_VAL = 0x1;

	/** Repaint (displayable or flying images) event value. */
	public static final int REPAINT_VAL = 0x2;

	/** Call serially event value. */
	public static final int CALL_SERIALLY_VAL = 0x3;

	/** Flying images event value. */
	public static final int FLYING_VAL = 0x4;

	/** Flush event value. */
	public static final int FLUSH_VAL = 0x5;

	/** Displayable event. */
	public static final int DISPLAYABLE_MASK = (DISPLAYABLE_VAL << EVENT_SHIFT);

	/** Repaint event. */
	public static final int REPAINT_MASK = (REPAINT_VAL << EVENT_SHIFT);

	/** Call serially event. */
	public static final int CALL_SERIALLY_MASK = (CALL_SERIALLY_VAL << EVENT_SHIFT);

	/** Flying images event. */
	public static final int FLYING_MASK = (FLYING_VAL << EVENT_SHIFT);

	/** Flush event. */
	public static final int FLUSH_MASK = (FLUSH_VAL << EVENT_SHIFT);

	// Sub Events here
	/** Symbolize the display side visible of the events. */
	public static final int DISP_SHOW_EVENT_VAL = 0X0;

	/** Symbolize the hidden display side of the events. */
	public static final int DISP_HIDE_EVENT_VAL = 0X1;

	/** Show event. */
	public static final int DISP_SHOW_EVENT_MASK = (DISP_SHOW_EVENT_VAL << SUB_SHIFT);

	/** Hide event. */
	public static final int DISP_HIDE_EVENT_MASK = (DISP_HIDE_EVENT_VAL << SUB_SHIFT);

	/** Symbolize the display side visible of the events. */
	public static final int FLYI_SHOW_EVENT_VAL = 0X0;

	/** Symbolize the hidden display side of the events. */
	public static final int FLYI_HIDE_EVENT_VAL = 0X1;

	/** Show event. */
	public static final int FLYI_SHOW_EVENT_MASK = (FLYI_SHOW_EVENT_VAL << SUB_SHIFT);

	/** Hide event. */
	public static final int FLYI_HIDE_EVENT_MASK = (FLYI_HIDE_EVENT_VAL << SUB_SHIFT);

	// REPAINT events
	/** Symbolize the paint event for a displayable. */
	public static final int PAINTDISPLAYABLE_EVENT_VAL = 0x0;

	/** Symbolize the paint event for a FlyingImage. */
	public static final int PAINTFLYI_EVENT_VAL = 0x3;

	/** PaintDisplayable event. */
	public static final int PAINTDISPLAYABLE_EVENT_MASK = PAINTDISPLAYABLE_EVENT_VAL << SUB_SHIFT;

	/** PaintFlyingImage event. */
	public static final int PAINTFLYI_EVENT_MASK = PAINTFLYI_EVENT_VAL << SUB_SHIFT;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Get methods
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Extracts the display event and sub-event bits of an event, as used in the
	 * trace logs.
	 *
	 * @param event
	 *            event sent to the displayPump.
	 *
	 * @return the display event and sub-event of the given event.
	 */
	public static int getSystemEventLog(int event) {
		// Event layout: type in bits 24-27, display event in bits 20-23, sub-event in bits 16-19,
		// data index in bits 0-15. Example: a show event with data index 3 is 0x0F000000 |
		// 0x00100000 | 0x00000000 | 3 = 0x0F100003. This keeps bits 16-23 and drops the type and
		// the data index.
		event &= 0x00FF0000;
		// Shift the display event and sub-event down. Example: 0x0F100003 gives 0x10, so display
		// event 1 and sub-event 0.
		event >>= SUB_SHIFT;
		return event;
	}

}
