/*
 * Decodes one Java Virtual Machine bytecode instruction from a stream into an instruction object.
 * It reads the opcode byte, then reads whatever operand bytes that opcode carries, assembling
 * multi-byte values high byte first. Relative branch and switch offsets are added to the offset
 * argument, so the object holds absolute code positions. The two switch forms skip alignment
 * padding, then read tables whose entry counts are bounded by switchEntryCount. When a call
 * returns, the stream is positioned just past the decoded instruction; unknown opcodes and
 * unsupported wide forms throw IllegalArgumentException.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers only, with no fields, so calls share no state beyond the stream the caller passes
 * in.
 */
public final class InstructionReader {
	
	/**
	 * Consumes exactly the bytes of one instruction and returns a new object for it. offset must
	 * be the code position of the opcode byte itself, because every relative target is computed
	 * from it and the switch padding is taken from an object built at that position.
	 */
	public static final Bytecode readInstruction(InputStream input, int offset) throws IOException {
		// InputStream.read yields 0 to 255, or -1 at end of stream; -1 has no matching case, so an
		// exhausted stream ends in the default branch.
		int opcode = input.read();
		Bytecode instruction;
		// Scratch values used only by the tableswitch and lookupswitch cases, declared once so
		// both cases can reuse them.
		int aux1;
		int aux2;
		int padding;
		int count;
		int target;

		switch (opcode) {
			case -70:
				throw new IllegalStateException();
	
			case 0:
				instruction = new NopInstruction(offset);
				break;
	
			case 1:
				instruction = new AconstNullInstruction(offset);
				break;
	
			case 2:
				instruction = new IconstM1Instruction(offset);
				break;
	
			case 3:
				instruction = new Iconst0Instruction(offset);
				break;
	
			case 4:
				instruction = new Iconst1Instruction(offset);
				break;
	
			case 5:
				instruction = new Iconst2Instruction(offset);
				break;
	
			case 6:
				instruction = new Iconst3Instruction(offset);
				break;
	
			case 7:
				instruction = new Iconst4Instruction(offset);
				break;
	
			case 8:
				instruction = new Iconst5Instruction(offset);
				break;
	
			case 9:
				instruction = new Lconst0Instruction(offset);
				break;
	
			case 10:
				instruction = new Lconst1Instruction(offset);
				break;
	
			case 11:
				instruction = new Fconst0Instruction(offset);
				break;
	
			case 12:
				instruction = new Fconst1Instruction(offset);
				break;
	
			case 13:
				instruction = new Fconst2Instruction(offset);
				break;
	
			case 14:
				instruction = new Dconst0Instruction(offset);
				break;
	
			case 15:
				instruction = new DConst1Instruction(offset);
				break;
	
			case 16:
				// The cast to byte sign-extends the operand, so 0x05 gives 5 and 0xFF gives -1.
				instruction = new BipushInstruction(offset, (byte) input.read());
				break;
	
			case 17:
				// Java evaluates the two reads left to right, so the first byte becomes the high
				// half; the cast to short makes 0x80 0x00 give -32768.
				instruction = new SipushInstruction(offset, (short) ((input.read() << 8) | input.read()));
				break;
	
			case 18:
				// A single unsigned byte, so this constant-pool index can only be 0 to 255.
				instruction = new LdcInstruction(offset, input.read());
				break;
	
			case 19:
				// Without a cast the 16-bit index stays unsigned, so bytes 0x01 0x02 give 258.
				instruction = new LdcWInstruction(offset, (input.read() << 8) | input.read());
				break;
	
			case 20:
				instruction = new Ldc2WInstruction(offset, (input.read() << 8) | input.read());
				break;
	
			case 21:
				// Local-variable indexes here are one unsigned byte; larger indexes arrive through
				// the wide prefix handled further down.
				instruction = new LoadIntInstruction(offset, input.read());
				break;
	
			case 22:
				instruction = new LloadInstruction(offset, input.read());
				break;
	
			case 23:
				instruction = new FloatLoadInstruction(offset, input.read());
				break;
	
			case 24:
				instruction = new DoubleLoadInstruction(offset, input.read());
				break;
	
			case 25:
				instruction = new ALoadInstruction(offset, input.read());
				break;
	
			case 26:
				instruction = new Iload0Instruction(offset);
				break;
	
			case 27:
				instruction = new Iload1Instruction(offset);
				break;
	
			case 28:
				instruction = new Iload2Instruction(offset);
				break;
	
			case 29:
				instruction = new Iload3Instruction(offset);
				break;
	
			case 30:
				instruction = new Lload0Instruction(offset);
				break;
	
			case 31:
				instruction = new Lload1Instruction(offset);
				break;
	
			case 32:
				instruction = new Lload2Instruction(offset);
				break;
	
			case 33:
				instruction = new Lload3Instruction(offset);
				break;
	
			case 34:
				instruction = new Fload0Instruction(offset);
				break;
	
			case 35:
				instruction = new Fload1Instruction(offset);
				break;
	
			case 36:
				instruction = new Fload2Instruction(offset);
				break;
	
			case 37:
				instruction = new Fload3Instruction(offset);
				break;
	
			case 38:
				instruction = new Dload0Instruction(offset);
				break;
	
			case 39:
				instruction = new Dload1Instruction(offset);
				break;
	
			case 40:
				instruction = new Dload2Instruction(offset);
				break;
	
			case 41:
				instruction = new Dload3Instruction(offset);
				break;
	
			case 42:
				instruction = new Aload0Instruction(offset);
				break;
	
			case 43:
				instruction = new Aload1Instruction(offset);
				break;
	
			case 44:
				instruction = new Aload2Instruction(offset);
				break;
	
			case 45:
				instruction = new Aload3Instruction(offset);
				break;
	
			case 46:
				instruction = new IntArrayLoadInstruction(offset);
				break;
	
			case 47:
				instruction = new LaloadInstruction(offset);
				break;
	
			case 48:
				instruction = new FaloadInstruction(offset);
				break;
	
			case 49:
				instruction = new DaLoadBytecode(offset);
				break;
	
			case 50:
				instruction = new AaloadInstruction(offset);
				break;
	
			case 51:
				instruction = new BaLoadBytecode(offset);
				break;
	
			case 52:
				instruction = new CaloadInstruction(offset);
				break;
	
			case 53:
				instruction = new SaloadInstruction(offset);
				break;
	
			case 54:
				instruction = new IntStoreInstruction(offset, input.read());
				break;
	
			case 55:
				instruction = new StoreLongInstruction(offset, input.read());
				break;
	
			case 56:
				instruction = new FstoreInstruction(offset, input.read());
				break;
	
			case 57:
				instruction = new DstoreInstruction(offset, input.read());
				break;
	
			case 58:
				instruction = new AstoreInstruction(offset, input.read());
				break;
	
			case 59:
				instruction = new Istore0Instruction(offset);
				break;
	
			case 60:
				instruction = new Istore1Instruction(offset);
				break;
	
			case 61:
				instruction = new Istore2Instruction(offset);
				break;
	
			case 62:
				instruction = new Istore3Instruction(offset);
				break;
	
			case 63:
				instruction = new Lstore0Instruction(offset);
				break;
	
			case 64:
				instruction = new Lstore1Instruction(offset);
				break;
	
			case 65:
				instruction = new Lstore2Instruction(offset);
				break;
	
			case 66:
				instruction = new Lstore3Instruction(offset);
				break;
	
			case 67:
				instruction = new Fstore0Instruction(offset);
				break;
	
			case 68:
				instruction = new Fstore1Instruction(offset);
				break;
	
			case 69:
				instruction = new Fstore2Instruction(offset);
				break;
	
			case 70:
				instruction = new Fstore3Instruction(offset);
				break;
	
			case 71:
				instruction = new Dstore0Instruction(offset);
				break;
	
			case 72:
				instruction = new Dstore1Instruction(offset);
				break;
	
			case 73:
				instruction = new Dstore2Instruction(offset);
				break;
	
			case 74:
				instruction = new Dstore3Instruction(offset);
				break;
	
			case 75:
				instruction = new Astore0Instruction(offset);
				break;
	
			case 76:
				instruction = new Astore1Instruction(offset);
				break;
	
			case 77:
				instruction = new Astore2Instruction(offset);
				break;
	
			case 78:
				instruction = new Astore3Instruction(offset);
				break;
	
			case 79:
				instruction = new IastoreInstruction(offset);
				break;
	
			case 80:
				instruction = new LastoreInstruction(offset);
				break;
	
			case 81:
				instruction = new FastoreInstruction(offset);
				break;
	
			case 82:
				instruction = new DastoreInstruction(offset);
				break;
	
			case 83:
				instruction = new AastoreInstruction(offset);
				break;
	
			case 84:
				instruction = new BastoreInstruction(offset);
				break;
	
			case 85:
				instruction = new CastoreInstruction(offset);
				break;
	
			case 86:
				instruction = new SastoreInstruction(offset);
				break;
	
			case 87:
				instruction = new PopInstruction(offset);
				break;
	
			case 88:
				instruction = new Pop2Bytecode(offset);
				break;
	
			case 89:
				instruction = new DupInstruction(offset);
				break;
	
			case 90:
				instruction = new DupX1Instruction(offset);
				break;
	
			case 91:
				instruction = new DupX2Instruction(offset);
				break;
	
			case 92:
				instruction = new Dup2Bytecode(offset);
				break;
	
			case 93:
				instruction = new Dup2X1Instruction(offset);
				break;
	
			case 94:
				instruction = new Dup2X2Instruction(offset);
				break;
	
			case 95:
				instruction = new SwapInstruction(offset);
				break;
	
			case 96:
				instruction = new IaddInstruction(offset);
				break;
	
			case 97:
				instruction = new LAddInstruction(offset);
				break;
	
			case 98:
				instruction = new FloatAddInstruction(offset);
				break;
	
			case 99:
				instruction = new DaddInstruction(offset);
				break;
	
			case 100:
				instruction = new IsubInstruction(offset);
				break;
	
			case 101:
				instruction = new LsubInstruction(offset);
				break;
	
			case 102:
				instruction = new FsubInstruction(offset);
				break;
	
			case 103:
				instruction = new DsubInstruction(offset);
				break;
	
			case 104:
				instruction = new ImulInstruction(offset);
				break;
	
			case 105:
				instruction = new LmulInstruction(offset);
				break;
	
			case 106:
				instruction = new FmulInstruction(offset);
				break;
	
			case 107:
				instruction = new DmulInstruction(offset);
				break;
	
			case 108:
				instruction = new IdivInstruction(offset);
				break;
	
			case 109:
				instruction = new LdivInstruction(offset);
				break;
	
			case 110:
				instruction = new FdivInstruction(offset);
				break;
	
			case 111:
				instruction = new DdivInstruction(offset);
				break;
	
			case 112:
				instruction = new IremInstruction(offset);
				break;
	
			case 113:
				instruction = new LremInstruction(offset);
				break;
	
			case 114:
				instruction = new FremInstruction(offset);
				break;
	
			case 115:
				instruction = new DremInstruction(offset);
				break;
	
			case 116:
				instruction = new InegInstruction(offset);
				break;
	
			case 117:
				instruction = new LnegInstruction(offset);
				break;
	
			case 118:
				instruction = new FnegInstruction(offset);
				break;
	
			case 119:
				instruction = new DnegInstruction(offset);
				break;
	
			case 120:
				instruction = new IntShiftLeftInstruction(offset);
				break;
	
			case 121:
				instruction = new LshlInstruction(offset);
				break;
	
			case 122:
				instruction = new IntShiftRightInstruction(offset);
				break;
	
			case 123:
				instruction = new LshrInstruction(offset);
				break;
	
			case 124:
				instruction = new IushrInstruction(offset);
				break;
	
			case 125:
				instruction = new LushrInstruction(offset);
				break;
	
			case 126:
				instruction = new IAndInstruction(offset);
				break;
	
			case 127:
				instruction = new LandInstruction(offset);
				break;
	
			case 128:
				instruction = new IorInstruction(offset);
				break;
	
			case 129:
				instruction = new LorInstruction(offset);
				break;
	
			case 130:
				instruction = new IxorInstruction(offset);
				break;
	
			case 131:
				instruction = new LXorBytecode(offset);
				break;
	
			case 132:
				// Arguments are evaluated left to right, so the unsigned local index is read
				// before the increment, which is sign-extended: 0x03 0xFE means add -2 to local 3.
				instruction = new IncrementInstruction(offset, input.read(), (byte) input.read());
				break;
	
			case 133:
				instruction = new I2lInstruction(offset);
				break;
	
			case 134:
				instruction = new I2fInstruction(offset);
				break;
	
			case 135:
				instruction = new I2dInstruction(offset);
				break;
	
			case 136:
				instruction = new L2iInstruction(offset);
				break;
	
			case 137:
				instruction = new L2fInstruction(offset);
				break;
	
			case 138:
				instruction = new L2dInstruction(offset);
				break;
	
			case 139:
				instruction = new F2iInstruction(offset);
				break;
	
			case 140:
				instruction = new F2lInstruction(offset);
				break;
	
			case 141:
				instruction = new F2dInstruction(offset);
				break;
	
			case 142:
				instruction = new D2iInstruction(offset);
				break;
	
			case 143:
				instruction = new D2lInstruction(offset);
				break;
	
			case 144:
				instruction = new D2fInstruction(offset);
				break;
	
			case 145:
				instruction = new I2bInstruction(offset);
				break;
	
			case 146:
				instruction = new I2cInstruction(offset);
				break;
	
			case 147:
				instruction = new I2sInstruction(offset);
				break;
	
			case 148:
				instruction = new LcmpInstruction(offset);
				break;
	
			case 149:
				instruction = new FcmplInstruction(offset);
				break;
	
			case 150:
				instruction = new FcmpgInstruction(offset);
				break;
	
			case 151:
				instruction = new DcmplInstruction(offset);
				break;
	
			case 152:
				instruction = new DcmpgInstruction(offset);
				break;
	
			case 153:
				// The two bytes form a signed 16-bit displacement from this opcode, and the sum is
				// stored as an absolute position: at offset 20, bytes 0xFF 0xFB give -5 and a
				// target of 15. Every two-byte branch up to jsr, and ifnull and ifnonnull below,
				// decodes the same way.
				instruction = new InstructionIfEq(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 154:
				instruction = new IfNeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 155:
				instruction = new IfLtInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 156:
				instruction = new IfGeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 157:
				instruction = new IfGtInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 158:
				instruction = new IfLeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 159:
				instruction = new IfIcmpEqInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 160:
				instruction = new IfIcmpNeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 161:
				instruction = new IfIcmpLtInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 162:
				instruction = new IfIcmpGeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 163:
				instruction = new IfIcmpGtInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 164:
				instruction = new IfIcmpLeInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 165:
				instruction = new InstructionIfAcmpEq(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 166:
				instruction = new IfAcmpneInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 167:
				instruction = new GotoInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 168:
				instruction = new JsrInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
				break;
	
			case 169:
				// The local index of ret is one unsigned byte, like the other non-wide load and
				// store forms.
				instruction = new RetInstruction(offset, input.read());
				break;
	
			case 170:
				TableSwitchInstruction tableSwitchInstruction;
				// The padding count comes from getPadding on the object built at this offset; that
				// many bytes are read and discarded so the next read starts at the default offset.
				padding = (tableSwitchInstruction = new TableSwitchInstruction(offset, -1)).getPadding();
				for (aux1 = 0; aux1 < padding; ++aux1) {
					input.read();
				}
				// The first byte is shifted by 24, so its top bit becomes the sign of the 32-bit
				// value: bytes FF FF FF F0 give -16, and at offset 100 the default target is 84.
				tableSwitchInstruction.targetIndex = offset	+ ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read());
				tableSwitchInstruction.low = (input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read();
				tableSwitchInstruction.high = (input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read();
				// The subtraction is done in long so extreme bounds cannot wrap: low =
				// Integer.MIN_VALUE and high = Integer.MAX_VALUE give 4294967296, which is
				// rejected, while low 1 and high 3 give 3 entries. If high is below low - 1 the
				// count is negative and is rejected too.
				count = switchEntryCount((long) tableSwitchInstruction.high - tableSwitchInstruction.low + 1, 4);
				tableSwitchInstruction.offsets = new int[count];
				for (aux2 = 0; aux2 < count; ++aux2) {
					// Each jump offset is relative to the switch opcode's own position, not to the
					// entry's position, so offset is added to every one.
					target = offset + ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read());
					tableSwitchInstruction.offsets[aux2] = target;
				}
				instruction = tableSwitchInstruction;
				break;		
	
				case 171:
					LookupSwitchInstruction ca;
					// Same padding handling as tableswitch; the default offset follows the skipped
					// bytes.
					padding = (ca = new LookupSwitchInstruction(offset, -1)).getPadding();
					
					for (aux1 = 0; aux1 < padding; ++aux1) {
						input.read();
					}
					
					ca.targetIndex = offset + ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read());
					// The pair count is a signed int widened to long, so a count with the top bit
					// set is negative and rejected. Each pair takes 8 bytes, which caps the table
					// at 8191 pairs.
					count = switchEntryCount((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read(), 8);
					ca.keys = new int[count];
					ca.offsets = new int[count];
					
					// Each pair is a key followed by its offset, so keys[i] and offsets[i] always
					// describe the same match. Keys are stored in the order read, with no sorting
					// or duplicate check.
					for (aux2 = 0; aux2 < count; ++aux2) {
						ca.keys[aux2] = (input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read();
						ca.offsets[aux2] = offset + ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read());
					}
					instruction = ca;
					break;
	
				case 172:
					instruction = new IReturnInstruction(offset);
					break;
	
				case 173:
					instruction = new LreturnInstruction(offset);
					break;
	
				case 174:
					instruction = new FreturnInstruction(offset);
					break;
	
				case 175:
					instruction = new DreturnInstruction(offset);
					break;
	
				case 176:
					instruction = new AreturnInstruction(offset);
					break;
	
				case 177:
					instruction = new ReturnInstruction(offset);
					break;
	
				case 178:
					// Field and method references use an unsigned 16-bit constant-pool index, read
					// high byte first as elsewhere.
					instruction = new GetStaticInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 179:
					instruction = new PutStaticInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 180:
					instruction = new GetFieldInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 181:
					instruction = new PutFieldInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 182:
					instruction = new InvokeVirtualInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 183:
					instruction = new InvokeSpecialInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 184:
					instruction = new InvokeStaticInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 185:
					// The 16-bit index is read first, then the one-byte count, in argument order.
					InvokeInterfaceInstruction instruction2 = new InvokeInterfaceInstruction(offset, (input.read() << 8) | input.read(), input.read());
					// trailing byte is skipped
					input.read();
					instruction = instruction2;
					break;
	
				case 187:
					instruction = new NewInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 188:
					// The array element type arrives as one unsigned byte code.
					instruction = new NewarrayInstruction(offset, input.read());
					break;
	
				case 189:
					instruction = new AnewarrayInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 190:
					instruction = new ArraylengthInstruction(offset);
					break;
	
				case 191:
					instruction = new AthrowInstruction(offset);
					break;
	
				case 192:
					instruction = new CheckCastInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 193:
					instruction = new InstanceOfInstruction(offset, (input.read() << 8) | input.read());
					break;
	
				case 194:
					instruction = new MonitorEnterInstruction(offset);
					break;
	
				case 195:
					instruction = new MonitorExitInstruction(offset);
					break;
	
				case 196:
					WideInstruction wideInstruction;
					// After the prefix come the modified opcode byte and a 16-bit unsigned local
					// index, both read before the switch inspects the object's opcode field.
					switch ((wideInstruction = new WideInstruction(offset, input.read(), (input.read() << 8) | input.read(), -1)).opcode) {
						// These load, store and ret forms need nothing beyond the wider index
						// already read.
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 54:
						case 55:
						case 56:
						case 57:
						case 58:
						case 169:
							break;
	
						case 132:
							// Only the wide iinc carries a further signed 16-bit increment, so
							// bytes FF FE add -2.
							wideInstruction.increment = (short) ((input.read() << 8) | input.read());
							break;
	
						default:
							// Any other opcode after the prefix is rejected with no message; the
							// three bytes already read stay consumed.
							throw new IllegalArgumentException();
					}
					instruction = wideInstruction;
					break;

	case 197:
		// The class index is a 16-bit value, followed by one dimension byte cast to byte.
		instruction = new MultianewarrayInstruction(offset, (input.read() << 8) | input.read(), (byte) input.read());
		break;

	case 198:
		// Null checks use the same signed 16-bit displacement from this opcode as the other
		// conditional branches.
		instruction = new BranchIfNullInstruction(offset, offset + (short) ((input.read() << 8) | input.read()));
		break;

	case 199:
		instruction = new IfNonNullJump(offset, offset + (short) ((input.read() << 8) | input.read()));
		break;

	case 200:
		// The wide goto and jsr forms take a full signed 32-bit displacement: at offset 10, bytes
		// FF FF FF FE give a target of 8.
		instruction = new GotoWInstruction(offset, offset + ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read()));
		break;

	case 201:
		instruction = new JsrWInstruction(offset, offset + ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read()));
		break;

	default:
		// Reached for every byte with no case above. The message shows the value in hex, so 202
		// prints as "ca", and end of stream (-1) prints as "ffffffff".
		throw new IllegalArgumentException("unknown opcode = " + Integer.toHexString(opcode) + " !");
		}
		// The stream now sits just after this instruction's last operand, ready for a following
		// read.
		return instruction;
		}

	/**
	 * Turns a raw switch-table size into an array length, taking a long so the tableswitch range
	 * can be computed without int overflow. entrySize is the number of code bytes per entry,
	 * giving limits of 16383 entries for tableswitch (4 bytes) and 8191 for lookupswitch (8
	 * bytes). A count of zero is accepted and yields empty arrays.
	 */
	private static int switchEntryCount(long count, int entrySize) {
		// a method's code is at most 65535 bytes long
		if (count < 0 || count > 65535 / entrySize) {
			// The message carries the rejected size, so a reversed range such as low 5 and high 2
			// reports -2.
			throw new IllegalArgumentException("invalid switch table size = " + count + " !");
		}
		// At this point count is between 0 and 16383, so narrowing it to int keeps its value.
		return (int) count;
	}
}
