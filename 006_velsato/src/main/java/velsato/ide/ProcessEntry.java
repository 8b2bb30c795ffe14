package velsato.ide;

/**
 * The linking record of one class in a {@link ProgramConfig}: its name, id and flags, and its
 * methods. A new record registers itself in the configuration.
 */
public final class ProcessEntry {

	/** The class name in internal form, e.g. "java/lang/Object". */
	public String name;

	/** The id of the class, taken from the configuration's {@link ProgramConfig#nextTag()}. */
	public Integer constantIndex;

	/** The access flags of the class. */
	public int accessFlags;

	/** The class tag of the configuration, written with the class into the stack trace data. */
	public int tag;

	/** The id of the class as an int. */
	public int index;

	/** The source file of the class, as its SourceFile attribute names it, or its name. */
	public String path;

	/** The methods of the class, empty until a class file is attached. */
	public MethodElementList methods = new MethodElementList();

	/** The number of methods. */
	public int methodCount;

	/**
	 * Creates the record of a class file and registers it in the configuration.
	 */
	public ProcessEntry(JavaClassFile classFile, ProgramConfig config) {
		this.name = classFile.getClassName();
		this.index = config.nextTag();
		this.constantIndex = Integer.valueOf(index);
		config.classSet.add(this);
		config.classesByName.put(name, this);
		attach(classFile, config);
	}

	/**
	 * Binds the class file to this record: flags, methods and source file are taken from it.
	 */
	public final void attach(JavaClassFile classFile, ProgramConfig config) {
		this.accessFlags = classFile.classAccessFlags;
		this.tag = config.classTag;
		this.methods = classFile.methods;
		this.methodCount = methods.size();
		SourceFileAttribute source = (SourceFileAttribute) classFile.context.getAttributeByName("SourceFile");
		this.path = source != null ? source.target.value : name;
		config.classByMember.put(classFile, this);
	}
}
