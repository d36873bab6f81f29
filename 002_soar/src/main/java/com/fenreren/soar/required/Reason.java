package com.fenreren.soar.required;

/**
 * Why the linker keeps a class.
 */
public abstract class Reason {

	/**
	 * @return the reason, as a text for the linker's report.
	 */
	public abstract String describe();

}
