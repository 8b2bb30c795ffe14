/*
 * Constant item of kind 50 holding an int, defaulting to 0xFFFFFFFF, which is -1.
 */
package velsato.ide;

public final class IntNode extends ConstantItem
{
	public IntNode()
	{
		this(0xFFFFFFFF);
	}

	public IntNode(int content)
	{
		super(50, content);
	}

}
