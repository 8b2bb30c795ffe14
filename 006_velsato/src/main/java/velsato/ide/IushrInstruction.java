package velsato.ide;

/**
 * The operation <code>iushr</code> (opcode 0x7c). The no-argument form passes slot -1.
 */
public final class IushrInstruction extends Bytecode{

	public IushrInstruction() {
		this(-1);
	}

	public IushrInstruction(int slot) {
		super(0x7c, slot);
	}

}
