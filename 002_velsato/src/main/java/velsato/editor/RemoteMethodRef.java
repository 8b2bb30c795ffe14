package velsato.editor;

import java.util.ArrayList;

/**
 * Builds a constant pool and serializes a description in a layout that starts with a class-file
 * style header.
 */
public class RemoteMethodRef
{

	/**
	 * This must run before the constructor's first use of constantPool.
	 */
	private void initialize()
	{
		constantPool = new ConstantPool();
		fields = new ArrayList();
		attributes = new ArrayList();
		methods = new ArrayList();
	}

	public final int nameIndex;
	public final int modifiers;
	public final int typeIndex;
	public final int[] parameterTypeIndices;
	public ConstantPool constantPool;
	private ArrayList fields;
	private ArrayList attributes;
	private ArrayList methods;

	public final void addAttribute(MethodWithCode attribute)
	{
		attributes.add(attribute);
	}

	public final BinaryWriter serialize()
	{
		BinaryWriter writer = new BinaryWriter();
		// This is the class-file magic number, followed by minor version 3 and major version 45.
		writer.writeInt(0xcafebabe);
		writer.writeShort(3);
		writer.writeShort(45);
		// The stored count is the number of entries plus one, as in the class-file format.
		writer.writeShort(constantPool.count + 1);
		writer.writeBuffer(constantPool.bytes);
		writer.writeShort(modifiers);
		writer.writeShort(nameIndex);
		writer.writeShort(typeIndex);
		writer.writeShort(parameterTypeIndices.length);
		for (int i = 0; i < parameterTypeIndices.length; i++)
		{
			writer.writeShort(parameterTypeIndices[i]);
		}
		writer.writeShort(fields.size());
		for (int i = 0; i < fields.size(); i++)
		{
			((DefaultApHolder) fields.get(i)).write(writer);
		}
		writer.writeShort(attributes.size());
		for (int i = 0; i < attributes.size(); i++)
		{
			((MethodWithCode) attributes.get(i)).write(writer);
		}
		writer.writeShort(methods.size());
		for (int i = 0; i < methods.size(); i++)
		{
			((BinaryBlob) methods.get(i)).writeTo(writer);
		}
		return writer;
	}

	public RemoteMethodRef(String name, Class retType, int modifiers,
			Class[] parameters)
	{
		this.initialize();
		
		this.nameIndex = constantPool.addClass(name);
		// A null return type is stored as index 0.
		this.typeIndex = retType != null ? constantPool.addClassOf(retType) : 0;
		this.modifiers = modifiers;
		// A null parameter array is treated as empty.
		this.parameterTypeIndices = new int[parameters != null ? parameters.length: 0];
		
		for (int i = 0; i < parameterTypeIndices.length; i++)
		{
			parameterTypeIndices[i] = constantPool.addClassOf(parameters[i]);
		}
	}
}
