package velsato.ide;

/**
 * The <code>AbstractTypeNode</code> represents a type which is not built in.
 * 
 * 
 */
public abstract class AbstractTypeNode extends Node
{

	public byte type;

	public AbstractTypeNode(ConstantPool constantPool)
	{
		// Every subclass passes node kind 9 to Node.
		super((byte) 9, constantPool);
	}

	/**
	 * These factories only call the constructors; none of them creates an AbstractTypeNode.
	 */
	public static HeaderSection createHeaderSection(ConstantPool constantPool)
	{
		return new HeaderSection(constantPool);
	}

	public static TwoOperandInstruction createTwoOperandInstruction(ConstantPool constantPool, ConstantPool constantPool2)
	{
		return new TwoOperandInstruction(constantPool, constantPool2);
	}

	public static ThreeOperandInstruction createThreeOperandInstruction(ConstantPool constantPool, ConstantPool constantPool2, ConstantPool constantPool3)
	{
		return new ThreeOperandInstruction(constantPool, constantPool2, constantPool3);
	}
}
