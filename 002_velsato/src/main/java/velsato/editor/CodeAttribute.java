package velsato.editor;

/**
 * The Code attribute contains the Java Virtual Machine instructions and auxiliary 
 * information for a method, including instructions for an instance/class 
 * initializer.
 *
 */
public final class CodeAttribute
extends BinaryBlob
{
    /**
     * The writer's position is the number of bytecode bytes emitted so far.
     */
    public BinaryWriter code; 
    /**
     * Written as u2, so it must stay within 0..65535, like maxLocals.
     */
    public int maxStack; 
    public int maxLocals; 

    /**
     * The stack and local limits are fixed at 10 and not derived from the emitted code. Code
     * needing more must raise these fields.
     */
    private final void resetData()
    {
        this.maxStack = 10;
        this.maxLocals = 10;
        this.code = new BinaryWriter(512);
    }

    /**
     * Create a Code Attribute.
     * @param owner the reference associated with this attribute.
     */
    public CodeAttribute(RemoteMethodRef owner)
    {
        // The JVM recognizes this attribute only by the exact name "Code".
        super(owner, "Code");

        this.resetData();
    }

    
    // ------------------------------------------------------------------------
    // Write
    // ------------------------------------------------------------------------
    
    /**
     * Emit a single opcode.
     * @param code The opcode.
     * @return the result of writing the opcode.
     */
    public final int emit(int code)
    {
        // kind 0: the opcode takes no arguments
        if (InstructionKindTable.instructionKinds[code] != 0)
            throw new IllegalStateException("Opcode requires arguments: " + code);
        
        return this.code.writeByte(code);
    }

    /**
     * Emit a single opcode with a single argument.
     * @param code The opcode.
     * @param arg the argument (u1 or u2, depending on the opcode)
     * @return the current position (start of this instruction).
     */
    public final int emitWithArg(int code, int arg)
    {
        // Taken before the opcode byte, so the returned value is the start offset of this
        // instruction.
        int pos = this.code.position;
        byte kind;
 
        
        // 18: ldc, 19: ldc_w
        if (code == 18)
        {  
        	// An index above 255 does not fit ldc's u1 operand. For example, arg 300 emits opcode
        	// 19 plus two bytes (3 bytes), while arg 200 emits 18 plus one byte.
        	if ( arg > 255 )
        	{
        		// the index does not fit into a byte
        		this.code.writeByte(19);
        		this.code.writeShort(arg);
        	}
        	else
        	{
        		this.code.writeByte(18);
        		this.code.writeByte(arg);
        	}
        	return pos;
        }
       
        // kind 1: one u1 argument, kind 2: one u2 argument
        kind = InstructionKindTable.instructionKinds[code];
        this.code.writeByte(code);
        
        if (kind == 1)
            this.code.writeByte(arg);
        else if (kind == 2)
            this.code.writeShort(arg);
        else
            throw new IllegalStateException("Opcode does not take u1 or u2 args: " + code);
        
        return pos;
    }

    

    // ------------------------------------------------------------------------
    // writeTo
    // ------------------------------------------------------------------------

    /**
     * Write the class file data for this attribute.
     * @param os the writer used to write into the file.
     */
    public final void writeTo(BinaryWriter os)
    {
        // attribute length: max stack, max locals and code length (8 bytes),
        // the bytecode, and the two empty table counts (4 bytes)
        int size = 8 + this.code.position + 4;
        
        // first 2 bytes identify the attribute type
        os.writeShort(this.stringIndex);
        
        // attribute length
        os.writeInt(size);
    
        // max stack
        os.writeShort(this.maxStack);
    
        // max locals
        os.writeShort(this.maxLocals);
        
        // bytecode size
        os.writeInt(this.code.position);
        
        // the bytecode
    	os.writeBuffer(this.code);
    
        // no exceptions
        os.writeShort(0);
    
        // no attributes
        os.writeShort(0);
    }
}
