package com.fenreren.soar.required;

/**
 * An instruction, known by its name.
 */
public class Instruction {

	private final String name;

	public Instruction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
