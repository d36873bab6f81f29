package ej.microui.display;

import java.io.IOException;

/**
 * Creates an image through a native loader and checks the loader's answer.
 * <p>
 * The loader reads the wanted format in <code>formatRef[0]</code> and writes back the format it produced there and
 * its own default format for that image in <code>formatRef[1]</code>.
 */
abstract class ImageCreatorVisitor {

	/** The format of the image created. */
	int imageFormat;

	/** The loader's default format for the image created. */
	int defaultFormat;

	/**
	 * Calls the native loader.
	 *
	 * @param formatRef
	 *            the wanted format in [0]; the loader writes the format produced in [0] and its default in [1].
	 * @return the loader's code: 0 or more on success, negative on error.
	 */
	protected abstract int create(int[] formatRef);

	/**
	 * Checks the loader's code.
	 *
	 * @param code
	 *            the code.
	 * @return the code when it is not an error.
	 * @throws IOException
	 *             as {@link Image#checkError(int)} does.
	 */
	protected int checkError(int code) throws IOException {
		return Image.checkError(code);
	}

	/**
	 * Creates the image: an out-of-memory code is retried once after a sweep of the unused images, then the formats
	 * are kept and the code is checked.
	 *
	 * @param outputFormat
	 *            the wanted format.
	 * @return the code returned by {@link #checkError(int)}.
	 * @throws IOException
	 *             as {@link #checkError(int)} does.
	 */
	int callRun(final int outputFormat) throws IOException {
		final int[] formatRef = new int[2];
		int code = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				formatRef[0] = outputFormat;
				return create(formatRef);
			}
		}.callRun();
		this.imageFormat = formatRef[0];
		this.defaultFormat = formatRef[1];
		return checkError(code);
	}

}
