package ej.microui.example;

import java.io.File;

import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.Displayable;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.shape.ThickShapes;
import ej.microui.util.EventHandler;

/**
 * Example: starts the library, prints the display's properties, shows a Displayable that paints, waits for the
 * paint, takes a screenshot, and has the flushed screen written to a PNG file (the system property display.png, set
 * to display.png in the temporary folder when unset).
 */
public class DisplayExample {

	public static void main(String[] args) {
		if (System.getProperty("display.png") == null) {
			System.setProperty("display.png", new File(System.getProperty("java.io.tmpdir"), "display.png").getPath());
		}
		MicroUI.start();
		Display display = Display.getDefaultDisplay();
		System.out.println("display: " + display.getWidth() + " x " + display.getHeight() + ", " + display.getBPP()
				+ " bits per pixel, colour " + display.isColor() + ", " + display.getNumberOfColors()
				+ " colours, double buffered " + display.isDoubleBuffered() + ", contrast " + display.getContrast()
				+ ", backlight " + display.getBacklight());

		Displayable scene = new Displayable(display) {
			@Override
			public void paint(GraphicsContext g) {
				int w = g.getMetadata().getWidth();
				int h = g.getMetadata().getHeight();
				ThickShapes shapes = ThickShapes.Singleton;
				shapes.setThickness(4);
				g.getMetadata().setForegroundColor(0xFFFFFF);
				shapes.drawLine(g, 10, 10, w - 11, 10);
				shapes.drawLine(g, 10, h - 11, w - 11, h - 11);
				g.getMetadata().setForegroundColor(0xE03020);
				shapes.drawCircle(g, w / 2 - 60, h / 2 - 60, 120);
				g.getMetadata().setForegroundColor(0x30C050);
				shapes.drawLine(g, 20, h - 30, w - 20, 30);
			}

			@Override
			public EventHandler getController() {
				return null;
			}
		};
		scene.show();
		// The show event queues the paint; the second wait returns once the paint is done and flushed.
		display.waitForEvent();
		display.waitForEvent();

		Image screenshot = display.getScreenshot();
		System.out.println("screenshot: " + screenshot.getWidth() + " x " + screenshot.getHeight() + ", pixel (20, 10) = 0x"
				+ Integer.toHexString(screenshot.readPixel(20, 10)));
		System.out.println("screen written to " + new File(System.getProperty("display.png")).getAbsolutePath());
		display.pump.stop();
	}

}
