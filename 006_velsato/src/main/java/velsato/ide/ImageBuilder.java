package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the linked classes of the classic linker as a binary image, the bytes that the ROM
 * source of {@link RomSourceWriter} stands for: a "short" is one byte, an "int" a 16-bit word
 * (high byte first), a jump the distance of two labels in one byte (wide) or one word. Jumps to
 * labels defined later are filled in when the image is finished.
 */
public final class ImageBuilder extends ClassWriter {

	/** The image, set by {@link #build}. */
	public byte[] image;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private final List fixups = new ArrayList();

	/** A jump whose labels are resolved at the end. */
	private static final class Fixup {
		int position;
		int offset;
		IntSetting first;
		IntSetting second;
		boolean wide;
	}

	/**
	 * The classes and the runtime library are those of the set that {@link #build} links.
	 */
	public ImageBuilder(List orderedClasses, File root) throws IdeException {
		super(true);
	}

	/**
	 * Links the classes of the set and writes them into {@link #image}.
	 */
	public final void build(ClassFileSet classes) throws IdeException {
		linkClasses(classes);
		finish();
		byte[] data = out.toByteArray();
		for (Iterator i = fixups.iterator(); i.hasNext();) {
			Fixup f = (Fixup) i.next();
			int value = f.offset + address(f.first) - address(f.second);
			if (f.wide) {
				data[f.position] = (byte) value;
			} else {
				data[f.position] = (byte) (value >> 8);
				data[f.position + 1] = (byte) value;
			}
		}
		image = data;
	}

	private static int address(IntSetting label) throws IdeException {
		if (label == null)
			return 0;
		try {
			return label.resolve(0);
		} catch (LabelException e) {
			throw new IdeException(Messages.getMessage("label.not.defined") + " " + label.name);
		}
	}

	/**
	 * The class header as RomSourceWriter writes it: the header of the other class, the name
	 * (behind its pool tag when the name stands in the constant pool), start and comment, and the
	 * distance of start and end.
	 */
	@Override
	public final void beginClass(ClassFile cls, ClassFile superCls) throws IdeException {
		IntSetting start = getLabel(cls, null);
		IntSetting name = getLabel(cls, "name");
		writeLabel(getLabel(cls, "header"));
		writeJump(0, superCls != null ? getLabel(superCls, "header") : null, null);
		writeJump(cls.parsed ? 1 : 0, name, null);
		writeJump(0, start, null);
		writeJump(0, cls.constantPool != null ? getLabel(cls, "comment") : null, null);
		if (cls.parsed) {
			writeJump(0, start, getLabel(cls, "end"));
		} else {
			writeJump(0, getLabel(cls, "end"), start);
			writeLabel(name);
			writeUTF2(cls.simpleName);
		}
	}

	@Override
	public final boolean isPrelinked() {
		return true;
	}

	@Override
	public final void writeLabel(IntSetting label) throws IdeException {
		if (label.isSet)
			return;
		try {
			label.set(out.size(), false);
		} catch (LabelException e) {
			throw new IdeException(e);
		}
	}

	@Override
	public final void writeJump(int offset, IntSetting first, IntSetting second, boolean wide) {
		Fixup f = new Fixup();
		f.position = out.size();
		f.offset = offset;
		f.first = first;
		f.second = second;
		f.wide = wide;
		fixups.add(f);
		out.write(0);
		if (!wide)
			out.write(0);
	}

	@Override
	public final void writeBytes(byte[] data, int start, int end) {
		out.write(data, start, end - start);
	}

	@Override
	public final void writeData(byte[] data, int start, int end) {
		out.write(data, start, end - start);
	}

	@Override
	public final void writeShort(short value) {
		out.write(value & 0xff);
	}

	@Override
	public final void writeInt(int value) {
		out.write((value >> 8) & 0xff);
		out.write(value & 0xff);
	}

	/** Line breaks only structure the ROM source. */
	@Override
	public final void writeFlag(boolean flag) {
	}

	/** Comments only stand in the ROM source. */
	@Override
	public final void writeComment(String comment) {
	}
}
