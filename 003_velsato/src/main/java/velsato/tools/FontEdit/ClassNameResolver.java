/*
 * Answers whether a class name is known, either because it was registered by name or because one
 * of a list of class loaders can load it. Loaded classes are cached by name, so each name is
 * loaded at most once. initClassLoaders must run before findClass can load anything; until then
 * the loader list is empty and only cached classes come back.
 */
package velsato.tools.FontEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ClassNameResolver implements Serializable
{
    /**
     * Names registered through addKnownName; the TreeSet keeps them sorted and rejects null.
     */
    private final Set knownNames;
    
    private final Map classCache;
    
    /**
     * Guards initClassLoaders so repeated calls do not append the same loaders again.
     */
    private boolean loadersReady;
    
    private transient List classLoaders;
    
    public ClassNameResolver(ReflectionModelBuilder modelBuilder) {
        this.knownNames = new TreeSet();
        this.classCache = new HashMap();
        this.loadersReady = false;
        this.classLoaders = new ArrayList();
    }
    
    public final void addKnownName(final String s) {
        this.knownNames.add(s);
    }
    
    /**
     * Registered names answer true without touching any class loader; only unregistered names
     * cause a load attempt.
     */
    public final boolean isKnownClass(final String name) {
        if (this.knownNames.contains(name)) {
            return true;
        }
        if (this.findClass(name) != null) {
            return true;
        }
        return false;
    }
    
    public final Class findClass(final String s) {
        Class forName;
        if ((forName = (Class) this.classCache.get(s)) != null) {
            return forName;
        }
        // Loaders are tried in insertion order, the class's own loader before the context loader.
        // A miss is not cached, so an unknown name is searched again on every call.
        for (final ClassLoader classLoader : (List<ClassLoader>) this.classLoaders) {
            // The thread context class loader may be null, so null entries are skipped.
            if (classLoader == null) {
                continue;
            }
            try {
                if ((forName = classLoader.loadClass(s)) == null) {
                    continue;
                }
                this.classCache.put(s, forName);
                return forName;
            }
            catch (ClassNotFoundException | NoClassDefFoundError ex) {
                // try the next class loader
            }
        }
        return null;
    }
    
    public final void initClassLoaders() {
        if (!this.loadersReady) {
            this.classLoaders.add(this.getClass().getClassLoader());
            this.classLoaders.add(Thread.currentThread().getContextClassLoader());
        }
        this.loadersReady = true;
    }
}
