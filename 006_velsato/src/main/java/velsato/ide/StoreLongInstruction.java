package velsato.ide;

/**
 * Represents the long instruction lstore.
 */
public final class StoreLongInstruction
    extends WideEntry
{
    /**
     * Creates an new instance of the velsato.ide.StoreLongInstruction class.
     * @param source The data source of the value
     * @param index The local variable slot index
     */
    public StoreLongInstruction(int source, int index)
    {
        // 55 is the JVM opcode value of lstore.
        super(55, source, index);
    }
}
