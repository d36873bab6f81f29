/*
 * Adds a char slot at offset 6 to the BaseSlots layout. Its index is resolved through
 * ModelTables.resolveHeaderAddress and wrapped as an ObjectHeader. It can be written raw or scaled
 * by four.
 */
package obriZa.slots;

import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;
import obriZa.layout.ObjectHeader;

public class ExtendedSlots extends BaseSlots {
   public static final int SLOT6_OFFSET2 = 6;
   public static final int SLOT8_OFFSET = 8;

   public ExtendedSlots(char address) {
      super(address);
   }

   public ExtendedSlots(int address) {
      super(address);
   }

   public ExtendedSlots(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public ExtendedSlots(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * Uses the inherited SLOT6_OFFSET, which equals SLOT6_OFFSET2.
    */
   public static ObjectHeader readSlot6Wrapped(ExtendedSlots slots) {
      char index = slots.readChar(SLOT6_OFFSET);
      ModelTables tables = ModelTables.INSTANCE;
      int address = tables.resolveHeaderAddress(index);
      return new ObjectHeader(address);
   }

   /**
    * Truncates to 16 bits and reports nothing.
    */
   public static void writeSlot6(ModelBuffer buffer, int offset, int value) {
      ExtendedSlots slots = new ExtendedSlots(buffer, offset);
      slots.writeChar(SLOT6_OFFSET, (char)value);
   }

   // Stores the value in units of four; returns whether it round-trips exactly.
   public static boolean writeSlot6Shifted(ModelBuffer buffer, int offset, int value) {
      // For example, 20 stores 5 and returns true, while 22 stores 5 and returns false.
      char scaled = (char)(value == 0 ? 0 : value >> 2);
      ExtendedSlots slots = new ExtendedSlots(buffer, offset);
      slots.writeChar(SLOT6_OFFSET, scaled);
      return scaled << 2 == value;
   }
}
