package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Common part of the field, method and interface method reference constants: the class constant
 * and the name-and-type constant (or their pool indices while the pool is being read) and the
 * class that the reference resolves to.
 */
public abstract class AbstractRefInfo extends Constant
{
	/** The class constant, or null until the pool indices are resolved. */
	public ClassConstantInfo cls;

	/** The name-and-type constant, or null until the pool indices are resolved. */
	public ConstantNameAndType nameAndType;

	/** Pool index of the class constant, -1 when built from constants. */
	public int index;

	/** Pool index of the name-and-type constant, -1 when built from constants. */
	public int aux;

	/** The class that holds the referenced member, set by the classes pool. */
	public JavaClassFile target = null;

	public AbstractRefInfo(int classIndex, int nameAndTypeIndex, byte tag)
	{
		super(tag, 1);
		this.index = classIndex;
		this.aux = nameAndTypeIndex;
	}

	public AbstractRefInfo(ClassConstantInfo cls, ConstantNameAndType nameAndType, byte tag)
	{
		super(tag, 1);
		this.cls = cls;
		this.nameAndType = nameAndType;
		this.index = -1;
		this.aux = -1;
	}

	/**
	 * Writes the tag and the pool index of the class constant; subclasses add the name-and-type
	 * index.
	 */
	@Override
	public void write(BufferedOutputStream out, ConstantPool pool) throws IOException
	{
		super.write(out, pool);
		out.write(ByteCodec.shortToBytes(pool.getIndex(cls)));
	}

	@Override
	public void accept(ConstantPool pool)
	{
		super.accept(pool);
		cls.accept(pool);
	}
}
