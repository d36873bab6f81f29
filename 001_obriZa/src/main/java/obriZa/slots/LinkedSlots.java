/*
 * Extends the BaseSlots layout with a char at offset 6 and a 32-bit int at offset 8. The int is
 * passed through ModelTables.decode on read.
 */
package obriZa.slots;

import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;

public class LinkedSlots extends BaseSlots {
   public static final int SLOT6_OFFSET3 = 6;
   public static final int SLOT8_OFFSET = 8;
   public static final int SLOT12_OFFSET = 12;

   public LinkedSlots(char address) {
      super(address);
   }

   public LinkedSlots(int address) {
      super(address);
   }

   public LinkedSlots(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public LinkedSlots(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   public static int readSlot6(LinkedSlots slots) {
      return slots.readChar(SLOT6_OFFSET);
   }

   public static int readSlot8Decoded(LinkedSlots slots) {
      // The int occupies bytes 8..11.
      int raw = slots.readInt(SLOT8_OFFSET);
      return ModelTables.decode(raw);
   }

   /**
    * Stores the value unchanged, so readSlot8Decoded later decodes exactly this value. The full
    * int always fits, so the result is always true.
    */
   public static boolean writeSlot8Flag(ModelBuffer buffer, int offset, int value) {
      LinkedSlots slots = new LinkedSlots(buffer, offset);
      slots.writeInt(SLOT8_OFFSET, value);
      return true;
   }

   /**
    * Comparing the char with the int catches values outside 0..65535; for example, -1 stores 65535
    * and returns false.
    */
   public static boolean writeSlot6Char(ModelBuffer buffer, int offset, int value) {
      char stored = (char)value;
      LinkedSlots slots = new LinkedSlots(buffer, offset);
      slots.writeChar(SLOT6_OFFSET, stored);
      return stored == value;
   }

   public static int zeroSlot() {
      return 0;
   }
}
