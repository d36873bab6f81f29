/*
 * Reads and writes a header of six bytes. Byte 0 holds a six-bit field in bits 0..5, byte 1 holds
 * a seven-bit field plus a flag in bit 7, and bytes 2..5 each hold one unsigned byte. The ...Of
 * readers first view the same address as a ControlByte, which is header byte 0. When that byte
 * reads negative (bit 7 set), they answer from the compact fields in that one byte. Otherwise they
 * read the full header. Writers change only their own field and report whether the value fit.
 */
package obriZa.bits;

import com.fenreren.microjvm.layout.records.ObjectRecord;
import com.fenreren.microjvm.base.ObjectBase;
import obriZa.core.memory.ModelBuffer;
import obriZa.core.access.ModelRef;
import obriZa.core.memory.ModelRegistry;

public class PackedHeader extends ObjectRecord {
   /**
    * The shift and mask pairs locate the fields in byte 0 and byte 1; the rest of those bytes
    * belong to flag bits.
    */
   private static final int LOW_FIELD_SHIFT = 0;
   private static final int LOW_FIELD_MASK = 63;
   private static final int SUB_FIELD_MASK = 7;
   private static final int MID_FIELD_SHIFT = 0;
   private static final int MID_FIELD_MASK = 127;
   public static final int SLOT_2 = 2;
   public static final int SLOT_4 = 4;
   public static final int SLOT_0 = 0;
   public static final int SLOT_1 = 1;
   public static final int SLOT_2_ALT = 2;
   public static final int SLOT_3 = 3;
   public static final int SLOT_4_ALT = 4;
   public static final int SLOT_5 = 5;
   public static final int SLOT_6 = 6;

   public PackedHeader(char address) {
      super(address);
   }

   public PackedHeader(int address) {
      super(address);
   }

   public PackedHeader(ModelBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public PackedHeader(ModelBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * True when byte 0 has bit 7 set, which is the case where the ...Of readers use the compact
    * form.
    */
   public static boolean isMarked(ModelBuffer buffer, int offset) {
      return ControlByte.isNegative(ControlByte.readControlByte(new ControlByte(buffer, offset)));
   }

   /**
    * Masking with 63 drops bits 6 and 7 of byte 0.
    */
   public static int readLowBits(PackedHeader header) {
      return header.readByte(0) >>> LOW_FIELD_SHIFT & LOW_FIELD_MASK;
   }

   public static int readLowBitsAt(ModelBuffer buffer, int offset) {
      return (new PackedHeader(buffer, offset)).readByte(0) >>> LOW_FIELD_SHIFT & LOW_FIELD_MASK;
   }

   /**
    * In the compact form this field is always 0.
    */
   public static int readLowBitsOf(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return ControlByte.zeroFirstSlot(control);
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return readLowBits(header);
      }
   }

   /**
    * Bit 7 of byte 1 is excluded; it is the flag read by isMidHighSet.
    */
   public static int readMidBits(ModelBuffer buffer, int offset) {
      return (new PackedHeader(buffer, offset)).readByte(1) >>> MID_FIELD_SHIFT & MID_FIELD_MASK;
   }

   /**
    * The & 255 gives 0..255 even when the byte is sign-extended.
    */
   public static int readFlagByte(PackedHeader header) {
      return header.readByte(2) & 255;
   }

   public static int readFlagByteAt(ModelBuffer buffer, int offset) {
      PackedHeader header = new PackedHeader(buffer, offset);
      return readFlagByte(header);
   }

   public static int readByte3(PackedHeader header) {
      return header.readByte(3) & 255;
   }

   public static int readByte3At(ModelBuffer buffer, int offset) {
      PackedHeader header = new PackedHeader(buffer, offset);
      return readByte3(header);
   }

   /**
    * In the compact form the result comes from bitFiveAndLow. Otherwise it is the full byte 2
    * (readFlagByte), not the byte 1 field of readMidBits.
    */
   public static int readMidBitsOf(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return ControlByte.bitFiveAndLow(control);
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return readFlagByte(header);
      }
   }

   /**
    * In the compact form the value is the count, 3 + bits 2..4.
    */
   public static int readByte3Of(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return ControlByte.countFromBits(control);
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return readByte3(header);
      }
   }

   public static int readByte4(PackedHeader header) {
      return header.readByte(4) & 255;
   }

   public static int readByte4At(ModelBuffer buffer, int offset) {
      PackedHeader header = new PackedHeader(buffer, offset);
      return readByte4(header);
   }

   /**
    * In the compact form this field is always 0.
    */
   public static int readByte4Of(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return ControlByte.zeroSecondSlot(control);
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return readByte4(header);
      }
   }

   public static int readByte5(PackedHeader header) {
      return header.readByte(5) & 255;
   }

   public static int readByte5At(ModelBuffer buffer, int offset) {
      PackedHeader header = new PackedHeader(buffer, offset);
      return readByte5(header);
   }

   /**
    * In the compact form this field is always 0.
    */
   public static int readByte5Of(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return ControlByte.zeroThirdSlot(control);
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return readByte5(header);
      }
   }

   /**
    * Reads the control byte at the bare address. When that byte is not negative, it reads byte 5
    * at the same address in the ModelRegistry singleton.
    */
   public static int resolveFromRegistry(int address) {
      ControlByte controlByte = new ControlByte(address);
      int control = ControlByte.readControlByte(controlByte);
      if (ControlByte.isNegative(control)) {
         return ControlByte.zeroThirdSlot(control);
      } else {
         ModelRegistry registry = ModelRegistry.getInstance();
         return readByte5At(registry, address);
      }
   }

   // The write methods return whether the value fit into its field unchanged.
   public static boolean writeLowBits(ModelBuffer buffer, int offset, int value) {
      // For example, value 70 stores 6 and returns false.
      int masked = value & LOW_FIELD_MASK;
      // Mask -64 (0xC0) keeps bit 6 and bit 7, so a compact-form marker is not lost.
      byte bits = (byte)((new PackedHeader(buffer, offset)).readByte(0) & -64);
      bits = (byte)(bits | masked << LOW_FIELD_SHIFT);
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(0, bits);
      return value == masked;
   }

   public static boolean writeMidBits(ModelBuffer buffer, int offset, int value) {
      int masked = value & MID_FIELD_MASK;
      // Mask -128 keeps the flag in bit 7 of byte 1.
      byte bits = (byte)((new PackedHeader(buffer, offset)).readByte(1) & -128);
      bits = (byte)(bits | masked << MID_FIELD_SHIFT);
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(1, bits);
      return value == masked;
   }

   /**
    * Writes the low eight bits. The result is true only for 0..255; for example, 256 writes 0 and
    * -1 writes 0xFF, and both return false.
    */
   public static boolean writeFlagByte(ModelBuffer buffer, int offset, int value) {
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(2, (byte)value);
      byte stored = (byte)value;
      int storedUnsigned = stored & 255;
      return value == storedUnsigned;
   }

   public static boolean writeByte3(ModelBuffer buffer, int offset, int value) {
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(3, (byte)value);
      byte stored = (byte)value;
      int storedUnsigned = stored & 255;
      return value == storedUnsigned;
   }

   public static boolean writeByte4(ModelBuffer buffer, int offset, int value) {
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(4, (byte)value);
      byte stored = (byte)value;
      int storedUnsigned = stored & 255;
      return value == storedUnsigned;
   }

   public static boolean writeByte5(ModelBuffer buffer, int offset, int value) {
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(5, (byte)value);
      byte stored = (byte)value;
      int storedUnsigned = stored & 255;
      return value == storedUnsigned;
   }

   /**
    * Mask -129 clears only bit 7 of byte 0, so after this the ...Of readers use the full header
    * layout.
    */
   public static void clearHighBit(ModelBuffer buffer, int offset) {
      byte bits = (byte)((new PackedHeader(buffer, offset)).readByte(0) & -129);
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(0, bits);
   }

   /**
    * Sets bit 6 of byte 0, which the low six-bit field excludes.
    */
   public static void setFlagBit(ModelBuffer buffer, int offset) {
      byte bits = (byte)((new PackedHeader(buffer, offset)).readByte(0) | 64);
      PackedHeader header = new PackedHeader(buffer, offset);
      header.writeByte(0, bits);
   }

   private static boolean isMidHighSet(PackedHeader header) {
      return (header.readByte(1) & 128) != 0;
   }

   /**
    * The clear path passes the complement of 128, because clearBits1 ANDs with its argument.
    */
   public static void setHighBit(ModelBuffer buffer, int offset, boolean set) {
      if (set) {
         PackedHeader header = new PackedHeader(buffer, offset);
         header.setBits1(128);
      } else {
         PackedHeader header = new PackedHeader(buffer, offset);
         header.clearBits1(-129);
      }

   }

   /**
    * The compact form has no byte 1, so the flag is reported as false.
    */
   public static boolean isMidHighSetOf(ObjectBase object) {
      int control = ControlByte.readControlByte(wrapControlByte(object));
      if (ControlByte.isNegative(control)) {
         return false;
      } else {
         PackedHeader header = wrapPackedHeader(object);
         return isMidHighSet(header);
      }
   }

   /**
    * The wrapper views the same buffer and offset as the object, so it and wrapPackedHeader
    * overlap at byte 0.
    */
   public static ControlByte wrapControlByte(ModelRef ref) {
      return new ControlByte(ref.buffer, ref.offset);
   }

   public static PackedHeader wrapPackedHeader(ModelRef ref) {
      return new PackedHeader(ref.buffer, ref.offset);
   }

   /**
    * The caller passes the bits to keep, not the bits to clear. The return value is whatever
    * writeByte returns.
    */
   public byte clearBits1(int mask) {
      return this.writeByte(1, (byte)(this.readByte(1) & mask));
   }

   public byte setBits1(int mask) {
      return this.writeByte(1, (byte)(this.readByte(1) | mask));
   }
}
