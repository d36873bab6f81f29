package com.fenreren.soar.opcodes.mnemonics;

import com.base.util.ObjectList;

import com.fenreren.soar.required.Instruction;

import ist.microjvm.opcodes.OpcodeNativeMnemonics;

import java.lang.reflect.Field;

public class MnemonicNames {

	/**
	 * Tells whether the name of the specified instruction is one of the known mnemonics.
	 * 
	 * @param instruction
	 *            the instruction whose name is tested.
	 * @return true if the name is a known mnemonic; false otherwise.
	 */
	public boolean isMnemonic(Instruction instruction) {
		String name = instruction.getName();
		String[] mnemonics = this.mnemonics;
		int i = mnemonics.length;
		// Search order does not matter; an empty list yields false.
		while (--i >= 0) {
			if (mnemonics[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	// Turns every public field starting with the prefix into a "_java_L" name.
	public String[] loadMnemonics() {
		Class<?> clazz = this.getMnemonicClass();
		ObjectList list = new ObjectList();

		// getFields also returns inherited public fields.
		final Field[] fields = clazz.getFields();
		for (int i = fields.length; --i >= 0;) {
			String name = fields[i].getName();
			if (name.startsWith(PREFIX)) {
				// For example, a field named ON_abc yields _java_Labc.
				name = name.substring(PREFIX.length());
				name = "_java_L" + name;
				list.add(name);
			}
		}

		final String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * Runs during construction, before any subclass fields are set, so an overriding
	 * getMnemonicClass must not rely on them.
	 */
	private String[] mnemonics = this.loadMnemonics();

	public String getPrefix() {
		return PREFIX;
	}

	public Class<?> getMnemonicClass() {
		return OpcodeNativeMnemonics.class;
	}

	public static final String PREFIX = "ON_";

}
