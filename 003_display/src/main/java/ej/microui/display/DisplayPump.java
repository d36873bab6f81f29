package ej.microui.display;

import com.fenreren.debug.Log;
import com.fenreren.pump._int.FIFOIntQueue;

import ej.bon.Constants;
import ej.microui.MicroUI;
import ej.microui.MicroUIPump;
import ej.microui.event.Event;
import ej.microui.util.EventHandler;

/**
 * MicroUI events pump. Activation of this pump is realized by a Thread.
 * <p>
 * This pump can be started / stopped. <br>
 * When started (method <code>run</code> is called), it cycles and executes events. The stop method stops
 * the pump cycling and interrupts its thread.
 * <p>
 * Events are sent to the pump using its {@link #handleEvent(int)} method and processed by
 * {@link #execute(int)}.
 * <p>
 * In addition to the Displayable events, this pump processes the flying images events.
 * <p>
 * This pump management is based on a display provided.
 */
public class DisplayPump extends FIFOIntQueue implements MicroUIPump, EventHandler {

	/** Display to manage. */
	public Display display;

	/** MicroUI events data (saved using an index). */
	private Object[] eventsData;

	/** Next available events data element stored in <code>eventsData</code>. */
	private int nextEventsDataIndex;

	/** Pump running thread. */
	protected final Thread thread;

	/** Is pump running. */
	private volatile boolean isRunning;

	/**
	 * Creates a new display pump with a pump buffer which contains maxSize events.
	 *
	 * @param maxSize
	 *            maximal size in event count
	 * @param timeOut
	 *            not used
	 * @param dropOnFull
	 *            not used
	 * @param display
	 *            it is the display managed by this pump.
	 *
	 * @deprecated Use {@link #DisplayPump(Display,int)}
	 */
	@Deprecated
	public DisplayPump(Display display, int maxSize, long timeOut, boolean dropOnFull) {
		// timeOut and dropOnFull are ignored; a full queue always raises OutOfEventsException in
		// handleEvent.
		this(display, maxSize);
	}

	/**
	 * Creates a new display pump with a pump buffer which contains maxSize events.
	 *
	 * @param maxSize
	 *            maximal size in event count
	 * @param display
	 *            it is the display managed by this pump.
	 */
	public DisplayPump(Display display, int maxSize) {
		super(maxSize);
		this.display = display;

		// Initial data pool of 10 slots; storeEventData grows it when every slot is taken.
		this.eventsData = new Object[10];
		// The thread is named only when tracing is enabled.
		if (Constants.getBoolean("core.trace.enabled")) {
			this.thread = new Thread(this, "DISPLpmp");
		} else {
			this.thread = new Thread(this);
		}
	}

	/**
	 * Gets the pump thread.
	 *
	 * @return the pump thread.
	 */
	public Thread getThread() {
		return this.thread;
	}

	/** {@inheritDoc} */
	@Override
	public void setPriority(int priority) {
		this.thread.setPriority(priority);
	}

	/** {@inheritDoc} */
	@Override
	public int getPriority() {
		return this.thread.getPriority();
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// isRunning is volatile, so stop() from another thread is seen here after the current
		// event completes.
		while (this.isRunning) {
			internalPump();
		}
	}

	/**
	 * Single method call for pump activity.
	 */
	public void internalPump() {
		try {
			// poll declares InterruptedException; stop() interrupts the thread to wake a blocked
			// poll, and the loop then re-reads isRunning.
			execute(poll());
		} catch (InterruptedException e) {
			// exits
		} catch (Throwable e) {
			// crash is guarded too, so a failing error log cannot end the pump thread.
			try {
				crash(e);
			} catch (Throwable e1) {
				// Nothing to do
			}
		}
	}

	/**
	 * Processes a single event of the queue.
	 */
	public void pump() {
		internalPump();
	}

	/** {@inheritDoc} */
	@Override
	public void start() {
		this.isRunning = true;
		this.thread.start();
	}

	/** {@inheritDoc} */
	@Override
	public void stop() {
		this.isRunning = false;
		this.thread.interrupt();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDone() {
		return !this.thread.isAlive();
	}

	/**
	 * Circular successor: the last slot wraps to 0.
	 */
	private int getNext(int ptr) {
		ptr++;
		return (ptr == this.buffer.length) ? 0 : ptr;
	}

	/**
	 * Executes an event.
	 *
	 * @param event
	 *            The event to execute.
	 */
	public void execute(int event) {
		Display d = this.display;
		int logEvent = event;
		int logType = -1;
		int logIndex = -1;
		if (Constants.getBoolean("core.trace.enabled")) {
			logIndex += this.ptrBegin;
			logIndex = (logIndex < 0) ? (this.buffer.length - 1) : logIndex;
		}
		try {
			// 15 is the display (system) event type
			if (Event.getType(event) == 15) {
				if (Constants.getBoolean("core.trace.enabled")) {
					logEvent = DisplayEventData.getSystemEventLog(logEvent);
					logType = 4;

					Log.Logger.recordEvent(logType, logEvent, logIndex);
				}

				// Decode the event fields. Example: 0x0F100003 gives dispEvent 1 (displayable),
				// subEvent 0 (show), linkObjectId 3.
				int dispEvent = (event & DisplayEventData.EVENT_MASK) >>> DisplayEventData.EVENT_SHIFT;
				int subEvent = (event & DisplayEventData.SUB_MASK) >>> DisplayEventData.SUB_SHIFT;
				int linkObjectId = (event & DisplayEventData.DATA_MASK) >>> DisplayEventData.DATA_SHIFT;

				switch (dispEvent) {
				case DisplayEventData.DISPLAYABLE_VAL:
					// remove=true frees the data slot for reuse by storeEventData.
					Displayable displayable = (Displayable) this.getEventData(linkObjectId, true);
					d.executeEvent(subEvent, displayable);
					break;
				case DisplayEventData.REPAINT_VAL:
					// repaint has an argument (event object)
					Object eventData = getEventData(linkObjectId, true);
					d.executeEventRepaint(subEvent, eventData);
					break;
				case DisplayEventData.CALL_SERIALLY_VAL:
					// run has an argument (event object)
					Runnable run = (Runnable) getEventData(linkObjectId, true);
					// Runs on the pump thread; any exception it throws is caught below and passed
					// to handleError.
					run.run();
					break;
				case DisplayEventData.FLYING_VAL:
					FlyingImageManager.executeDisplayEvent(d.graphics, subEvent, getEventData(linkObjectId, true));
					break;
				case DisplayEventData.FLUSH_VAL:
					d.executeEventFlush();
					break;
				default:
					// Nothing to do.
					break;
				}
			} else {
				// User event
				if (Constants.getBoolean("core.trace.enabled")) {
					logType = 5;
					Log.Logger.recordEvent(logType, logEvent, logIndex);
				}
				d.executeEventUser(event);
			}

		} catch (Throwable e) {
			// Any failure while executing one event is logged on the display, and the pump goes on
			// with the next event.
			handleError(d, e);
		} finally {
			// logType stays -1 unless tracing recorded a start, so an end record is written only
			// after a matching start.
			if (logType != -1) {
				Log.Logger.recordEventEnd(logType, logEvent);
			}
		}
	}

	/**
	 * Handles an error.
	 *
	 * @param d
	 *            The display on which the error happened.
	 * @param e
	 *            The error.
	 */
	protected void handleError(Display d, Throwable e) {
		d.errorLog(e);
	}

	/**
	 * Store an event in the pump.
	 *
	 * @param event
	 *            The event to store in the pump queue.
	 * @return true if the event is correctly stored in the pump queue, an exception is throw otherwise.
	 * @throws OutOfEventsException
	 *             Raised when there is no more space in the queue.
	 */
	@Override
	public boolean handleEvent(int event) {
		boolean ret;
		if (Constants.getBoolean("core.trace.enabled")) {
			ret = handleEventWithLog(event);
		} else {
			ret = offer(event);
		}
		if (!ret) {
			// A full queue is reported as an exception rather than silently dropping the event.
			throw new OutOfEventsException();
		}
		return ret;
	}

	/**
	 * Offer a new event and record it in the trace log.
	 *
	 * @param event
	 *            = event to be offered.
	 * @return true if the event could be correctly stored into the pump, false otherwise.
	 */
	private boolean handleEventWithLog(int event) {
		boolean ret;
		// Holding the buffer lock keeps the ptrEnd read and the offer together, so the logged
		// index is the slot this event took.
		synchronized (this.buffer) {
			int logEvent = event;
			boolean systemEvent = (Event.getType(event) == 15);
			if (systemEvent) {
				logEvent = DisplayEventData.getSystemEventLog(logEvent);
			}
			int index = this.ptrEnd;
			if (offer(event)) {
				int nbEvents = (this.ptrEnd - this.ptrBegin);
				// Queue length after the offer, adjusted for wrap-around. Example: length 8, begin
				// 6, end 2 gives -4 + 8 = 4; equal pointers after a successful offer mean full,
				// giving 8.
				nbEvents = (nbEvents <= 0) ? (nbEvents + this.buffer.length) : nbEvents;
				Log.Logger.recordEvent(systemEvent ? 0 : 1, logEvent, index, nbEvents);
				ret = true;
			} else {
				Log.Logger.recordEvent(systemEvent ? 2 : 3, logEvent);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Sends an event to the pump with a Displayable. Let the pump manage the storing of the displayable.
	 *
	 * @param displayable
	 *            the object to send
	 * @param eventType
	 *            the type of event
	 * @param subEvent
	 *            the subType event
	 */
	protected void addDisplayableEvent(Displayable displayable, int eventType, int subEvent) {
		addEvent(displayable, eventType, subEvent);
	}

	/**
	 * Adds an event to the pump with an object.
	 *
	 * @param eventObject
	 *            is the object to add
	 * @param eventType
	 *            is the type of the event
	 * @param subEvent
	 *            is the subtype of the event
	 */
	protected void addEvent(Object eventObject, int eventType, int subEvent) {
		int event = createEvent(eventType, subEvent);
		sendDisplayEventWithEventData(event, eventObject);
	}

	/**
	 * Gets the data of an event or remove it from pool.
	 *
	 * @param index
	 *            is the index of the event data
	 * @param remove
	 *            Remove (true), or read only (false)
	 * @return the object associated with the event.
	 */
	public Object getEventData(int index, boolean remove) {
		synchronized (this.buffer) {
			// Same lock as storeEventData callers, so a slot is never read while it is being
			// reassigned.
			Object eventData = this.eventsData[index];
			if (remove) {
				this.eventsData[index] = null;
			}
			return eventData;
		}
	}

	/**
	 * Sends an event with Object.
	 *
	 * @param event
	 *            is the type of event to send
	 * @param eventData
	 *            is the object to be stored and send through the event
	 */
	protected void sendDisplayEventWithEventData(int event, Object eventData) {
		// Storing the data and enqueuing the event under one lock keeps other threads from taking
		// or clearing the slot in between.
		synchronized (this.buffer) {
			int eventDataIndex = this.storeEventData(eventData);
			event = buildFullEvent(event, eventDataIndex);
			try {
				// On a full queue the slot is freed, so rejected events leave no data behind in
				// the pool.
				handleEvent(event);
			} catch (OutOfEventsException e) {
				// Remove the event's data
				this.eventsData[eventDataIndex] = null;
				// repeat the exception
				throw e;
			}
		}
	}

	/**
	 * Stores data event, growing the pool when it is full.
	 *
	 * @param data
	 *            The data to store.
	 * @return the index of the placed data inside the eventsData array.
	 */
	protected int storeEventData(Object data) {
		// Fast path when the next slot is free. Otherwise scan from 0 for the first free slot; if
		// none is found, grow to 2n+1 (10, 21, 43...) and use the first new slot.
		if (this.eventsData[this.nextEventsDataIndex] != null) {
			int index, oldLength;
			Object[] oldEventsData = this.eventsData;
			oldLength = oldEventsData.length;
			index = -1;
			while (++index < oldLength) {
				if (oldEventsData[index] == null) {
					this.nextEventsDataIndex = index;
					break;
				}
			}
			if (index == oldLength) {
				this.eventsData = new Object[(oldLength << 1) + 1];
				System.arraycopy(oldEventsData, 0, this.eventsData, 0, oldLength);
				this.nextEventsDataIndex = oldLength;
			}
		}
		int index = this.nextEventsDataIndex;
		this.eventsData[index] = data;
		// Next index (without protection against a queue over 2^31...)
		this.nextEventsDataIndex = (index + 1) % this.eventsData.length;
		return index;
	}

	/**
	 * Computes the need to send a new event.
	 *
	 * @param eventObject
	 *            the eventObject that is potentially send
	 * @param eventType
	 *            the potential eventType
	 * @param subEvent
	 *            the potential sub-event
	 * @return true if the last event in the queue is not the same as the eventObject we hope to send, false if it is
	 *         identical.
	 */
	private final boolean needToAddNewEvent(Object eventObject, int eventType, int subEvent) {
		synchronized (this.buffer) {
			// Only a non-empty queue has a last event; it sits at ptrEnd - 1, wrapping to the last
			// slot when ptrEnd is 0.
			if (this.ptrEnd != this.ptrBegin) {
				// The last event should be of an identical type.
				int lastEventPtr = (this.ptrEnd - 1);
				if (lastEventPtr < 0) {
					lastEventPtr = this.buffer.length - 1;
				}
				int lastEvent = this.buffer[lastEventPtr];
				if (Event.getType(lastEvent) == 15) {
					int lastEventType = lastEvent & DisplayEventData.EVENT_MASK;
					if (lastEventType == eventType) {
						int subLastEvent = lastEvent & DisplayEventData.SUB_MASK;
						if (subLastEvent == subEvent) {
							// Find the id of the external object representing
							// the data
							int linkIndex = lastEvent & DisplayEventData.DATA_MASK;
							// access to the object data.
							Object lastEventObject = this.eventsData[linkIndex];

							// Same display event, sub-event and data object already last in the
							// queue, so another would be redundant.
							if (eventObject == lastEventObject) {
								return false;
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Called when a display event is dropped. Does nothing by default.
	 *
	 * @param event
	 *            the dropped event
	 */
	public void displayDropEvent(int event) {
		return;
	}

	/**
	 * Creates an event type.
	 *
	 * @param type
	 *            the type of event
	 * @param subEvent
	 *            the subType of event
	 * @return the created event
	 */
	public int createEvent(int type, int subEvent) {
		// type and subEvent are already shifted masks, so OR combines them: DISPLAYABLE_MASK |
		// DISP_HIDE_EVENT_MASK = 0x00110000.
		return type | subEvent;
	}

	/**
	 * Creates a Displayable paint event.
	 *
	 * @return The event that corresponds to a paintEvent
	 */
	public int createDisplayablePaintEvent() {
		return DisplayEventData.REPAINT_MASK;
	}

	/**
	 * Builds a full event with an event and the dataId stored in the pump.
	 *
	 * @param event
	 *            the user event
	 * @param freeSpaceIndex
	 *            the slot index where the object could be found using {@link #getEventData} method.
	 * @return an Integer with an event code and the data id.
	 */
	public int buildFullEvent(int event, int freeSpaceIndex) {
		// System event type takes 0xF000000
		// Bits 24-31 of the input are discarded and the system type 0xF is set in bits 24-27.
		// Example: event 0x00300000 with index 2 gives 0x0F300002.
		return 0xF000000 | (event & 0x00FFFFFF) | freeSpaceIndex;
	}

	/**
	 * Returns whether the pump is running.
	 *
	 * @return true if pump is running, false otherwise.
	 */
	public boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * Logs the error that made the pump fail.
	 *
	 * @param e
	 *            The exception to operate on.
	 */
	public void crash(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

	/**
	 * Checks whether this display pump contains the specified display.
	 *
	 * @param d
	 *            The display to test.
	 * @return {@code true} if d is handled by this display pump, {@code false} otherwise.
	 */
	public boolean isCurrentDisplay(Display d) {
		// A pump here manages a single display, so every display is reported as current.
		return true;
	}

	/**
	 * Clears the display queue.
	 */
	public void clearQueue() {
		synchronized (this.buffer) {
			// Pointers and data pool are reset together, so no queued index can refer to stale
			// data.
			this.ptrEnd = this.ptrBegin = 0;
			int i = this.eventsData.length;
			while (--i >= 0) {
				this.eventsData[i] = null;
			}
			this.nextEventsDataIndex = 0;
		}
	}

	/**
	 * Requires to switch pump tracking to another display. Does nothing by default.
	 *
	 * @param display
	 *            the display to switch
	 */
	public void switchDisplay(Display display) {
	}
}
