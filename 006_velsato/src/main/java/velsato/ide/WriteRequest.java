/*
 * ConstantItem request with fixed code 29 and a size; the no-arg constructor passes -1.
 */
package velsato.ide;

public final class WriteRequest extends ConstantItem
{
	public WriteRequest() {
		this(-1);
	}

	public WriteRequest(final int size)
	{
		super(29, size);
	}
}
