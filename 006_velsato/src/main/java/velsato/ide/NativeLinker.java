/*
 * Links native method bodies written in a separate natives source file to the methods of parsed
 * class files, and records for each class where a ROM assembler listing should insert them. For
 * each class with at least one native method, the constructor sets the static TemplateValue fields
 * from the class and file names and opens the natives file named by the nativesSource property.
 * processSpecialComments then reads that file once, top to bottom, and acts on directive lines
 * such as natbib, include, header, append, native, cpool and requires. The lines after a directive
 * are copied into ClassAttribute objects, which are attached to the methods that findNativeMethod
 * matches by name and descriptor. handleCpoolSymbol adds constant pool entries and stores
 * placeholder replacements that are applied to later copied lines. The reader must be opened by
 * the constructor before processSpecialComments runs and closed afterwards, as processClasses
 * does.
 */
package velsato.ide;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.util.file.FileUtils;

/**
 * Attaches the native method implementations found in the natives source
 * file to the methods of the class files.
 */
public final class NativeLinker {

    // expected Code attribute bytes from offset 4 (code length, code, empty
    // tables); -1 matches any byte
    private static final byte[] ctorBodyPattern = {
        0, 0, 0, 5,
        (byte) 0x2a, // aload_0
        (byte) 0xb7, // invokespecial
        0, (byte) 0xff, // constant pool index, low byte not checked
        (byte) 0xb1, // return
        0, 0, 0, 0};

    /**
     * Same idea for an empty static initializer: the code length's low byte is not checked, the
     * first code byte must be a return, and the exception table and attribute counts must be zero.
     */
    private static final byte[] clinitBodyPattern = {
        0, 0, 0,
        (byte) 0xff, // code length low byte not checked
        (byte) 0xb1, // return
        0, 0, 0, 0};

    /**
     * Stays null for classes without native methods; closeSourceReader checks for that.
     */
    private BufferedReader sourceReader = null;

    /**
     * Holds the normalized path while the file is opened, then the path relative to the target
     * directory, which is what the sourceline annotations print.
     */
    private String sourcePath = null;

    /**
     * The constructor counts native methods here. processSpecialComments resets it to zero and
     * uses it as the next slot for a matched method, so slots below it hold methods that are
     * already matched.
     */
    private int pendingNativeIndex = 0;

    /**
     * Set only after the natives file opened, so null means there is nothing to link for this
     * class.
     */
    private ClassFile currentClass = null;

    /**
     * Entry point for one group; the group's orderedClasses list is passed live, so requires
     * directives can reorder the group's load order.
     */
    public static void processGroup(ClassFileSet group,
            RomSourceWriter writer)
    {
        processClasses(group.orderedClasses, writer);
    }

    /**
     * Builds one linker per class and runs it; a failure in one class is logged and the loop
     * continues with the next class.
     */
    private static void processClasses(
            List classes,
            RomSourceWriter writer)
    {
        //note the classes list will be modified by processSpecialComments
        ArrayList copy = new ArrayList(classes); // the copy used for iteration
        // Walks a snapshot of the list, because requires directives remove and reinsert classes in
        // the live list while this loop is running.
        for (Iterator it = copy.iterator(); it.hasNext();) {
            try {
                ClassFile cf = (ClassFile) it.next();
                // A missing natives file makes the constructor throw FileNotFoundException after
                // logging it, and that exception is ignored here; the finally block closes any
                // reader that was opened.
                NativeLinker linker = new NativeLinker(cf);
                try {
                    linker.processSpecialComments(writer, classes);
                } finally {
                    linker.closeSourceReader();
                }
            } catch (FileNotFoundException ex) {
            } catch (Exception ex) {
                // Any other failure is logged with its stack trace, and the next class is still
                // processed.
                MessageLog.logError(ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prepares the linker for one class. Only if the class declares a native method does it fill
     * the TemplateValue fields, open the natives file and set currentClass.
     */
    private NativeLinker(ClassFile classFile)
            throws FileNotFoundException {

        // Only whether the count is above zero matters here.
        for (int i = 0; i < classFile.methodCount; i++) {
            if ((classFile.methods[i].accessFlags & 0x100) != 0) { // native
                pendingNativeIndex++;
            }
        }
        if (pendingNativeIndex > 0) {
            // Example: simpleName "a/b/Foo" gives sessionName "Foo" and hostName "a/b/"; a name
            // without a slash gives lastSlash -1, the whole name and an empty host.
            int lastSlash = classFile.simpleName.lastIndexOf("/");
            TemplateValue.sessionName = classFile.simpleName.substring(lastSlash + 1);
            TemplateValue.hostName = classFile.simpleName.substring(0, lastSlash + 1);

            int lastDot;
            // Strips ".class" from the file path, e.g. "/out/a/b/Foo.class" becomes
            // "/out/a/b/Foo"; if the suffix is missing or at index 0, the full name is kept.
            TemplateValue.buildId = (lastDot = classFile.fullName.lastIndexOf(".class"))
                    > 0 ? classFile.fullName.substring(0, lastDot)
                    : classFile.fullName;
            // userName becomes the directory part of buildId, including the trailing platform
            // separator, e.g. "/out/a/b/".
            lastSlash = TemplateValue.buildId.lastIndexOf(System.getProperty("file.separator"));
            TemplateValue.userName = TemplateValue.buildId.substring(0, lastSlash + 1);

            // The SourceFile attribute data is a two-byte constant pool index of the file name,
            // e.g. "Foo.java", which becomes "Foo". Any read error leaves the name null, and the
            // session name is used instead.
            ClassAttribute scAttr = ClassAttribute.findAttribute(classFile.attributes, "SourceFile");
            String sourceFileName = null;
            if (scAttr != null) {
                try {
                    DataInputStream sc = new DataInputStream(new ByteArrayInputStream(scAttr.data));
                    sourceFileName = classFile.constantPool[sc.readUnsignedShort()].utf8Value;
                    if ((lastDot = sourceFileName.lastIndexOf(".java")) > 0) {
                        sourceFileName = sourceFileName.substring(0, lastDot);
                    }
                } catch (Exception ex) {
                }
            }
            if (sourceFileName == null) {
                sourceFileName = TemplateValue.sessionName; //don't have a better name
            }

            TemplateValue.workingDir = sourceFileName;
            TemplateValue.homeDir = TemplateValue.userName;

            // The natives file location comes from the nativesSource property, run through
            // expandPatterns and normalizePath after the TemplateValue fields above have been
            // assigned.
            PlaceholderTable ph = new PlaceholderTable(2);
            sourcePath = TemplateValue.normalizePath(
                    TemplateValue.expandPatterns(
                            ClassicRomProperties.getProperty(
                            "velsato.util.dev.Yogi2RomWriter.nativesSource"), ph));
            try {
                // currentClass is set only when the open succeeds; a missing file is logged and
                // rethrown to processClasses.
                sourceReader = new BufferedReader(
                        new FileReader(sourcePath));
                System.out.println(
                        "searching for native Methods in: \""
                        + sourcePath + "\"");
                currentClass = classFile;
            } catch (FileNotFoundException ex) {
                MessageLog.logError("native Method implementation file \""
                        + sourcePath + "\" not found.");
                throw ex;
            }
            // Once the file is open, the absolute path is no longer needed; the path relative to
            // targetpath is kept for the annotations.
            String targetPath = ClassicRomProperties.getProperty(
                    "velsato.util.dev.Yogi2RomWriter.targetpath");
            sourcePath = FileUtils.getRelativeDirectory(
                    new File(sourcePath), new File(targetPath));
        }
    }


    /**
     * Reads the whole natives file once. The variable implementation is the attribute that is
     * receiving copied lines, pendingMembers holds include, header and append blocks that wait for
     * the next matched native method, and nativeMethod is the last method that was matched.
     */
    private void processSpecialComments(
            RomSourceWriter writer,
            List classes)
    {
        // Classes without native methods, or whose natives file could not be opened, are skipped.
        if (currentClass == null) {
            return;
        }

        PlaceholderTable ph = new PlaceholderTable(4);
        // platformName is the writer's mapped form of the class name with a trailing dot; later
        // directives combine it into versionName.
        TemplateValue.platformName = writer.mapName(currentClass.simpleName + ".");
        // Switches the field from a count of native methods to the index of the next slot for a
        // matched method.
        pendingNativeIndex = 0;
        // Each directive keyword can be overridden through a property; the defaults are shown as
        // the second arguments.
        String specialComment = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.specialComment", ";;");
        String natbibSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.natbibSpecial", "natbib:");
        String nativeSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.nativeSpecial", "native:");
        String includeSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.includeSpecial", "include:");
        String excludeSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.excludeSpecial", "exclude:");
        String cpoolSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.cpoolSpecial", "cpool:");
        String headerSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.headerSpecial", "header:");
        String requiresSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.requiresSpecial", "requires:");
        String appendSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.appendSpecial", "append:");
        // Appended to every copied line, e.g. ";# sourceline ../natives/x.asm", followed by
        // "(lineNr)", so a listing line can be traced back to the natives file.
        String sourceLineSpecial = ClassicRomProperties.getPropertyOrDefault(
                "velsato.util.dev.JCnative.sourcelineSpecial",
                ";# sourceline") + " " + sourcePath;

        // Starts as true, so lines before the first natbib directive belong to the current class.
        boolean is4mCurrentClass = true;

        // Blocks are queued here so that they are attached to the method found by the next native
        // directive.
        Vector pendingMembers = new Vector();
        ClassAttribute implementation = null;
        ClassMemberEntry nativeMethod = null;
        try {
            int lineNr = 0;

            String line;
            lineReader:
            while ((line = sourceReader.readLine()) != null) {
                ++lineNr;
                // The untrimmed directive line is kept in special, because it is written verbatim
                // into the attributes.
                if (line.startsWith(specialComment)) {
                    String special = line;
                    line = line.substring(specialComment.length()).trim();
                    // processing special handling (like: natbib, cpool etc.)
                    if (line.startsWith(natbibSpecial)) {
                        // A natbib directive selects the class that the following lines belong to:
                        // dots become slashes, e.g. "a.b.Foo" becomes "a/b/Foo", and only an exact
                        // match with the current class enables copying.
                        line = line.substring(natbibSpecial.length()).trim();
                        int dotIx;
                        while ((dotIx = line.indexOf('.')) > 0) {
                            line = line.substring(0, dotIx) + "/" + line.substring(dotIx + 1);
                        }
                        is4mCurrentClass = (line.equals(currentClass.simpleName));
                        continue lineReader;
                    }
                    // An include directive continues the open block only if that block is an
                    // unlocked, unfinished NativeInclude; otherwise the open block is finished and
                    // a new one is started, so several includes in a row share one block.
                    if (line.startsWith(includeSpecial)) {
                        if (is4mCurrentClass) {
                            if (implementation == null
                                    || (!implementation.constant.utf8Value.equals("NativeInclude"))
                                    || (implementation.locked)
                                    || (implementation.finished)) {
                                if (implementation != null) {
                                    implementation.finish();
                                    implementation = null;
                                }
                            }
                            if (implementation == null) {
                                // A new include block is queued for the next native method, and
                                // its directive line is its first content.
                                implementation = new ClassAttribute("NativeInclude",
                                        currentClass);
                                pendingMembers.add(implementation);
                                implementation.writeLine(special);
                                TemplateValue.hostName = "include_";
                                TemplateValue.versionName = TemplateValue.platformName
                                        + TemplateValue.hostName;
                            }
                        }
                        continue lineReader;
                    }
                    // An exclude directive finishes the open block and leaves none open, so the
                    // lines after it are not copied until the next directive opens a block.
                    if (line.startsWith(excludeSpecial)) {
                        if (is4mCurrentClass) {
                            if (implementation != null) {
                                implementation.finish();
                            }
                            implementation = null;
                        }
                        continue lineReader;
                    }
                    // A header directive always starts a new block. Marking it locked makes a
                    // later include directive start its own block instead of appending here.
                    if (line.startsWith(headerSpecial)) {
                        if (is4mCurrentClass) {
                            if (implementation != null) {
                                implementation.finish();
                            }
                            implementation = new ClassAttribute("NativeInclude",
                                    currentClass);
                            implementation.locked = true;
                            pendingMembers.add(implementation);
                            // The header line is tagged with the class's mapped name.
                            implementation.writeLine(special + " " + TemplateValue.platformName);
                            TemplateValue.hostName = "header_";
                            TemplateValue.versionName = TemplateValue.platformName
                                    + TemplateValue.hostName;
                        }
                        continue lineReader;
                    }
                    // An append directive also starts a new block, marked as finished at once, so
                    // a following include directive will not reuse it either.
                    if (line.startsWith(appendSpecial)) {
                        if (is4mCurrentClass) {
                            if (implementation != null) {
                                implementation.finish();
                            }
                            implementation = new ClassAttribute("NativeInclude",
                                    currentClass);
                            implementation.setFinished();
                            pendingMembers.add(implementation);
                            implementation.writeLine(special + " " + TemplateValue.platformName);
                            TemplateValue.hostName = "append_";
                            TemplateValue.versionName = TemplateValue.platformName
                                    + TemplateValue.hostName;
                        }
                        continue lineReader;
                    }
                    // The cpool line is echoed into the open block, if there is one, and the
                    // symbol is registered in ph, so later lines of this class get the replacement
                    // when they are expanded.
                    if (line.startsWith(cpoolSpecial)) {
                        if (is4mCurrentClass) {
                            if (implementation != null) {
                                implementation.writeLine(special);
                            }
                            handleCpoolSymbol(
                                    line.substring(cpoolSpecial.length()).trim(),
                                    ph, writer);
                        }
                        continue lineReader;
                    }
                    // A native directive closes the open block and starts a Code attribute holding
                    // the body. The declaration text after the keyword is matched against the
                    // class's methods.
                    if (line.startsWith(nativeSpecial)) {
                        if (is4mCurrentClass) {
                            line = line.substring(nativeSpecial.length()).trim();
                            if (implementation != null) {
                                implementation.finish();
                            }

                            implementation = new ClassAttribute("Code", currentClass);
                            implementation.writeLine(special);

                            // finding corresponding java Method
                            nativeMethod = findNativeMethod(line);
                            // With no matching method, the Code block stays the open block, so the
                            // lines that follow are still written into it, but it is never
                            // attached to any method. The hostName "illegal_" marks that state.
                            if (nativeMethod == null) {
                                MessageLog.logWarning("native Method implementation not "
                                        + "found in class " + currentClass.simpleName
                                        + ": " + line);
                                TemplateValue.hostName = "illegal_";
                                TemplateValue.versionName = TemplateValue.platformName
                                        + TemplateValue.hostName;
                                --implementation.constant.useCount; //remove Utf8 Rep.
                                continue lineReader;
                            }
                            // Pending include, header and append blocks are attached before the
                            // Code block, keeping their order in the file; then a fresh queue is
                            // started.
                            if (nativeMethod.members == null) {
                                nativeMethod.members = new Vector();
                            }
                            Enumeration enum1 = pendingMembers.elements();
                            while (enum1.hasMoreElements()) {
                                nativeMethod.members.add(enum1.nextElement());
                            }
                            nativeMethod.members.add(implementation);
                            pendingMembers = new Vector();
                            // Per-method template names: e.g. for a method foo with descriptor
                            // (I)V, hostName is the mapped "foo." and versionName is platformName
                            // plus the mapped "foo(I)V.".
                            TemplateValue.hostName = writer.mapName(
                                    nativeMethod.nameConstant.utf8Value + ".");
                            TemplateValue.versionName = TemplateValue.platformName
                                    + writer.mapName(nativeMethod.nameConstant.utf8Value
                                    + nativeMethod.descriptorConstant.utf8Value + ".");
                        }
                        continue lineReader;
                    }
                    // A requires directive is handled even outside the current class's natbib
                    // section. Text after a ';' is dropped and dots become slashes, e.g.
                    // "requires: a.b.Bar ; x" gives "a/b/Bar".
                    if (line.startsWith(requiresSpecial)) {
                        // sort the class in the load order after the
                        // required one.
                        if (line.indexOf(';') > 0) {
                            line = line.substring(0, line.indexOf(';'));
                        }
                        line = line.substring(requiresSpecial.length()).trim();
                        int dotIx;
                        while ((dotIx = line.indexOf('.')) > 0) {
                            line = line.substring(0, dotIx) + "/" + line.substring(dotIx + 1);
                        }
                        //search for required class in list
                        boolean requestor = false;
                        // requestor turns true once the scan reaches the current class. If the
                        // required class comes later, the current class is moved to just after it;
                        // if it comes earlier, the order already fits and nothing moves.
                        for (Iterator iter = classes.iterator(); iter.hasNext();) {
                            ClassFile candidateClass = (ClassFile) iter.next();

                            if (candidateClass == currentClass) {
                                requestor = true;
                            }
                            if (line.equals(candidateClass.simpleName)) {
                                if (requestor) {
                                    // The index is taken after the removal, because removing the
                                    // current class shifts the required class one place to the
                                    // left.
                                    classes.remove(currentClass);
                                    classes.add(
                                            classes.indexOf(candidateClass) + 1,
                                            currentClass);
                                }
                                // Leaving through the outer label also stops this iterator, so it
                                // is never advanced after the list has been changed.
                                continue lineReader;
                            }
                        }
                        MessageLog.logError("could not locate required class "
                                + line + " for class " + currentClass.simpleName);
                        continue lineReader;
                    }
                    // unknown Special.
                    if (implementation != null) {
                        // An unknown directive is still copied verbatim into the open block before
                        // the warning.
                        implementation.writeLine(special);
                    }
                    MessageLog.logWarning("unknown SpecialComment: " + line);
                    continue lineReader;
                }
                // Ordinary lines are copied only for the selected class and only while a block is
                // open. Lines that do not start with ';' are expanded with ph, which applies the
                // replacements from earlier cpool directives.
                if (is4mCurrentClass) {
                    if (implementation != null) {
                        //expand patterns unless the line is a comment line starting with ';'
                        if (!line.trim().startsWith(";")) {
                            line = TemplateValue.expandPatterns(line, ph);
                        }
                        int len;
                        // Short lines are padded with spaces from the literal so that the
                        // sourceline annotations line up in one column; lines at least 79
                        // characters long are left as they are.
                        if ((len = line.length()) < 79) {
                            line = line + "                                                                               "
                                    .substring(len);

                        }
                        implementation.writeLine(
                                line + " " + sourceLineSpecial + "(" + lineNr + ")");
                    }
                }
            }
            //finish last implementation
            if (implementation != null) {
                // At end of file the last open block is finished, just as a new directive would
                // finish it.
                implementation.finish();
            }
            //add remaining members to the last native Method
            if (pendingMembers.size() > 0) {
                // Blocks after the last native directive go to the last matched method, or, if
                // none matched, to the last method of the class.
                if (nativeMethod == null) {
                    //if no native was found, attach the members to the last method.
                    nativeMethod = currentClass.methods[
                          currentClass.methodCount - 1];
                }
                Enumeration enum1 = pendingMembers.elements();
                while (enum1.hasMoreElements()) {
                    nativeMethod.members.add(enum1.nextElement());
                }
            }
            // Matched methods were moved to the front, so every native method at or beyond
            // pendingNativeIndex had no implementation in the file.
            while (pendingNativeIndex < currentClass.methodCount) {
                if ((currentClass.methods[pendingNativeIndex].accessFlags & 0x100) != 0) {
                    MessageLog.logError("no implementation for native method: "
                            + currentClass.methods[pendingNativeIndex].nameConstant.utf8Value
                            + currentClass.methods[pendingNativeIndex].descriptorConstant.utf8Value);
                }
                ++pendingNativeIndex;
            }
        } catch (IOException ex) {
            // A read error ends the scan; whatever was attached up to that point stays attached.
            MessageLog.logError(ex.toString());
        }
    }

    /**
     * Releases the natives file; processClasses calls this from a finally block after each class.
     */
    private void closeSourceReader()
            throws IOException {
        if (sourceReader != null) {
            sourceReader.close();
        }
    }

    /**
     * Parses a Java-like native declaration, finds the method in the current class with the same
     * static flag, name and descriptor, moves it into the next matched slot and prepares the
     * listing of its original bytecode. Returns null if no method matches.
     */
    private ClassMemberEntry findNativeMethod(String nativeDecl) {
        // Delimiters are returned as tokens; spaces and tabs are then dropped, e.g. "static int
        // foo(int a, byte[] b)" gives static, int, foo, (, int, a, ",", byte[], b, ).
        StringTokenizer defLine = new StringTokenizer(
                nativeDecl, " \t();,", true);

        String name = "";
        String rawType;
        rawType = "void";
        Vector rawParam = new Vector();
        Vector params = new Vector();
        boolean isStatic = false;
        boolean isFrameless = false;
        String token;

        while (defLine.hasMoreElements()) {
            if (!(token = (String) defLine.nextElement()).equals(" ")
                    && !token.equals("\t")) {
                rawParam.addElement(token);
            }
        }
        // The two tokens before "(" are the return type and the name. A "static" token anywhere in
        // the declaration sets isStatic, and "frameless" in any case sets isFrameless.
        for (int i = 0; i < rawParam.size(); i++) {
            token = (String) rawParam.elementAt(i);
            if (token.equals(Modifier.toString(Modifier.STATIC))) {
                isStatic = true;
            }
            if (token.equalsIgnoreCase("frameless")) {
                isFrameless = true;
            } else if (token.equals("(")) {
                name = (String) rawParam.elementAt(i - 1);
                rawType = (String) rawParam.elementAt(i - 2);
                int arrIndex;
                // Array brackets written after the name move onto the return type.
                if ((arrIndex = name.indexOf("[")) >= 0) {
                    rawType = rawType + name.substring(arrIndex);
                    name = name.substring(0, arrIndex - 1);
                }

                //get parameters to arrays
                do {
                    // For each parameter, the first token is its type; brackets on the next token
                    // are appended to it, e.g. "byte b[]" gives "byte[]". Traced for "(int a,
                    // byte[] b)", params becomes int and byte[].
                    token = (String) rawParam.elementAt(++i);
                    if (!token.equals(",") && !token.equals(")")) {
                        params.addElement(token);
                        do {
                            token = (String) rawParam.elementAt(++i);
                            if ((arrIndex = token.indexOf("[")) >= 0) {
                                params.setElementAt(
                                        params.lastElement() + token.substring(arrIndex),
                                        params.size() - 1);
                            }
                        } while (token.equals(",") || token.equals(")"));
                    }
                } while (!token.equals(")"));
            }
        }
        // search for Modifier.NATIVE Method implementation
        for (int j = pendingNativeIndex; j < currentClass.methodCount; j++) {
            // allow empty constructors and static initializers
            // to be replaced with a native implementation.
            boolean ctorParamMustBeEmpty = false;
            // Only slots from pendingNativeIndex onward are searched, because the slots before it
            // hold methods matched earlier.
            boolean overrideNativeFlag = false;
            ClassMemberEntry nm = null;
            // Besides native methods, an instance or static initializer can always be taken over.
            // Another non-native method can be taken over only when the overrideNativeFlag
            // property is true.
            if (((nm = currentClass.methods[j]).accessFlags & 0x100) == 0) {
                if (nm.nameConstant.utf8Value.equals("<init>")
                        || nm.nameConstant.utf8Value.equals("<clinit>")) {
                    ctorParamMustBeEmpty = true; // contructor/static initializer
                } else {
                    if (!ClassicRomProperties.getBooleanPropertyOrDefault(
                            "velsato.util.dev.JCnative.overrideNativeFlag",
                            "false")) {
                        continue;
                    }
                    overrideNativeFlag = true;
                }
            }

            // the static modifier of the declaration must match the method
            if (isStatic) {
                // ACC_STATIC (0x0008) must agree with the declaration, so a class initializer
                // needs "static" in its native line.
                if ((nm.accessFlags & 8) == 0) {
                    continue;
                }
            } else {
                if ((nm.accessFlags & 8) != 0) {
                    continue;
                }
            }

            // Example: "int foo(int a, byte[] b)" must match name "foo" and descriptor "(I[B)I".
            if (nm.nameConstant.utf8Value.equals(name)
                    && nm.descriptorConstant.utf8Value.equals(
                    toMethodDescriptor(rawType, (String[]) params.toArray(new String[0])))) {
                // The swap puts the matched method into the next slot. Matched methods collect at
                // the front in the order of the natives file, and the displaced method takes slot
                // j.
                if (j != pendingNativeIndex) {
                    // to preserve order of other java methods
                    currentClass.methods[j] = currentClass.methods[pendingNativeIndex];
                    currentClass.methods[pendingNativeIndex] = nm;
                }
                pendingNativeIndex++;

                if (isFrameless) {
                    nm.accessFlags |= 0x80; // frameless
                }

                // Finds the method's existing Code attribute; if there are several, the last one
                // found is used.
                ClassAttribute codeAttr = null;
                if (nm.members != null) {
                    Enumeration enum1 = nm.members.elements();
                    while (enum1.hasMoreElements()) {
                        ClassAttribute attr = (ClassAttribute) enum1.nextElement();
                        if (attr.constant.utf8Value.equals("Code")) {
                            codeAttr = attr;
                        }
                    }
                }
                //handle constructors and static initializers.
                if (ctorParamMustBeEmpty) {
                    // The warning is suppressed only when the existing body matches the empty
                    // pattern. A mismatch throws, and so does a body too short for the pattern;
                    // both are caught, leaving replaceOriginal true.
                    boolean replaceOriginal = true;
                    try {
                        if (codeAttr != null) {
                            if (isStatic) {
                                //check for matching static init pattern
                                for (int i = 0; i < clinitBodyPattern.length; i++) {
                                    // Pattern byte i is compared with data[4 + i], the first byte
                                    // of the four-byte code length.
                                    if ((codeAttr.data[4 + i] != clinitBodyPattern[i])
                                            && (clinitBodyPattern[i] != -1)) {
                                        throw new Exception();
                                    }
                                }
                            } else {
                                // check for matching ctor pattern
                                for (int i = 0; i < ctorBodyPattern.length; i++) {
                                    if ((codeAttr.data[4 + i] != ctorBodyPattern[i])
                                            && (ctorBodyPattern[i] != -1)) {
                                        throw new Exception();
                                    }
                                }
                            }

                            replaceOriginal = false;
                        }
                    } catch (Exception ex) {
                    }
                    // Also warns when the initializer had no Code attribute at all.
                    if (replaceOriginal) {
                        if (isStatic) {
                            MessageLog.logWarning("non empty Class initializer "
                                    + currentClass.simpleName + ".<clinit>"
                                    + nm.descriptorConstant.utf8Value
                                    + " replaced by native implementation");
                        } else {
                            MessageLog.logWarning("non empty Constructor "
                                    + currentClass.simpleName
                                    + nm.descriptorConstant.utf8Value
                                    + " replaced by native implementation");
                        }
                    }
                    // The initializer becomes native, and its bytecode body is removed from its
                    // members.
                    nm.accessFlags |= 0x100;
                    nm.members.removeElement(codeAttr);
                } else if (overrideNativeFlag) {
                    MessageLog.logWarning("non-native Method "
                            + currentClass.simpleName + "."
                            + nm.nameConstant.utf8Value
                            + nm.descriptorConstant.utf8Value
                            + " replaced by native implementation");
                    // Same takeover for an ordinary method, allowed only by the overrideNativeFlag
                    // property.
                    nm.accessFlags |= 0x100;
                    nm.members.removeElement(codeAttr);
                }

                // Default text for the original-code placeholder; it is replaced below when a Code
                // attribute exists.
                TemplateValue.osName = "; #### no original code to include ####";

                if (codeAttr != null) {
                    // The "Code" name constant loses a use, since the attribute has been removed
                    // from the method.
                    --codeAttr.constant.useCount; // remove "Code" Utf8 Rep.
                    // generate comment of original code segment
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        RomSourceWriter ass = new RomSourceWriter(new PrintWriter(os));
                        ass.writeComment("original code segment");
                        // data[1] and data[3] are the low bytes of max_stack and max_locals.
                        ass.writeComment("stack: " + codeAttr.data[1] + ", locals: " + codeAttr.data[3]);
                        // Only the low 16 bits of the four-byte code length are read; the code
                        // starts at data[8]. Example: data[6..7] = 0x01 0x02 gives 258.
                        int dataLen = ((codeAttr.data[6] & 0xff) << 8) + (codeAttr.data[7] & 0xff);
                        //remove return instruction at end of code
                        String rsOut = null;
                        // A return, ireturn or areturn as the very last byte is dropped by
                        // shortening dataLen and noted afterwards. Such an opcode earlier in the
                        // code is reported: return as an error, the other two as warnings.
                        for (int i = 0; i < dataLen; i++) {
                            short x = (short) codeAttr.data[8 + i];
                            if ((x & 0xff) == 177) { // return
                                if (i < dataLen - 1) {
                                    MessageLog.logError("return in original code for native Method: "
                                            + currentClass.simpleName + "." + nm.nameConstant.utf8Value + nm.descriptorConstant.utf8Value);
                                } else {
                                    --dataLen;
                                    rsOut = "return";
                                }
                            }
                            if ((x & 0xff) == 172) { // ireturn
                                if (i < dataLen - 1) {
                                    MessageLog.logWarning("ireturn in original code for native Method: "
                                            + currentClass.simpleName + "." + nm.nameConstant.utf8Value + nm.descriptorConstant.utf8Value);
                                } else {
                                    --dataLen;
                                    rsOut = "ireturn";
                                }
                            }
                            if ((x & 0xff) == 176) { // areturn
                                if (i < dataLen - 1) {
                                    MessageLog.logWarning("areturn in original code for native Method: "
                                            + currentClass.simpleName + "." + nm.nameConstant.utf8Value + nm.descriptorConstant.utf8Value);
                                } else {
                                    --dataLen;
                                    rsOut = "areturn";
                                }
                            }
                        }
                        // The remaining bytes are disassembled into the in-memory writer as
                        // comment text.
                        BytecodeTable.transcode(
                                new DataInputStream(
                                new ByteArrayInputStream(
                                codeAttr.data, 8, dataLen)), ass, currentClass, true);
                        if (rsOut != null) {
                            ass.writeComment(rsOut + " removed");
                        }
                        ass.writeFlag(false);
                        ass.writeComment("end of original code segment");
                        ass.flush();
                        os.close();
                        // osName holds the finished listing of the original code, ready to be
                        // inserted where the template refers to it.
                        TemplateValue.osName = os.toString();
                    } catch (IdeException pe) {
                    } catch (IOException ex) {
                    }
                }
                return nm;
            }
        }
        return null;
    }

    /**
     * Parses one cpool directive, makes sure the constant pool entry exists, and stores the text
     * that will replace its handle in ph. Forms: "utf8 text ; handle", "class a.b.Foo ; handle",
     * "const name ; handle", "type a.b.Foo.field" and "type a.b.Foo.m(args)".
     */
    private void handleCpoolSymbol(
            String symbol,
            PlaceholderTable ph,
            RomSourceWriter writer) {
        // parse parameters
        String type = null;

        // Delimiters are kept as tokens; running out of tokens throws NoSuchElementException,
        // which ends parsing and keeps whatever was read.
        StringTokenizer defLine = new StringTokenizer(symbol, " \t();,", true);
        String token;
        String className = currentClass.simpleName;
        String tag = null;
        String handlerClass = null;
        Vector params = null;

        SCOPE_BROKEN:
        try {
            type = defLine.nextToken();
            // skip delimiters
            while ((tag = defLine.nextToken()).trim().equals("")) {
            }
            // For utf8 and class, every token up to ';' is appended to className, and the token
            // after ';' becomes the handle. Without a ';', the handle stays the last name segment
            // for class and the whole text for utf8.
            if ((type.equalsIgnoreCase("utf8"))
                    || (type.equalsIgnoreCase("class"))) {
                className = tag;
                int i;
                if ((i = tag.lastIndexOf('.')) > 0) {
                    tag = tag.substring(i + 1);
                }
                if (type.equalsIgnoreCase("class")) {
                    while ((i = className.indexOf('.')) > 0) {
                        className = className.substring(0, i) + "/" + className.substring(i + 1);
                    }
                    handlerClass = tag;
                } else {
                    handlerClass = className;
                }

                // find ";" skipping all till
                while (true) {
                    if (!(token = defLine.nextToken()).trim().equals("")) {
                        if (token.equals(";")) {
                            // skip delimiters
                            while ((handlerClass = defLine.nextToken()).
                                    trim().equals("")) {
                            }
                        } else {
                            className += token;
                        }
                    }
                    if (token.equals(";")) {
                        // Leaves the try block at once, because the member-reference parsing below
                        // does not apply to these forms.
                        break SCOPE_BROKEN;
                    }
                }
            }

            int bracketIx;
            // Brackets on the member name belong to the type, e.g. "int a.b.Foo.arr[]" gives type
            // "int[]".
            if ((bracketIx = tag.indexOf("[")) >= 0) {
                type = type + tag.substring(bracketIx);
                tag = tag.substring(0, bracketIx);
            }
            int i;
            // A qualified name is split into class and member, e.g. "a.b.Foo.count" gives
            // "a/b/Foo" and "count". Without a dot, the current class is used, and the handle
            // defaults to the member name.
            if ((i = tag.lastIndexOf('.')) > 0) {
                className = tag.substring(0, i);
                tag = tag.substring(i + 1);
                while ((i = className.indexOf('.')) > 0) {
                    className = className.substring(0, i) + "/" + className.substring(i + 1);
                }
            }
            handlerClass = tag;

            // test if method is parameterless,
            // skip delimiters
            while ((token = defLine.nextToken()).trim().equals("")) {
            }
            //if token unequal "(" then field reference via constant value else
            // method reference.
            if (token.equals("(")) {
                // A "(" makes this a method reference; params collects the parameter types, and
                // brackets on a following token are added to the type before it.
                params = new Vector();
                while (true) {
                    if (!(token = defLine.nextToken()).trim().equals("")) {
                        if (token.equals(",") || token.equals(")")) {
                            if (token.equals(")")) {
                                // skip delimiters
                                while ((token = defLine.nextToken()).trim().equals("")) {
                                }
                                break;
                            }
                        } else {
                            params.addElement(token);
                            while (true) {
                                if (!(token = defLine.nextToken()).trim().equals("")) {
                                    if ((bracketIx = token.indexOf("[")) >= 0) {
                                        params.setElementAt(
                                                params.lastElement().toString() + token.substring(bracketIx),
                                                params.size() - 1);
                                    }
                                    if (token.equals(",") || token.equals(")")) {
                                        break;
                                    }
                                }
                            }
                            if (token.equals(")")) {
                                // skip delimiters
                                while ((token = defLine.nextToken()).trim().equals("")) {
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // A ';' after the reference introduces an explicit handle.
            if (token.equals(";")) {
                // skip delimiters
                while ((handlerClass = defLine.nextToken()).trim().equals("")) {
                }
            }
        } catch (NoSuchElementException ex) {
        }

        // handlerClass is null only if parsing failed before a name was read; then nothing is
        // registered.
        if (handlerClass != null) {
            String replace = "###"; // default instead, if error.
            String comment = null;
            int value = 0;
            ConstantPoolEntry re = null;
            String cpoolInclude = ClassicRomProperties.getProperty(
                    "velsato.util.dev.JCnative.cpoolInclude");
            if (type.equalsIgnoreCase("utf8")) {
                // the string is forced into this class' constant pool;
                // its index replaces all following occurrences of the handle.
                String suffix = Integer.toHexString(
                        currentClass.findOrAddUtf8(className).getIndex(false));
                while (suffix.length() < 2) {
                    suffix = "0" + suffix; // fill leading zero
                }
                TemplateValue.content = handlerClass;
                String replaced;
                // The placeholder key is the cpoolInclude pattern expanded while
                // TemplateValue.content holds the handle. A non-null result means an earlier entry
                // for the same key was overwritten.
                if ((replaced = (String) ph.storeEntry(
                        "<" + TemplateValue.expandPatterns(cpoolInclude, new PlaceholderTable(3)) + ">",
                        new TemplateValue(writer.mapName(
                        currentClass.simpleName + "_const" + suffix)))) == null) {
                    return;
                }
                MessageLog.logWarning("replacing Utf8-symbol: " + replaced);
                return;
            } else if (type.equalsIgnoreCase("const")) {
                //if the symbol belongs to the current class then read the
                //constant value
                if (currentClass.simpleName.equals(className)) {
                    // Looks for a field of the current class with this name and a ConstantValue
                    // attribute, whose first two bytes index the constant pool.
                    for (int i = 0; i < currentClass.fields.length; i++) {
                        ClassMemberEntry fl;
                        ClassAttribute ca;
                        if ((fl = currentClass.fields[i]).nameConstant.utf8Value.equals(tag)
                                && ((ca = ClassAttribute.findAttribute(fl.members, "ConstantValue"))
                                != null)) {
                            ConstantPoolEntry constant = currentClass.constantPool[((ca.data[0] & 0xff) << 8)
                                    + ((ca.data[1] & 0xff))];
                            // Only integer constants are taken. Short and byte fields are masked
                            // to unsigned, e.g. a short of -1 gives 65535.
                            if (constant.tag == 3) { // integer constant
                                value = constant.value;
                                // treat short and byte constants as unsigned
                                if (fl.descriptorConstant.utf8Value.equals("S")) {
                                    value &= 0xffff;
                                }
                                if (fl.descriptorConstant.utf8Value.equals("B")) {
                                    value &= 0xff;
                                }
                                comment = "const";
                            }
                        }
                    }
                }
                // Reached when the symbol names another class or no matching integer constant was
                // found.
                if (comment == null) {
                    MessageLog.logError("could not locate constant symbol "
                            + className + "#" + tag);
                    return;
                }
            } else if (type.equalsIgnoreCase("class")) {
                // Class, method (tag 10) and field (tag 9) references are found in, or added to,
                // this class's constant pool.
                re = currentClass.findOrAddClass(className);
                comment = "class";
            } else if (params != null) {
                re = currentClass.findOrAddMemberRef((byte) 10, // method reference
                        className, tag,
                        toMethodDescriptor(type,
                        (String[]) params.toArray(new String[0])));
                comment = "method";
            } else {
                re = currentClass.findOrAddMemberRef((byte) 9, // field reference
                        className, tag, toTypeDescriptor(type));
                comment = "field";
            }

            if (re == null) {
                // const symbols have no pool entry; their text comes from the cpoolReplace
                // property, expanded with intValue set to the constant's value.
                TemplateValue.intValue = value;
                String entry = ClassicRomProperties.getProperty(
                        "velsato.util.dev.JCnative.cpoolReplace");
                replace = TemplateValue.expandPatterns(entry, new PlaceholderTable(6));
            } else {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    RomSourceWriter ass = new RomSourceWriter(new PrintWriter(os));
                    // The writer is set up as if in the middle of a line, so the reference is
                    // rendered as an operand. A leading comma in the result is stripped.
                    ass.lastKind = 2;
                    ass.lineStart = false; // we are in the middle of a line

                    String symbolIndex = Integer.toHexString(re.getIndex(false));
                    while (symbolIndex.length() < 2) {
                        symbolIndex = "0" + symbolIndex;
                    }
                    // Refers to the entry through the label "constindex" plus its hex index, e.g.
                    // index 0x1a gives "constindex1a"; the entry is then flagged as resolved.
                    ass.writeJump(0, ass.getLabel(
                            currentClass, "constindex" + symbolIndex),
                            null);
                    re.resolved = true;
                    ass.flush();
                    os.close();
                    replace = os.toString();
                    if (replace.startsWith(",")) {
                        replace = replace.substring(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            TemplateValue.content = handlerClass;
            // A null result means the key was new; otherwise the earlier replacement was
            // overwritten, and a warning is logged.
            if (null == ph.storeEntry(
                    "<" + TemplateValue.expandPatterns(cpoolInclude, new PlaceholderTable(3)) + ">",
                    new TemplateValue(replace))) {
                return;
            }
            MessageLog.logWarning("replacing " + comment + "-symbol: "
                    + handlerClass + "=" + value);
        }
    }

    /**
     * Converts a Java type name to a JVM field descriptor.
     */
    private static String toTypeDescriptor(String javaType) {
        if (javaType.startsWith("[")) {
            // doppelte Sicherung (primärer schutz ist in vorhergehender Routine)
            // do not operate on already generated Type Descriptors.
            return javaType;
        }

        int bracketIx;
        // Every '[' from the first bracket onward adds one array level, e.g. "int[][]" gives
        // "[[I".
        if ((bracketIx = javaType.indexOf("[")) > 0) {
            int i = bracketIx;
            String ret = "";
            do {
                if (javaType.substring(i, i + 1).equals("[")) {
                    ret = ret + "[";
                }
            } while (++i < javaType.length());
            return ret + toTypeDescriptor(javaType.substring(0, bracketIx));
        } else if (javaType.equalsIgnoreCase("byte")) {
            return "B";
        } else if (javaType.equalsIgnoreCase("char")) {
            return "C";
        } else if (javaType.equalsIgnoreCase("double")) {
            return "D";
        } else if (javaType.equalsIgnoreCase("float")) {
            return "F";
        } else if (javaType.equalsIgnoreCase("int")) {
            return "I";
        } else if (javaType.equalsIgnoreCase("long")) {
            return "J";
        } else if (javaType.equalsIgnoreCase("short")) {
            return "S";
        } else if (javaType.equalsIgnoreCase("void")) {
            return "V";
        } else if (javaType.equalsIgnoreCase("boolean")) {
            return "Z";
        } else {
            // Any other name is taken as a class name: dots become slashes, e.g.
            // "java.lang.String" gives "Ljava/lang/String;".
            int i;
            while ((i = javaType.indexOf('.')) >= 0) {
                javaType = javaType.substring(0, i) + "/" + javaType.substring(i + 1);
            }
            return "L" + javaType + ";";
        }
    }

    /**
     * Builds a JVM method descriptor, e.g. return type "void" with parameters int and
     * java.lang.String gives "(ILjava/lang/String;)V".
     */
    private static String toMethodDescriptor(
            String returnType,
            String[] paramTypes) {
        String ret = "(";
        for (int i = 0; i < paramTypes.length; i++) {
            ret = ret + toTypeDescriptor(paramTypes[i]);
        }
        return ret + ")" + toTypeDescriptor(returnType);
    }
}
