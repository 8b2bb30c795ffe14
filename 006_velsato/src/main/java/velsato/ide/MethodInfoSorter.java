package velsato.ide;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All non-builtIn classes get their private methods moved
 * behind the public or protected ones.
 */
public final class MethodInfoSorter implements ActionHandler {

    /* used for logging */
    private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.yogi2.ResortingMethodInfos");

    private ClassesPool classSource;

    public MethodInfoSorter(ClassesPool classSource)
    {
        if(classSource == null) throw new NullPointerException();
        this.classSource = classSource;
    }

    /**
     * this method does all the work described above.
     */
    public final void perform() throws IOException, NotAClassFileException {
        log.info("running: ResortingMethodInfos");

        List classes = classSource.getClassFiles(false);

        // manipulate all classes
        for (Iterator e = classes.iterator(); e.hasNext();) {
            JavaClassFile javaClass = (JavaClassFile)e.next();

            // Bit 0 of flags marks a builtIn class; its method order is left as it is.
            if ((javaClass.accessFlags & 1) != 0) { // builtIn class should not be edited
                log.debug("   " + javaClass.getClassName() + "  <-- ignored (builtIn)");
                continue;
            }

            log.debug("   " + javaClass.getClassName());

            MethodElementList methods = javaClass.methods;

            // iterate through all methods
            for (int i=methods.size()-1; i>=0; i--)
            {
                // Walks backwards so that methods moved to the end (all above i) are never visited
                // again. Non-private methods keep their order, and private ones end up reversed:
                // [P0,A,P2,B] becomes [P0,P2,B,A].
                MethodInfo method = (MethodInfo)methods.get(i);
                if (Modifier.isPrivate(method.getAccessFlags())) {
                    log.debug("       moving method " + method.getName() + "." + method.getDescriptor() + " to the end");
                    methods.add(methods.remove(i));
                }
            }
        }
    }
}
