package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for finding out the
 * relationships between classes and their methods and fields,
 * and thus building the methods and fields obfuscation rules tables.
 *
 */
public final class MethodClassRelationships {

    // Logger to use
    private static final Log log = LogFactory.getLog(
          "velsato.tools.linker.smart.operation.obfuscating.Realtionships");

    // Classes pool to work on
    private ClassesPool source = null;

    // Relations table to be built, for methods
    public MemberMatchList methodRules = new MemberMatchList();

    // Relations table to be built, for fields
    public MemberMatchList classRules = new MemberMatchList();

    //
    // Constructor
    //
    public MethodClassRelationships(ClassesPool source) {
        // Rejecting a null pool here means analyze() can use source without checking it.
        if (source == null) {
            throw new NullPointerException();
        }

        // Remember classes pool
        this.source = source;
    }

    /**
     * For each class in the pool, this walks the class, its superclasses and interfaces, then
     * records every method and field found there. Each record links the member to every class in
     * that walk that declares the same name and descriptor. Results build up in methodRules and
     * classRules over repeated calls, because nothing clears them first.
     */
    public final void analyze() throws IOException, NotAClassFileException {
        log.debug("method-class-relationships");

        // Create list for breadth first scanning of inheritance tree
        List scan = null;

        // Scan for app's candidate class
        JavaClassFile candidate = source.findCandidateClass();

        // Process all classes
        Iterator cp = source.getClassFiles(false).iterator();
        while (cp.hasNext()) {

            // Get next class entry
            JavaClassFile classEntry =
                (JavaClassFile) cp.next();

            log.debug("working class: " + classEntry.getClassName());

            // Collect classes in inheritance tree

            // Clear class scan list
            List classScan = new ArrayList();

            // Start new scan
            scan = new ArrayList();
            // The breadth-first walk starts from the class itself, so classScan always holds it
            // first.
            scan.add(classEntry);

            // Loop until done
            while (!scan.isEmpty()) {

                // Remove first entry
                JavaClassFile scanEntry =
                    (JavaClassFile) scan.remove(0);

                // Check if entry is already in list
                if (classScan.contains(scanEntry)) {
                    // An interface reachable along several paths is queued more than once. This
                    // check keeps each class in classScan once and stops the walk from repeating.
                    continue;
                }

                // Add entry to list
                classScan.add(scanEntry);

                log.debug("   ->" +
                    scanEntry.getClassName());

                // Add super class
                if (scanEntry.superClass != null) {
                    // A null superClass ends this branch of the walk.
                    scan.add(scanEntry.superClass);
                }

                // Add interfaces
                Iterator i = scanEntry.interfaces.iterator();
                while (i.hasNext()) {
                    scan.add(i.next());
                }
            }

            // Collect methods

            log.debug(" scan methods of all classes:");

            // Build list of all methods in class
            List methodInfo = new ArrayList();

            // Add methods of each class
            Iterator ci = classScan.iterator();
            while (ci.hasNext()) {
                // The same name and descriptor can appear once per declaring class, and each copy
                // is processed separately below.
                methodInfo.addAll(((JavaClassFile) ci.next()).methods);
            }

            // Process all methods
            Iterator i = methodInfo.iterator();
            while (i.hasNext()) {

                // Get next method info
                MethodInfo methodEntry =
                    (MethodInfo) i.next();

                String mn = methodEntry.getName();
                String md = methodEntry.getDescriptor();

                // Method could be a rename candidate
                boolean renameCandidate = true;

                String message = "   -> " + mn + "," + md;

                // Check for special methods
                if (mn.equals("<init>") || mn.equals("<clinit>")) {
                    renameCandidate = false;
                    message += " [init]/[clinit]";
                }

                // Check for app's main method
                if (classScan.contains(candidate) &&
                    mn.equals("main") &&
                    md.equals("([Ljava/lang/String;)V")) {
                    // main(String[]) keeps its name only when the candidate class lies in this
                    // hierarchy.
                    renameCandidate = false;
                    message += " [main]";
                }

                // Check for keep flag
                if (methodEntry.attributes.keep) {
                    renameCandidate = false;
                    message += " [keep]";
                }

                // Declare matching method entries
                List interfaces = new ArrayList();

                // Scan class scan for matching methods
                Iterator cs = classScan.iterator();
                // Bit 0x0001 of a class file's access flags is ACC_PUBLIC. If any declaring class
                // in the walk is public, the member is not renamed.
                while (cs.hasNext()) {
                    JavaClassFile classScanEntry = (JavaClassFile) cs.next();

                    if (classScanEntry.hasMethod(mn,md, false) == null) {
                        continue;
                    }

                    // Check for rename candidate, members of public classes are not renamed
                    if (renameCandidate && (1 & classScanEntry.accessFlags) > 0) {

                        // Override rename candidate
                        renameCandidate = false;

                        message += " [rename=false]";
                    }

                    message += " [add=" + classScanEntry.getClassName() + "]";

                    // Declare it to be added
                    interfaces.add(classScanEntry);
                }

                log.debug(message);

                // Check for matching method
                MemberInfo matching = methodRules.findMatch(mn,md,interfaces);

                // Check for new one
                if (matching==null) {

                    // Add new method info
                    MemberInfo memberInfo =
                        new MemberInfo(mn, md, interfaces, 1, renameCandidate);
                    // A new rule starts with a count of one and the rename decision made above.
                    methodRules.add(memberInfo);
                } else {
                    // Add all new interfaces
                    Iterator ii = interfaces.iterator();
                    while (ii.hasNext()) {
                        Object interfaceEntry = ii.next();
                        if (!matching.interfaces.contains(interfaceEntry)) {
                            // Declaring classes are merged without duplicates, so the rule lists
                            // every class sharing this member. accessFlags counts the occurrences.
                            matching.interfaces.add(interfaceEntry);
                        }
                    }

                    // Increase counter
                    matching.accessFlags++;

                    // Override rename candidate if necessary
                    if (!renameCandidate) {
                        // Renaming can only be revoked here. One occurrence that cannot be renamed
                        // clears isSynthetic on the shared rule, and nothing here sets it back.
                        matching.isSynthetic = false;
                    }
                }
            }

            // Collect fields

            // Build list of all fields in class
            List fieldInfo = new ArrayList();

            // Add fields of each class
            ci = classScan.iterator();
            while (ci.hasNext()) {
                fieldInfo.addAll(((JavaClassFile) ci.next()).fields);
            }

            // Process all fields in scan
            Iterator j = fieldInfo.iterator();
            // Fields follow the same steps as methods, but no names are exempt. Only the keep flag
            // and a public declaring class block renaming.
            while (j.hasNext()) {

                // Get next field info
                FieldInfo fieldEntry =
                    (FieldInfo) j.next();

                String fn = fieldEntry.getName();
                String fd = fieldEntry.getDescriptor();

                // Field could be a rename candidate
                boolean renameCandidate = true;

                String message = "   -> " + fn + "," + fd;

                // Check for keep flag
                if (fieldEntry.attributes.keep) {
                    renameCandidate = false;
                    message += " [keep]";
                }

                // Declare matching field entries
                List interfaces = new ArrayList();

                // Scan class scan for matching fields
                ci = classScan.iterator();
                while (ci.hasNext()) {
                    JavaClassFile classScanEntry = (JavaClassFile) ci.next();

                    if (classScanEntry.hasField(fn, fd, false) == null) {
                        continue;
                    }

                    // Check for rename candidate, members of public classes are not renamed
                    if (renameCandidate && (1 & classScanEntry.accessFlags) > 0) {

                        // Override rename candidate
                        renameCandidate = false;

                        message += " [rename=false]";
                    }

                    message += " [add=" + classScanEntry.getClassName() + "]";

                    // Declare it to be added
                    interfaces.add(classScanEntry);
                }

                log.debug(message);

                // Check for matching field
                MemberInfo matching = classRules.findMatch(fn, fd, interfaces);

                // Check for new one
                if (matching == null) {

                    // Add field info entry
                    MemberInfo memberInfo =
                        new MemberInfo(fn, fd, interfaces, 1, renameCandidate);
                    // Field rules are stored in classRules.
                    classRules.add(memberInfo);
                } else {
                    // Add all new interfaces
                    Iterator ii = interfaces.iterator();
                    while (ii.hasNext()) {
                        Object interfaceEntry = ii.next();
                        if (!matching.interfaces.contains(interfaceEntry)) {
                            matching.interfaces.add(interfaceEntry);
                        }
                    }

                    // Increase counter
                    matching.accessFlags++;

                    // Override rename candidate if necessary
                    if (!renameCandidate) {
                        // As with methods, one occurrence that cannot be renamed clears
                        // isSynthetic for good.
                        matching.isSynthetic = false;
                    }
                }
            }

            // A blank debug line separates one class's output from the next.
            log.debug("");
        }
    }
}
