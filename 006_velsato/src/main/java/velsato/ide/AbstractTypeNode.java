package velsato.ide;

/**
 * The <code>AbstractTypeNode</code> represents a type which is not built in.
 * 
 * 
 */
public abstract class AbstractTypeNode extends ItemWithParent
{

	public byte type;

	public AbstractTypeNode(BaseDataSource constantPool)
	{
		// Every subclass passes node kind 9 to ItemWithParent.
		super((byte) 9, constantPool);
	}

	/**
	 * These factories only call the constructors; none of them creates an AbstractTypeNode.
	 */
	public static HeaderSection createHeaderSection(BaseDataSource constantPool)
	{
		return new HeaderSection(constantPool);
	}

	public static TwoOperandInstruction createTwoOperandInstruction(BaseDataSource constantPool, BaseDataSource constantPool2)
	{
		return new TwoOperandInstruction(constantPool, constantPool2);
	}

	public static ThreeOperandInstruction createThreeOperandInstruction(BaseDataSource constantPool, BaseDataSource constantPool2, BaseDataSource constantPool3)
	{
		return new ThreeOperandInstruction(constantPool, constantPool2, constantPool3);
	}
}
