package ej.microui.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ej.microui.display.shape.ThickShapes;
import ej.microui.util.EventHandler;

/**
 * A displayable that paints a line at y = 10 in its colour, and records its paints, shows, hides and the events its
 * controller receives.
 */
class Probe extends Displayable {

	final int color;
	final AtomicInteger paints = new AtomicInteger();
	final AtomicInteger shows = new AtomicInteger();
	final AtomicInteger hides = new AtomicInteger();
	final List<Integer> events = new CopyOnWriteArrayList<>();
	volatile Thread paintThread;
	/** Thrown by the next paints when set. */
	volatile RuntimeException failure;

	Probe(int color) {
		this(Started.display(), color);
	}

	Probe(Display display, int color) {
		super(display);
		this.color = color;
	}

	@Override
	public void paint(GraphicsContext g) {
		this.paints.incrementAndGet();
		this.paintThread = Thread.currentThread();
		if (this.failure != null) {
			throw this.failure;
		}
		g.getMetadata().setForegroundColor(this.color);
		ThickShapes.Singleton.drawLine(g, 0, 10, this.display.getWidth() - 1, 10);
	}

	@Override
	protected void showNotify() {
		this.shows.incrementAndGet();
	}

	@Override
	protected void hideNotify() {
		this.hides.incrementAndGet();
	}

	@Override
	public EventHandler getController() {
		return event -> this.events.add(event);
	}

}
