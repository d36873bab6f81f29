package ej.microui.display;

import ej.annotation.Nullable;

import java.security.Permission;

/**
 * This class represents access to the display.
 * <p>
 * In a concurrent execution environment, it is possible to prevent one
 * isolate to take the focus of the display by using a security manager.
 * <p>
 * The security manager <code>checkPermission</code> method shall call
 * this <code>DisplayPermission</code> <code>implies</code> method.
 * A display permission implies only itself.
 */
public class DisplayPermission extends Permission {

	private final Display display;

	/**
	 * Creates a new instance of <code>DisplayPermission</code> for the specified display.
	 * 
	 * @param display	the display to check
	 */
	public DisplayPermission(Display display) {
		// No name is given; permissions are told apart by identity alone.
		super(null);
		this.display = display;
	}

	/**
	 * Returns the display associated to this permission.
	 * 
	 * @return the display associated to this permission.
	 */
	public Display getDisplay() {
		return display;
	}
	
	/**
	 * Returns <code>true</code> if and only if <code>obj</code> is the same instance than this permission.
	 *   
	 * @see java.security.Permission#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		// Identity equality: only the permission instance created by a Display matches itself, so
		// each display has its own distinct permission.
		return obj == this;
	}

	/**
	 * Returns always <code>null</code>.
	 * 
	 * @see java.security.Permission#getActions()
	 */
	@Override
	public String getActions() {
		return null;
	}

	/**
	 * Returns the identity hashcode of this permission.
	 * 
	 * @see java.security.Permission#hashCode()
	 * @see java.lang.System#identityHashCode(Object)
	 */
	@Override
	public int hashCode() {
		// Identity hash, consistent with the identity-based equals.
		return System.identityHashCode(this);
	}

	/**
	 * Returns whether <code>permission</code> is this same permission instance.
	 * 
	 * @see java.security.Permission#implies(java.security.Permission)
	 */
	@Override
	public boolean implies(Permission permission) {
		// Implies only the very same instance, so granting one display's permission never covers
		// another display.
		return this.equals(permission);
	}

}
