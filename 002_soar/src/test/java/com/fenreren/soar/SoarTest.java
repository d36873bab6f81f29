/*
 * Checks the mnemonic names against the native constants. For each public field of the constants
 * class, the name with its prefix swapped for "_java_L" must be a mnemonic and the bare suffix
 * must not. The loaded list must hold exactly those names.
 */
package com.fenreren.soar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fenreren.soar.opcodes.mnemonics.MnemonicNames;
import com.fenreren.soar.required.Instruction;
import com.fenreren.soar.required.Required;

import ist.microjvm.opcodes.OpcodeNativeMnemonics;

class SoarTest {

	@Test
	void mnemonicsAreTheNativeFieldsAsJavaNames() {
		MnemonicNames names = new MnemonicNames();
		Set<String> expected = new HashSet<>();
		for (Field field : OpcodeNativeMnemonics.class.getFields()) {
			// Assumes every public field name begins with the prefix, since substring only cuts
			// off as many characters as the prefix has.
			String suffix = field.getName().substring(MnemonicNames.PREFIX.length());
			expected.add("_java_L" + suffix);
			assertTrue(names.isMnemonic(new Instruction("_java_L" + suffix)));
			assertFalse(names.isMnemonic(new Instruction(suffix)));
		}
		String[] loaded = names.loadMnemonics();
		assertEquals(expected, new HashSet<>(Arrays.asList(loaded)));
		// The set comparison alone would hide duplicates; equal sizes show that the loaded array
		// repeats no name.
		assertEquals(expected.size(), loaded.length);
	}

	@Test
	void requiredGivesItsReason() {
		assertEquals("class is needed by the system", Required.INSTANCE.describe());
	}

}
