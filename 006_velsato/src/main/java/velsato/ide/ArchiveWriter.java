package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the archive in memory as a chain of entries. Each header holds labels for the next entry,
 * the name and the start, a zero short, and a size label, all resolved later by the buffer. The
 * constant pool is always the first entry; then come the saved resources and classes; flush() ends
 * the chain.
 */
public final class ArchiveWriter implements ContentStore {

	/*===========================================================================================*
	 * Attributes                                                                                *
	 *===========================================================================================*/

	private static final Log log =
			LogFactory.getLog("velsato.tools.linker.smart.operation.archive.Yogi2ArrayOutputStream");

	/**
	 * The archive file which contains this class 
	 */
	private String archivePath;

	/**
	 * The prelink information from the Yogi2Prelinker class
	 */
	private ParameterMap constantPool;
	/**
	 * The position of an item in this list is the i of its "gcp_i" label. Class entries find that
	 * position with indexOf, so every class name must appear in this list.
	 */
	private List constantPoolItems;

	/**
	 * Buffer archive content before it is written to the file
	 */
	private LinkerOutputStream buffer = new LinkerOutputStream();

	/**
	 * 	bestimmt, ob Klasse geschlossen wurde und demzufolge kein
	 * 	Eintrag mehr zugelassen wird
	 */
	private boolean closed = false;

	/**
	 * Offset at which the labels are resolved when the archive is closed
	 */
	private int outputIndex;

	/**
	 * enthält den Namen des aktuellen Eintrags
	 */
	private String currentEntry = null;
	
	/**
	 * Optional build listener
	 */
	private LineNumberMapper listener = null;

	/**
	 * Creates a new archive linker.
	 */
	public ArchiveWriter(String path, Yogi2Prelinker prelinker) 
			throws IOException {
		// The private constructor is called only from here, so outputIndex is always -1. flush()
		// then neither resolves labels nor writes a file, and the caller must use finishAt().
		this(path, prelinker, -1);
	}

	/**
	 * Creates a new archive linker and redirects its output to the archive file.
	 * @param archivePath
	 * @param prelinker
	 * @param outputIndex
	 * @throws IOException
	 */
	private ArchiveWriter(String archivePath, Yogi2Prelinker prelinker, int outputIndex) 
			throws IOException {
		if (prelinker == null) {
			throw new NullPointerException();
		}
		this.archivePath = archivePath;
		this.constantPool = prelinker.infoMap;
		this.constantPoolItems = prelinker.usedConstants;
		this.outputIndex = outputIndex;
		// Writing the pool at construction makes it the first entry, under the empty name.
		writeConstantPool();
	}


	//  ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//   Public Methods
	//  ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public final void save(ResourceFile resource) throws IOException {
		// Once flush() has closed the archive, no more entries are accepted.
		if (!closed) {
			writeRawEntry(resource);
		} else {
			throw new IllegalStateException(
					Messages.getMessage("linker.archive.already.closed"));
		}
	}


	/**
	 * Speichert das angegebene Document im Archiv.
	 * (document-Objekte liegen nur dann vor, wenn es sich um eine
	 * Klasse handelt).
	 */
	public final void saveDocument(JavaClassFile document) throws IOException {
		if (!closed) {
			writeClassEntry(document);
		} else {
			throw new IllegalStateException(
					Messages.getMessage("linker.archive.already.closed"));
		}
	}


	public final void flush() throws IOException, LinkException {
		if (!closed) {
			finishArchive();
		} else {
			throw new IllegalStateException(
					Messages.getMessage("linker.archive.already.closed"));
		}
	}


	/**
	 * This does not resolve labels itself. With outputIndex -1 the bytes still hold unresolved
	 * label slots unless finishAt() was called.
	 */
	public final byte[] toBytes() {
		if (!closed) {
			throw new IllegalStateException(Messages.getMessage("linker.close.writer.first"));
		}
		return buffer.toByteArray();
	}

	/**
	 * Resolves all labels at the given offset and returns the archive content.
	 * @param offset the offset of the archive
	 * @return the archive content
	 */
	public final byte[] finishAt(int offset) {
		if (!closed) {
			throw new IllegalStateException(Messages.getMessage("linker.close.writer.first"));
		}
		// Label addresses and the listener's recorded method addresses are shifted by the same
		// offset, so both stay consistent.
		buffer.resolveLabels(offset);
		if (listener != null) {
			listener.shiftAddresses(offset);
		}
		return buffer.toByteArray();
	}


	public final void setListener(ClassSink listener) {
		// Only a LineNumberMapper is accepted. Any other type, and null, throws
		// NullPointerException.
		if (listener instanceof LineNumberMapper) {
			this.listener = (LineNumberMapper) listener;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 *
	 * @param cls A class file
	 * @return the prelink information of the class
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	private final ClassInfo getPrelinkInfo(JavaClassFile cls) {
		if (cls == null) {
			throw new NullPointerException();
		}
		ClassInfo info = (ClassInfo) this.constantPool.get(cls);
		if (null == info) {
			throw new IllegalStateException(
					Messages.getMessage("linker.prelink.information.not.found")
					+ " (class='" + cls.getClassName() + "')");
		}
		return info;
	}

	//  ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//   Local Methods
	//  ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 * Fügt eine Ressource dem Archiv hinzu.
	 * @param resource
	 * @throws IOException
	 */
	private void writeRawEntry(ResourceFile resource) throws IOException {
		// in vorhergehenden Eintrag den NextEntry-Marker definieren
		if (this.currentEntry != null) {
			// Defining the previous entry's next label here makes its header point at this entry's
			// header.
			this.buffer.defineLabel("entryNext_" + this.currentEntry);
		}

		// All labels are keyed by entry name, so names must be unique within the archive. The name
		// "" is taken by the constant pool entry.
		this.currentEntry = resource.name;

		this.buffer.writeLabel("entryNext_" + this.currentEntry);
		this.buffer.writeLabel("entryName_" + this.currentEntry);
		this.buffer.writeLabel("entryStart_" + this.currentEntry);
		this.buffer.writeShort(0);
		this.buffer.writeLabel("entrySize_" + this.currentEntry);

		// Name der Resource
		this.buffer.defineLabel("entryName_" + this.currentEntry);
		byte[] nameBytes = this.currentEntry.getBytes();
		this.buffer.writeShort(nameBytes.length);
		this.buffer.write(nameBytes);

		// EntryInhalt
		this.buffer.defineLabel("entryStart_" + this.currentEntry);
		this.buffer.write(resource.content);
		// The size is the number of bytes since entryStart; 120 bytes of content give 120.
		this.buffer.defineFixedLabel("entrySize_" + this.currentEntry,
				(this.buffer.count - this.buffer.getLabelAddress("entryStart_" + this.currentEntry)));
	}


	private void writeConstantPool() throws IOException {
		// NextEntry-Marker des vorigen Eintrags definieren
		if (this.currentEntry != null) {
			this.buffer.defineLabel("entryNext_" + this.currentEntry);
		}

		// The empty name gives this entry the labels "entryNext_", "entryName_" and so on.
		this.currentEntry = "";

		this.buffer.writeLabel("entryNext_" + this.currentEntry);
		this.buffer.writeLabel("entryName_" + this.currentEntry);
		this.buffer.writeLabel("entryStart_" + this.currentEntry);
		this.buffer.writeShort(0);
		this.buffer.writeLabel("entrySize_" + this.currentEntry);

		// Namen des Eintrags setzen
		this.buffer.defineLabel("entryName_" + this.currentEntry);
		this.buffer.writeShort(this.currentEntry.length());
		this.buffer.write(this.currentEntry.getBytes());

		this.buffer.defineLabel("entryStart_" + this.currentEntry);
		// Every item must be a Utf8Constant, or the cast throws. Each item is written as tag byte
		// 1 followed by its bytes. gcp_i is defined after the tag, so references point at the
		// string data, not at the tag.
		for (int i = 0; i < this.constantPoolItems.size(); i++) {
			Utf8Constant item = (Utf8Constant) this.constantPoolItems.get(i);

			// Type Information
			this.buffer.write(1);

			// Label definieren, der Bezug nimmt auf den aktuellen index in der ConstantPool
			this.buffer.defineLabel("gcp_" + i);

			// Inhalt wird als Modified UTF - abgespeichert
			byte[] bytes = ByteCodec.toModifiedUtf8Bytes(item.value);
			this.buffer.write(bytes);
			log.debug("gcp_" + i + ": " + item.value);
		}
		this.buffer.defineFixedLabel("entrySize_" + this.currentEntry,
				(this.buffer.count - this.buffer.getLabelAddress("entryStart_" + this.currentEntry)));
	}


	/**
	 * Fuegt eine Klasse dem Archiv hinzu.
	 */
	private void writeClassEntry(JavaClassFile document) throws IOException {
		// NextEntry-Marker des vorigen Eintrags definieren
		if (this.currentEntry != null) {
			this.buffer.defineLabel("entryNext_" + this.currentEntry);
		}

		this.currentEntry = document.getClassName();

		boolean isInterface = Modifier.isInterface(document.classAccessFlags);

		// prelink information (methods, fields, superClass..)
		ClassInfo info = getPrelinkInfo(document);
		// constant pools entries
		List cp = info.fields;


		this.buffer.writeLabel("entryNext_" + this.currentEntry);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +  
		// + class name for binding the constant pool and the class  
		//
		int clsid = this.constantPoolItems.indexOf(document.thisClassInfo.nameRef);
		//   
		if (clsid == -1) {
			String m = Messages.getMessage("linker.class.not.exist.in.constantpool");
			IllegalStateException ex = new IllegalStateException(
					m + " (classname=*" + document.thisClassInfo.nameRef.toString() + "')");
			throw ex;
		}
		this.buffer.writeLabel("gcp_" + clsid);
		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + class entry labels: "cafebabe", "icecafe" and the length of the class entry

		this.buffer.writeLabel("entryCafebabe_" + this.currentEntry);
		this.buffer.writeLabel("entryIcecafe_" + this.currentEntry);
		// The cafebabe length is defined at the end of the entry, as the negated byte count from
		// the cafebabe label.
		this.buffer.writeLabel("entryCafebabeLength_" + this.currentEntry);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + start of the ROM class entry and label for length of ROM image

		this.buffer.defineLabel("entryIcecafe_" + this.currentEntry);

		this.buffer.write(ClassFileConstants.classVersionBytes);

		this.buffer.writeLabel("romBlockSize_" + this.currentEntry);

		this.buffer.write(new byte[]{0, 0, 0, 0, 0});

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + offset table

		int cpLabelCount = info.constants.size() + info.methods.size();
		// write(int) emits a single byte, so 6 + 2 * cpLabelCount must stay below 256. With 3
		// constants and 2 methods the byte is 16.
		this.buffer.write(1 /* reserved for size of offsetTable entries */
				+ 1 /* reserved for index into supertype table */
				+ 4 /* reserved for sizes of the remaining tables */
				+ 2 * cpLabelCount);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + constant pool addresses: placeholders for the methods,
		// followed by the constants in reverse order

		for (int i = 0; i < info.methods.size(); i++) {
			this.buffer.writeShort(0);
		}

		// Save the constants 
		int s = info.constants.size();
		for (int k = 0; k < s; k++) {
			ClassConstantInfo cur = (ClassConstantInfo) info.constants.get(s - k - 1);
			int index = document.constantPool.indexOf(cur);
			this.buffer.writeShort(index);
		}

		// this class name, super class name
		this.buffer.write(document.constantPool.indexOf(document.thisClassInfo));
		this.buffer.write(document.constantPool.indexOf(document.superClass));

		// short-cut access flags
		this.buffer.write(info.accessFlags);

		// number of interfaces, fields and methods that follow
		this.buffer.write(info.classes.size());

		// count all fields that are private or constant and reduce the field entries accordingly

		int count = 0;
		// Skipping private fields and ConstantValue fields here must match the filters of the fdef
		// label list and of the field definitions below; otherwise the count disagrees with the
		// labels.
		for (int i = 0; i < document.fields.size(); i++) {
			FieldInfo cur = (FieldInfo) document.fields.get(i);
			FieldInfo fi = cur;
			int flags = cur.getAccessFlags();

			// Count private/constants
			if (Modifier.isPrivate(flags)) {
				count++;
			} else {
				if (null != ((AbstractContextHolder) fi).context.getAttributeByName("ConstantValue")) {
					count++;
				}
			}
		}

		this.buffer.write(document.fields.size() - count);

		this.buffer.write(info.methods.size());
		this.buffer.write(info.attributes.size());

		// count all private methods and reduce the entry accordingly
		count = 0;
		// Every private method is subtracted. For [pub, priv, pub, priv, priv] the count is 3 and
		// 2 is written.
		for (int i = document.methods.size() - 1; i >= 0; i--) {
			MethodInfo cur = (MethodInfo) document.methods.get(i);
			if (Modifier.isPrivate(cur.getAccessFlags())) {
				count += 1;
			}
		}
		this.buffer.write(document.methods.size() - count);

		// number of references in the reference list
		this.buffer.write(info.signature.size());
		this.buffer.write(info.references.size());

		// labels for the sections: reference list, field list, method list,
		// method references and interface list
		this.buffer.writeLabel("cpr_" + this.currentEntry);
		this.buffer.writeLabel("fdef_" + this.currentEntry);
		this.buffer.writeLabel("mdef_" + this.currentEntry);
		this.buffer.writeLabel("mref_" + this.currentEntry);
		this.buffer.writeLabel("intr_" + this.currentEntry);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + compute and write the block size
		// - 2 is done because the block size of 2 bytes is not included in the value
		int blockSize = (this.buffer.count - this.buffer.getLabelUseOffset("romBlockSize_" + this.currentEntry)) - 2;
		// write the block size
		this.buffer.defineFixedLabel("romBlockSize_" + this.currentEntry, blockSize);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + super type table, written back to front

		int s_class = info.classes.size(); // all classes that are inside the constant pool
		// One type byte per entry, starting from the last one.
		for (int k = s_class - 1; k >= 0; k--) {
			// access list back to front
			TaggedValue cref = (TaggedValue) info.classes.get(k);
			this.buffer.write(cref.type);
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + constant pool reference list
		this.buffer.defineLabel("cpr_" + this.currentEntry);

		int interfaceSize = info.classes.size();
		for (int i = 0; i < interfaceSize; i++) {
			TaggedValue cref = (TaggedValue) info.classes.get(i);
			// The reference list uses the pool entry at the same index i. Its opcode picks the
			// encoding: 1 or 7 is a global pool label, 8 is this class's cp label, and anything
			// else, including a null entry, is the raw value. A value of -1 becomes 0.
			Constant cpe = (Constant) document.constantPool.get(i);

			byte type;
			if (cpe != null) {
				type = cpe.opcode;
			} else {
				type = 0;
			}

			// check the type of the entry
			switch (type) {
				case 1:
				case 7:
					if (cref.value != -1) {
						// next entry: 2 Byte (address in RAM)
						this.buffer.writeLabel("gcp_" + cref.value);
					} else {
						this.buffer.writeShort(0);
					}
					break;

				case 8:
					if (cref.value != -1) {
						log.debug("write for string: cp_" + this.currentEntry + "_" + cref.value + "  <- " + cpe);
						this.buffer.writeLabel("cp_" + this.currentEntry + "_" + cref.value);
					} else {
						this.buffer.writeShort(0);
					}
					break;

				default:
					// next entry: 2 Byte (address in RAM)
					this.buffer.writeShort(cref.value);
					break;
			}
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + symbolic label field list: reference to each field in class's constant pool
		// (2 byte for file offsets or jump addresses)
		// important: ignore all fields that are private or constant and don't add a label
		this.buffer.defineLabel("fdef_" + this.currentEntry);

		for (int i = 0; i < document.fields.size(); i++) {
			FieldInfo cur = (FieldInfo) document.fields.get(i);
			int flags;

			// Ignore all private fields and constants
			if (!Modifier.isPrivate(flags = cur.getAccessFlags())) {
				FieldInfo fi = cur;

				if (null == ((AbstractContextHolder) fi).context.getAttributeByName("ConstantValue")) {
					// write data
					this.buffer.writeLabel("fdef_" + this.currentEntry + "_" + i);
				}
			}
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + method reference indices of the non-private methods, back to front

		for (int i = document.methods.size() - 1; i >= 0; i--) {
			MethodInfo cur = (MethodInfo) document.methods.get(i);

			if (Modifier.isPrivate(cur.getAccessFlags())) {
				// ignore private methods...
				continue;
			}
			// Every non-private method must be in info.signature. Its index is written as a single
			// byte.
			int idx = info.signature.indexOf(document.methods.get(i));

			if (idx == -1) { // document.methods.get(i) not found
				throw new IllegalStateException(
						Messages.getMessage("linker.mref.index.method.not.found"));
			}
			// write data
			this.buffer.write(idx);
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		this.buffer.defineLabel("mdef_" + this.currentEntry);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		for (int i = 0; i < document.methods.size(); i++) {
			MethodInfo cur = (MethodInfo) document.methods.get(i);
			if (Modifier.isPrivate(cur.getAccessFlags())) {
				continue;
			}
			this.buffer.writeLabel("mdef_" + this.currentEntry + "_" + i);
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + values of the method references, back to front
		for (int k = info.interfaces.size() - 1; k >= 0; k--) {
			ByteIntPair interfaceIndex = (ByteIntPair) info.interfaces.get(k);
			int interfaceIdx = (interfaceIndex.value);

			// Written as single bytes in reverse order, ahead of the method references.
			this.buffer.write(interfaceIdx);
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		this.buffer.defineLabel("mref_" + this.currentEntry);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + method references
		int count2 = info.signature.size();
		for (int i = 0; i < info.interfaces.size(); i++) {
			ByteIntPair mref = (ByteIntPair) info.interfaces.get(i);

			if (mref.offset == -1) {
				this.buffer.writeShort(0);
			} else {
				if (isInterface) {
					this.buffer.writeShort(0);
				} else {
					// get access flags of method and check
					int access = mref.value;
					boolean isProtected = (access & 0x40) != 0;
					boolean isSynchronized = (access & 0x10) != 0;

					// The label "mref_code_<entry>_<offset>" is defined only when method number
					// mref.offset writes its Code attribute. So offset must name such a method, or
					// the label is never defined.
					if (isProtected && !isSynchronized && i < count2) {
						// write label to the method's code
						this.buffer.writeLabel("mref_code_" + this.currentEntry + "_" + mref.offset);
					} else {
						this.buffer.writeShort(mref.offset);
					}
				}
			}
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + exception table, back to front
		for (int k = info.exceptionTable.size() - 1; k >= 0; k--) {
			Integer iref = (Integer) info.exceptionTable.get(k);
			this.buffer.write(iref.intValue());
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + implemented interface list:

		this.buffer.defineLabel("intr_" + this.currentEntry);

		// Only referenced interfaces are generated here as a list:
		for (int i = 0; i < info.references.size(); i++) {
			JavaClassFile ref = (JavaClassFile) info.references.get(i);
			int cur = document.constantPool.indexOf(ref.thisClassInfo);
			if (cur != -1) {
				this.buffer.write(cur);
			} else {
				String m = Messages.getMessage("linker.constant.this.not.found");
				IllegalStateException ex = new IllegalStateException(
						m + " (in class='" + document.getClassName()
								+ "' thisInterface='" + ref.getClassName() + "')");
				throw ex;
			}
		}


		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + compute length (all data from cafebabe to the end) and enter negated length at the beginning

		// determine start, i.e. length lies behind the cafebabe value
		this.buffer.defineLabel("entryCafebabe_" + this.currentEntry);

		// write the constant pool entries of the class
		for (int k = 0; k < cp.size(); k++) {
			Constant o = (Constant) cp.get(k);
			byte type = ((Constant) o).opcode;

			switch (type) {
				// Only tags 1 and 8 may appear among info.fields; any other tag throws. The
				// cp_<entry>_k labels defined here are the ones used by case 8 of the reference
				// list.
				case 1: {
					Utf8Constant s_ = (Utf8Constant) o;
					this.buffer.write(1);
					this.buffer.defineLabel("cp_" + this.currentEntry + "_" + k);
					byte[] valueBytes = s_.value.getBytes();
					this.buffer.writeShort(valueBytes.length);
					this.buffer.write(valueBytes);
					break;
				}

				case 8: {
					StringInfoConstant sref = (StringInfoConstant) o;
					this.buffer.write(8);
					this.buffer.defineLabel("cp_" + this.currentEntry + "_" + k);

					// reference to the utf8 constant of the string
					int index = document.constantPool.indexOf(sref.utf8Constant);
					// A string constant whose UTF-8 entry is not in the class pool dumps the pool
					// and aborts.
					if (index != -1) {
						this.buffer.writeShort(index);
					} else {
						document.constantPool.printPool();

						String m = Messages.getMessage("linker.constant.not.found");
						IllegalStateException ex = new IllegalStateException(
								m + " (constant='" + sref.utf8Constant + "')");
						throw ex;
					}
					break;
				}

				default:
					throw new IllegalStateException();
			}
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + fields: write each field definition

		for (int i = 0; i < document.fields.size(); i++) {
			FieldInfo cur = (FieldInfo) document.fields.get(i);
			int flags;

			// Ignore all private fields and constants
			if (Modifier.isPrivate(flags = cur.getAccessFlags())) {
				continue;
			}

			FieldInfo fi = cur;

			if (null != ((AbstractContextHolder) fi).context.getAttributeByName("ConstantValue")) {
				continue;
			}
			// write label to field
			this.buffer.defineLabel("fdef_" + this.currentEntry + "_" + i);
			// write field attribute flags
			this.buffer.writeShort(flags);
			// write name and descriptor indices, 0 if they are not in the constant pool
			int ix1 = document.constantPool.indexOf(cur.nameRef);
			int ix2 = document.constantPool.indexOf(cur.descriptorRef);

			// If either index is missing, both are written as 0 so the pair stays consistent.
			if (ix1 == -1 || ix2 == -1) {
				ix1 = 0;
				ix2 = 0;
			}

			// + + + + + + + + + + + + + + + + + + + + + + + + + +
			if ((cp.contains(cur.nameRef) && cp.contains(cur.descriptorRef))) {
				this.buffer.writeShort(ix1);
				this.buffer.writeShort(ix2);
			} else {
				this.buffer.writeShort(0);
				this.buffer.writeShort(0);
			}

			AbstractContextHolder pinfo = (AbstractContextHolder) cur;
			// attributes in class file
			int size = pinfo.context.size();

			// constant value attributes are not written
			boolean hasConst = null != pinfo.context.getAttributeByName("ConstantValue");
			this.buffer.writeShort(size - (hasConst ? 1 : 0));

			// wrap an outputstream around the buffered output
			BufferedOutputStream o = new BufferedOutputStream(this.buffer);

			// write all attributes to the current member
			for (int k = 0; k < size; k++) {
				Attribute attr = (Attribute) pinfo.context.get(k);

				// do not output constant values again
				if (!(attr instanceof ConstantValueAttribute)) {
					// write attribute header and data
					attr.writeTo(o, document.constantPool);
				}
			}
			o.close();
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + methods: write each method definition

		for (int i = 0; i < document.methods.size(); i++) {
			MethodInfo cur = (MethodInfo) document.methods.get(i);
			AbstractContextHolder ctx = (AbstractContextHolder) cur;

			// write label to method
			this.buffer.defineLabel("mdef_" + this.currentEntry + "_" + i);
			// method attribute flags
			this.buffer.writeShort(cur.getAccessFlags());

			// + + + + + + + + + + + + + + + + + + + + + + + + + +
			// method name and descriptor indices, 0 if not found
			int idx = document.constantPool.indexOf(cur.name);
			if (idx != -1) {
				this.buffer.writeShort(idx);
			} else {
				this.buffer.writeShort(0);
			}

			idx = document.constantPool.indexOf(cur.descriptor);
			if (idx != -1) {
				this.buffer.writeShort(idx);
			} else {
				this.buffer.writeShort(0);
			}

			// Referenced method does not contain code: i.e. an abstract method or an interface
			CodeAttribute code = null;
			if ((code = (CodeAttribute) ctx.context.getAttributeByName("Code")) != null) {

				// + + + + + + + + + + + + + + + + + + + + + + + + + +
				// bring the bytecode offsets up to date for the line number table
				code.constants.updateOffsets();

				LineNumberTableAttribute lineTable = (LineNumberTableAttribute) code.attributes.getAttributeByName("LineNumberTable");

				if (lineTable != null) {
					lineTable.retain(code.constants);
				}

			} // if #code != null


			// + + + + + + + + + + + + + + + + + + + + + + + + + +
			// Writing attributes

			// attributes in class file

			int size = ctx.context.size();
			boolean hasExceptions = null != ctx.context.getAttributeByName("Exceptions");
			boolean hasSynthetic = null != ctx.context.getAttributeByName("Synthetic");

			// This count and the skip test below must exclude the same attributes, or the written
			// number disagrees with the attributes that follow.
			int number = size - (hasExceptions ? 1 : 0) - (hasSynthetic ? 1 : 0);
			// write number of objects
			this.buffer.writeShort(number);

			// wrap an outputstream around the buffered output
			BufferedOutputStream o = new BufferedOutputStream(this.buffer);

			// + + + + + + + + + + + + + + + + + + + + + + + + + +
			// all attributes are written out by their own write operation
			for (int k = 0; k < size; k++) {
				Attribute attr = (Attribute) ctx.context.get(k);
				// exceptions and synthetic attributes are not written
				if (attr instanceof ExceptionsAttribute || attr instanceof SyntheticAttribute) {
					continue;
				}
				else if (attr instanceof CodeAttribute) {
					// Defined just before the Code attribute so that method references resolve to
					// it. The listener records the same offset, which finishAt() later shifts.
					this.buffer.defineLabel("mref_code_" + this.currentEntry + "_" + i);

					if (this.listener != null) {
						this.listener.recordMethodAddress(cur, this.buffer.count);
					}
				}
				// write attribute header and data
				attr.writeTo(o, document.constantPool);
				// Flushing after each attribute keeps buffer.count current for the next label
				// definition and the next listener offset.
				o.flush();
			}
			o.close();
		}

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// + compute and negative length of current entry
		int clen = this.buffer.count - this.buffer.getLabelAddress("entryCafebabe_" + this.currentEntry);
		// The length is negated and cast to short, so entries above 32767 bytes wrap.
		this.buffer.defineFixedLabel("entryCafebabeLength_" + this.currentEntry, (short) -clen);

		// + + + + + + + + + + + + + + + + + + + + + + + + + +
		// end of current class entry is done
	}

	/**
	 * Terminiert den Linkvorgang durch Erzeugen des Archiv-Headers.
	 * @throws IOException
	 * @throws LinkException
	 */
	private void finishArchive() throws IOException, LinkException {
		// NextEntry-Marker des vorigen Eintrags definieren
		if (this.currentEntry != null) {
			// A next pointer of 0 marks the last entry. The constant pool entry guarantees that
			// currentEntry is set.
			this.buffer.defineFixedLabel("entryNext_" + this.currentEntry, 0);
		}

		this.buffer.close();
		this.closed = true;

		// The limit is 65535 bytes. closed is already true here, so after this exception the
		// writer accepts no more entries.
		if (this.buffer.count > 64 * 1024 - 1) {
			String msg = "Archive size is to big (>64KByte)! (size=" + this.buffer.count + " bytes)";
			log.warn(msg);
			throw new LinkException(msg);
		}

		// With the public constructor outputIndex is -1, so this block is skipped and nothing is
		// written to the file.
		if (this.outputIndex >= 0) {
			// finish archive: resolve all labels and shift all of them
			finishAt(this.outputIndex);
			// write archive content to file
			if (this.archivePath != null) {
				// all labels are resolved, so write file
				FileOutputStream out = new FileOutputStream(new File(this.archivePath));
				try {
					out.write(this.buffer.toByteArray());
				} finally {
					out.close();
				}
			}
		}
	}

	// ---- JCAR file output ----

	private static final Log jcarLog = LogFactory.getLog("velsato.util.archive.jcar.JCAR");

	/**
	 * Magic code which identifies archive files (JCAR_MAGIC = 0x4A434152)
	 */
	public static int magic = 0x4A434152; 
	public static int version = 4; 
	/**
	 * 18 bytes = magic 4 + version 2 + binary size 4 + size checksum 4 + metadata checksum 4,
	 * matching the writes in writeHeader.
	 */
	public static int headerSize = 18;

	/**
	 * The trailer to be added to the JCAR file.
	 */
	public Jcar4Entry trailer;

	/**
	 * Creates a writer for a JCAR file; set the trailer, then call write.
	 */
	public ArchiveWriter() {
	}

	private HashMap tags = new HashMap();

	/**
	 * Writes a JCAR file to the given OutputStream.
	 * 
	 * @param out
	 * 			The given OutputStream.
	 * @throws IOException
	 */
	public final void write(OutputStream out) throws IOException {
		// trailer must be set before write, or this throws a NullPointerException.
		writeHeader(out);
		trailer.writeTo(out);
	}

	/**
	 * Writes the header of the JCAR file.
	 * 
	 * @param out
	 * 			The OutputStream of the file.
	 * @throws IOException
	 */
	private void writeHeader(OutputStream out) throws IOException {
		DataOutputStream dout = new DataOutputStream(out);
		int code;
		String value;

		//create tlv data
		jcarLog.debug("Generating TLV");
		TlvWriter tlv = new TlvWriter(2);
		// Tags come in HashMap iteration order, so their order in the file is not fixed.
		for (ArchiveTag tag : (Set<ArchiveTag>) tags.keySet()) {
			code = tag.code;
			jcarLog.debug("adding Tag " + Integer.toHexString(code));
			value = (String) tags.get(tag);
			tlv.addString(code, value);
		}
		byte[] tagData      = tlv.toBytes();
		// Counts header, tags and trailer entry; for example 20 tag bytes and a 100-byte entry
		// give 138.
		int    bytesToRead  = headerSize + tagData.length + trailer.getEntrySize();

		// The CRC is seeded with -1, runs over tag bytes and then the trailer, and is stored
		// inverted.
		int crc = -1;
		for (int i = 0 ; i < tagData.length ; i++)
			crc = Checksum.update(crc, tagData[i] & 0xFF);
		crc = trailer.updateChecksum(crc);

		//creating Header
		int magic           = ArchiveWriter.magic;
		int binarySize      = bytesToRead;
		// Bitwise complement of the size, for example 138 gives -139.
		int binaryCheckSum  = ~binarySize;
		int metaDataCheckSum= ~crc;

		// DataOutputStream writes big-endian.
		dout.writeInt(magic);
		dout.writeShort((short)version);
		dout.writeInt(binarySize); ;     //binarySize
		dout.writeInt(binaryCheckSum); ; //binCheckSum
		dout.writeInt(metaDataCheckSum); //metaDataCheckSum
		dout.write(tagData); // Data
	}
}
