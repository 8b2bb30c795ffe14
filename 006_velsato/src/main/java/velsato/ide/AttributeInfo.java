/*
 * Abstract base for tagged items: the constructor stores a one-byte tag and an empty list that
 * getReferrers hands out, creating a new one if the field was set to null; subclasses supply
 * getSize, accept and write, while prepare does nothing unless overridden.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class AttributeInfo
{
	public byte opcode;
	public abstract int getSize();


	public ArrayList attributes = null;

	public final ArrayList getReferrers()
	{
		if ( attributes == null) attributes = new ArrayList();
		return attributes;
	}


	public abstract void accept( ConstantPool pool);


	public void prepare( ConstantPool pool)
	{
	}	// Nothing to do.


	public abstract void write( OutputStream out, ConstantPool pool, EntryCollection entries) throws IOException;


	public AttributeInfo( byte tag)
	{
		attributes = new ArrayList();
		this.opcode = tag;
	}

}
