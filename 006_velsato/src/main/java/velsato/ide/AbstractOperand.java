package velsato.ide;

/**
 * This class realizes an operand.
 * <p>
 * A operand can be described in size and value.
 * </p>
 */

public abstract class AbstractOperand extends AttributeInfo 
{
	public AbstractOperand(byte value)
	{
		super(value);
	}

	@Override
	public int getSize()
	{
		// One unit by default. Subclasses may override this; visit registers nothing in the pool.
		return 1;
	}

	@Override
	public final void accept(ConstantPool pool)
	{
		// nothing
	}

}
