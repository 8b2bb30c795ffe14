package velsato.ide;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/**
 * Builds a binary chunk with class, method and exception handler tables.
 */
public final class JcstWriter implements ActionHandler {

    /** contains the class information needed to fill a selected archive entry */
    private ProgramConfig classSet;
    /** the byte representation of the built chunk */
    public byte[] bytes;

    /**
     * Sets the class info set.
     *
     * @param classSet class info set of actual Partition
     */
    public JcstWriter(final ProgramConfig classSet) {
        // Fails at construction rather than later in perform.
        if (null == classSet) {
            throw new NullPointerException();
        }

        this.classSet = classSet;
    }

    /**
     * Builds the chunk and stores it in {@link #bytes}.
     */
    public final void perform() throws IOException, NotAClassFileException,
            LinkException {

        int pos = 0;
        ClassFileOutput cfo = new ClassFileOutput();
        HashSet<String> utf8Constants = new HashSet<String>();

        // Build jcst archive
        cfo.write('j');
        // Header is the four bytes 'j','c','s','t', then two shorts with the values 1 and 0.
        cfo.write('c');
        cfo.write('s');
        cfo.write('t');
        // version
        cfo.writeShort(1);
        cfo.writeShort(0);

        // Build Array of class info elements
        for (ProcessEntry cl : (HashSet<ProcessEntry>) classSet.preloadNames) {
            // Each class entry: tag, index, a 32-bit reference to its method list and one to its
            // source name.
            cfo.writeInt(cl.tag);
            cfo.writeInt(cl.index);
            cfo.addReference32("CLASS: " + cl.name);

            // Add source file name to utf8Constants table
            String source = cl.path.substring(
                                    cl.path.lastIndexOf("/") + 1);
            // E.g. path "a/b/Foo.java" yields "Foo"; a path without '/' is used whole.
            if (source.endsWith(".java")) {
                source = source.substring(0, source.length() - (".java").length());
            }
            // The set keeps one string per source name, so classes sharing a source share one
            // table entry.
            utf8Constants.add(source);
            cfo.addReference32("UTF8: " + source);
        }
        // Four zero words, one entry's width, end the class table.
        cfo.writeInt(0);
        cfo.writeInt(0);
        cfo.writeInt(0);
        cfo.writeInt(0);

        // Build Array of method info elements
        for (ProcessEntry cl : (HashSet<ProcessEntry>) classSet.preloadNames) {
            // The label marks where this class's method entries begin; it is the target of its
            // class entry's reference.
            cfo.markLabel("CLASS: " + cl.name);
            // List methods of class
            for (int j = 0; j < cl.methodCount; j++) {
                MethodInfo mt = (MethodInfo)cl.methods.get(j);
                CodeAttribute code = (CodeAttribute) mt.context.getAttributeByName("Code");
                // Methods without code get no entry, no label and no exception list.
                if (null != code) {
                    cfo.writeInt(code.superIndex);
                    cfo.writeInt(code.nameIndex);
                    cfo.addReference32("METHOD: " + cl.name + "." + mt.name + mt.descriptor);
                }
            }
            // Three zero words end each class's method list.
            cfo.writeInt(0);
            cfo.writeInt(0);
            cfo.writeInt(0);
        }

        // Build Array of exception handlers
        for (ProcessEntry cl : (HashSet<ProcessEntry>) classSet.preloadNames) {
            for (int j = 0; j < cl.methodCount; j++) {
                MethodInfo mt = (MethodInfo)cl.methods.get(j);
                CodeAttribute code = (CodeAttribute) mt.context.getAttributeByName("Code");
                if (null != code) {
                    // Label for the method entry's reference, placed at the start of its handler
                    // list.
                    cfo.markLabel("METHOD: " + cl.name + "." + mt.name
                            + mt.descriptor);
                    for (CodeReference eh : (List<CodeReference>) code.handlers) {
                        cfo.writeInt(eh.firstIndex);
                        cfo.writeInt(eh.secondIndex);
                        cfo.writeInt(eh.thirdIndex);
                    }
                    // Three zero words end each method's handler list, even an empty one.
                    cfo.writeInt(0);
                    cfo.writeInt(0);
                    cfo.writeInt(0);
                }
            }
        }

        // Build UTF8 constant table
        for (String utf8 : utf8Constants) {
            // Labels come after the references to them, which is why resolving waits until
            // everything is written.
            cfo.markLabel("UTF8: " + utf8);
            // The length is the string's encoded byte count, followed by its bytes.
            byte[] utf8Bytes = utf8.getBytes();
            cfo.writeShort(utf8Bytes.length);
            cfo.write(utf8Bytes);
        }

        // Perform offset calculations
        cfo.resolveReferences();
        // Taken only after resolveReferences, so the forward references hold their final offsets.
        bytes = cfo.toByteArray();
    }
}
