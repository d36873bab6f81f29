package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * A font of the display. The display's default font is had with {@link #getDefaultFont()}.
 */
public class Font {

	/**
	 * What the natives know of a font.
	 */
	public static class Data {

		/** The natives' identifier of the font. */
		public final int identifier;

		Data(int identifier) {
			this.identifier = identifier;
		}

		/**
		 * Gets the heap that the natives use to read the glyphs of a font kept outside memory.
		 *
		 * @return 0: the display's fonts are in memory and need no such heap.
		 */
		public int mallocExternalFontHeap() {
			return 0;
		}

	}

	/** What the natives know of this font. */
	public final Data data;

	private Font(int identifier) {
		this.data = new Data(identifier);
	}

	/**
	 * Gets the display's default font.
	 *
	 * @return the default font.
	 */
	public static Font getDefaultFont() {
		return new Font(NSystemDisplay.getDefaultFont());
	}

	/**
	 * Restores the width and height ratios of the font. This font is always drawn at its own size, so it has none to
	 * restore.
	 */
	public void resetRatios() {
	}

	/**
	 * Gets the width of a character.
	 *
	 * @param c
	 *            the character.
	 * @return its width in pixels.
	 */
	public int charWidth(char c) {
		return NSystemDisplay.getCharWidth(this.data.identifier, c);
	}

	/**
	 * Gets the height of the font.
	 *
	 * @return its height in pixels.
	 */
	public int getHeight() {
		return NSystemDisplay.getFontHeight(this.data.identifier);
	}

	/**
	 * Checks the result of a native font drawing.
	 *
	 * @param code
	 *            the result: negative when the drawing failed.
	 * @throws RuntimeException
	 *             if code is negative; its text is message 5 of {@link MicroUIErrorMessages}.
	 */
	public static void checkFontRuntimeError(int code) {
		if (code < 0) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 5));
		}
	}

}
