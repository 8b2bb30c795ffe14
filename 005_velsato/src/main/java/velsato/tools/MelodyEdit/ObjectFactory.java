package velsato.tools.MelodyEdit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

/** Is used to create objects from xml elements. */
public final class ObjectFactory {

    public String packagePrefix;
    public Class targetClass;
    public ClassLoader classLoader;
    public IProgressBar progressBar;

    /** Construct a new element factory, that is used to create objects from a xml-file. */
    public ObjectFactory(Class superClass, ClassLoader loader, String packageName, IProgressBar progressBar) {
        this.targetClass = superClass;

        this.classLoader = loader;
        this.packagePrefix = packageName;
	this.progressBar = progressBar;

        // Guarantees a trailing dot so tag names can be appended directly: "a.b" plus "Song"
        // becomes "a.b.Song".
        if(!packagePrefix.endsWith("."))
            packagePrefix += ".";
	
    }
    
    /** Returns the progressbar interface, for reading progress in loading files. */
    public final IProgressBar getProgressBar() {
        return progressBar;
    }
    
    /**
     * Creates an object with the given name as a subclass of
     * targetClass.
     * @param tagName name of the tag.
     * @param attributes attributes of the element to link.
     * @return TreeNode linked with targetClass.
     */
    public final TreeNode createElement(String tagName, Attributes attributes) {
        boolean wanted = false;

        Class objectClass;
        Object newObject = null;

        try {
            // Loads and initializes the class through the given loader if one is set, otherwise
            // through the default lookup.
            if (classLoader != null)
                objectClass = Class.forName(packagePrefix + tagName, true, classLoader);
            else
                objectClass = Class.forName(packagePrefix + tagName);

            // Needs an accessible no-arg constructor; otherwise the caught exceptions make the
            // result null.
            newObject = objectClass.newInstance();

            Field field;
            String fieldName, fieldValue, fieldValueGetter;
            Method fieldValueSetter;
            int numAttribs = attributes.getLength();
          
            for (int i = 0; i < numAttribs; i++) {    
                fieldName = attributes.getQName(i);
                fieldValue = attributes.getValue(i);

                // A public field named like the attribute takes precedence. Any failure, including
                // a type mismatch on set, falls through to the setter lookup.
                try{ // access by field
                    field = objectClass.getField(fieldName);
                    field.set(newObject, fieldValue);
                    continue;
                }catch(Exception e){
                    // ok. (means not found)
                }
                
                // The setter name is "set" plus the name with its first letter upper-cased, e.g.
                // "tempo" becomes "setTempo". It must take exactly one String.
                fieldValueGetter = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                fieldValueGetter = "set" + fieldValueGetter;
                try {
                    fieldValueSetter = objectClass.getMethod(fieldValueGetter, new Class[] {fieldValue.getClass()});
                } catch(SecurityException e) {
                    continue;
                } catch(NoSuchMethodException e) {
                    continue;
                }
                try {
                    // Exceptions from the setter are swallowed and the attribute is simply not
                    // applied.
                    fieldValueSetter.invoke(newObject, new Object[] {fieldValue});
                } catch(Exception e) { }
                
            }

            // it shall be a subclass of targetClass
            wanted = (newObject != null)
                && (newObject instanceof TreeNode)
                && ((targetClass == null) || targetClass.isInstance(newObject));

        }catch (ClassNotFoundException ignored){}
        catch (InstantiationException ignored){}
        catch (IllegalAccessException ignored){}
  
        // Null for an unknown tag, a non-TreeNode, or a class outside targetClass. A null
        // targetClass accepts any TreeNode.
        return wanted ? (TreeNode) newObject : null;

    }

    // what was the progress on previous call?
    public int progress;
    
    /** Set progress for progress-bar. */
    public final void setProgress(int progress) {
	// The argument is absolute; only the change since the previous call is added to the bar, e.g.
	// 30 then 50 adds 30, then 20.
	if (progressBar != null)
            progressBar.setProgress(progressBar.getProgress() + progress - this.progress);
	this.progress = progress;
    }
}
