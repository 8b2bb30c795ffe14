/*
 * Holds a method body's instruction list, its handler entries and its nested attributes, and
 * writes them out against a ConstantPool. visit registers the pool entries the body refers to,
 * prepare adds up the byte length, and writeTo writes the two index fields, the code, the handlers
 * and the nested attributes in that order. resolveConstants and linkHandlers call resolve and
 * unresolve on each handler against the instruction list, and writeTo calls linkHandlers itself
 * before writing anything.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CodeAttribute extends Attribute implements SourceProvider {
    public int superIndex = -1;

    public int nameIndex = -1;

    public Code constants;

    /**
     * Raw list of CodeReference entries; writeTo writes each one as four two-byte values, the last
     * being the pool index of its info.
     */
    public ArrayList handlers = new ArrayList();

    public AttributeList attributes = new AttributeList();

    public CodeAttribute(Utf8Constant name, int attributeLength) {
        super(name, attributeLength);
    }

    @Override
    public final void prepare(ConstantPool extension) {
        constants.writeAll(extension);

        int index = 0;

        // The 8 covers the two two-byte index fields and the code length field that writeTo writes
        // before the instructions.
        index += 8;

        index += constants.getLength();

        // Two bytes go to the handler count, then eight per handler for its four two-byte values.
        index += 2;

        index += (8 * handlers.size());

        index += 2;

        // Six bytes per nested attribute are counted here on top of getTotalLength; for example,
        // 10 code bytes, one handler and no attributes give 8+10+2+8+2 = 30.
        index += (attributes.size() * 6);

        attributes.writeAttributes(extension);

        index += attributes.getTotalLength();

        this.index = index;
    }

    @Override
    public final void writeTo(BufferedOutputStream fos, ConstantPool extension) throws IOException {
        // Handlers are unresolved against the current instruction list before their index fields
        // are read below.
        linkHandlers();

        super.writeTo(fos, extension);

        // Written big-endian as two bytes, high byte first; for example, 300 gives 0x01 then 0x2C,
        // and -1 gives 0xff 0xff.
        fos.write((superIndex >> 8) & 0xff);
        fos.write(superIndex & 0xff);

        fos.write((nameIndex >> 8) & 0xff);
        fos.write(nameIndex & 0xff);

        // The instruction length comes before the instructions, and each instruction is then
        // written through BytecodeWriter.
        fos.write(ByteCodec.intToBytes(constants.getLength()));

        Bytecode value;
        int count = constants.size();
        for (int i = 0; i < count; i++) {
            value = (Bytecode) constants.get(i);
            BytecodeWriter.write(value, fos, extension);
        }

        fos.write(ByteCodec.shortToBytes(handlers.size()));

        CodeReference handler;
        count = handlers.size();
        for (int i = 0; i < count; i++) {
            handler = (CodeReference) handlers.get(i);
            fos.write(ByteCodec.shortToBytes(handler.firstIndex));
            fos.write(ByteCodec.shortToBytes(handler.secondIndex));
            fos.write(ByteCodec.shortToBytes(handler.thirdIndex));
            fos.write(ByteCodec.shortToBytes(extension.indexOf(handler.info)));
        }

        fos.write(ByteCodec.shortToBytes(attributes.size()));

        Attribute curAttribute;
        count = attributes.size();
        for (int i = 0; i < count; i++) {
            curAttribute = (Attribute) attributes.get(i);
            curAttribute.writeTo(fos, extension);
        }
    }

    @Override
    public final void visit(ConstantPool e) {
        CodeReference handler;
        for (Iterator i = handlers.iterator(); i.hasNext();) {
            handler = (CodeReference) i.next();
            // Handlers with no info add nothing to the pool.
            if (handler.info != null) {
                handler.info.accept(e);
            }
        }

        Attribute curAttribute;
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            curAttribute = (Attribute) i.next();
            curAttribute.visit(e);
        }

        Bytecode curBytecode;
        for (Iterator i = constants.iterator(); i
                .hasNext();) {
            curBytecode = (Bytecode) i.next();
            if (curBytecode instanceof PoolIndexInstruction) {
                PoolIndexInstruction ap = (PoolIndexInstruction) curBytecode;
                Constant poolItem = ap.value;
                poolItem.accept(e);
                // Constants loaded through an LdcInstruction are also flagged with markWide on the
                // pool.
                if (ap instanceof LdcInstruction) {
                    e.markWide(poolItem);
                }
            }
        }

        // The inherited visit runs last, after every reference in the body has been registered.
        super.visit(e);
    }

    /**
     * Calls resolve on each handler against the instruction list, the counterpart of linkHandlers.
     */
    public final void resolveConstants() {
        Code list = constants;

        CodeReference handler;
        for (Iterator i = handlers.iterator(); i.hasNext();) {
            handler = (CodeReference) i.next();
            handler.resolve(list);
        }

    }

    public final void linkHandlers() {
        Code list = constants;
        CodeReference errHandler;
        for (Iterator i = handlers.iterator(); i.hasNext();) {
            errHandler = (CodeReference) i.next();
            errHandler.unresolve(list);
        }
    }

    /**
     * Returns the live nested-attribute list, so any change made through it is written out by
     * writeTo.
     */
    public final AttributeList getData() {
        return attributes;
    }
}
