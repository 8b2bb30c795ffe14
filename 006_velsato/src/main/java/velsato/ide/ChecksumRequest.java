/*
 * ConstantItem request with fixed code 27 and a size; the no-arg constructor passes -1.
 */
package velsato.ide;

public final class ChecksumRequest extends ConstantItem
{
	public ChecksumRequest() {
		this(-1);
	}

	public ChecksumRequest(final int size)
	{
		super(27, size);
	}
}
