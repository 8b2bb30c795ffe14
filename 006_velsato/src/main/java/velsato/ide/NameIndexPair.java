/*
 * Pairs a name with an integer index; the public constructor rejects a null name.
 */
package velsato.ide;

public final class NameIndexPair
{
	public String name;
	public int index;

	private NameIndexPair () {};

	public NameIndexPair (String n, int i)
	{
		if (n == null) {
			throw new NullPointerException ();
		}

		this.name= n;
		this.index= i;
	}
}
