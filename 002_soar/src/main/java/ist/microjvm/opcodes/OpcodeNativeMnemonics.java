/*
 * Numbers the display natives with consecutive int constants from 0 to 44, one public static field
 * per native, so each native has an index into a table of 45 entries. The test of mnemonic names
 * reflects over every public field of this class and strips the field's prefix. It then expects
 * the remainder, prefixed with "_java_L", among the loaded mnemonics, so a field's name matters as
 * much as its value.
 */
package ist.microjvm.opcodes;

/**
 * The native methods that the display library calls, one constant each: a field ON_x names the native x.
 */
public class OpcodeNativeMnemonics {

	/**
	 * Values start at 0 and rise by one with no gap or repeat, so the next free value is 45.
	 * Reflection picks up any public field added here, constant or not, and expects it to carry
	 * the same prefix.
	 */
	public static final int ON_getNbBitsPerPixel = 0;
	public static final int ON_isColor = 1;
	public static final int ON_getNumberOfColors = 2;
	public static final int ON_getNumberOfAlphaLevels = 3;
	public static final int ON_isDoubleBuffered = 4;
	public static final int ON_hasBacklight = 5;
	public static final int ON_setContrast = 6;
	public static final int ON_getContrast = 7;
	public static final int ON_backlightOn = 8;
	public static final int ON_setBacklight = 9;
	public static final int ON_getBacklight = 10;
	public static final int ON_drawRegion = 11;
	public static final int ON_flushScreen = 12;
	public static final int ON_linkDisplay = 13;
	public static final int ON_drawCharWithRotationBil = 14;
	public static final int ON_drawCharWithRotationNN = 15;
	public static final int ON_drawRect = 16;
	public static final int ON_openOffScreen = 17;
	public static final int ON_drawImageWithTransformation = 18;
	public static final int ON_drawScaledImage = 19;
	public static final int ON_drawDeformedImage = 20;
	public static final int ON_linkImage = 21;
	public static final int ON_closeOffScreen = 22;
	public static final int ON_convertImage = 23;
	public static final int ON_loadImageFromMIS = 24;
	public static final int ON_loadImageFromBytes = 25;
	public static final int ON_isTransparent = 26;
	public static final int ON_readPixel = 27;
	public static final int ON_collidesWith = 28;
	public static final int ON_drawImageWithRotationBil = 29;
	public static final int ON_drawImageWithRotationNN = 30;
	public static final int ON_loadImageFromPath = 31;
	public static final int ON_drawAAPoint = 32;
	public static final int ON_drawAALine = 33;
	public static final int ON_drawAACircleArc = 34;
	public static final int ON_drawAACircle = 35;
	public static final int ON_drawAAEllipse = 36;
	public static final int ON_drawThickLine = 37;
	public static final int ON_drawThickCircle = 38;
	public static final int ON_drawThickCircleArc = 39;
	public static final int ON_initializeDisplay = 40;
	public static final int ON_getDefaultFont = 41;
	public static final int ON_getCharWidth = 42;
	public static final int ON_getFontHeight = 43;
	/**
	 * The highest value: there are 45 fields in all.
	 */
	public static final int ON_getARGB = 44;

}
