package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/************************************************************************
 * The Header section represents the format header of the classfile
 * and writes the three first bytes of the classfile
 * <pre>
 * The byte format:
 * b0: identifier
 * b1: type
 * b2: file format
 * </pre>
 *
 * */
public final class HeaderSection extends AbstractTypeNode {
    public HeaderSection(final BaseDataSource container) {
        super(container);
        // The type byte written second is always 0 for this section.
        type = 0;
    }

    /**
     * write header on output stream
     * @param stream
     * @param pool
     * @param refs
     * @throws IOException
     */
    @Override
    public final void write(final OutputStream stream, final ConstantPool pool,
                                             final EntryCollection refs) throws IOException {
        // The order is fixed: identifier, then type, then format code. These three bytes must
        // match getLength().
        stream.write(opcode);
        stream.write(type);
        stream.write(DataSerializer.typeCode(parent.source));
    }

    @Override
    public final int getSize() {
        // This must equal the number of bytes that write emits.
        return 3;
    }
}
