package obriZa.vm.types.symbols;

/**
 * Symbols whose addresses the VM model asks the symbol provider for; each name is the symbol.
 */
public enum VMSymbol {
    NULL_OBJECT, ROOT_OBJECT, HEAP_START, HEAP_END
}
