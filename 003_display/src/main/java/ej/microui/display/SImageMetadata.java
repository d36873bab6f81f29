package ej.microui.display;

import ej.bon.ByteArray;
import ej.bon.Constants;

/**
 * Reads a native graphics engine buffer at fixed byte offsets. The immutable part is 12 bytes (4 +
 * 2 + 2 + 2 + 1 + 1). Mutable images add two colors and two clip rectangles, for 36 bytes in
 * total.
 */
public class SImageMetadata {

	/*
	 * Offscreen id as set by the native display library.
	 */
	private final static int OFFSET_I_OFFSCREEN_ID = 0;

	/*
	 * Image width
	 */
	private final static int OFFSET_C_WIDTH = OFFSET_I_OFFSCREEN_ID + 4;
	/*
	 * Image height
	 */
	private final static int OFFSET_C_HEIGHT = OFFSET_C_WIDTH + 2;
	/*
	 * Memory size
	 */
	private final static int OFFSET_C_MEMWH = OFFSET_C_HEIGHT + 2;
	/*
	 * pixel format
	 */
	private final static int OFFSET_B_FORMAT = OFFSET_C_MEMWH + 2;
	/*
	 * Flags
	 */
	private final static int OFFSET_B_FLAGS = OFFSET_B_FORMAT + 1;
	// end of immutable members

	private final static int SD_IMMUTABLE_SIZE = OFFSET_B_FLAGS + 1;

	/*
	 * Mutable members
	*/

	/*
	 * foreground color
	 */
	private final static int OFFSET_I_FOREGROUND_COLOR = SD_IMMUTABLE_SIZE;
	/*
	 * background color
	 */
	private final static int OFFSET_I_BACKGROUND_COLOR = OFFSET_I_FOREGROUND_COLOR + 4;
	/*
	 * Clip area x1
	 */
	private final static int OFFSET_S_CLIPX1 = OFFSET_I_BACKGROUND_COLOR + 4;
	/*
	 * Clip area y1
	 */
	private final static int OFFSET_S_CLIPY1 = OFFSET_S_CLIPX1 + 2;
	/*
	 * Clip area x2
	 */
	private final static int OFFSET_S_CLIPX2 = OFFSET_S_CLIPY1 + 2;
	/*
	 * Clip area y2
	 */
	private final static int OFFSET_S_CLIPY2 = OFFSET_S_CLIPX2 + 2;

	/*
	 * Context clip area x1
	 */
	private final static int OFFSET_S_CLIPJX1 = OFFSET_S_CLIPY2 + 2;
	/*
	 * context clip area y1
	 */
	private final static int OFFSET_S_CLIPJY1 = OFFSET_S_CLIPJX1 + 2;
	/*
	 * Context clip area x2
	 */
	private final static int OFFSET_S_CLIPJX2 = OFFSET_S_CLIPJY1 + 2;
	/*
	 * Context clip area y2
	 */
	private final static int OFFSET_S_CLIPJY2 = OFFSET_S_CLIPJX2 + 2;
	// End of mutable members

	private final static int SD_MUTABLE_SIZE = OFFSET_S_CLIPJY2 + 2;

	/*
	 * values of the flags
	 */
	private static final int FLAG_MUTABLE = 1 << 0; /* Indicates if image is mutable */
	private static final int FLAG_FREED = 1 << 1; /* Indicates if underlying segment is freed */
	private static final int FLAG_MAIN_SCREEN = 1 << 2; /* Indicates if image is the main screen */
	private static final int FLAG_ALWAYS_FLUSH = 1 << 3; /* Indicates if image must always be flushed */
	private static final int FLAG_NO_HEADER = 1 << 4; /* Indicates if image will have no header line */
	private static final int FLAG_ELLIPSIS = 1 << 5; /* Indicates if image will have ellipsis */
	private static final int FLAG_BACKCOLOR = 1 << 6; /* Indicates if image has "backColor" set */

	private final byte[] graphicalEngineMetadata;
	public final int imageReference;

	public static byte[] allocate(boolean mutable) {
		// Offsets from the foreground color onward exist only in the 36-byte mutable buffer. An
		// immutable buffer holds just the 12-byte header.
		return new byte[mutable ? SD_MUTABLE_SIZE : SD_IMMUTABLE_SIZE];
	}

	public SImageMetadata(byte[] graphicalEngineMetadata) {
		this.graphicalEngineMetadata = graphicalEngineMetadata;
		// The offscreen id is read once here, so later changes to the buffer do not update
		// imageReference.
		this.imageReference = getInt(graphicalEngineMetadata, OFFSET_I_OFFSCREEN_ID);
	}

	public byte[] getGraphicalEngineData() {
		return graphicalEngineMetadata;
	}

	public boolean isFreed() {
		return isFlagSet(FLAG_FREED);
	}

	public boolean hasBackgroundColor() {
		return isFlagSet(FLAG_BACKCOLOR);
	}

	public boolean hasEllipsis() {
		return isFlagSet(FLAG_ELLIPSIS);
	}

	public int getWidth() {
		// Width and height are read as unsigned 16-bit values (0 to 65535), while clip coordinates
		// are signed shorts.
		return getChar(graphicalEngineMetadata, OFFSET_C_WIDTH);
	}

	public int getHeight() {
		return getChar(graphicalEngineMetadata, OFFSET_C_HEIGHT);
	}

	public void setForegroundColor(int color) {
		// The alpha byte is forced to 0xff, so a stored foreground is always opaque; for example,
		// 0x123456 is stored as 0xff123456.
		setInt(graphicalEngineMetadata, OFFSET_I_FOREGROUND_COLOR, color | 0xff000000);
	}

	public int getForegroundColor() {
		return getInt(graphicalEngineMetadata, OFFSET_I_FOREGROUND_COLOR);
	}

	public int getBackgroundColor() {
		return getInt(graphicalEngineMetadata, OFFSET_I_BACKGROUND_COLOR);
	}

	/**
	 * The clip getters read the context clip area, not the first clip rectangle.
	 */
	public int getClipX1() {
		return getShort(graphicalEngineMetadata, OFFSET_S_CLIPJX1);
	}

	public int getClipY1() {
		return getShort(graphicalEngineMetadata, OFFSET_S_CLIPJY1);
	}

	private int getClipX2() {
		return getShort(graphicalEngineMetadata, OFFSET_S_CLIPJX2);
	}

	private int getClipY2() {
		return getShort(graphicalEngineMetadata, OFFSET_S_CLIPJY2) ;
	}
	
	public int getClipWidth() {
		// Bounds are inclusive: x1 = 10 and x2 = 19 give a width of 10.
		return getClipX2() - getClipX1() + 1;
	}

	public int getClipHeight() {
		return getClipY2() - getClipY1() + 1;
	}

	private void setInt(byte[] metadata, int offset, int value) {
		// Every accessor branches on the same onS3 constant. A write and its matching read must
		// use the same form, or the value comes back in a different byte order.
		if (Constants.getBoolean("com.microej.library.microui.onS3")) {
			ByteArray.writeInt(metadata, offset, value, 1);
		} else {
			ByteArray.writeInt(metadata, offset, value);
		}
	}

	private int getInt(byte[] metadata, int offset) {
		if (Constants.getBoolean("com.microej.library.microui.onS3")) {
			return ByteArray.readInt(metadata, offset, 1);
		}
		return ByteArray.readInt(metadata, offset);
	}

	private short getShort(byte[] metadata, int offset) {
		if (Constants.getBoolean("com.microej.library.microui.onS3")) {
			return ByteArray.readShort(metadata, offset, 1);
		}
		return ByteArray.readShort(metadata, offset);
	}

	private char getChar(byte[] metadata, int offset) {
		if (Constants.getBoolean("com.microej.library.microui.onS3")) {
			return ByteArray.readChar(metadata, offset, 1);
		}
		return ByteArray.readChar(metadata, offset);
	}

	private boolean isFlagSet(int flag) {
		// True only when every bit of flag is set; each flag above is a single bit.
		return (getGraphicalEngineData()[OFFSET_B_FLAGS] & flag) == flag;
	}

}
