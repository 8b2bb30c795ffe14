/*
 * ConstantItem request with fixed code 28 and a size; the no-arg constructor passes -1.
 */
package velsato.ide;

public final class EraseRequest extends ConstantItem
{
	public EraseRequest() {
		this(-1);
	}

	public EraseRequest(final int size)
	{
		super(28, size);
	}
}
