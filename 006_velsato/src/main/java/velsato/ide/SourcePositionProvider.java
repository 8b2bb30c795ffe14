package velsato.ide;

import velsato.util.plugin.linker.SourcePosition;

/**
 * A <code>SourceLocator</code> that maps byte code offsets to positions in the
 * source code.
 * 
 */
public final class SourcePositionProvider extends SourceLocator {
    
    /**
     * Stores a reference to the object that contains the mapping between byte 
     * code offsets and positions in the source code.
     */
    public ProgramConfig debugInfo;
    
    /**
     * Creates a new output <code>SourceLocator</code> object.
     *
     * @param debugInfo The object that contains the mapping between byte code
     * 				offsets and positions in the source code.
     */
    public SourcePositionProvider(ProgramConfig debugInfo) {
        // The mapping is kept by reference and consulted on every lookup.
        this.debugInfo = debugInfo;
    }
    
    /**
     * Returns the <code>SourcePosition</code> that corresponds to the offset
     * specified by the argument. If no source position is available for the
     * specified byte code offset, the method returns <code>null</code>.
     * 
     * @param offset The virtual machine's program counter, that is to be used
     * 				to lookup the position in the source code.
     * @return The <code>SourcePosition</code> that corresponds to the specified
     * 				byte code offset, or <code>null</code> if no mapping is known.
     */
    @Override
    public final SourcePosition getSourcePosition(int offset) {
        SourceMap.Entry entry;
	    // An offset without an entry leads to the null return below.
	    entry = SourceMap.getEntry(debugInfo, offset);
        if (null != entry) { 
	        // A new SourcePosition is built on each call from the entry's line, method, class and
	        // file.
	        return new SourcePosition(
	        		entry.line, entry.method, entry.className, entry.fileName);
        }
	    return null;
    }
    
}
