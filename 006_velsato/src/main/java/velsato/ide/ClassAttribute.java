/*
 * Holds one class-file attribute, either read from a stream or built in memory from lines of text.
 * The reading constructor resolves the name through the class file's constant pool and stores the
 * raw bytes. For a Code attribute it also parses the nested attributes into their own objects and
 * cuts them off the stored bytes. The building constructor gets the name's pool entry and collects
 * text through writeLine until finish moves it into data. findAttribute looks an attribute up by
 * name in a vector of them.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ClassAttribute {
    /**
     * Pool entry of the attribute's name; findAttribute compares its utf8Value.
     */
    public ConstantPoolEntry constant;

    public int length;

    /**
     * Stays null when a read attribute has length zero.
     */
    public byte[] data = null;

    /**
     * Set by each write through writeLine that reaches the buffer.
     */
    public boolean modified = false;

    public boolean locked = false;

    public boolean finished = false;

    public boolean dirty = false;
    
    /**
     * Non-null only between the building constructor and finish; text written after finish logs a
     * warning and is dropped.
     */
    public ByteArrayOutputStream output = null;
    
    /**
     * Null unless a read Code attribute holds at least one nested attribute.
     */
    public Vector nestedAttributes = null;

    public String name;

    /**
     * Expects the input to be positioned at the attribute's 2-byte name index; reads that index,
     * the 4-byte length and then length bytes of data.
     */
    public ClassAttribute(DataInput input, ClassFile classFile) throws IOException, ConfigurationException {
        int nameIndex = input.readUnsignedShort();
        constant = classFile.constantPool[nameIndex];
        name = constant.utf8Value;
        length = input.readInt();
        if (length > 0) {
            data = new byte[length];
            input.readFully(data);
        }
        // Walks the Code body: 6 bytes are skipped, then come a 2-byte code length, the code, a
        // 2-byte exception entry count (8 bytes per entry) and the nested attribute count; each
        // nested attribute is read recursively from the same stream.
        if (name.equals("Code")) {
//          this removes the nested attributes for Code attibutes.
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			dataInputStream.skipBytes(6);
			int codeLength = dataInputStream.readUnsignedShort();
			dataInputStream.skipBytes(codeLength);
			int exceptionTableLength = 8 * dataInputStream
					.readUnsignedShort();
//			exception_table_length and Code_attribute.code_length
			int definedLength = 6 + 2 + codeLength + 2 + exceptionTableLength + 2;
			dataInputStream.skipBytes(exceptionTableLength);

			int nestedAttributesLength = dataInputStream
					.readUnsignedShort();
			if (nestedAttributesLength > 0) {
				nestedAttributes = new Vector();
				for (int i = 0; i < nestedAttributesLength; i++) {
					nestedAttributes.add(new ClassAttribute(dataInputStream, classFile));
				}
			}
			dataInputStream.close();
            // When nested attributes make the body longer, say a length of 50 against a
            // definedLength of 30, data is cut to 30 bytes: the first 28 are copied and the last
            // 2, the nested attribute count, are zeroed, so the stored bytes declare no nested
            // attributes while nestedAttributes keeps them.
            if (definedLength < length) {
                byte[] buffer = data;
                data = new byte[ definedLength];
                int k;
                for (k = 0; k < (definedLength - 2); k++) {
                    data[k] = buffer[k];
                }
                for ( ; k < definedLength; k++) {
                    data[k] = 0;
                }
                length = definedLength;
            }
        }
    }

    /**
     * Starts an empty attribute that writeLine fills; the name's pool entry comes from
     * findOrAddUtf8.
     */
    public ClassAttribute(String name, ClassFile file) {
        constant = file.findOrAddUtf8(name);
        this.name = name;
        output = new ByteArrayOutputStream();
    }

    private void appendText(String text) throws IOException {
        if (output == null) {
            MessageLog.logWarning("JCattributestream close after close");
        } else {
            modified = true;
            // getBytes encodes with the platform default charset.
            output.write(text.getBytes());
        }
    }
    
    public void writeLine(String text) throws IOException {
        appendText(text + TemplateValue.lineSeparator);
    }
    
    /**
     * After the first call output is null, so later calls return at once.
     */
    public void finish() throws IOException {
        if (output == null) {
            return;
        }
        data = output.toByteArray();
        output.close();
        output = null;
    }
    
	/**
	 * Returns the first attribute whose name entry matches, or null for a null vector, a null name
	 * or no match; the vector must hold only ClassAttribute objects.
	 */
	public static ClassAttribute findAttribute(Vector vector,
			String attributename) {
		if (vector == null || attributename == null) {
			return null;
		}
		for (Enumeration enumeration = vector.elements(); enumeration
				.hasMoreElements();) {
			ClassAttribute attribute = (ClassAttribute) enumeration
					.nextElement();
			if (attribute.constant.utf8Value.equals(attributename)) {
				return attribute;
			}
		}
		return null;
	}

    public void setFinished() {
        finished = true;
    }
}
