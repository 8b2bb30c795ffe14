/*
 * Wraps a parsed QDox JavaField as a child node of a JavaClassContent in the project tree,
 * exposing its name, line number, call signature and modifiers. getIcon picks a base icon by
 * access level and an overlay by static and final, then loadStream fetches or composes the image
 * through one shared loader. The images are kept in a static map keyed by base name plus overlay
 * name. getLocation asks the owner for the position on its first call and keeps the result.
 */
package velsato.ide;

import com.thoughtworks.qdox.model.JavaField;

import java.util.HashMap;

import velsato.util.display.ImageStream;
import velsato.util.display.Point;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public final class FieldMember implements ProjectContentChild {
    /**
     * May be null, in which case loadStream returns null and no field shows an icon.
     */
    private static IImageStreamLoader loader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");

    private JavaField javaField;

    public JavaClassContent owner;

    private Point location;

    /**
     * Shared by all instances; keys are either the base file name or the base name joined directly
     * with the overlay name, and the code here never removes an entry.
     */
    private static HashMap streamCache = new HashMap();

    public FieldMember(ClassRegistry managedClass, JavaField javaField,
            JavaClassContent owner) {
        this.javaField = javaField;
        this.owner = owner;
    }

    public final JavaClassContent getOwner() {
        return owner;
    }

    private boolean isPublicField() {
        return javaField.isPublic();
    }

    private boolean isPrivateField() {
        return javaField.isPrivate();
    }

    private boolean isProtectedField() {
        return javaField.isProtected();
    }

    public final boolean isFinalField() {
        return javaField.isFinal();
    }

    private boolean isStaticField() {
        return javaField.isStatic();
    }

    public final String getName() {
        return javaField.getName();
    }

    /**
     * Returns the field's source line number.
     */
    public final int getIndex() {
        return javaField.getLineNumber();
    }

    public final Point getLocation() {
        // The owner computes the position on the first call only; later calls return the stored
        // Point.
        if (location == null) {
            location = owner.computePosition(this);
        }

        return location;
    }

    public final String getCallSignature() {
        return javaField.getCallSignature();
    }

    /**
     * Two fields are equal when they have equal owners and the same name, whatever their modifiers
     * or types.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FieldMember) {
            final FieldMember otherField = (FieldMember) o;
            if (owner.equals(otherField.owner)) {
                if (getName().equals(otherField.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return javaField.toString();
    }

    /**
     * Fields have no children in the tree.
     */
    public final IEditableContentChild[] getChildren() {
        return null;
    }

    public final IEditableContentChild getParent() {
        return owner;
    }

    private static ImageStream loadStream(String file, String extType, int h,
            int s) {
        ImageStream stream;

        if (loader == null) {
            return null;
        }

        // With no overlay the plain base image is loaded and cached under the file name alone.
        if (extType == null) {
            if ((stream = (ImageStream) streamCache.get(file)) == null) {
                stream = loader.getImageStream(file);
                streamCache.put(file, stream);
            }
        } else {
            // The key joins the two names without a separator, so a private final field uses
            // "private_field.giffinal_icon.gif".
            if ((stream = (ImageStream) streamCache.get(file + extType)) == null) {
                stream = loader
                        .copyInto(extType, file, h, s);
                streamCache.put(file + extType, stream);
            }
        }

        return stream;
    }

    public final ImageStream getIcon() {
        ImageStream baseIcon = null;
        String extension = null;
        String baseIconName = null;

        // Private is checked first; a field with none of the three access modifiers gets the
        // package icon.
        if (isPrivateField()) {
            baseIconName = "private_field.gif";
        } else if (isProtectedField()) {
            baseIconName = "protected_field.gif";
        } else if (isPublicField()) {
            baseIconName = "public_field.gif";
        } else {
            baseIconName = "package_field.gif";
        }

        // Static and final together select the combined overlay; a field that is neither gets a
        // null overlay and so the plain base icon.
        if (isStaticField()) {
            if (isFinalField()) {
                extension = "static_final_icon.gif";

            } else {
                extension = "static_icon.gif";
            }
        } else if (isFinalField()) {
            extension = "final_icon.gif";
        }

        baseIcon = loadStream(baseIconName, extension, 16 * 1024, 128);
        return baseIcon;
    }

    /**
     * Places the field one layer deeper than its owning class node.
     */
    public final int getLayerIndex() {
        return owner.getLayerIndex() + 1;
    }

    public final String getDisplayText() {
        return getCallSignature();
    }

    /**
     * Returns the container that owns the field's class node.
     */
    public final EditableContent getContainer() {
        return owner.owner;
    }
}
