package ej.microui.display;

import ej.annotation.Nullable;

import java.security.Permission;

/**
 * This class represents the right to create images.
 * <p>
 * When the security manager constant is on, creating an image asks the installed security manager for this
 * permission. All image permissions are alike: each implies any other.
 */
public class ImagePermission extends Permission {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the permission to create images.
	 */
	public ImagePermission() {
		// No name is given; the permission has no target.
		super(null);
	}

	@Override
	public boolean implies(Permission permission) {
		return permission instanceof ImagePermission;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof ImagePermission;
	}

	@Override
	public int hashCode() {
		return ImagePermission.class.hashCode();
	}

	/**
	 * Returns always <code>null</code>: the permission has no actions.
	 */
	@Override
	public String getActions() {
		return null;
	}

}
