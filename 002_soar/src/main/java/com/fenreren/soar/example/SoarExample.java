package com.fenreren.soar.example;

import com.fenreren.soar.opcodes.mnemonics.MnemonicNames;
import com.fenreren.soar.required.Instruction;
import com.fenreren.soar.required.Required;

/**
 * Example: loads the native mnemonics, checks two instruction names and prints why a class is kept.
 */
public class SoarExample {

	public static void main(String[] args) {
		MnemonicNames names = new MnemonicNames();
		System.out.println("mnemonics loaded: " + names.loadMnemonics().length);
		for (String name : new String[] { "_java_LflushScreen", "flushScreen" }) {
			System.out.println(name + " is a mnemonic: " + names.isMnemonic(new Instruction(name)));
		}
		System.out.println("kept because: " + Required.INSTANCE.describe());
	}

}
