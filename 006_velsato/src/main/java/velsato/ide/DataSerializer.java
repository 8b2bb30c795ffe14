package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>DataSerializer</code> provides a collection of serialization methods
 * to write type-specific data (e.g. operand types) to an 
 * {@link OutputStream}.
 */
public final class DataSerializer {
    // prevent instanciation
    private DataSerializer() {
    };
    
   /**
    * Serializes the passed in attribute data spec.
    * 
    * @param attribute the data spec to serialize
    * @param os the output stream.
    * @param constants the constants collection.
    * @param references the reference collection.
    * @throws IOException if serialization failed.
    */
   public static final void writeTo( AttributeInfo attribute, 
                                     OutputStream os,
                                     ConstantPool constants,
                                     EntryCollection references)
   throws IOException 
   {
        // This delegates entirely to the attribute, which receives the same constant pool and
        // reference collection.
        attribute.write(os, constants, references);
    }
     
    /**
     * Returns the serialization code for the passed in operand types.
     * 
     * @param type the operand to serialize the type of.
     * @return code code for the passed in operand types.
     * @throws IOException if an exceptional condition occured.
     */
    public static byte typeCode( velsato.ide.OperandKind type )
            throws IOException 
    {
        // These codes are written to the output and do not follow the enum order. For example,
        // BYTE is 1 but SHORT is 9. Each code from 0 to 11 is used exactly once, so changing one
        // changes the format.
        switch (type) {
            case REFERENCE:
                return 8;
                
            case BOOLEAN:
                return 0;
                
            case BYTE:
                return 1;
                
            case SHORT:
                return 9;
                
            case INT:
                return 6;
                
            case LONG:
                return 7;
                
            case CHAR:
                return 2;
                
            case FLOAT:
                return 4;
                
            case DOUBLE:
                return 3;
                
            case STRING:
                return 10;
                
            case VOID:
                return 11;
                
            case INDEX:
                return 5;

            // A constant added to OperandKind without a case here ends in this IOException. A null
            // type throws NullPointerException at the switch.
            default:
                String msg  = "The type " + type.toString().toLowerCase() + 
                        " cannot be serialized";
                throw new IOException( msg );
        }
    }
}
