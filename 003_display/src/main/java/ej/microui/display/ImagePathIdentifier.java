package ej.microui.display;

import ej.annotation.Nullable;
import ej.bon.Constants;

/**
 * The identifier is composed of the image path and the required format.
 *
 */
public class ImagePathIdentifier {
	/**
	 * The image path.
	 */
	final String path;
	/**
	 * The image required format.
	 */
	final int format;

	/**
	 * With default image format, it could be AlphaFormat or NonAlphaFormat as defined in <code>boolean</code>.
	 * <p>
	 * With another format different than default, this value is irrelevant.
	 */
	boolean isDefaultFormat;

	/**
	 * Creates an identifier.
	 * <p>
	 * Constructor designed for Image comparison.
	 *
	 * @param path
	 *            the image path
	 * @param format
	 *            the image supported output format
	 */
	public ImagePathIdentifier(final String path, final int format) {
		this.path = path;
		this.format = format;
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		// equals is not symmetric. HashMap.get calls lookup.equals(stored), so when this (looked up)
		// identifier's format is DEFAULT_FORMAT, the stored argument's isDefaultFormat decides instead
		// of a format comparison.
		try {
			ImagePathIdentifier expected = ((ImagePathIdentifier) obj);
			final boolean isSameFormat;
			if (this.format == Image.DEFAULT_FORMAT) {
				// if the wanted image supports default format,
				// the stored one should have been loaded in its default format.
				isSameFormat = expected.isDefaultFormat;
			} else {
				// if not, the image supports an unique format
				// and it should be the same as wanted one
				isSameFormat = expected.format == this.format;
			}
			// the format should be the same and the used path, too.
			return isSameFormat && expected.path.equals(this.path);
		} catch (NullPointerException e) {
			// A null argument, or one whose path is null, gives false.
			return false;
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes on the path only, so identifiers that differ only in format fall in the same
		// bucket, as the format rules in equals require.
		return this.path.hashCode();
	}

	@Override
	public String toString() {
		if (Constants.getBoolean("com.microej.library.microui.images.logs.enabled")) {
			StringBuilder buf = new StringBuilder();
			buf.append(this.format);
			buf.append("\t");
			buf.append(this.isDefaultFormat);
			buf.append("\t");
			buf.append(this.path);
			return buf.toString();
		}
		return super.toString();
	}

}
