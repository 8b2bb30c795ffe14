/*
 * Describes a native method by prefix, owner and name, and builds from them a symbol name that
 * toString shows and that is cached after the first use.
 */
package velsato.ide;

public final class NativeMethodDescriptor {
	private String prefix;

	private String owner;

	private String name;

	public MethodInfo ref;

	public int slot = 0;

	private String mangledName = null;

	private NativeMethodDescriptor() {
	}

	private String mangledName() {
		if (mangledName == null)
			return computeMangledName();
		else
			return mangledName;
	}

	/**
	 * The dot used to join owner and name is also replaced by an underscore, while the prefix is
	 * added afterwards unchanged, so prefix p, owner a/B and name run give p_a_B_run.
	 */
	private String computeMangledName() {
		mangledName = owner + "." + name;
		mangledName = mangledName.replace('/', '_');
		mangledName = mangledName.replace('[', '_');
		mangledName = mangledName.replace('.', '_');
		mangledName = mangledName.replace(';', '_');
		mangledName = mangledName.replace('(', '_');
		mangledName = mangledName.replace(')', '_');
		mangledName = mangledName.replace('<', '_');
		mangledName = mangledName.replace('>', '_');
		mangledName = prefix + "_" + mangledName;
		return mangledName;
	}

	@Override
	public final String toString() {
		return "NativeMethod: " + mangledName();
	}
}
