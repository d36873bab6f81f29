/*
 * Static helpers that read and write bit fields packed into one control byte at an offset in a
 * ModelBuffer. Readers take the value from readControlByte and pull out bit 7 (as the sign), bit
 * 6, bits 0..1, bit 5 added to bits 0..1, and a three-bit count in bits 2..4. Writers read the
 * byte, clear only their own field, OR in the masked value and write the byte back, so other
 * fields keep their bits.
 */
package obriZa.bits;

import com.fenreren.microjvm.layout.records.ObjectRecord;
import obriZa.core.memory.ModelBuffer;

public class ControlByte extends ObjectRecord {
   public static final int COUNT_BITS_3 = 3;
   public static final int ZERO_OFFSET = 0;
   public static final int MASK_7 = 7;
   public static final int SHIFT_2 = 2;
   public static final int ONE_VALUE = 1;
   public static final int SHIFT_5 = 5;
   public static final int SHIFT_6 = 6;
   public static final int MASK_7_ALT = 7;
   public static final int ZERO_VALUE = 0;
   public static final int ONE_ALT = 1;

   public ControlByte(char address) {
      super(address);
   }

   public ControlByte(int address) {
      super(address);
   }

   public ControlByte(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public ControlByte(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * The result feeds the static tests below; when the byte comes back sign-extended, bit 7 shows
    * up as a negative int.
    */
   public static int readControlByte(ControlByte controlByte) {
      return controlByte.readByte(0);
   }

   /**
    * True for the sign-extended byte after setBit7 has set bit 7.
    */
   public static boolean isNegative(int control) {
      return control < 0;
   }

   public static boolean hasBit6(int control) {
      return (control & 64) != 0;
   }

   public static int zeroFirstSlot(int control) {
      return 0;
   }

   /**
    * The shift by 0 moves nothing; for example, control 0x27 gives 3.
    */
   public static int lowTwoBits(int control) {
      return control >>> 0 & 3;
   }

   /**
    * Result ranges 0..4; for example, control 0x23 gives bit 5 (1) plus low bits (3), which is 4.
    */
   public static int bitFiveAndLow(int control) {
      int low = lowTwoBits(control);
      return (control >>> 5 & 1) + low;
   }

   // Bits 2..4 hold the count minus 3.
   public static int countFromBits(int control) {
      // The result ranges 3..10; for example, control 0x14 has field value 5 and returns 8.
      return 3 + ((control >>> 2 & 7) + 0);
   }

   public static int zeroSecondSlot(int control) {
      return 0;
   }

   public static int zeroThirdSlot(int control) {
      return 0;
   }

   public static boolean isZeroValue(ModelBuffer buffer, int offset, int value) {
      return value == 0;
   }

   /**
    * Mask -4 (0xFC) keeps bits 2..7. For example, value 5 stores 1 and returns false, and -1
    * stores 3 and returns false.
    */
   public static boolean writeLowTwoBits(ModelBuffer buffer, int offset, int value) {
      int masked = value & 3;
      byte bits = (byte)((new ControlByte(buffer, offset)).readByte(0) & -4);
      bits = (byte)(bits | masked << 0);
      ControlByte controlByte = new ControlByte(buffer, offset);
      controlByte.writeByte(0, bits);
      return masked == value;
   }

   /**
    * Stores value minus base in bit 5; mask -33 clears only that bit. Returns true only when the
    * difference is 0 or 1, for example value 3 with base 2.
    */
   public static boolean writeBit5(ModelBuffer buffer, int offset, int value, int base) {
      int delta = value - base;
      int masked = delta & 1;
      byte bits = (byte)((new ControlByte(buffer, offset)).readByte(0) & -33);
      bits = (byte)(bits | masked << 5);
      ControlByte controlByte = new ControlByte(buffer, offset);
      controlByte.writeByte(0, bits);
      return masked == delta;
   }

   /**
    * Inverse of countFromBits: mask -29 (0xE3) clears bits 2..4. Values 3..10 round-trip; 11
    * stores 0 and returns false.
    */
   public static boolean writeCountBits(ModelBuffer buffer, int offset, int value) {
      int delta = value - 3;
      int masked = delta & 7;
      byte bits = (byte)((new ControlByte(buffer, offset)).readByte(0) & -29);
      bits = (byte)(bits | masked << 2);
      ControlByte controlByte = new ControlByte(buffer, offset);
      controlByte.writeByte(0, bits);
      return masked == delta;
   }

   public static boolean isZeroValueA(ModelBuffer buffer, int offset, int value) {
      return value == 0;
   }

   public static boolean isZeroValueB(ModelBuffer buffer, int offset, int value) {
      return value == 0;
   }

   /**
    * Other bits are kept, and isNegative then holds for this byte.
    */
   public static void setBit7(ModelBuffer buffer, int offset) {
      byte bits = (byte)((new ControlByte(buffer, offset)).readByte(0) | 128);
      ControlByte controlByte = new ControlByte(buffer, offset);
      controlByte.writeByte(0, bits);
   }

   /**
    * Other bits are kept; hasBit6 reads this bit.
    */
   public static void setBit6(ModelBuffer buffer, int offset) {
      byte bits = (byte)((new ControlByte(buffer, offset)).readByte(0) | 64);
      ControlByte controlByte = new ControlByte(buffer, offset);
      controlByte.writeByte(0, bits);
   }

}
