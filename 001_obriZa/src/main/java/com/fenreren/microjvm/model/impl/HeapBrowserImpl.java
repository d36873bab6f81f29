/*
 * Walks the VM heap from its first block up to the heap end address. It records each free, object
 * or array block in walk order and passes every object and array to a listener. browse resets the
 * block list and listener, then walkBlocks steps from block to block using sizes read from the
 * headers, and throws CorruptedMemoryException when a step would not advance. The label provider
 * binary-searches the list from the latest browse to describe an address, so browse must run
 * before it is used.
 */
package com.fenreren.microjvm.model.impl;

import com.fenreren.microjvm.model.CorruptedMemoryException;
import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IHeapBrowser;
import com.fenreren.microjvm.model.IHeapBrowserListener;
import obriZa.vm.heap.reader.format.blocks.FreeBlock;
import obriZa.vm.heap.reader.format.blocks.HeapBlockHeader;
import obriZa.vm.heap.reader.format.blocks.HeapHeader;
import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;
import obriZa.vm.types.refs.ObjectRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HeapBrowserImpl implements IHeapBrowser
    {
        /**
         * Filled by browse in walk order and searched by the label provider; it stays null until
         * browse runs.
         */
        private ArrayList<HeapBlock> blocks;
        private final VMWorldImpl world;

        public HeapBrowserImpl(VMWorldImpl world)
        {
            this.world = world;
        }

        private IHeapBrowserListener listener;

        @Override
        public void browse(IHeapBrowserListener listener)
        {
            long heapEndAddress = world.getHeapEndAddress();
            long heapAddress = world.getHeapStartAddress();

            blocks = new ArrayList<HeapBlock>();
            
            this.listener = listener;

            HeapBlockHeader heapObject = new HeapBlockHeader(world.getObjectReader(), (int) computeFirstObjectAddress(heapAddress));
            walkHeap(heapObject, heapEndAddress);
        }

        private long computeFirstObjectAddress(long heapAddress)
        {
            // The system property overrides the start: if absent, the start is heapAddress + 4 +
            // header words * 4; if zero, it is heapAddress; any other value is used as is. For
            // example, a heap at 0x1000 with 3 header words starts at 0x1000 + 4 + 12 = 0x1010.
            final Long firstObjectAddress = Long.getLong("com.fenreren.microjvm.model.heap.firstObjectAddress");
            return (firstObjectAddress == null) ? heapAddress + 4 + (HeapHeader.getHeaderWords(new HeapHeader(world.getObjectReader(), (int) heapAddress)) << 2) : (
                firstObjectAddress == 0) ? heapAddress : firstObjectAddress;
        }

        private void walkHeap(HeapBlockHeader heapObject, long heapEndAddress)
        {
            walkBlocks(heapObject, -1, heapEndAddress);
        }

        /**
         * headerSize starts from firstHeaderSize. The value -1 means unknown, and the first object
         * block fills it in.
         */
        private void walkBlocks(HeapBlockHeader heapObject, int firstHeaderSize, long heapEndAddress)
        {
            int headerSize = firstHeaderSize;
            // addressOf widens the pointer unsigned, so addresses with bit 31 set still compare as
            // large positive values.
            while (VMWorldImpl.addressOf(heapObject) < heapEndAddress)
            {
                long blockAddress = VMWorldImpl.addressOf(heapObject);
                int nextReservedBytes;
                if (HeapBlockHeader.isFree(heapObject))
                {
                    // free memory block
                    FreeBlock freeBlock = new FreeBlock(world.getObjectReader(), (int) blockAddress);
                    int freeSize = FreeBlock.getFreeSize(freeBlock);

                    blocks.add(new HeapBlock(HeapBlock.BlockKind.FREE, blockAddress, freeSize, null));
                    // These are the reserved bytes before the next block; they become headerSize
                    // at the end of the loop.
                    nextReservedBytes = HeapBlockHeader.getNextReservedWords(freeBlock) << 2;

                    // For example, a free block at 0x2000 of 64 bytes with 2 reserved words steps
                    // to 0x2000 + 64 + 8 = 0x2048.
                    long nextAddress = blockAddress + freeSize + nextReservedBytes;
                    
                    // a zero-sized block would make the walk loop forever
                    if (nextAddress == blockAddress)
                    {
                    	reportCorruption(heapObject, "Zero block (FBS=" + freeSize + ",NRS=" + nextReservedBytes + ")");
                    }
                    
                    heapObject = new HeapBlockHeader(world.getObjectReader(), (int) nextAddress);
                }
                else
                {
                    // object or array block
                    ObjectRef ref = new ObjectRef(world.getObjectReader(), heapObject.getPointer());
                    AbstractVMObject object = world.resolveObject(ref);
                    
                    int objectSize;
                    if (object.isArray())
                    {
                        objectSize = object.getSize();
                        // If the first block is an array, headerSize becomes 0; a later array
                        // keeps the reserved size carried from the block before it.
                        headerSize = (headerSize == -1) ? 0  : headerSize;

                        blocks.add(new HeapBlock(HeapBlock.BlockKind.ARRAY, object.getAddress(), object.getSize(), object.getDescriptor()));
                    }
                    else
                    {
                        MethodRecord method = ((MethodRecord) (object.getDescriptor()));
                        // The descriptor's param count is the step size, and for the first object
                        // its return count is the header size. The recorded HeapBlock still uses
                        // object.getSize().
                        objectSize = MethodRecord.getParamCount(method);
                        if (headerSize == -1)
                        {
                            headerSize = MethodRecord.getReturnCount(method);
                        }

                        blocks.add(new HeapBlock(HeapBlock.BlockKind.OBJECT, object.getAddress(), object.getSize(), object.getDescriptor()));
                    }                        
                    listener.addObject(object);

                    nextReservedBytes = HeapBlockHeader.getNextReservedWords(heapObject) << 2;

                    // Steps back over this block's header, then forward over its size and the next
                    // block's reserved bytes. At 0x3008 with header 8, size 32 and 4 reserved
                    // bytes, the next block is 0x3008 - 8 + 32 + 4 = 0x3024.
                    long nextAddress = VMWorldImpl.addressOf(heapObject) - headerSize + objectSize + nextReservedBytes;
                    heapObject = new HeapBlockHeader(world.getObjectReader(), (int) nextAddress);

                    // a zero-sized object would make the walk loop forever
                    if (nextAddress == blockAddress)
                    {
                        reportCorruption(heapObject, "Zero object size");
                    }
                }
                // Carries this block's reserved bytes over as the header size that the next object
                // step subtracts.
                headerSize = nextReservedBytes;
            }
        }

        private void reportCorruption(HeapBlockHeader heapObject, String message)
        {
            throwCorruption(heapObject, message, true);          
        }

        /**
         * Throws CorruptedMemoryException with the block's unsigned address whatever
         * throwException is, so the walk never goes past a zero step.
         */
        private void throwCorruption(HeapBlockHeader heapObject, String message, boolean throwException)
        {
            final long objectAddress = VMWorldImpl.addressOf(heapObject);

            throw new CorruptedMemoryException(message, objectAddress);
        }

        /**
         * One walked block: address is its unsigned start and its lookup key, size is the free or
         * object size, and type is null for free blocks.
         */
        static class HeapBlock
        {
            enum BlockKind
            {
                FREE, OBJECT, ARRAY
            }

            public HeapBlock(BlockKind kind, long address, int size, ObjectHeader type)
            {
                this.kind = kind;
                this.address = address;
                this.size = size;
                this.type = type;
            }

            public BlockKind kind;
            public long address;
            public int size;

            public ObjectHeader type;
        }

        @Override
        public IAddressLabelProvider getExtraInfosLabelProvider()
        {
            return new IAddressLabelProvider()
            {
                @Override
                public String getLabel(long address)
                {
                    // A single probe is reused, with only its address changed, so the comparator
                    // can search by address alone.
                    probe.address = address;
                    int index = Collections.binarySearch(blocks, probe, comparator);
                    // Only an exact block start matches; an address inside a block gives a
                    // negative index and a null label.
                    if (index >= 0)
                    {
                        HeapBlock block = blocks.get(index);
                        switch (block.kind)
                        {
                            case ARRAY:
                                return "Array (type=" + block.type.toString() + ", size = " + block.size + ")";
                            case OBJECT:
                                return "Object (type=" + block.type.toString() + ", size = " + block.size + ")";
                            case FREE:
                                return "Free (size = " + block.size + ")";
                            default:
                                throw new AssertionError();
                        }
					}
                    return null;
                }

                Comparator<HeapBlock> comparator = new Comparator<HeapBlock>() {

                    @Override
                    public int compare(HeapBlock a0, HeapBlock a1)
                    {
                        return new Long(a0.address).compareTo(a1.address);
                    }
                };

                HeapBlock probe = new HeapBlock(HeapBlock.BlockKind.OBJECT, 0, 0, null);
            };
        }
    }
