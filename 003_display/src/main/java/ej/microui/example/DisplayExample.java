package ej.microui.example;

import java.io.File;
import java.io.IOException;

import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.Displayable;
import ej.microui.display.FlyingImage;
import ej.microui.display.Font;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.RenderableChar;
import ej.microui.display.shape.AntiAliasedShapes;
import ej.microui.display.shape.ThickShapes;
import ej.microui.display.transform.ImageFlip;
import ej.microui.display.transform.ImageScale;
import ej.microui.display.transform.Rotate;
import ej.microui.util.EventHandler;

/**
 * Example: starts the library, prints the display's properties and a pixel of a mutable image it draws in, loads a
 * picture shipped with it by path, shows a Displayable that paints shapes, a rotated char and the picture, waits for
 * the paint, shows a flying image and moves it once, takes a screenshot, and has the flushed screen written to a PNG file (the system property display.png, set
 * to display.png in the temporary folder when unset).
 */
public class DisplayExample {

	public static void main(String[] args) throws IOException {
		if (System.getProperty("display.png") == null) {
			System.setProperty("display.png", new File(System.getProperty("java.io.tmpdir"), "display.png").getPath());
		}
		MicroUI.start();
		Display display = Display.getDefaultDisplay();
		System.out.println("display: " + display.getWidth() + " x " + display.getHeight() + ", " + display.getBPP()
				+ " bits per pixel, colour " + display.isColor() + ", " + display.getNumberOfColors()
				+ " colours, double buffered " + display.isDoubleBuffered() + ", contrast " + display.getContrast()
				+ ", backlight " + display.getBacklight());

		// A mutable image with a line drawn through its graphics context, and a picture loaded by path.
		Image mutable = Image.createImage(8, 8);
		GraphicsContext mg = mutable.getGraphicsContext();
		mg.getMetadata().setForegroundColor(0x3060C0);
		ThickShapes.Singleton.drawLine(mg, 0, 4, 7, 4);
		System.out.println("mutable image: pixel (3, 4) = 0x" + Integer.toHexString(mutable.readPixel(3, 4)));
		Image smiley = Image.createImage("/ej/microui/example/smiley.png");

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
				ImageFlip.Singleton.draw(g, smiley, 20, 20, GraphicsContext.TOP | GraphicsContext.LEFT);
				ImageScale.Singleton.setFactor(4);
				ImageScale.Singleton.drawNearestNeighbor(g, smiley, w / 2 - 48, h / 2 - 48, 0);
				AntiAliasedShapes aa = AntiAliasedShapes.Singleton;
				aa.setThickness(2);
				g.getMetadata().setForegroundColor(0x40A0FF);
				aa.drawLine(g, 20, 30, w - 20, h - 30);
				aa.drawCircle(g, w - 70, 20, 40);
				g.getMetadata().setForegroundColor(0xFFD020);
				Rotate rotate = new Rotate();
				rotate.setAngle(90);
				rotate.setRotationCenter(40, h - 50);
				rotate.drawBilinear(g, new RenderableChar(Font.getDefaultFont(), 'R'), 40, h - 50, 0);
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

		// A flying image over the scene, moved once; flying images only repaint, so the scene's repaint flushes.
		System.setProperty("com.microej.library.microui.flyingimage.enabled", "true");
		FlyingImage flying = new FlyingImage(display, smiley);
		flying.setLocation(display.getWidth() - 60, display.getHeight() - 60);
		flying.show();
		flying.setLocation(display.getWidth() - 40, display.getHeight() - 50);
		scene.repaint();
		display.waitForEvent();

		Image screenshot = display.getScreenshot();
		System.out.println("screenshot: " + screenshot.getWidth() + " x " + screenshot.getHeight() + ", pixel (20, 10) = 0x"
				+ Integer.toHexString(screenshot.readPixel(20, 10)));
		System.out.println("screen written to " + new File(System.getProperty("display.png")).getAbsolutePath());
		display.pump.stop();
	}

}
