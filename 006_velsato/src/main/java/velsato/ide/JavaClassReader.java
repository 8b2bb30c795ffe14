/*
 * Reads a class file stream into a JavaClassFile in the file's own order: magic, minor and major
 * version, constant pool, access flags, this and super class, interfaces, fields, methods, then
 * class attributes. The constant pool is read and resolved first because every later section
 * refers to it by index through the constantPool field. readAttributes recurses so that code
 * attributes collect their own nested attributes, and doBodies decides whether instruction bytes
 * are decoded or skipped. The input, constantPool and readCodeFlag fields hold per-load state, and
 * every read refills the scratch arrays, so one reader serves one stream at a time and callers
 * must copy a raw array before the next read.
 */
package velsato.ide;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JavaClassReader implements ProjectLoader {
	private static final Log log =
			LogFactory.getLog("velsato.tools.linker.smart.frame.reader.JavaClassReader");

	private BufferedInputStream input = null;    // Eingabestrom

	private byte[] oneByte = new byte[1];    // zum Lesen eines Bytes
	private byte[] twoBytes = new byte[2];    // zum Lesen eines Short
	private byte[] fourBytes = new byte[4];    // zum Lesen eines Int, Float
	private byte[] eightBytes = new byte[8];  // zum Lesen eines Long, Double
	private byte[] buffer = null;            // zum Lesen beliebiger Bytefolgen

	/**
	 * Copied from doBodies on each load; when false, instruction bytes are skipped and code
	 * attributes are parsed only to keep the stream aligned.
	 */
	private boolean readCodeFlag = true;

	/**
	 * Supplies the constant objects that the pool passes swap in for the entries as parsed.
	 */
	private ValueCache constantFactory = null;
	private ConstantPool constantPool = null;

	public JavaClassReader(ValueCache constantFactory) {
		this.constantFactory = constantFactory;
	}

	/**
	 * Fills the whole array from the input, or throws EOFException when the stream ends first.
	 */
	private void readFully(byte[] bytes) throws IOException {
		// DataInputStream keeps no buffer of its own, so wrapping input anew on each call loses no
		// bytes.
		new DataInputStream(input).readFully(bytes);
	}

	/**
	 * Allocates a fresh array on each call and also leaves it in the buffer field.
	 */
	private byte[] readBytes(int anzahl) throws IOException {
		buffer = new byte[anzahl];
		readFully(buffer);
		return buffer;
	}

	private byte[] readRaw1() throws IOException {
		readFully(oneByte);
		return oneByte;
	}

	/**
	 * Masking turns the signed byte into 0..255, so byte -1 reads as 255.
	 */
	private int readU1() throws IOException {
		readRaw1();
		return oneByte[0] & 0xff;
	}

	/**
	 * The returned array is the shared twoBytes buffer, which the next two-byte read overwrites;
	 * the four- and eight-byte readers behave the same way.
	 */
	private byte[] readRaw2() throws IOException {
		readFully(twoBytes);
		return twoBytes;
	}

	private int readU2() throws IOException {
		readRaw2();
		return ByteCodec.bytesToUnsignedShort(twoBytes);
	}

	private byte[] readRaw4() throws IOException {
		readFully(fourBytes);
		return fourBytes;
	}

	private int readU4() throws IOException {
		readRaw4();
		return ByteCodec.bytesToInt(fourBytes);
	}

	private byte[] readRaw8() throws IOException {
		readFully(eightBytes);
		return eightBytes;
	}

	private static boolean bytesEqual(byte[] a, byte[] b) {
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) return false;
		}
		return true;
	}

	private void readConstantPool() throws IOException {
		log.debug("readConstantPool()");
		// The stored count is one more than the number of usable slots, so the loop fills slots 1
		// to constantsCount-1.
		final int constantsCount = readU2();
		int constantIndex = 0;
		Constant constant;
		int type;
		String prefix;

		//field informations
		int index, index1;
		ClassConstantInfo clazz;
		ConstantNameAndType nameAndType0;
		String className, descriptor;

		// constantIndex counts pool slots, not entries: with a count of 5 and entries Utf8, Long,
		// Class, the index goes to 1, then to 3 after the Long's extra step, then to 4, and the
		// loop stops.
		while (constantIndex < constantsCount - 1) {
			type = readU1();
			constantIndex++;
			prefix = "->" + constantIndex + ": type=" + type + " ";

			switch (type) {
				case 7: // CONSTANT_Class
					index = readU2();
					log.debug(prefix + "CONSTANT_Class:   constpoolindex=" + index + " ");
					constant = new ClassConstantInfo(index);
					break;

				case 6: // CONSTANT_Double
					log.debug(prefix + "CONSTANT_Double: ");
					constant = constantFactory.getDouble(readRaw8());
					break;

				case 9: // CONSTANT_Fieldref
					index = readU2();
					index1 = readU2();
					log.debug(prefix + "CONSTANT_Fieldref:   class_constpoolindex=" + index +
							"   nameAndType_constpoolindex=" + index1 + " ");

					constant = new FieldRefEntry(index, index1);
					break;

				case 4: // CONSTANT_Float
					log.debug(prefix + "CONSTANT_Float: ");
					constant = constantFactory.getFloat(readRaw4());
					break;

				case 3: // CONSTANT_Integer
					log.debug(prefix + "CONSTANT_Integer: ");
					constant = constantFactory.getInt(readRaw4());
					break;

				case 11: // CONSTANT_InterfaceMethodref
					index = readU2();
					index1 = readU2();
					log.debug(prefix + "CONSTANT_InterfaceMethodref:   class_constpoolindex=" + index +
							"   nameAndType_constpoolindex=" + index1 + " ");

					constant = new InterfaceMethodRefConstant(index, index1);
					break;

				case 5: // CONSTANT_Long
					log.debug(prefix + "CONSTANT_Long: ");
					constant = constantFactory.getLong(readRaw8());
					break;

				case 10: // CONSTANT_Methodref
					index = readU2();
					index1 = readU2();
					log.debug(prefix + "CONSTANT_Methodref:   class_constpoolindex=" + index +
							"   nameAndType_constpoolindex=" + index1 + " ");

					constant = new MethodRefConstant(index, index1);
					break;

				case 12: // CONSTANT_NameAndType
					index = readU2();
					index1 = readU2();
					log.debug(prefix + "CONSTANT_NameAndType:   name_constpoolindex=" + index +
							"   descriptor_constpoolindex=" + index1 + " ");

					constant = new ConstantNameAndType(index, index1);
					break;

				case 8: // CONSTANT_String
					index = readU2();
					log.debug(prefix + "CONSTANT_String:   name_constpoolindex=" + index + " ");

					constant = new StringInfoConstant(index);
					break;

				case 1: // CONSTANT_Utf8
					// ByteCodec.readModifiedUtf consumes this entry's bytes directly from input.
					String s = ByteCodec.readModifiedUtf(input);
					log.debug(prefix + "Utf8=\"" + s + "\"");

					constant = constantFactory.getUtf8(s);
					break;

				// Tag 127 reads no further bytes and stores a SimpleConstantEntry.
				case 127:
					constant = new SimpleConstantEntry();
					break;

				default:
					// Any other tag stops the read, since the size of an unknown entry, and so the
					// position of everything after it, can't be known.
					throw new IllegalArgumentException(BctResources.getMessage("linker.unknown.constant.type"));
			}

			constantPool.addConstant(constant);

			// Long and Double occupy two pool slots
			switch (type) {
				case 5:
				case 6:
					constantIndex++;
					break;
			}
		}

		// pass 1: replace CONSTANT_Classref, CONSTANT_Stringref, CONSTANT_NameAndTyperef
		for (index = 0; index < constantPool.size(); index++) {
			Constant cpi = (Constant) constantPool.get(index);
			if (null != cpi) {
				switch (cpi.opcode) {
					case 7: // CONSTANT_Class
						int nameIndex = ((ClassConstantInfo) cpi).cprIndex;

						// The referenced slot must hold a Utf8Constant, or the cast throws
						// ClassCastException.
						className = ((Utf8Constant) constantPool.get(nameIndex)).value;
						clazz = constantFactory.getClassName(className);
						constantPool.set(index, clazz);
						break;
					case 8: // CONSTANT_String
						nameIndex = ((StringInfoConstant) cpi).cprIndex;

						className = ((Utf8Constant) constantPool.get(nameIndex)).value;
						// The String entry's text is looked up the same way and replaced by what
						// getClassInfo returns.
						StringInfoConstant cpr = constantFactory.getClassInfo(className);
						constantPool.set(index, cpr);
						break;

					case 12: // CONSTANT_NameAndType
						nameIndex = ((ConstantNameAndType) cpi).nameIndex;
						int descriptorIndex = ((ConstantNameAndType) cpi).descriptorIndex;

						String name = ((Utf8Constant) constantPool.get(nameIndex)).value;
						descriptor = ((Utf8Constant) constantPool.get(descriptorIndex)).value;

						ConstantNameAndType nameAndType = constantFactory.getNameAndType(name, descriptor);
						constantPool.set(index, nameAndType);
						break;
				}
			}
		}

		// Pass 2: replace CONSTANT_Fieldref, CONSTANT_Methodref, CONSTANT_InterfaceMethodref
		for (index = 0; index < constantPool.size(); index++) {
			Constant c = (Constant) constantPool.get(index);
			if (null != c) {
				switch (c.opcode) {
					case 9: // CONSTANT_Fieldref
						FieldRefEntry fr = (FieldRefEntry) c;
						// index and aux are the class and NameAndType pool indices stored when the
						// entry was parsed.
						clazz = (ClassConstantInfo) constantPool.get(fr.index);
						nameAndType0 = (ConstantNameAndType) constantPool.get(fr.aux);

						fr = constantFactory.getFieldRef(
								clazz.nameRef.value, nameAndType0.name.value,
								nameAndType0.descriptor.value);

						constantPool.set(index, fr);
						break;
					case 10: // CONSTANT_Methodref
						MethodRefConstant mr = (MethodRefConstant) c;
						clazz = (ClassConstantInfo) constantPool.get(mr.index);
						nameAndType0 = (ConstantNameAndType) constantPool.get(mr.aux);

						mr = constantFactory.getMethodRef(
								clazz.nameRef.value, nameAndType0.name.value,
								nameAndType0.descriptor.value);

						constantPool.set(index, mr);
						break;
					case 11: // CONSTANT_InterfaceMethodref
						InterfaceMethodRefConstant imrc = (InterfaceMethodRefConstant) c;
						clazz = (ClassConstantInfo) constantPool.get(imrc.index);
						nameAndType0 = (ConstantNameAndType) constantPool.get(imrc.aux);

						imrc = constantFactory.getInterfaceMethodRef(
								clazz.nameRef.value, nameAndType0.name.value,
								nameAndType0.descriptor.value);

						constantPool.set(index, imrc);
						break;
				}
			}
		}
	}

	private void readInterfaces(JavaClassFile classfile) throws IOException {
		log.debug("Read Interfaces:");
		int count = readU2();
		log.debug("  count=" + count);

		int nam;
		for (int i = 0; i < count; i++) {
			nam = readU2();
			log.debug("  interface: " + nam);
			// Each interface is one u2 pool index, resolved to the object that pass 1 left in that
			// slot.
			classfile.elements.add((ClassConstantInfo) constantPool.get(nam));
		}
	}

	/**
	 * Reads a u4 byte length, then decodes items with StreamDecoder until their sizes add up to
	 * it; when bodies are off, the bytes are skipped and an empty collection is returned.
	 */
	private EntryCollection readCodeBytes() throws IOException {
		EntryCollection constants = new EntryCollection();

		int count = readU4();
		log.debug("\t\tbytesize of baf code;\t" + count + " bytes");

		int byteCount = 0;
		if (readCodeFlag) {
			AttributeInfo item;
			while (byteCount < count) {
				constants.add(item = StreamDecoder.deserialize(input, constantPool));
				byteCount += item.getSize();
			}

			// convert branch instructions
			for (int i = 0; i < constants.size(); i++) {
				item = (AttributeInfo) constants.get(i);
				switch (item.opcode) {
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 61:
						AbstractVisitableItem ins = (AbstractVisitableItem) item;

						ArrayList c = StreamDecoder.getCachedList(ins);
						// The first cached value is added to the instruction's list position, so
						// it counts items, not bytes: an instruction at position 4 with value -2
						// links to item 2.
						int offset = ((Integer) c.get(0)).intValue();
						int index = constants.indexOf(ins) + offset;

						AttributeInfo target = (AttributeInfo) constants.get(index);
						ins.child = target;
						// The target records each instruction that reaches it.
						target.getReferrers().add(ins);
						break;
					case 32:
					case 53:
						SwitchBlock insl = (SwitchBlock) item;

						// The first cached value picks the target stored in child, and each later
						// value adds one more target to items; all are relative to the
						// instruction's own list position.
						ArrayList cl = StreamDecoder.getCachedList(insl);

						insl.child = (AttributeInfo) constants.get(
								constants.indexOf(insl) + ((Integer) cl.get(0)).intValue());

						for (int i1 = 1; i1 < cl.size(); i1++) {
							AttributeInfo target1 =
									(AttributeInfo) constants.get(
											constants.indexOf(insl) + ((Integer) cl.get(i1)).intValue());

							insl.items.add(target1);
							target1.getReferrers().add(insl);
						}
						break;
				}
			}
		} else {
			// The bytes are consumed unread so that the attribute after the code still starts at
			// the right offset.
			readFully(new byte[count]);
		}
		return constants;
	}

	/**
	 * Uses the same scheme as readCodeBytes, but each instruction gets its byte offset within the
	 * method, and nothing is linked here.
	 */
	private Code readMethodCode() throws IOException {
		Code constants = new Code();

		int count = readU4();
		log.debug("        bytesize of code:  " + count + " bytes");

		int byteCount = 0;
		if (readCodeFlag) {
			Bytecode item;
			while (byteCount < count) {
				// byteCount is the offset of the instruction about to be read, for example 0, then
				// 1 after a one-byte instruction.
				constants.add(item = InstructionReader.readInstruction(input, byteCount));
				log.debug("        " + byteCount + ": (+" + item.getSize() + ") " +
						OpcodeNames.names[item.type]);
				byteCount += item.getSize();
			}

			// Called once, after the whole method is decoded, with the resolved constant pool.
			constants.acceptAll(constantPool);
		} else {
			readFully(new byte[count]);
		}
		return constants;
	}

	/**
	 * Reads an attribute table into data. The attributes built in cases 0 and 1 serve as
	 * SourceProviders themselves, so their nested attribute tables recurse into them.
	 */
	private void readAttributes(JavaClassFile classfile, SourceProvider data) throws IOException {
		int attributeCount = readU2();
		if (attributeCount == 0) return; // nothing to do

		log.debug("    AttributesCount=" + attributeCount);

		// Variablen ein paar mal neu gebrauchen ;-)
		Utf8Constant attributeName;
		int index, attributeLength, temp0, temp2;
		byte[] attributeValue;

		for (int i = 0; i < attributeCount; i++) {
			log.debug("      Attribute Nr.: " + i);

			index = readU2();
			log.debug("      Attribute-Name-Index=" + index + "  ");

			// The name slot must hold a Utf8Constant, whose value selects the handler below.
			attributeName = (Utf8Constant) constantPool.get(index);
			log.debug("\"" + (attributeName != null ? attributeName.toString() : "null") + "\"");

			attributeLength = readU4();
			log.debug("      Attribute-Length=" + attributeLength);

			// position of the attribute name in the sorted table of known names
			switch (Arrays.binarySearch(ClassFileConstants.attributeNames, attributeName.value)) {
				case 0:
					CodeAttribute attrib = new CodeAttribute(attributeName, attributeLength);
					// Without bodies the attribute is still parsed to advance the stream but is
					// not attached to data.
					if (readCodeFlag) {
						data.getData().add(attrib);
					}

					attrib.superIndex = ByteCodec.bytesToUnsignedShort(readRaw2());
					attrib.nameIndex = ByteCodec.bytesToUnsignedShort(readRaw2());

					// readMethodCode skips the code bytes when readCodeFlag is false.
					attrib.constants = readMethodCode();

					temp2 = readU2();    // exceptionTableLength

					for (int i0 = 0; i0 < temp2; i0++) {
						CodeReference ci = new CodeReference();
						ci.firstIndex = ByteCodec.bytesToUnsignedShort(readRaw2());  // start_pc
						ci.secondIndex = ByteCodec.bytesToUnsignedShort(readRaw2());  // end_pc
						ci.thirdIndex = ByteCodec.bytesToUnsignedShort(readRaw2());  // handler_pc
						index = ByteCodec.bytesToUnsignedShort(readRaw2());  // catch_type
						ci.info = (ClassConstantInfo) constantPool.get(index);

						attrib.handlers.add(ci);
					}
					// The code attribute's own attribute table is read into attrib before its
					// constants are resolved.
					readAttributes(classfile, attrib);

					if (readCodeFlag) {
						// Runs only after the handlers and nested attributes are in place.
						attrib.resolveConstants();
					}
					break;

				case 1:
					BafCodeAttribute bafCode = new BafCodeAttribute(attributeName);
					if (readCodeFlag) {
						data.getData().add(bafCode);
					}

					bafCode.fields = readCodeBytes();

					readAttributes(classfile, bafCode);
					break;

				case 2:
					// A single u2 names the constant slot.
					index = readU2();
					ValueConstant cv = (ValueConstant) constantPool.get(index);
					data.getData().add(new ConstantValueAttribute(attributeName, cv));
					break;

				case 3:
					data.getData().add(new DeprecatedAttribute(
							attributeName));
					break;

				case 4:
					ExceptionsAttribute exceptionsAttribute = new ExceptionsAttribute(
							attributeName, attributeLength);
					data.getData().add(exceptionsAttribute);

					int capacity = readU2();

					for (int i1 = 0; i1 < capacity; i1++) {
						index = readU2();
						ClassConstantInfo thrown = (ClassConstantInfo) constantPool.get(index);
						exceptionsAttribute.items.add(thrown);
					}
					break;

				case 5:
					InnerClassesAttribute innerClassAttribute = new InnerClassesAttribute(attributeName, attributeLength);
					data.getData().add(innerClassAttribute);

					int entries = readU2();

					for (int i1 = 0; i1 < entries; i1++) {
						MethodEntry entry = new MethodEntry();

						// A zero index marks the slot as absent and leaves that field unset.
						if ((temp0 = readU2()) != 0)
							entry.nameConst = (ClassConstantInfo) constantPool.get(temp0);

						if ((temp0 = readU2()) != 0)
							entry.descriptorConst = (ClassConstantInfo) constantPool.get(temp0);

						if ((temp0 = readU2()) != 0)
							entry.attributes = (Utf8Constant) constantPool.get(temp0);
						entry.flags = ByteCodec.bytesToUnsignedShort(readRaw2());

						innerClassAttribute.addItem(entry);
					}
					break;

				case 6:
					LineNumberTableAttribute codeEntry = new LineNumberTableAttribute(
							attributeName, attributeLength);
					data.getData().add(codeEntry);

					int capacity2 = readU2();

					for (int j2 = 0; j2 < capacity2; j2++) {
						RecordHeader lnt = new RecordHeader();

						// Each entry is two u2 values, logged as a pc and a line number.
						lnt.start = ByteCodec.bytesToUnsignedShort(readRaw2());
						lnt.end = ByteCodec.bytesToUnsignedShort(readRaw2());
						codeEntry.add(lnt);

						log.debug("            pc=" + lnt.start + " -> ln=" + lnt.end);
					}

					break;

				case 7:
					LocalVariableTableAttribute localVarTableAttribute =
							new LocalVariableTableAttribute(attributeName, attributeLength);
					data.getData().add(localVarTableAttribute);

					int local_variable_table_length = readU2();

					for (int j1 = 0; j1 < local_variable_table_length; j1++) {
						ExceptionHandlerEntry localInfo = new ExceptionHandlerEntry();
						localInfo.startOffset = ByteCodec.bytesToUnsignedShort(readRaw2());
						localInfo.endOffset = ByteCodec.bytesToUnsignedShort(readRaw2());

						// Two of the five u2 values in each entry are pool indices to Utf8
						// constants, and the other three are stored as offsets.
						localInfo.targetRef = (Utf8Constant) constantPool.get(readU2());
						localInfo.typeRef = (Utf8Constant) constantPool.get(readU2());
						localInfo.handlerOffset = ByteCodec.bytesToUnsignedShort(readRaw2());
						localVarTableAttribute.children.add(localInfo);
					}
					break;

				case 8:
					index = readU2();
					Utf8Constant value =
							(Utf8Constant) constantPool.get(index);

					data.getData().add(new SourceFileAttribute(attributeName, value));
					break;

				case 9:
					data.getData().add(new SyntheticAttribute(attributeName));
					break;

				default:
					// Unknown attributes are read whole and dropped, which keeps the stream
					// aligned for the next attribute.
					log.debug("attribute \"" + attributeName + "\" unknown - is ignored!");

					// unknow Attribute: just skip
					attributeValue = readBytes(attributeLength);
					break;
			}
		}
	}

	private void readFields(JavaClassFile classfile) throws IOException {
		log.debug("read fields:");
		int fieldCount = readU2();
		log.debug("  count=" + fieldCount);

		Utf8Constant nameConstant;
		Utf8Constant descriptorConstant;

		byte[] flags;

		int name_index, descriptor_index;
		FieldInfo field;
		for (int i = 0; i < fieldCount; i++) {
			flags = new byte[2];
			// The flags are copied out because readRaw2 returns twoBytes, which the readU2 calls
			// right after overwrite.
			System.arraycopy(readRaw2(), 0, flags, 0, 2);

			name_index = readU2();
			log.debug("  nameIndex: " + name_index);
			nameConstant = (Utf8Constant) constantPool.get(name_index);
			log.debug("  name     : \"" + nameConstant + "\"");

			descriptor_index = readU2();
			log.debug("  descriptorIndex: " + descriptor_index);
			descriptorConstant = (Utf8Constant) constantPool.get(descriptor_index);
			log.debug("  descriptor     : \"" + descriptorConstant + "\"");

			// The field is added to classfile before its attributes are read, and those attributes
			// go into the field, not the class.
			field = new FieldInfo(classfile, flags, nameConstant, descriptorConstant);
			classfile.fields.add(field);
			readAttributes(classfile, field);
		}
	}

	private void readMethods(JavaClassFile classfile) throws IOException {
		log.debug("read methods:");

		int methodsCount = readU2();
		log.debug("  count=" + methodsCount);

		byte[] temp;
		Utf8Constant mc_name;
		Utf8Constant mc_desc;

		MethodInfo methodItem;
		CodeAttribute ca;
		LineNumberTableAttribute lrc;

		for (int i = 0; i < methodsCount; i++) {
			temp = new byte[2];
			// The flags are copied for the same reason as in readFields.
			System.arraycopy(readRaw2(), 0, temp, 0, 2);
			mc_name = (Utf8Constant) constantPool.get(readU2());
			mc_desc = (Utf8Constant) constantPool.get(readU2());
			log.debug("  Method: name=" + mc_name + " descriptor=" + mc_desc);

			methodItem = new MethodInfo(classfile, temp, mc_name, mc_desc);
			classfile.methods.add(methodItem);
			readAttributes(classfile, methodItem);

			// After its attributes are read, a method whose Code attribute holds a nested
			// LineNumberTable gets that table remapped against the decoded instructions.
			if ((ca = (CodeAttribute) methodItem.context.getAttributeByName("Code")) != null &&
					(lrc = (LineNumberTableAttribute) ca.attributes.getAttributeByName("LineNumberTable")) != null) {
				lrc.remap(ca.constants);
			}
		}
	}

	public final JavaClassFile readClass(String fileName, boolean doBodies)
			throws NotAClassFileException, IOException {
		// Same as load with no parent entry.
		return load(null, fileName, doBodies);
	}

	public final JavaClassFile load(EntrySource parent, String fileName, boolean doBodies)
			throws NotAClassFileException, IOException {
		log.debug(fileName);

		// Only the suffix is checked, case-sensitively; the magic number is tested later.
		if (!fileName.endsWith(".class")) {
			throw new NotAClassFileException();
		}

		// The file stream is opened here and closed by loadFromStream, since closeStream is true.
		return loadFromStream(parent, fileName, new FileInputStream(fileName), true, doBodies);
	}

	public final JavaClassFile loadFromStream(EntrySource parent, String fileName,
											  InputStream stream, boolean closeStream, boolean doBodies)
			throws NotAClassFileException, IOException {
		JavaClassFile classfile = new JavaClassFile(parent, fileName);

		// Each call replaces the shared input, so this buffered wrapper belongs to the current
		// load only.
		input = new BufferedInputStream(stream);
		try {
			constantPool = classfile.constantPool;
			readCodeFlag = doBodies;

			classfile.magic = ByteCodec.bytesToInt(readRaw4());
			// fourBytes still holds the raw magic from readRaw4, so this check must run before any
			// other four-byte read.
			if (!bytesEqual(fourBytes, ClassFileConstants.magicBytes))
				throw new NotAClassFileException(
						"Keine Class-Datei! Magic=" + Integer.toHexString(ByteCodec.bytesToInt(fourBytes)));

			log.debug("------=============================================------");
			log.debug("------====== " + fileName + " ======------");
			log.debug("------=============================================------");


			classfile.minorVersion = ByteCodec.bytesToUnsignedShort(readRaw2());
			classfile.majorVersion = ByteCodec.bytesToUnsignedShort(readRaw2());

			// The pool must be complete before any later section resolves an index.
			readConstantPool();

			classfile.classAccessFlags = ByteCodec.bytesToUnsignedShort(readRaw2());

			int thisClassIndex = readU2();
			classfile.thisClassInfo = (ClassConstantInfo) constantPool.get(thisClassIndex);

			int superClassIndex = readU2();
			// Checked after thisClassInfo is set; for java/lang/Object the super index is still
			// read to advance the stream but is not looked up.
			if (!classfile.getClassName().equals("java/lang/Object"))
				classfile.superClassInfo = (ClassConstantInfo) constantPool.get(superClassIndex);
			else
				classfile.superClass = null;

			readInterfaces(classfile);
			readFields(classfile);
			readMethods(classfile);
			readAttributes(classfile, classfile);

		} finally {
			// Closes input, and with it the caller's stream, only when closeStream is true, even
			// if reading failed.
			if (closeStream) input.close();
		}

		return classfile;
	}

}
