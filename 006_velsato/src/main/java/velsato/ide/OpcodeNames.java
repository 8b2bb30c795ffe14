package velsato.ide;

/**
 * The mnemonics of the JVM opcodes, indexed by opcode, as the bytecode table reads them from its
 * resource. Used in the linker's log messages.
 */
public final class OpcodeNames {

	public static final String[] names = BytecodeTable.opcodeNames;

	private OpcodeNames() {
	}
}
