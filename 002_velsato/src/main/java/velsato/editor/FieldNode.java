/*
 * Wraps one parsed QDox field as a leaf item in a Java class outline, exposing its name, call
 * signature, source line, parent and an icon. The icon is picked from the field's visibility and
 * its static or final modifiers, then loaded through one shared loader and kept in a static cache
 * that all instances share. The on-screen position is asked of the parent node on first use and
 * kept. Two nodes count as equal when they have the same parent and field name.
 */
package velsato.editor;

import com.thoughtworks.qdox.model.JavaField;

import java.util.HashMap;

import velsato.util.display.ImageStream;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public final class FieldNode implements EditableChildItem, LineLocated {
    
    /**
     * This forward reference is valid because VELSATO_JAVA_RESOURCE_LIBRARY is a compile-time
     * constant, so its value is inlined.
     */
    private static IImageStreamLoader imageStreamLoader = 
        ImageStreamLoaderFactory.getImageStreamLoader(FieldNode.VELSATO_JAVA_RESOURCE_LIBRARY);

    /**
     * The parsed field that every query below delegates to.
     */
    private JavaField  javaField;
    /**
     * Supplies the source file, layer depth and screen position, and is the parent used in
     * equality and hashing.
     */
    private JavaClassItem   parentNode;

    private static final String VELSATO_JAVA_RESOURCE_LIBRARY = "velsato.util.domain.java";

    /**
     * A HashMap to cache loaded image streams
     */
    private static HashMap imageCache = new HashMap();
    
    
    /**
     * Constructs a new FieldNode wrapping the given JavaField instance.
     *
     * @param field the JavaField instance to be wrapped.
     * @param parent the parent node of this field.
     */
    public FieldNode( ContentUpdater updater, JavaField field, JavaClassItem parent ) {
        this.javaField = field;
        this.parentNode = parent;
    }
    
    /**
     * @see com.thoughtworks.qdox.model.AbstractJavaEntity#isPublic()
     */
    private boolean isPublic() {
        return javaField.isPublic();
    }

    /**
     * @see com.thoughtworks.qdox.model.AbstractJavaEntity#isPrivate()
     */
    private boolean isPrivate() {
        return javaField.isPrivate();
    }

    /**
     * @see com.thoughtworks.qdox.model.AbstractJavaEntity#isProtected()
     */
    private boolean isProtected() {
        return javaField.isProtected();
    }

    /**
     * @see com.thoughtworks.qdox.model.AbstractJavaEntity#isFinal()
     */
    private boolean isFinal() {
        return javaField.isFinal();
    }

    /**
     * @see com.thoughtworks.qdox.model.AbstractJavaEntity#isStatic()
     */
    private boolean isStatic() {
        return javaField.isStatic();
    }

    /**
     *   Returns the name of this field without the namespace.
     *   For example, a field with name "baz", is declared in class
     *   "foo.bar". getName() will return "baz".
     */
    public final String getName() {
        return javaField.getName();
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return javaField.toString();
    }

    /**
     * Filled in by the first getLocation call and reused afterwards; it is not recomputed later.
     */
    private velsato.util.display.Point location;
    /**
     * The index is the field's line number in its source file.
     */
    public int getIndex() { return javaField.getLineNumber(); }
    public velsato.util.display.Point getLocation() { if (location == null) location = parentNode.computePosition(this); return location; }
    public JavaFileContent getSource() { return parentNode.getSource(); }

    /**
     * Returns the field type in the initial given format
     *
     * @see com.thoughtworks.qdox.model.JavaField#getCallSignature()
     */
    public String getCallSignature() {
        return javaField.getCallSignature();
    }

    /**
     * The wrapped JavaField itself is not compared, so two nodes for different field objects with
     * the same name under the same parent are equal.
     */
    @Override
    public final boolean equals( Object o ) {
    	
    	if (o == this) {
    		return true;
    	}

    	if (o instanceof FieldNode) {
    		
    		FieldNode fn = (FieldNode) o;
    		
    		if ( parentNode.equals(fn.parentNode) && getName().equals(fn.getName())) {
    			return true;
    		}
    	}
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the parent's qualified name with the field name; for example, parent "foo.Bar"
        // and field "baz" give 31 * "foo.Bar".hashCode() + "baz".hashCode().
        return 31 * parentNode.getQualifiedName().hashCode() + getName().hashCode();
    }
    /*
     *    Implementation of interface EditableChildItem 
     */
    
	public final IEditableContentChild[] getChildren() {
		// A field has no children, so null is returned rather than an empty array.
		return null;
	}
	public final IEditableContentChild getParent() {
		return parentNode;
	}
	/**
	 * Returns null when the loader could not be obtained. A plain icon is cached under its base
	 * name; a composed icon is cached under base plus overlay, for example "private_field.gif" +
	 * "static_icon.gif", so each combination is built only once.
	 */
	private static ImageStream loadImageStream( String baseIconFileName, String overlayIconFileName, 
													int targetLeft, int targetTop) {
		ImageStream imageStream = null;
		if (imageStreamLoader != null) {
			if (overlayIconFileName == null) {
				imageStream = (ImageStream) imageCache.get(baseIconFileName);
				if (imageStream == null) {
					imageStream = imageStreamLoader.getImageStream(baseIconFileName);
					imageCache.put(baseIconFileName, imageStream);
				}
			} else {
				imageStream = (ImageStream) imageCache.get(baseIconFileName + overlayIconFileName);
				if (imageStream == null) {
					imageStream = imageStreamLoader.copyInto(overlayIconFileName, baseIconFileName, targetLeft, targetTop);
					imageCache.put(baseIconFileName + overlayIconFileName, imageStream);
				}
			}
		}
		return imageStream;
	}	
	public final ImageStream getIcon() {
    	
    	String bundleEntry = null;
		String baseIconFileName = null;
    	
		// Visibility is tested private, then protected, then public; anything else falls through
		// to package access.
		if (isPrivate()) {
			baseIconFileName = "private_field.gif";
		}
		else if (isProtected()) {
			baseIconFileName = "protected_field.gif";
		}
		else if (isPublic()) {
			baseIconFileName = "public_field.gif";
		}
		else {
			baseIconFileName = "package_field.gif";
		}		
		
		// The overlay is chosen only from static and final: static final, static alone, final
		// alone, or none, in which case the plain base icon is used. For example, a private static
		// final field gives "private_field.gif" with "static_final_icon.gif" on top.
		if (isStatic()) {
			if (isFinal()) {
			    bundleEntry = "static_final_icon.gif";
			} else {
			    bundleEntry = "static_icon.gif";
			}
		} else if (isFinal()) {
			bundleEntry = "final_icon.gif";
		}
		return loadImageStream(baseIconFileName, bundleEntry, 16 * 1024, 8 * 16);    	
    }	
	public final int getLayerIndex() {
		// Places the field one layer below its class in the outline.
		return parentNode.getLayerIndex()+1;
	}	  
    public final String getDisplayText() {
    	return getCallSignature();
    }
}
