/*
 * Checks that the record, table, bit-field and slot accessors agree with one another. Each test
 * writes fields through static setters at fixed addresses of the one model memory, then reads them
 * back through instances built on those addresses and compares the results. The tests start from
 * separate base addresses: 0x2000, 0x2100, 0x2200, 0x2210, 0x2300 and 0x2400. Several asserts pin
 * packing rules, such as a reference stored as its address shifted right by two and read back as
 * the full address.
 */
package obriZa.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fenreren.microjvm.allocation.AllocationSupport;
import com.fenreren.microjvm.layout.records.ClassHeader;
import com.fenreren.microjvm.layout.records.SizedHeader;

import obriZa.bits.ControlByte;
import obriZa.bits.PackedHeader;
import obriZa.bits.SlotTable;
import obriZa.core.memory.ModelRegistry;
import obriZa.slots.BaseSlots;
import obriZa.slots.ExtendedSlots;
import obriZa.slots.LinkedSlots;

/** Records written through their setters into the shared model memory and read back by address. */
class RecordsTest {

    /**
     * All tests share this one registry, so a value one test leaves in memory is still there for
     * the next; hence each test has its own addresses.
     */
    static final ModelRegistry R = ModelRegistry.getInstance();

    @Test
    void vmRecordsAndTablesReadBackThroughTheRegistry() {
        // Flags 2 and 64 are set through the static writer, then the instance adds 32 and masks
        // out 2, leaving 32 | 64; with those, marked and pinned are expected to hold and locked
        // not.
        ObjectHeader.setFlags(R, 0x2000, ObjectHeader.FLAG_2 | ObjectHeader.FLAG_64);
        ObjectHeader h = new ObjectHeader(0x2000);
        h.addFlags(ObjectHeader.FLAG_32);
        h.maskFlags(~ObjectHeader.FLAG_2);
        assertTrue(ObjectHeader.isMarked(h) && ObjectHeader.isPinned(h));
        assertFalse(ObjectHeader.isLocked(h));
        // Setters report with a boolean whether the value was stored; 200 is expected to fit the
        // count and read back unchanged.
        assertTrue(ObjectHeader.setCount(R, 0x2000, 200));
        assertEquals(200, ObjectHeader.getCount(h));

        // The field and method records share address 0x2010, and FieldRecord's getter later reads
        // the name index from a MethodRecord, so the name index is expected at the same offset in
        // both layouts.
        assertTrue(FieldRecord.setNameIndex(R, 0x2010, 0x1234) && FieldRecord.setTypeRef(R, 0x2010, 0x2040));
        assertTrue(MethodRecord.setSignature(R, 0x2010, 0x2080) && MethodRecord.setTarget(R, 0x2010, 0x20C0));
        assertTrue(MethodRecord.setParamCount(R, 0x2010, 20) && MethodRecord.setReturnCount(R, 0x2010, 8));
        MethodRecord m = new MethodRecord(0x2010);
        assertEquals(0x1234, FieldRecord.getNameIndex(m));
        assertEquals(0x2080, MethodRecord.getSignature(m));
        // The target comes back as a record whose address is the stored 0x20C0, not as a raw int.
        assertEquals(0x20C0, MethodRecord.getTarget(m).getAddress());
        assertEquals(20, MethodRecord.getParamCount(m));
        assertEquals(8, MethodRecord.getReturnCount(m));

        // A class record's interface list, whose entries are class records; its superclass slot stays.
        R.putChar(0x2020 + ClassRecord.OFFSET_SUPER, (char) 0x0815);
        // Setting the interfaces and slot count must leave the superclass char written just above
        // at 0x0815, as the next assert checks.
        assertTrue(ClassRecord.setInterfaces(R, 0x2020, 0x2030) && ClassRecord.setSlotCount(R, 0x2020, 3));
        assertEquals(0x0815, R.charAt(0x2020 + ClassRecord.OFFSET_SUPER));
        assertTrue(InterfaceList.setCount(R, 0x2030, 1));
        // Entries are chars holding an address shifted right by two: 0x2020 >> 2 is 0x808, and
        // getEntryRecord is expected to give back 0x2020.
        R.putChar(InterfaceList.entryAddress(0x2030, 0), (char) (0x2020 >> 2));
        InterfaceList list = ClassRecord.getInterfaces(new ClassRecord(0x2020));
        assertEquals(1, InterfaceList.getCount(list));
        // The entry is read as a class record, so its slot count is the 3 set on the record at
        // 0x2020.
        assertEquals(3, ClassRecord.getSlotCount(InterfaceList.getEntryRecord(list, 0)));
        InterfaceList.clearEntry(R, 0x2030, 0);
        // A cleared entry reads as a record at address 0, not as null.
        assertEquals(0, InterfaceList.getEntryRecord(list, 0).getAddress());

        // The field's type: a range table over indexes 2..3, whose entries are class tables.
        assertTrue(RangeTable.setMin(R, 0x2040, 2) && RangeTable.setMax(R, 0x2040, 3));
        // Slot 0 holds the entry for index min: with min 2 and max 3, getEntry(range, 2) reaches
        // slot 0 and returns 0x2050, while index 4 lies above max and gives null.
        assertTrue(RangeTable.setEntry(R, 0x2040, 0, 0x2050));
        // The type reference 0x2040 set at the start is read back as a range table.
        RangeTable range = FieldRecord.getTypeRef(m);
        ClassTable table = RangeTable.getEntry(range, 2);
        assertEquals(0x2050, table.getAddress());
        assertNull(RangeTable.getEntry(range, 4));
        assertTrue(ClassTable.setClassRef(R, 0x2050, 0x2020));
        assertEquals(0x2020, ClassTable.getClassRef(table).getAddress());
        // Same shifted form as the interface list: 0x20C0 >> 2 is 0x830, which reads back as the
        // method target's record.
        R.putChar(ClassTable.entryAddress(0x2050, 0), (char) (0x20C0 >> 2));
        assertEquals(0x20C0, ClassTable.getEntryRecord(table, 0).getAddress());

        // A bare table of references.
        R.putChar(RecordLayout.entryAddress(0x2060, 1), (char) (0x2010 >> 2));
        // readHeader and readRecord read the same char at entry 1, and both are expected to give
        // 0x2010.
        assertEquals(0x2010, RecordLayout.readHeader(0x2060, 1).getAddress());
        assertEquals(0x2010, RecordLayout.readRecord(0x2060, 1).getAddress());
    }

    @Test
    void valueRecordLongAndShortForms() {
        // FLAG_1 is set before any value is written; 0xBEEF is then expected to be kept in the
        // long form.
        ObjectHeader.setFlags(R, 0x2100, ObjectHeader.FLAG_1);
        ValueRecord v = new ValueRecord(0x2100);
        ValueRecord.setValue(R, 0x2100, 0xBEEF);
        assertTrue(AllocationSupport.isLongForm(v));
        assertEquals(0xBEEF, ValueRecord.getValue(v));
        // trySetValue with 0x2468 is expected to succeed and switch the record to the short form,
        // with ObjectHeader still reporting it active; with 6 it reports false.
        assertTrue(ValueRecord.trySetValue(R, 0x2100, 0x2468));
        assertFalse(AllocationSupport.isLongForm(v));
        assertEquals(0x2468, ValueRecord.getValue(v));
        assertTrue(ObjectHeader.isActive(v));
        assertFalse(ValueRecord.trySetValue(R, 0x2100, 6));
    }

    @Test
    void packedHeaderFullAndCompactForms() {
        int at = 0x2200;
        PackedHeader h = new PackedHeader(at);
        // Each writer returns true when its value fits, and all six values here are expected to
        // fit.
        assertTrue(PackedHeader.writeLowBits(R, at, 45) && PackedHeader.writeMidBits(R, at, 100));
        assertTrue(PackedHeader.writeFlagByte(R, at, 200) && PackedHeader.writeByte3(R, at, 7));
        assertTrue(PackedHeader.writeByte4(R, at, 9) && PackedHeader.writeByte5(R, at, 250));
        PackedHeader.setHighBit(R, at, true);
        PackedHeader.setFlagBit(R, at);
        // Before the control byte's bit 7 is set the header is not marked; after setBit7 below,
        // isMarked is expected to be true.
        assertFalse(PackedHeader.isMarked(R, at));
        assertEquals(45, PackedHeader.readLowBitsOf(h));
        assertEquals(100, PackedHeader.readMidBits(R, at));
        // The registry reader and the instance reader read different fields: 100 from writeMidBits
        // and 200 from writeFlagByte.
        assertEquals(200, PackedHeader.readMidBitsOf(h));
        assertEquals(7, PackedHeader.readByte3Of(h));
        assertEquals(9, PackedHeader.readByte4Of(h));
        assertEquals(250, PackedHeader.readByte5Of(h));
        assertTrue(PackedHeader.isMidHighSetOf(h));
        // While the full form is in use, resolveFromRegistry gives byte 5, which is 250.
        assertEquals(250, PackedHeader.resolveFromRegistry(at));

        // Once bit 7 is set, the readers are expected to see the compact form: low bits 0, mid
        // bits 3, byte 3 the count 8, bytes 4 and 5 zero, and resolveFromRegistry 0.
        ControlByte.setBit7(R, at);
        assertTrue(ControlByte.writeLowTwoBits(R, at, 2) && ControlByte.writeBit5(R, at, 3, 2));
        assertTrue(ControlByte.writeCountBits(R, at, 8));
        assertTrue(PackedHeader.isMarked(R, at));
        assertTrue(ControlByte.hasBit6(ControlByte.readControlByte(new ControlByte(at))));
        assertEquals(0, PackedHeader.readLowBitsOf(h));
        assertEquals(3, PackedHeader.readMidBitsOf(h));
        assertEquals(8, PackedHeader.readByte3Of(h));
        assertEquals(0, PackedHeader.readByte4Of(h) + PackedHeader.readByte5Of(h));
        assertFalse(PackedHeader.isMidHighSetOf(h));
        assertEquals(0, PackedHeader.resolveFromRegistry(at));

        // Clearing the high bit is expected to bring back the full form, where byte 5 reads 250
        // again.
        PackedHeader.clearHighBit(R, at);
        assertEquals(250, PackedHeader.readByte5Of(h));
    }

    @Test
    void controlByteCountOutside3To10ReportsFalse() {
        // Counts 3 to 10 are accepted; outside that range writeCountBits returns false yet still
        // changes byte 3, so 2 is expected to read as 10 and 12 as 4.
        PackedHeader h = new PackedHeader(0x2210);
        ControlByte.setBit7(R, 0x2210);
        assertFalse(ControlByte.writeCountBits(R, 0x2210, 2));
        assertEquals(10, PackedHeader.readByte3Of(h));
        assertFalse(ControlByte.writeCountBits(R, 0x2210, 12));
        assertEquals(4, PackedHeader.readByte3Of(h));
        // Both ends of the range, 3 and 10, report true.
        assertTrue(ControlByte.writeCountBits(R, 0x2210, 3) && ControlByte.writeCountBits(R, 0x2210, 10));
    }

    @Test
    void slotTablesResolveThroughModelTables() {
        assertTrue(SlotTable.writeSlot0(R, 0x2300, 100) && SlotTable.writeSlot2(R, 0x2300, 200));
        // writeSlot6Shifted takes the full address, and the wrapped reader is expected to give
        // back 0x2010.
        assertTrue(SlotTable.writeSlot4(R, 0x2300, 300) && SlotTable.writeSlot6Shifted(R, 0x2300, 0x2010));
        // Each offset reader adds the base it is given to the stored slot: 100 + 1000 gives 1100,
        // 200 + 1000 gives 1200 and 300 + 1000 gives 1300.
        assertEquals(1100, SlotTable.offsetSlot0(R, 0x2300, 1000));
        assertEquals(1200, SlotTable.offsetSlot2(R, 0x2300, 1000));
        assertEquals(1300, SlotTable.offsetSlot4(R, 0x2300, 1000));
        assertEquals(0x2010, SlotTable.readWrappedSlot6(R, 0x2300).getAddress());

        // The shifted slot 4 links these base slots to the slot table at 0x2300, which
        // readLinkedSlot returns as a record at that address.
        assertTrue(BaseSlots.writeSlot0Checked(R, 0x2310, 0x40) && BaseSlots.writeSlot4Shifted(R, 0x2310, 0x2300));
        BaseSlots.writeSlot2(R, 0x2310, 77);
        BaseSlots base = new BaseSlots(0x2310);
        assertEquals(0x40, BaseSlots.computeBaseSlot0(base));
        assertEquals(77, BaseSlots.readSlot2(base));
        assertEquals(0x2300, BaseSlots.readLinkedSlot(base).getAddress());

        assertTrue(ExtendedSlots.writeSlot6Shifted(R, 0x2320, 0x2000));
        assertEquals(0x2000, ExtendedSlots.readSlot6Wrapped(new ExtendedSlots(0x2320)).getAddress());

        // writeSlot8Flag gets the already shifted value 0x2300 >> 2, which is 0x8C0, and
        // readSlot8Decoded is expected to scale it back to 0x2300.
        assertTrue(LinkedSlots.writeSlot6Char(R, 0x2330, 500) && LinkedSlots.writeSlot8Flag(R, 0x2330, 0x2300 >> 2));
        LinkedSlots linked = new LinkedSlots(0x2330);
        assertEquals(500, LinkedSlots.readSlot6(linked));
        assertEquals(0x2300, LinkedSlots.readSlot8Decoded(linked));
    }

    @Test
    void sizedAndClassHeadersPackTheirFields() {
        SizedHeader s = new SizedHeader(0x2400);
        // Setting the count and size after the header word still leaves 0xCAFE readable; the count
        // 3 reads from the high bits and the size 16 from the low byte.
        assertTrue(SizedHeader.setHeaderWord(s, 0xCAFE) && SizedHeader.setCountAndSize(s, 3, 16));
        assertEquals(0xCAFE, SizedHeader.getHeaderWord(s));
        assertEquals(3, SizedHeader.getHighBits(s));
        assertEquals(16, SizedHeader.getLowByte(s));

        ClassHeader c = new ClassHeader(0x2410);
        // The type and the value are chars at their own offsets, so 'T' and 7 read back from
        // TYPE_OFFSET and VALUE_OFFSET.
        ClassHeader.setRange(c, 'T', (char) 7);
        assertEquals('T', c.readChar(ClassHeader.TYPE_OFFSET));
        assertEquals(7, c.readChar(ClassHeader.VALUE_OFFSET));
    }

    @Test
    void sizedHeaderRefusesLargeCountsAndClampsSizes() {
        SizedHeader s = new SizedHeader(0x2420);
        assertTrue(SizedHeader.setCountAndSize(s, 3, 16));
        // The count is expected to hold 24 bits: 0x1000000 is refused and leaves the earlier count
        // 3, while 0xFFFFFF is accepted.
        assertFalse(SizedHeader.setCountAndSize(s, 0x1000000, 1));
        assertEquals(3, SizedHeader.getHighBits(s));
        // A size above one byte is clamped, not refused: 0x1FF reads back as 0xFF and the call
        // still returns true.
        assertTrue(SizedHeader.setCountAndSize(s, 0xFFFFFF, 0x1FF));
        assertEquals(0xFFFFFF, SizedHeader.getHighBits(s));
        assertEquals(0xFF, SizedHeader.getLowByte(s));
    }
}
