package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Writes one bytecode of a code attribute in the class file format, the reverse of
 * {@link InstructionReader}. The code's offsets must be up to date ({@link Code#writeAll}), so
 * that branch targets give the right relative offsets, and the pool must hold every constant
 * that a bytecode refers to.
 */
public final class BytecodeWriter {

	private BytecodeWriter() {
	}

	public static void write(Bytecode bytecode, BufferedOutputStream out, ConstantPool pool)
			throws IOException {
		out.write(bytecode.type);
		if (bytecode instanceof SwitchBytecode) {
			writeSwitch((SwitchBytecode) bytecode, out);
		} else if (bytecode instanceof AbstractLoadableNode) {
			writeInt(out, ((AbstractLoadableNode) bytecode).next.index - bytecode.index);
		} else if (bytecode instanceof AbstractBindingSlot) {
			writeShort(out, ((AbstractBindingSlot) bytecode).next.index - bytecode.index);
		} else if (bytecode instanceof PoolIndexInstruction) {
			int index = pool.getIndex(((PoolIndexInstruction) bytecode).value);
			if (bytecode instanceof LdcInstruction) {
				out.write(index);
			} else {
				writeShort(out, index);
			}
			if (bytecode instanceof InvokeInterfaceInstruction) {
				out.write(((InvokeInterfaceInstruction) bytecode).count);
				out.write(0);
			} else if (bytecode instanceof MultianewarrayInstruction) {
				out.write(((MultianewarrayInstruction) bytecode).dimensions);
			}
		} else if (bytecode instanceof WideInstruction) {
			WideInstruction wide = (WideInstruction) bytecode;
			out.write(wide.opcode);
			writeShort(out, wide.value);
			if (wide.opcode == 0x84) {
				writeShort(out, wide.increment);
			}
		} else if (bytecode instanceof IncrementInstruction) {
			out.write(((IncrementInstruction) bytecode).value);
			out.write(((IncrementInstruction) bytecode).increment);
		} else if (bytecode instanceof WideEntry) {
			out.write(((WideEntry) bytecode).value);
		} else if (bytecode instanceof BipushInstruction) {
			out.write(((BipushInstruction) bytecode).value);
		} else if (bytecode instanceof SipushInstruction) {
			writeShort(out, ((SipushInstruction) bytecode).value);
		} else if (bytecode instanceof NewarrayInstruction) {
			out.write(((NewarrayInstruction) bytecode).value);
		}
	}

	private static void writeSwitch(SwitchBytecode switchCode, BufferedOutputStream out) throws IOException {
		for (int i = 0; i < switchCode.getPadding(); i++) {
			out.write(0);
		}
		writeInt(out, switchCode.next.index - switchCode.index);
		if (switchCode instanceof TableSwitchInstruction) {
			TableSwitchInstruction table = (TableSwitchInstruction) switchCode;
			writeInt(out, table.low);
			writeInt(out, table.high);
			for (int i = 0; i < table.entries.length; i++) {
				writeInt(out, table.entries[i].index - table.index);
			}
		} else {
			LookupSwitchInstruction lookup = (LookupSwitchInstruction) switchCode;
			writeInt(out, lookup.entries.length);
			for (int i = 0; i < lookup.entries.length; i++) {
				writeInt(out, lookup.keys[i]);
				writeInt(out, lookup.entries[i].index - lookup.index);
			}
		}
	}

	private static void writeShort(BufferedOutputStream out, int value) throws IOException {
		out.write((value >> 8) & 0xff);
		out.write(value & 0xff);
	}

	private static void writeInt(BufferedOutputStream out, int value) throws IOException {
		out.write((value >> 24) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 8) & 0xff);
		out.write(value & 0xff);
	}
}
