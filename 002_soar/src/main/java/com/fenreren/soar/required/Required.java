/*
 * Singleton reason describing a class as needed by the system.
 */
package com.fenreren.soar.required;

public class Required extends Reason {

	private Required() {
		super();
	}

	@Override
	public String describe() {
		return "class is needed by the system";
	}

	/**
	 * Shared instance; the private constructor blocks creation from outside.
	 */
	public static final Required INSTANCE = new Required();

}
