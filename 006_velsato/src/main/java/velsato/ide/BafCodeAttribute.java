/*
 * Serializes a CodeBAF attribute, which holds baf code in fields and its own nested attributes in
 * entries. prepare applies the fields to the pool and stores the computed body length in index.
 * writeTo emits the inherited header, then a 4-byte fields length, each field, a 2-byte count and
 * each nested attribute. visit passes the constant pool to the nested attributes, then to the
 * fields, and last to the superclass.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * The CodeBAF attribute of a method: its baf code in fields, its own attributes in entries.
 *
 */
public final class BafCodeAttribute extends Attribute implements SourceProvider {
	public BafCodeAttribute(Utf8Constant name) {
		super(name, 0);
        entries = new AttributeList();
	}
	
	@Override
	public void prepare(ConstantPool pool) {
		// Fields are applied to the pool before their total size is read for the length.
		fields.applyTo(pool);
        int start = 4;
        start += fields.getTotalSize();
        // The 2 counts the nested-attribute count short, and each nested entry adds 6 more bytes.
        // Example: fields totalling 10 bytes and two entries with total length 20 give index =
        // 4+10+2+12+20 = 48.
        start += (2 + entries.size()*(2+4)); //+= Counter + n*(2+4);
        entries.writeAttributes(pool);
        start += entries.getTotalLength();
        index = start;
	}
	
	@Override
	public void writeTo(BufferedOutputStream outstream, ConstantPool pool) throws IOException {
		super.writeTo(outstream, pool);

		// The fields block is preceded by its byte length as a 4-byte int, which is the 4 counted
		// first in prepare.
		int length = fields.getTotalSize();
        outstream.write(ByteCodec.intToBytes(length));
        for (int i=0; i<fields.size(); i++) {
        	AttributeInfo attr2 = (AttributeInfo)fields.get(i);
        	DataSerializer.writeTo(attr2, outstream, pool, fields);
        }
        // The nested-attribute count is written as a 2-byte short, ahead of the attributes
        // themselves.
        outstream.write(ByteCodec.shortToBytes(entries.size()));	//attributes
        int count = entries.size();
        for(int i=0; i<count; ++i) {
        	Attribute attribute_i = (Attribute)entries.get(i);
        	attribute_i.writeTo(outstream, pool);
        }
		
	}

  /**
   * list of attributes attached to this code
   */

  public AttributeList entries;
  /**
   * The constructor does not set fields, so it must be assigned before prepare, writeTo or visit
   * is called.
   */
  public EntryCollection fields;
  
  @Override
  public void visit(ConstantPool pool) {
    Iterator iter = entries.iterator();
    while (iter.hasNext()) {
      Attribute curAttribute = (Attribute)iter.next();
      curAttribute.visit(pool);
    }
    iter = fields.iterator();
    while(iter.hasNext()) {
    	AttributeInfo i2 = (AttributeInfo)iter.next();
    	i2.accept(pool);
    }

    super.visit(pool);
  }
  
  /**
   * @return attributes
   */
  public AttributeList getData() {
  	return entries;
  }
}
