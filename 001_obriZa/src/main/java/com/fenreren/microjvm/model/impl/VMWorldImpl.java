/*
 * Builds the object model of a VM memory image. It wraps memory in one MemoryBuffer, reads symbol
 * addresses for the root object, null object and heap bounds, and turns raw addresses into
 * instance, array or type objects. resolveObject finds an object's descriptor from its class
 * offset and module word, then picks the kind by comparing against the root object and testing the
 * descriptor. Types and modules share one cache keyed by unsigned address, so repeated lookups
 * return the same instance.
 */
package com.fenreren.microjvm.model.impl;

import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.ISymbolProvider;
import com.fenreren.microjvm.model.IVMAbstractObject;
import com.fenreren.microjvm.model.IVMAddressable;
import com.fenreren.microjvm.model.IVMModule;
import com.fenreren.microjvm.model.IVMWorld;
import com.fenreren.microjvm.modules.records.ModuleRecord;
import com.fenreren.microjvm.modules.records.TypeTable;

import java.util.HashMap;

import obriZa.core.access.ModelRef;
import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;
import obriZa.vm.types.refs.ArrayRef;
import obriZa.vm.types.refs.ObjectRef;
import obriZa.vm.types.symbols.VMSymbol;

public class VMWorldImpl implements IVMWorld
{
	private MemoryBuffer objectReader;
	public ClassType rootObject;
	private final IMemory memory;
	private final long nullObjectAddress;
	private final ISymbolProvider symbolProvider;

	/**
	 * Holds both types and modules, keyed by unsigned 32-bit address; the constructor seeds it
	 * with the root object.
	 */
	private HashMap<Long, IVMAddressable> addressableCache;
	private IVMModule defaultModule;

	public VMWorldImpl(ISymbolProvider symbolProvider, IMemory memory)
	{
		this.symbolProvider = symbolProvider;
		this.memory = memory;
		this.objectReader = new MemoryBuffer(memory);
		
		// Base for descriptors of objects whose module word is zero or untagged.
		nullObjectAddress = symbolProvider.getAddress(VMSymbol.NULL_OBJECT.toString());
    	
    	addressableCache = new HashMap<Long, IVMAddressable>();
    	
        defaultModule = new IVMModule() {
		    @Override
		    public long getAddress()
		    {
			    return 0;
		    }
	    };
        
		long rootObjectAddress = symbolProvider.getAddress(VMSymbol.ROOT_OBJECT.toString());
		MethodRecord rootObjectRef = new MethodRecord(objectReader, (int) rootObjectAddress);
		// The root record is both descriptor and record of its own ClassType; each type built
		// later takes the root's descriptor.
		this.rootObject = new ClassType(this, rootObjectRef, rootObjectRef);
		this.addressableCache.put(rootObjectAddress, rootObject);

		// Sets the symbol provider statically, so a later world replaces the one set by an earlier
		// one.
		IceteaToCSymbolAndSectionResolver.setCurrentSymbolProvider(symbolProvider);
	}
	
	@Override
	public IMemory getMemory() {
		return memory;
	}
	
	public MemoryBuffer getObjectReader() {
		return objectReader;
	}
	
	@Override
	public ISymbolProvider getSymbolProvider() {
		return symbolProvider;
	}
	
	@Override
	public IVMAbstractObject getObject(long address)
	{
		return getObjectAt(address);
	}

	public AbstractVMObject getObjectAt(long address)
	{
		ObjectRef ref = new ObjectRef(objectReader, (int) address);
		return resolveObject(ref);
	}
	
	public AbstractVMObject resolveObject(ObjectRef ref)
	{
		MethodRecord descriptor = resolveDescriptor(ref);
		// An object whose descriptor is the root is itself a type, so it comes back from the type
		// cache rather than as a new instance.
		if (addressOf(descriptor) == this.rootObject.getAddress())
		{
			MethodRecord method = new MethodRecord(this.objectReader, ref.getPointer());
			return getOrCreateAddressable(method);
		}
		else
		{
			// An active descriptor marks an array, whose descriptor is read as a ValueRecord;
			// otherwise the object is a plain instance. Both branches build a new object on every
			// call.
			if (ObjectHeader.isActive(descriptor))
			{
				ArrayRef object = new ArrayRef(this.objectReader, ref.getPointer());
				ValueRecord arrayType = new ValueRecord(this.objectReader, descriptor.getPointer()); 
				return new ArrayObject(this, arrayType, object);
			}
			else
			{
				return new InstanceObject(this, descriptor, ref);
			}
		}
    }

	public static long addressOf(ModelRef memref)
	{
		return unsignedAddress(memref.getPointer());
	}
	
	/**
	 * Widens without sign extension; for example, -16 (0xFFFFFFF0) becomes 4294967280.
	 */
	public static long unsignedAddress(int address)
	{
		return ((address) & 0xFFFFFFFFL);
	}
	
	public VMType getOrCreateAddressable(ObjectHeader object)
    {
	    long key = addressOf(object);
		IVMAddressable addressable = this.addressableCache.get(key);
        if (addressable != null)
        {
            return (VMType) addressable;
        }
        // A non-active header becomes a ClassType. An active one is an array type: element code 4
        // to 11 selects a primitive array type, and any other code a reference array type.
        if (!ObjectHeader.isActive(object))
        {
	        addressable = new ClassType(this, this.rootObject.getDescriptor(), (MethodRecord) object);
        }
        else
        {
        	ValueRecord arrayType = new ValueRecord(this.objectReader, object.getPointer()); 
        	long elementCode = ValueRecord.getValue(arrayType);
        	if (elementCode >= 4 && elementCode <= 11)
            {
	            addressable = new PrimitiveArrayType(this, this.rootObject.getDescriptor(), arrayType);
            }
            else
            {
	            addressable = new ReferenceArrayType(this, this.rootObject.getDescriptor(), arrayType);
            }
        }
        this.addressableCache.put(addressOf(object), addressable);
        return (VMType) addressable;
    }

    public IVMModule getModule(ModuleRef moduleRef)
    {
        // A null ref, which getModuleRef returns for a zero module word, maps to the shared
        // default module at address 0.
        if (moduleRef == null)
        {
            return this.defaultModule;
        }
        
        long address = moduleRef.getAddress();
        IVMAddressable o = this.addressableCache.get(address);
        
        if (o != null)
        {
            return (IVMModule) o;
        }
        else
        {
	        IVMModule module = new IVMModule() {
		        @Override
		        public long getAddress()
		        {
			        return address;
		        }
	        };
	        this.addressableCache.put(address, module);
            return module;
        }
    }

    public int getTypeIndex(ObjectRef ref)
    {
        return ObjectRef.readTypeIndex(ref);
    }

    public ModuleRef getModuleRef(ObjectRef ref)
    {
        // Bit 0 of the module word is a tag and is cleared before use; for example, 0x4001 gives
        // module 0x4000, while 0 or 1 give no module.
        int refAddress = ObjectRef.readModuleWord(ref) & ~1;
        return refAddress == 0 ? null : new ModuleRef(unsignedAddress(refAddress));
    }

    private MethodRecord resolveDescriptor(ObjectRef ref)
    {
        long baseAddress;

        int classOffset = ObjectRef.readClassOffset(ref);
        // Worked case: module word 0x4001 is tagged, so the base is the type table base of the
        // ModuleRecord at 0x4000. With base 0x8000 and class offset 0x20, the descriptor is at
        // 0x8020. An untagged nonzero word, or no module, falls back to nullObjectAddress +
        // offset.
        if (this.getModuleRef(ref) == null)
        {
            baseAddress = this.nullObjectAddress;
        }
        else
        {
            int moduleWord = ObjectRef.readModuleWord(ref);
            if (isTagged(moduleWord))
            {
            	baseAddress = unsignedAddress(TypeTable.getBaseAddress(ModuleRecord.getTypeTable(makeReference(moduleWord))));
            }
            else
            {
                baseAddress = this.nullObjectAddress;
            }
        }
        return new MethodRecord(objectReader, (int) (baseAddress + classOffset));
    }

    public ModuleRecord makeReference(int moduleWord)
    {
    	return new ModuleRecord(objectReader, moduleWord & ~1);
    }

    public static boolean isTagged(int v)
    {
        return ((v) & 1) == 1;
    }
    
    
    protected long lookupAddress(String symbolName) {
		return symbolProvider.getAddress(symbolName);
    }
    
    @Override
    public long getHeapEndAddress() {
    	return lookupAddress(VMSymbol.HEAP_END.toString());
    }
    
    @Override
    public long getHeapStartAddress() {
    	return lookupAddress(VMSymbol.HEAP_START.toString());
    }
}
