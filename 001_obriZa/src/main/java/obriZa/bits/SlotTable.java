/*
 * Gives 16-bit char slots at byte offsets 0, 2, 4 and 6 of a record. Slots 0, 2 and 4 hold
 * unsigned offsets that the caller adds to its own base. Slot 6 holds an index that
 * ModelTables.resolveAddress turns into an address, and that address is wrapped as a MethodRecord.
 * Writers narrow the value to a char and report whether it was kept unchanged.
 */
package obriZa.bits;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;
import obriZa.layout.FieldRecord;
import obriZa.layout.MethodRecord;

public class SlotTable extends CharAccessor {
   public static final int SLOT0_OFFSET = 0;
   public static final int SLOT2_OFFSET = 2;
   public static final int SLOT4_OFFSET = 4;
   public static final int SLOT6_OFFSET = 6;
   public static final int SLOT8_OFFSET = 8;

   public SlotTable(char address) {
      super(address);
   }

   public SlotTable(int address) {
      super(address);
   }

   public SlotTable(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public SlotTable(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * The char is unsigned; for example, base 100 with slot value 0x20 gives 132.
    */
   public static int offsetSlot0(ModelBuffer buffer, int offset, int base) {
      SlotTable table = new SlotTable(buffer, offset);
      return base + table.readChar(SLOT0_OFFSET);
   }

   public static int offsetSlot2(ModelBuffer buffer, int offset, int base) {
      SlotTable table = new SlotTable(buffer, offset);
      return base + table.readChar(SLOT2_OFFSET);
   }

   public static int offsetSlot4(ModelBuffer buffer, int offset, int base) {
      SlotTable table = new SlotTable(buffer, offset);
      return base + table.readChar(SLOT4_OFFSET);
   }

   /**
    * The MethodRecord is returned through its FieldRecord type.
    */
   public static FieldRecord readWrappedSlot6(ModelBuffer buffer, int offset) {
      SlotTable table = new SlotTable(buffer, offset);
      char index = table.readChar(SLOT6_OFFSET);
      ModelTables tables = ModelTables.INSTANCE;
      int address = tables.resolveAddress(index);
      return new MethodRecord(address);
   }

   // Negative values are stored as 0; returns whether the value fit into the slot.
   public static boolean writeSlot0(ModelBuffer buffer, int offset, int value) {
      if (value < 0) {
         value = 0;
      }

      // Reading back through a fresh accessor compares what the buffer actually holds. For
      // example, 70000 is stored as 4464 and returns false.
      SlotTable writer = new SlotTable(buffer, offset);
      writer.writeChar(SLOT0_OFFSET, (char)value);
      SlotTable reader = new SlotTable(buffer, offset);
      int stored = reader.readChar(SLOT0_OFFSET);
      return stored == value;
   }

   public static boolean writeSlot2(ModelBuffer buffer, int offset, int value) {
      if (value < 0) {
         value = 0;
      }

      SlotTable writer = new SlotTable(buffer, offset);
      writer.writeChar(SLOT2_OFFSET, (char)value);
      SlotTable reader = new SlotTable(buffer, offset);
      int stored = reader.readChar(SLOT2_OFFSET);
      return stored == value;
   }

   public static boolean writeSlot4(ModelBuffer buffer, int offset, int value) {
      if (value < 0) {
         value = 0;
      }

      SlotTable writer = new SlotTable(buffer, offset);
      writer.writeChar(SLOT4_OFFSET, (char)value);
      SlotTable reader = new SlotTable(buffer, offset);
      int stored = reader.readChar(SLOT4_OFFSET);
      return stored == value;
   }

   // Stores the value in units of four; returns whether it round-trips exactly.
   public static boolean writeSlot6Shifted(ModelBuffer buffer, int offset, int value) {
      // The shift is arithmetic. For example, 10 stores 2 and returns false because 2 << 2 is 8.
      // Values of 262144 and above wrap in the char and also return false.
      char scaled = (char)(value == 0 ? 0 : value >> 2);
      SlotTable table = new SlotTable(buffer, offset);
      table.writeChar(SLOT6_OFFSET, scaled);
      return scaled << 2 == value;
   }
}
