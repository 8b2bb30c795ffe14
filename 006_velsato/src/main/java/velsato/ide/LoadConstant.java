package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Instruction followed by the type code of its parent data source.
 */
public final class LoadConstant extends ItemWithParent {
    private LoadConstant(BaseDataSource parent) {
        // Opcode 5. The parent data source supplies the data type written after it.
        super((byte) 5, parent);
    }

    /**
     * Creates a new LoadConstant instance with a data source item as parent.
     * 
     * @param dataSource
     *            the data source item.
     * @return the new LoadConstant instance.
     */
    public static LoadConstant create(BaseDataSource dataSource) {
        return new LoadConstant(dataSource);
    }

    /**
     * Writes the binary command representation of this item to the specified output stream at the
     * actual location set.
     * 
     * @param output
     *            the output stream.
     * @param pool
     *            the constant pool.
     * @param entries
     *            the enclosing list of entries.
     * @exception IOException
     *                if the data cannot be written.
     */
    @Override
    public final void write(OutputStream output, ConstantPool pool, EntryCollection entries)
            throws IOException {
        // write out this item
        output.write(opcode);

        // write the type descriptor here
        output.write(DataSerializer.typeCode(parent.source));
    }

    /**
     * Returns the length of this item.
     * 
     * @return the length of this item.
     */
    @Override
    public final int getSize() {
        // One opcode byte plus one type code byte, matching write().
        return 2;
    }
}
