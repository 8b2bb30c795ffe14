/*
 * Produces assembler text for linked classes, and every write method appends to the current row
 * while keeping lineStart, lastKind and column in step. A row is either a byte row (kind 1) or a
 * word row (kind 2). Writing a different kind closes the row and opens one with the other prefix,
 * and a row breaks once column reaches bytesPerLine. Labels, attributes and constants close any
 * open row before printing. Output goes to the given PrintWriter or to an internal buffer read by
 * getBytes. finish appends the collected finished-attribute data and closes the writer, so no
 * write may follow it.
 */
package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes linked classes as assembler source text instead of binary. Prefixes, separators and
 * number formats all come from the velsato.util.dev.Yogi2RomWriter properties.
 */
public final class RomSourceWriter extends ClassWriter {

	/**
	 * Set to null by finish.
	 */
	private PrintWriter printWriter;

	private PrintWriter commentWriter = null;

	/**
	 * Created on the first finished attribute; its raw bytes are appended as text by finish.
	 */
	private ByteArrayOutputStream binaryBuffer = null;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ByteArrayOutputStream commentBuffer = new ByteArrayOutputStream();

	private byte[] bytes = null;

	/**
	 * Bytes counted in the open row: each byte adds one, each word adds wordBytes, and quoted text
	 * sets it to 1.
	 */
	private int column = 0;

	/**
	 * Read once per instance, so a later property change does not affect an existing writer.
	 */
	private int bytesPerLine = ClassicRomProperties.getIntProperty("velsato.util.dev.Yogi2RomWriter.byteMax");

	/**
	 * True when the next value starts a fresh row and must print a prefix first.
	 */
	public boolean lineStart = true;

	/**
	 * 1 for a byte row, 2 for a word row and 0 before any row; decides whether the next value can
	 * share the row.
	 */
	public int lastKind = 0;

	public RomSourceWriter() throws IdeException {
		super(true);
		optimizeLevel = 2;
		// getBytes reads this buffer, so it returns output only for writers built with this
		// constructor; the other constructor leaves it empty.
		printWriter = new PrintWriter(buffer);
	}

	public RomSourceWriter(PrintWriter printWriter) throws IdeException {
		super(true);
		this.optimizeLevel = 2;
		this.printWriter = printWriter;
	}

	@Override
	public final void linkClasses(ClassFileSet classes) throws IdeException {
		NativeLinker.processGroup(classes, this);
		super.linkClasses(classes);
	}

	/**
	 * Retrieve index value, which signifies that a reference to an item cannot be resolved at this time. In <code>RomSourceWriter</code> this is
	 * always the value <code>-1</code>.
	 * @return return the index value, which signifies that a item cannot be resolved at this time.
	 */
	public static int absentIndex() {
		return -1;
	}

	/**
	 * The first call closes the output through finish. Its result is cached and the buffer is released.
	 */
	public final byte[] getBytes() throws IdeException {
		// The buffer is only converted after finish has flushed and closed the writer, so every
		// row is complete.
		if (bytes == null) {
			finish();
			bytes = buffer.toByteArray();
			buffer = null;
		}
		return bytes;
	}

	@Override
	public final String mapName(String text) {
		String filter = ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.labelFilter");
		// Each character missing from the labelFilter property is replaced by the filter's first
		// character and the length is kept, so the index stays aligned; with a filter that starts
		// with '_' and lacks '$', Outer$Inner becomes Outer_Inner.
		for (int index = 0; index < text.length(); ++index) {
			if (filter.indexOf(text.substring(index, index + 1)) < 0) {
				text = text.substring(0, index) + filter.substring(0, 1) + text.substring(index + 1);
			}
		}
		return text;
	}

	@Override
	public final boolean isPrelinked() {
		return true;
	}

	@Override
	public final void beginClass(ClassFile cls, ClassFile superCls) throws IdeException {
		writeLabel(getLabel(cls, "header"));
		IntSetting start = getLabel(cls, null);
		IntSetting name = getLabel(cls, "name");
		IntSetting comment;
		// The first word row holds the superclass header label, or 0, then the name label, plus
		// one for a parsed class; the next holds the start label and the comment label, or 0 when
		// there is no constant pool.
		if (superCls != null) {
			IntSetting superHeader = getLabel(superCls, "header");
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordPrefix") + superHeader.name);
		} else {
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordPrefix") + "0");
		}
		printWriter.println(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider") + name.name + (cls.parsed ? "+1" : ""));
		printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordPrefix") + start.name + ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider"));
		if (cls.constantPool != null) {
			comment = getLabel(cls, "comment");
			printWriter.println(comment.name);
		} else {
			printWriter.println("0");
		}
		// Parsed classes get a jump entry between the start and end labels; others get the reverse
		// order, followed by the name label and the simple name.
		if (cls.parsed) {
			writeJump(0, start, getLabel(cls, "end"));
		} else {
			writeJump(0, getLabel(cls, "end"), start);
			writeLabel(name);
			writeUTF2(cls.simpleName);
		}
	}

	@Override
	public final void writeLabel(IntSetting label) {
		// An open row is ended first so that the label stands on its own line.
		if (!lineStart) {
			printWriter.println();
		}
		TemplateValue.content = label.name;
		// Labels with a value are printed through the labelSet pattern with the resolved value; if
		// resolve throws, the label is left out but lineStart is still set. Unset labels use
		// labelDef with the name only.
		if (label.isSet) {
			try {
				TemplateValue.intValue = label.resolve(0);
				printWriter.println(TemplateValue.expandPatterns(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.labelSet"), new PlaceholderTable(5)));
			} catch (LabelException ex) {
			}
		} else {
			printWriter.println(TemplateValue.expandPatterns(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.labelDef"), new PlaceholderTable(3)));
		}
		lineStart = true;
	}

	@Override
	public final void writeJump(int offset, IntSetting first, IntSetting second, boolean wide) {
		boolean named = false;
		// wide selects a byte row (kind 1), otherwise a word row (kind 2), and a value of the
		// other kind starts a new row; column is not advanced, so jumps do not count toward the
		// wrap.
		if (lineStart) {
			lineStart = false;
			lastKind = wide ? 1 : 2;
			printWriter.print(ClassicRomProperties.getProperty(wide ? "velsato.util.dev.Yogi2RomWriter.bytePrefix" : "velsato.util.dev.Yogi2RomWriter.wordPrefix"));
			column = 0;
		} else if (lastKind != (wide ? 1 : 2)) {
			lastKind = wide ? 1 : 2;
			printWriter.println();
			printWriter.print(ClassicRomProperties.getProperty(wide ? "velsato.util.dev.Yogi2RomWriter.bytePrefix" : "velsato.util.dev.Yogi2RomWriter.wordPrefix"));
			column = 0;
		} else {
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider"));
		}
		if (first != null) {
			printWriter.print(first.name);
			named = true;
		}
		if (second != null) {
			printWriter.print("-" + second.name);
			named = true;
		}
		// The offset is printed when non-zero or when no label was given: first A, second B,
		// offset 4 gives A-B+4, offset -2 gives A-B-2, and no labels with offset 0 gives +0.
		if (offset != 0 || !named) {
			printWriter.print((offset < 0 && named ? "" : "+") + offset);
		}
	}

	@Override
	public final void writeData(byte[] data, int start, int end) {
		for (int index = start; index < end; ++index) {
			short unsigned;
			// Each byte is widened to 0..255 first, for example -16 becomes 240.
			if ((unsigned = (short) data[index]) < 0) {
				unsigned += 256;
			}
			writeShort(unsigned);
		}
		printWriter.println();
		lineStart = true;
	}

	@Override
	public final void writeShort(short value) {
		if (lineStart) {
			lineStart = false;
			lastKind = 1;
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.bytePrefix"));
			column = 0;
		} else if (lastKind != 1) {
			lastKind = 1;
			printWriter.println();
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.bytePrefix"));
			column = 0;
		} else {
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider"));
		}
		TemplateValue.intValue = value & 255;
		printWriter.print(TemplateValue.expandPatterns(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.byteData"), new PlaceholderTable(6)));
		// With bytesPerLine 16, the sixteenth byte ends the row and the next value starts a new
		// one with the prefix.
		if (++column >= bytesPerLine) {
			column = 0;
			printWriter.println();
			lineStart = true;
		}
	}

	@Override
	public final void writeBytes(byte[] data, int start, int end) {
		int index;
		short unsigned;
		short next;
		boolean quoted = false;
		char delimiter = ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.stringDelimiter").charAt(0);
		// Example: bytes H, i, 10 give the byte prefix, Hi between delimiters, the divider, then
		// 10 formatted as a byte, and the row ends.
		for (index = start; index < end; ++index) {
			if ((unsigned = (short) data[index]) < 0) {
				unsigned += 256;
			}
			// Control bytes, bytes from 127 up, the delimiter and backslash cannot sit inside the
			// quoted string, so any open quote is closed and the byte is written as a number.
			if (unsigned < 32 || unsigned >= 127 || unsigned == delimiter || unsigned == '\\') {
				if (quoted) {
					quoted = false;
					printWriter.print(delimiter);
				}
				writeShort(unsigned);
				// break the line after a run of line break characters
				if (unsigned >= 10 && unsigned <= 13) {
					try {
						// Only the last byte of a run of 10 to 13 ends the row; when the run
						// reaches the array's end, the index error is caught and the closing
						// println ends the row.
						if ((next = (short) data[index + 1]) < 10 || next > 13) {
							if (!lineStart) {
								printWriter.println();
							}
							lineStart = true;
							column = 0;
						}
					} catch (ArrayIndexOutOfBoundsException ex2) {
					}
				}
			} else {
				// printable characters are written inside a quoted string
				if (!quoted) {
					quoted = true;
					// A quote opened at row start prints the byte prefix and marks a byte row.
					if (lineStart) {
						lineStart = false;
						lastKind = 1;
						printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.bytePrefix"));
						column = 0;
					} else {
						printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider"));
					}
					printWriter.print(delimiter);
				}
				printWriter.print((char) unsigned);
				// Quoted text counts as a single column however long it is, so a long string does
				// not force a wrap by itself.
				column = 1;
			}
		}
		if (quoted) {
			printWriter.print(delimiter);
		}
		printWriter.println();
		lineStart = true;
	}

	@Override
	public final void writeInt(int value) {
		if (lineStart) {
			lineStart = false;
			lastKind = 2;
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordPrefix"));
			column = 0;
		} else if (lastKind != 2) {
			lastKind = 2;
			printWriter.println();
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordPrefix"));
			column = 0;
		} else {
			printWriter.print(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider"));
		}
		// Only the low 16 bits are printed, so 70000 becomes 4464; with wordBytes 2 and
		// bytesPerLine 16 a row holds eight words.
		TemplateValue.intValue = value & 65535;
		printWriter.print(TemplateValue.expandPatterns(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.wordData"), new PlaceholderTable(6)));
		if ((column += ClassicRomProperties.getIntProperty("velsato.util.dev.Yogi2RomWriter.wordBytes")) >= bytesPerLine) {
			column = 0;
			printWriter.println();
			lineStart = true;
		}
	}

	@Override
	public final void writeFlag(boolean force) {
		// The non-short-circuit or evaluates both sides; an open row or force ends the line, and
		// force at row start prints an empty line.
		if (!lineStart | force) {
			printWriter.println();
			lineStart = true;
		}
	}

	@Override
	public final void writeComment(String text) {
		if (text == null) {
			// A null text prints only the marker without ending the line; otherwise the text
			// follows the marker and the line ends.
			printWriter.print(lineStart ? ";" : " ;");
			lineStart = true;
		} else {
			printWriter.println((lineStart ? "; " : " ; ") + text);
			lineStart = true;
		}
	}

	@Override
	public final void writeMethod(ClassFile cls, ClassMemberEntry member, String name, boolean locked) throws IdeException {
		// For members whose name starts with method, the first modified attribute emits a
		// _Nat_ThisMethodFrameLess setting: 1 when both access bits 0x80 and 0x100 are set (0x180
		// is 384), otherwise 0.
		if (name.startsWith("method") && member.members != null) {
			int index;
			for (index = 0; index < member.members.size(); ++index) {
				if (((ClassAttribute) member.members.elementAt(index)).modified) {
					boolean frameLess = false;
					frameLess = (member.accessFlags & 0x180) == 384;
					TemplateValue.content = "_Nat_ThisMethodFrameLess";
					TemplateValue.intValue = frameLess ? 1 : 0;
					printWriter.println(TemplateValue.expandPatterns(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.labelSet"), new PlaceholderTable(5)));
					break;
				}
			}
		}
		super.writeMethod(cls, member, name, locked);
	}

	@Override
	public final void writeAttribute(ClassFile cls, ClassAttribute attribute, String prefix) throws IdeException {
		// Branch order matters: locked data goes to the comment buffer, finished data to the
		// binary buffer written at finish, and modified data inline; only the remaining attributes
		// reach the base writer.
		if (attribute.locked) {
			if (commentWriter == null) {
				commentWriter = new PrintWriter(commentBuffer);
			}
			if (commentWriter != null) {
				commentWriter.write(new String(attribute.data));
			}
		} else if (attribute.finished) {
			if (binaryBuffer == null) {
				binaryBuffer = new ByteArrayOutputStream();
			}
			if (binaryBuffer != null) {
				try {
					binaryBuffer.write(attribute.data);
				} catch (IOException ex2) {
				}
			}
		} else if (attribute.modified) {
			IntSetting start = getLabel(cls, prefix + "start");
			IntSetting end = getLabel(cls, prefix + "end");
			// The inline form is a word row of the constant index, 0 and the length as end label
			// minus start label, followed by the data text between those two labels.
			writeInt(attribute.constant.getIndex(linkedClasses != null));
			writeInt(0);
			printWriter.println(ClassicRomProperties.getProperty("velsato.util.dev.Yogi2RomWriter.divider") + end.name + "-" + start.name);
			lineStart = true;
			writeLabel(start);
			printWriter.write(new String(attribute.data));
			writeLabel(end);
		} else {
			super.writeAttribute(cls, attribute, prefix);
		}
	}

	/**
	 * Writes out what is buffered in the source output, for a writer that collects text.
	 */
	public final void flush() {
		printWriter.flush();
	}

	@Override
	public final void finish() throws IdeException {
		super.finish();
		if (binaryBuffer != null) {
			// Finished attribute data lands after whatever super.finish writes.
			printWriter.write(new String(binaryBuffer.toByteArray()));
			binaryBuffer = null;
		}
		printWriter.close();
		printWriter = null;
		if (commentWriter != null) {
			commentWriter.close();
			commentWriter = null;
		}
	}

	@Override
	public final void writeClass(ClassFile cls) throws IdeException {
		super.writeClass(cls);
		// The check runs after the class text is written, so a pool of 300 entries leaves its
		// output in the writer before IdeException8 is thrown.
		if (cls.constantPool != null && cls.constantPool.length > 255) {
			throw new IdeException8(Messages.getMessage("class") + " " + cls.simpleName + " " + Messages.getMessage("has") + " " + cls.constantPool.length + " " + Messages.getMessage("constantpool.entries") + "\n" + Messages.getMessage("constantpool.only.supports.255.entries")); //$NON-NLS-1$
		}
	}

	@Override
	public final void writeConstant(ClassFile cls, int index) throws IdeException {
		ConstantPoolEntry entry = cls.constantPool[index];
		String hex = Integer.toHexString(index);
		// Indices are padded to at least two hex digits: 10 gives constindex0a, while 300 gives
		// constindex12c.
		while (hex.length() < 2) {
			hex = "0" + hex;
		}
		// Resolved entries get a label set to their index before the base writes the constant; a
		// LabelException only prints its stack trace.
		if (entry.resolved) {
			IntSetting label = getLabel(cls, "constindex" + hex);
			try {
				label.set(entry.getIndex(linkedClasses != null), false);
				writeLabel(label);
			} catch (LabelException ex1) {
				ex1.printStackTrace();
			}
		}
		super.writeConstant(cls, index);
	}
}
