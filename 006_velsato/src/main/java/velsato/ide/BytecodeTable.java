/*
 * Loads, once at class initialisation, a table that maps each opcode value 0 to 255 to a name and
 * a list of operand kinds. transcode then uses that table to walk a raw bytecode stream
 * instruction by instruction. For each instruction it writes the opcode and every operand byte to
 * the ClassWriter, one value per writeShort call, and ends the instruction with a comment naming
 * it. Constant-pool operands are either turned into labels and marked resolved (update mode) or
 * renumbered through the pool's getIndex. The counters are static and add up over all transcode
 * calls.
 */
package velsato.ide;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Liest die Bytecode-Tabelle aus der Resource und überträgt Bytecodes samt
 * ihrer Operanden in einen ClassWriter.
 */
public final class BytecodeTable {

    /**
     * Name der verschiednen Modes, die ein Bytecode haben kann.
     */
    private final static String[] operandNames = {
        null,
        "cpool",
        "cpoolb",
        "index",
        "byte",
        "int",
        "branch",
        "wbranch",
        "pad",
        "special"
    };
    
    /**
     * Art der Operanden eines Bytecodes
     */
    private final static int[][] operandKinds = new int[256][];

    /**
     * Name der Operatoren (Bytecodes).
     */
    final static String[] opcodeNames = new String[256];

    /**
     * Zähler pro Opcode
     */
    private static int[] opcodeCounts;

    /**
     * counter für alle bytecodes
     */
    private static int totalCount;

    /**
     * Zähler pro Operanden-Art
     */
    private static int[] kindCounts;

    // initialisation
    static {
        // The counters are allocated here. kindCounts has one slot per entry of operandNames, so
        // every kind code the parser can store (0 to 9) has a counter.
        opcodeCounts = new int[256];
        totalCount = 0;
        kindCounts = new int[operandNames.length];

        // Opcode-Namen und Operanden-Arten aus der Resource lesen

        try {
            BufferedReader infileReader;
            int lineno;
            InputStream res;

            // The resource is read through the system class loader. If it is missing, the
            // IOException thrown below is caught at the end, the stack trace is printed, and every
            // table entry stays null.
            res = ClassLoader.getSystemResourceAsStream("velsato/res/velsato.bytecodes.res");
            if (res == null) {
                throw new IOException("Cannot find VelsaTo Resource 'velsato/res/velsato.bytecodes.res'");
            }

            infileReader = new BufferedReader(new InputStreamReader(res));
            lineno = 1;
            try {
            while (true) {
                int idx;
                String line;
                line = infileReader.readLine();
                if (line == null) {
                    break;
                }
                // Everything from the first '#' on is a comment. The rest is trimmed, and a line
                // that is then empty is skipped.
                if ((idx = line.indexOf('#')) >= 0) {
                    line = line.substring(0, idx).trim();
                }
                if (line.length() == 0) {
                    lineno++;
                    continue;
                }
                // The expected form is "name = code, kind, kind ; remark". A line without '=' is
                // reported with its line number and skipped.
                if ((idx = line.indexOf('=')) < 0) {
                    System.err.println("Error parsing bytecode-resources at line " + lineno);
                    lineno++;
                    continue;
                }
                String opcodeName = line.substring(0, idx).trim();
                String opcodeArgs = line.substring(idx + 1).trim();
                // Text after ';' is dropped. For example, "foo = 21, index, byte ; x" yields code
                // 21 with the kinds index and byte.
                if ((idx = opcodeArgs.indexOf(';')) >= 0) {
                    opcodeArgs = opcodeArgs.substring(0, idx);
                }
                StringTokenizer tok = new StringTokenizer(opcodeArgs, ",");
                // The first comma-separated token is the decimal opcode. A non-numeric token, or
                // one outside 0 to 255, throws an unchecked exception that the IOException handler
                // does not catch.
                int code = Integer.parseInt(tok.nextToken());
                // The first definition of an opcode wins; a later line with the same code is
                // reported and ignored.
                if (operandKinds[code] != null) {
                    System.err.println("Error parsing bytecode-resources at line " + lineno + ": double bytecode-index");
                    lineno++;
                    continue;
                }
                opcodeNames[code] = opcodeName;
                // There is one slot per remaining token. Each slot gets the position of its name
                // in operandNames, so "branch" becomes 6.
                operandKinds[code] = new int[tok.countTokens()];
                for (int i = 0; i < operandKinds[code].length; i++) {
                    String kindName = tok.nextToken().trim();
                    int kindCode;
                    // The search starts at 1 because slot 0 of operandNames is null.
                    for (kindCode = 1; kindCode < operandNames.length; kindCode++) {
                        if (kindName.equals(operandNames[kindCode])) {
                            operandKinds[code][i] = kindCode;
                            break;
                        }
                    }
                    // A token that matches no name leaves its slot at 0, which transcode later
                    // reports as "not implemented".
                    if (kindCode < operandNames.length) {
                        continue;
                    }
                    System.err.println("Error parsing bytecode-resources at line " + lineno + " with token: " + kindName);
                }
                // lineno is advanced exactly once on every path through the loop, so messages
                // report the 1-based line in the resource.
                lineno++;
            }
            } finally {
                infileReader.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Liest Bytecodes aus dem Stream und schreibt Opcode und Operanden in den
     * ClassWriter. Bei update werden Konstanten-Indizes als Label geschrieben
     * und die Konstanten als benutzt markiert.
     */
    public static void transcode(DataInputStream in, ClassWriter out, ClassFile clazz, boolean update) throws IdeException {

        int opcode, index;
        int argcon;
        int i, len, value;
        int patchbytes;
        int startpos;
        String special;

        try {
            // startpos records the bytes available on entry, and the PAD case measures alignment
            // from it. So the stream must begin at the first instruction, and available() must
            // give the exact number of bytes left.
            startpos = in.available();
            while (in.available() > 0) {
                opcode = in.readUnsignedByte();
                // Every opcode met must have been defined by the table, because its operandKinds
                // entry is used directly below.
                opcodeCounts[opcode]++;
                totalCount++;

                // Each byte, here the opcode, goes to the writer as its own writeShort call.
                out.writeShort((short) opcode);
                // special holds the text for the closing comment; only WIDE extends it.
                special = opcodeNames[opcode];
                for (i = 0; i < operandKinds[opcode].length; i++) {

                    // kindCounts is indexed by the kind code, so a kind 0 left by an unknown token
                    // is counted as well.
                    kindCounts[operandKinds[opcode][i]]++;
                    switch (operandKinds[opcode][i]) {

                        case 1: // ... CPOOL - constants
                            index = in.readUnsignedShort();
                            if (update) {
                                // In update mode the pool index becomes a label name padded to at
                                // least two lowercase hex digits: index 5 gives "constindex05" and
                                // 0x1a3 gives "constindex1a3". A jump to that label is written and
                                // the pool entry is marked resolved.
                                String name = Integer.toHexString(index);
                                while (name.length() < 2)
                                    name = "0" + name;
                                out.writeJump(0, out.getLabel(clazz, "constindex" + name), null);
                                clazz.constantPool[index].resolved = true;
                            }
                            else {
                                // Without update, the index is mapped through the pool entry's
                                // getIndex(true) and written as two values, high byte first.
                                index = clazz.constantPool[index].getIndex(true);
                                out.writeShort((short) (index >> 8));
                                out.writeShort((short) index);
                            }
                            break;

                        case 2: // CPOOLB - constants
                            index = in.readUnsignedByte();
                            if (update) {
                                String name = Integer.toHexString(index);
                                while (name.length() < 2)
                                    name = "0" + name;
                                // This is the same as the two-byte case, except the operand is a
                                // single byte and writeJump gets an extra true argument.
                                out.writeJump(0, out.getLabel(clazz, "constindex" + name), null, true);
                                clazz.constantPool[index].resolved = true;
                            }
                            else {
                                // Without update, the mapped index is written as one value.
                                out.writeShort((short) clazz.constantPool[index].getIndex(true));
                            }
                            break;

                        // A local-variable index falls through to BYTE, because both are one
                        // unsigned byte.
                        case 3: // INDEX - local variable index

                        case 4: // BYTE - a single byte argument
                            out.writeShort((short) in.readUnsignedByte());
                            break;

                        case 5: // INT - an int argument
                        case 7: //        ...or wide branch
                            // INT and wide branch are four-byte signed values, written from the
                            // most significant byte down.
                            argcon = in.readInt();
                            out.writeShort((short) (argcon >> 24));
                            out.writeShort((short) (argcon >> 16));
                            out.writeShort((short) (argcon >> 8));
                            out.writeShort((short) argcon);
                            break;

                        case 6: // BRANCH - short branch
                            // A short branch offset is two bytes, copied as read without resolving
                            // its target.
                            index = in.readUnsignedShort();
                            out.writeShort((short) (index >> 8));
                            out.writeShort((short) index);
                            break;

                        case 8: // PAD - variable-length padding

                            // Füllbytes bis zur nächsten 4-Byte-Grenze übernehmen
                            patchbytes = (in.available() - startpos) & 3;
                            // available() shrinks as bytes are read, so the difference is minus
                            // the number of bytes consumed, and masking with 3 gives the distance
                            // to the next multiple of four. For example, after 5 bytes, -5 & 3 =
                            // 3, so 3 padding bytes are copied.
                            for (index = 0; index < patchbytes; index++) {
                                out.writeShort((short) in.readUnsignedByte());
                            }
                            break;

                        case 9: // SPECIAL - variable-length instructions (TABLESWITCH, LOOKUPSWITCH, WIDE)

                            // These opcodes have a layout that depends on values in the stream, so
                            // each is read by its own code. Any other opcode marked SPECIAL writes
                            // no operands here.
                            switch (opcode) {

                                case 170: // TABLESWITCH (low, high, jump offsets)
                                    value = in.readInt();
                                    out.writeShort((short) (value >> 24));
                                    out.writeShort((short) (value >> 16));
                                    out.writeShort((short) (value >> 8));
                                    out.writeShort((short) value);
                                    argcon = in.readInt();
                                    out.writeShort((short) (argcon >> 24));
                                    out.writeShort((short) (argcon >> 16));
                                    out.writeShort((short) (argcon >> 8));
                                    out.writeShort((short) argcon);
                                    // low and high are copied first, followed by high - low + 1
                                    // four-byte jump offsets; low 1 and high 3 give three offsets.
                                    len = argcon - value + 1;
                                    for (index = 0; index < len; index++) {
                                        argcon = in.readInt();
                                        out.writeShort((short) (argcon >> 24));
                                        out.writeShort((short) (argcon >> 16));
                                        out.writeShort((short) (argcon >> 8));
                                        out.writeShort((short) argcon);
                                    }
                                    break;

                                case 171: // LOOKUPSWITCH (nPairs, match/offset pairs)
                                    argcon = in.readInt();
                                    out.writeShort((short) (argcon >> 24));
                                    out.writeShort((short) (argcon >> 16));
                                    out.writeShort((short) (argcon >> 8));
                                    out.writeShort((short) argcon);
                                    // nPairs is followed by nPairs match/offset pairs, so 2 *
                                    // nPairs ints are copied; 3 pairs give 6.
                                    len = argcon * 2;
                                    for (index = 0; index < len; index++) {
                                        argcon = in.readInt();
                                        out.writeShort((short) (argcon >> 24));
                                        out.writeShort((short) (argcon >> 16));
                                        out.writeShort((short) (argcon >> 8));
                                        out.writeShort((short) argcon);
                                    }
                                    break;

                                case 196: // WIDE
                                    // WIDE prefixes another opcode. That opcode's table name is
                                    // added to the comment text, and a two-byte index follows.
                                    value = in.readUnsignedByte();
                                    special = special + " " + opcodeNames[value];
                                    out.writeShort((short) value);
                                    index = in.readUnsignedShort();
                                    out.writeShort((short) (index >> 8));
                                    out.writeShort((short) index);
                                    // When the inner opcode is 132 (iinc), a second two-byte value
                                    // follows the index.
                                    if (value == 132) {
                                        index = in.readUnsignedShort();
                                        out.writeShort((short) (index >> 8));
                                        out.writeShort((short) index);
                                    }
                                    break;

                            }
                            break;

                        default:
                            // This is reached for kind 0 or any code above 9; i is the operand
                            // position. Nothing is read from the stream for this operand.
                            System.err.println("not implemented: " + i + " at bytecode " + opcodeNames[opcode]);
                            break;
                    }
                }
                // One comment closes each instruction. It holds the opcode's table name, or for
                // WIDE both names separated by a space.
                out.writeComment(special);
            }

        }
        catch (IOException ex) {
            // An end of stream in the middle of an operand raises an EOFException, which is
            // wrapped here like any other read failure.
            throw new IdeException8("Error parsing bytecode", ex);
        }
    }
}
