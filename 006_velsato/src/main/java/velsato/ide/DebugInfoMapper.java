/*
 * Maps a code location back to a source file, class name, method name and line. perform() walks
 * every class file from the pool and records, for each method with a Code attribute, its name and
 * descriptor and its class's name; methods that also have a LineNumberTable get that table and the
 * class's SourceFile recorded too. recordOffset is then called with each method's start offset,
 * and only methods with a line table are kept. lookup picks the method whose stored start is the
 * greatest one not above the location, and returns codes -1, -2 or -3 when it cannot resolve one.
 */
package velsato.ide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public final class DebugInfoMapper implements ClassSink {

	private ClassesPool classFile = null;

	private HashMap lineNumberTables = new HashMap();

	private HashMap sourceFiles = new HashMap();

	private HashMap methodNames = new HashMap();

	private HashMap classNames = new HashMap();

	private HashMap offsets = new HashMap();

	public DebugInfoMapper(final ClassesPool classFile) {
		if (classFile == null) {
			throw new NullPointerException();
		}

		this.classFile = classFile;
	}

	public final void perform() throws IOException, NotAClassFileException {
		// store the line number table, source file, class name and method name for each method
		final Iterator iterator = this.classFile.getClassFiles(false).iterator();

		while (iterator.hasNext()) {
			final JavaClassFile classFile = (JavaClassFile) iterator.next();
			final Iterator methodsIterator = classFile.methods.iterator();

			while (methodsIterator.hasNext()) {
				final MethodInfo methodInfo = (MethodInfo) methodsIterator
				.next();
				final CodeAttribute code = (CodeAttribute) ((AbstractContextHolder) methodInfo)
				.context.getAttributeByName("Code");

				// Methods without a Code attribute are skipped completely, so not even their names
				// are recorded.
				if (code == null)
					continue;

				final LineNumberTableAttribute table = (LineNumberTableAttribute)
				code.attributes.getAttributeByName("LineNumberTable");

				if (table != null) {
					this.lineNumberTables.put(methodInfo, table);

					final SourceFileAttribute sourceFileInfo =
					(SourceFileAttribute) ((AbstractContextHolder) methodInfo.owner)
					.context.getAttributeByName("SourceFile");

					// A method that has a line table, in a class without a SourceFile attribute,
					// aborts the whole pass.
					if (sourceFileInfo == null) {
						throw new IllegalStateException(BctResources
								.getMessage("linker.no.sourcefile.attribute.found")
								+ " (method='" + methodInfo + "')");
					}

					final String sourceFile = sourceFileInfo.target.value;

					this.sourceFiles.put(methodInfo, sourceFile);
				}

				// Keyed by the class file, because lookup reads it back through mi.owner;
				// repeating the put for each method only overwrites the same value.
				this.classNames.put(classFile, classFile.getClassName());
	
				final String name = methodInfo.getName();
				final String desc = methodInfo.getDescriptor();
				// For example, name "run" and descriptor "()V" give "run.()V".
				this.methodNames.put(methodInfo, name.concat(".").concat(desc));
			}
		}
	}

    public final void recordOffset(final MethodInfo mi, final int offset) {
    	if (this.lineNumberTables.get(mi) == null)
    		return;

    	// The stored start is the given offset plus 14, so offset 100 stores 114. A method with no
    	// recorded line table is ignored here, and lookup can never resolve it.
    	this.offsets.put(mi, new Integer(6 + offset + 8));
    }

    
    public final MemberRecord lookup(final int location) {

        MethodInfo mi = null;
        int candidate = 0;

        // Linear scan keeping the largest start not above the location: with starts 114 and 300,
        // location 250 picks 114. The strict comparison keeps whichever equal start the map yields
        // first.
        for (final Iterator i = this.offsets.keySet().iterator(); i.hasNext();) {
        	final MethodInfo curmi = (MethodInfo) i.next();
        	final int lower = ((Integer) this.offsets.get(curmi)).intValue();

        	if (lower > location)
        		continue;

        	if (candidate < lower) {
        		candidate = lower;
        		mi = curmi;
        	}
        }

        if (mi == null) {
        	final MemberRecord result = new MemberRecord(null, null, null, -1);
        	return result;
        }

        final Code c = mi.getCodeAttribute();

        if (c == null) {
        	return new MemberRecord(null, null, null, -2);
        }

        // The end bound is inclusive: a start of 114 and a length of 20 accept 134, and 135 gives
        // -3.
        if (location > candidate + c.getLength()) {
        	return new MemberRecord(null, null, null, -3);
        }

        final LineNumberTableAttribute table = (LineNumberTableAttribute)
        	this.lineNumberTables.get(mi);

        final String sourceFile = (String) this.sourceFiles.get(mi);
        final String className = (String) this.classNames.get(mi.owner);
        final String methodName = (String) this.methodNames.get(mi);
        // The table is searched with the offset relative to the method start: location 120 with
        // start 114 searches for 6.
        final int line = table.findLine(location - candidate);

        return new MemberRecord(sourceFile, className, methodName, line);
    }
}
