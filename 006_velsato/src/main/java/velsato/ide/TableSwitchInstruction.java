package velsato.ide;

/**
 * Bytecode tableswitch (Opcode 170).
 */
public final class TableSwitchInstruction extends SwitchBytecode {

    /* kleinster Wert */
    public int low;

    /* größter Wert */
    public int high;


    // Tabellengröße: (high-low+1) Einträge * 4 Bytes
    // Format: [pad] default low high jump offsets...
    public TableSwitchInstruction(int low, int high) {
        // 0xAA is 170.
        super(0xAA, low, high);
    }

    @Override
    public final void resolve(ConstantPool cpool, Code code) {
        // Maps each stored offset and the default position to the instruction at that position.
        int length = high - low + 1;

        // allocate memory for entries
        entries = new Bytecode[length];

        // resolve jump target indices
        for (int i = 0; i < length; i++) {
            entries[i] = code.getByPosition(offsets[i]);
        }
        next = code.getByPosition(targetIndex);
    }

    @Override
    public final void write(ConstantPool cpool) {
        int len = entries.length;
        // There must be exactly high - low + 1 entries, or writing fails.
        if (len != high - low + 1) {
			String txt = Messages.getMessage("linker.bytecodes.tblswitch.length.missmatch");
            throw new IllegalStateException(txt);
        }
        targetIndex = next.index;
        if (null == offsets) {
            // Offsets are allocated once and reused on later writes.
            offsets = new int[entries.length];
        }
        for (int i = 0; i < len; i++) {
            offsets[i] = entries[i].index;
        }
    }

    @Override
    public final int getSize() {
        // Opcode, padding, default, low and high, then 4 bytes per entry: low 0, high 3 and
        // padding 2 give 1 + 2 + 12 + 16 = 31.
        int size = 1 + getPadding() + 4 + 4 + 4 + (high - low + 1) * 4; // tableswitch
        return size;
    }

} // end of class
