package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ResourceChecker verifies if all resource references are resolved to supplied
 * resources.
 * ResourceChecker requires CompileState information from LinkerParser, the method
 * <code>JavaClassFile.linker</code> returns the CompileState objects.
 * 
 */
public final class ResourceChecker
implements ActionHandler {

    private final ClassesPool classesPool;
    private final boolean warnOnly;
    /**
     * Filled only in warning mode and never cleared, so repeated runs append.
     */
    public final List warnings = new ArrayList();

    /**
     * Initialize a ResourceChecker action with given ClassesPool. The class
     * files are inspected on resources and every reference to a resource must
     * be resolved by a according input archive.
     *
     * @param classes the classes pool 
     * @param warningMode if true, exceptions for missing resources are reported as warning
     */
    public ResourceChecker(ClassesPool classes, boolean warningMode) {
        if (classes == null) {
            throw new NullPointerException();
        }

        classesPool = classes;
        warnOnly = warningMode;
    }

    /**
     * Checks if a given resource. If a resource references a file, checks if it exists.
     * 
     *
     * @param location requestor information for exception messages
     * @param cp the resource to check if it exists in an archive
     */
    private void checkDependency(String location, CompileState cp)
    throws LinkException {
        // A null CompileState means there is nothing to check.
        if (cp == null) return;

        final Iterator resourceDependencies = cp.resources.iterator();
        while (resourceDependencies.hasNext()) {
            String dependency = (String) resourceDependencies.next();
            try {
                // Only the IOException matters; the result is discarded, and any IOException
                // counts as missing.
                classesPool.getResource(dependency);
            }
            catch(IOException r) {
                String err = "Resource not found! " +
                             "\'" + dependency + "\'" + " required by "
                             + "\'"+location+"\'";
                // In warning mode the remaining dependencies are still checked; otherwise the
                // first missing resource aborts the whole run.
                if (warnOnly) {
                    warnings.add(err);
                    continue;
                }
                throw new LinkException(err);
            }
        }
    }

    /**
     * Checks the class, then each method, then each field. Keys into linkerInfos are the class
     * name, or class name, '.', member name and descriptor, e.g. "<class>.run()V".
     */
    public final void perform()
    throws java.io.IOException, NotAClassFileException, LinkException {
        // option bit 4: LinkerParser extension
        if (0 == (classesPool.options & 4))
                throw new LinkException("LinkerParser not enabled by ClassesPool!");

        final List classes = classesPool.getClassFiles(false);
        for (Iterator classItr = classes.iterator(); classItr.hasNext();) {
            final JavaClassFile classFile = (JavaClassFile) classItr.next();
            final EntrySource linker = classFile.container;
            // Classes without linker data are skipped.
            if (null == linker) continue;

            String className = classFile.getClassName();
            checkDependency("class: "+className, (CompileState)linker.linkerInfos.get(className));

            for (Iterator mis = classFile.methods.iterator(); mis.hasNext(); ) {
                final MethodInfo methodInfo = (MethodInfo)mis.next();
                className = classFile.getClassName()+"."+methodInfo.getName()+methodInfo.getDescriptor();
                checkDependency("method: "+className, (CompileState)linker.linkerInfos.get(className));
            }
            for (Iterator fis = classFile.fields.iterator(); fis.hasNext(); ) {
                final FieldInfo methodInfo = (FieldInfo)fis.next();
                className = classFile.getClassName()+"."+methodInfo.getName()+methodInfo.getDescriptor();
                checkDependency("field: "+className, (CompileState)linker.linkerInfos.get(className));
            }
        }
    }

}
