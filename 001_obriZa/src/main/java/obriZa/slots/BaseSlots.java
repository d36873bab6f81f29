/*
 * Gives char slots at byte offsets 0, 2 and 4 of a record. Slot 0 is an offset from
 * ModelTables.baseAddress(), slot 2 is a raw value, and slot 4 is an index resolved to the address
 * of another BaseSlots record. ExtendedSlots and LinkedSlots extend this layout from offset 6.
 */
package obriZa.slots;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;

public class BaseSlots extends CharAccessor {
   public static final int SLOT0_OFFSET = 0;
   public static final int SLOT2_OFFSET = 2;
   public static final int SLOT4_OFFSET = 4;
   public static final int SLOT6_OFFSET = 6;

   public BaseSlots(char address) {
      super(address);
   }

   public BaseSlots(int address) {
      super(address);
   }

   public BaseSlots(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public BaseSlots(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * For example, index 0x10 with base 0x4000 gives 0x4010.
    */
   public static int computeBaseSlot0(BaseSlots slots) {
      char index = slots.readChar(SLOT0_OFFSET);
      ModelTables tables = ModelTables.INSTANCE;
      int base = tables.baseAddress();
      return index + base;
   }

   public static int readSlot2(BaseSlots slots) {
      return slots.readChar(SLOT2_OFFSET);
   }

   /**
    * The returned record can be read with these same methods.
    */
   public static BaseSlots readLinkedSlot(BaseSlots slots) {
      char index = slots.readChar(SLOT4_OFFSET);
      ModelTables tables = ModelTables.INSTANCE;
      int address = tables.resolveAddress(index);
      return new BaseSlots(address);
   }

   /**
    * Values outside 0..65535 are truncated and nothing reports it.
    */
   public static void writeSlot2(ModelBuffer buffer, int offset, int value) {
      BaseSlots slots = new BaseSlots(buffer, offset);
      slots.writeChar(SLOT2_OFFSET, (char)value);
   }

   // Stores the value in units of four; returns whether it round-trips exactly.
   public static boolean writeSlot4Shifted(ModelBuffer buffer, int offset, int value) {
      // For example, 12 stores 3 and returns true, while 13 stores 3 and returns false.
      char scaled = (char)(value == 0 ? 0 : value >> 2);
      BaseSlots slots = new BaseSlots(buffer, offset);
      slots.writeChar(SLOT4_OFFSET, scaled);
      return scaled << 2 == value;
   }

   /**
    * Returns false outside 0..65535; for example, -1 is stored as 0xFFFF.
    */
   public static boolean writeSlot0Checked(ModelBuffer buffer, int offset, int value) {
      BaseSlots slots = new BaseSlots(buffer, offset);
      slots.writeChar(SLOT0_OFFSET, (char)value);
      char stored = (char)value;
      return value == stored;
   }
}
