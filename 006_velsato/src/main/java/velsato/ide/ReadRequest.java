/*
 * ConstantItem request with fixed code 26 and a size; the no-arg constructor passes -1.
 */
package velsato.ide;

public final class ReadRequest extends ConstantItem
{
	public ReadRequest() {
		this(-1);
	}

	public ReadRequest(final int size)
	{
		super(26, size);
	}
}
