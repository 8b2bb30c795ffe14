/*
 * Defines the operand with opcode 3. It can only be built through create(), and it serializes
 * itself as nothing but that single opcode byte.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Modelliert einen Operanden (<code>op="03"</code>).
 *
 */
public final class MarkerRecordElement extends AbstractOperand
{
    /**
     * Konstruktor
     * 
     * @see AbstractOperand#AbstractOperand(byte)
     */
    private MarkerRecordElement()
    {
        // Hands opcode 3 to AbstractOperand, which exposes it as the opcode field written below.
        super( (byte)3 );
    }
    
    /**
     * Instanziiert ein <code>MarkerRecordElement</code>-Objekt.
     * 
     * @return Ein neues <code>MarkerRecordElement</code>-Objekt.
     */
    public static MarkerRecordElement create()
    {
        // Each call returns a new instance; there is no shared singleton.
        return new MarkerRecordElement();
    }

    /**
     * @see AbstractOperand#writeHeader(java.io.OutputStream,ConstantPool,EntryCollection)
     */
    @Override
    public final void write( OutputStream outputStream,
                                   ConstantPool constantPool, EntryCollection entries
                                 ) throws IOException
    {
        // Operandencode schreiben
        outputStream.write( this.opcode );
    }
}
