/*
 * Wraps a Java class as editable project content, answering questions about its names, parent,
 * icon and main method. When an archive entry was given to the constructor, the answers come from
 * it; otherwise they come from the JavaClassDeclaration in classInfo. The icon depends on the kind
 * of class. Abstract variants are composed once and cached in static fields shared by all
 * instances.
 */
package velsato.tools.PictureEdit;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import velsato.util.display.ImageStream;
import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.project.IEditableContent;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * File wrapper for Java class files.
 *
 */
public final class JavaClassFile extends FileWrapper {

    /**
     * A single loader for Java domain images serves every instance. If the factory returns null,
     * getIcon returns no icon.
     */
    private static IImageStreamLoader imageLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");
    private JavaClassDeclaration classInfo;
    private JavaDomainFile parentFolder;  
    private JavaClassFile enclosingClass;
    private ResourceResolver projectContext;
    private IArchiveFile archiveInfo;
    /**
     * Overlay icons built on first request in getIcon and then shared by all instances.
     */
    private static ImageStream abstractClassIcon;
    private static ImageStream abstractMainClassIcon;
    private String packageName;

    public JavaClassFile() {
        try {
            // A failed format lookup is swallowed, so construction goes on without a format from
            // this call.
            format = FileFormatRegistry.findByTitle("class");
        } catch (EditorException ec) {
        }
    }

    public JavaClassFile(IArchiveFile archiveInfo, File file) {
        try {
            format = FileFormatRegistry.findByTitle("class");
        } catch (EditorException ec) {
        }
        this.archiveInfo = archiveInfo;
        File f = new File(archiveInfo.getName());
        String clzName = f.getName();
        // The entry's parent path becomes the package name, with both slash styles turned into
        // dots: "pkg/sub" gives "pkg.sub". A null parent leaves packageName null.
        packageName = f.getParent();
        if (packageName != null) {
            packageName = packageName.replace('/', '.');
            packageName = packageName.replace('\\', '.');
        }
        classInfo = new JavaClassDeclaration(clzName);
        classInfo.isInterface = archiveInfo.isInterface();
        this.file = file;
    }

    /**
     * Returns the source file of a class.
     * If no file is set, it is derived from the source URL of the compilation unit.
     *
     * @return The requested File
     */
    @Override
    public final File getFile() {
        // A source URL from the compilation unit is converted and cached in file. A missing unit
        // or URL, or a URISyntaxException, leaves file null, so the lookup is tried again on the
        // next call.
        if (file == null) {
            CompilationUnit cu = classInfo.getCompilationUnit();
            if (cu != null) {
                URL url = cu.sourceUrl;
                if (url != null) {
                    try {
                        file = new File(new java.io.File(url.toURI()));
                    } catch (URISyntaxException use) {
                    }
                }
            }
        }

        return file;
    }

    /**
     *
     * @return The full qualified name of the given class. The Value contains the package identifier
     * and the class name.
     */
    public final String getQualifiedName() {
        if (archiveInfo != null) {
            String clzName = ((JavaElement) classInfo).name;
            // Classes read from an archive build their name from packageName: "pkg.sub" and "Foo"
            // give "pkg.sub.Foo". A null or empty package gives just "Foo".
            if (packageName != null && packageName.length() > 0) {
                clzName = packageName + "." + clzName;
            }
            return clzName;
        }
        return classInfo.getQualifiedName();
    }

    /**
     * Returns the name of the class. The name
     * is not the qualified name. It is only the name of the class
     * excluding all package qualifiers.
     *
     * @return The name of the class
     */
    @Override
    public final String getName() {
        String name = ((JavaElement) classInfo).name;
        return name;
    }

    @Override
    public final String toString() {

        return classInfo.toString();
    }

    private boolean isAbstract() {
        if (archiveInfo != null) {
            return archiveInfo.isAbstract();
        }
        return classInfo.isAbstract();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof JavaClassFile) {
            JavaClassFile file = (JavaClassFile) obj;
            // Equality depends only on the qualified name, so an archive-based wrapper and a
            // source-based wrapper for the same class are equal.
            if (getQualifiedName().equals(file.getQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    private DomainObject findMethod(String name, TypeDescriptor[] descriptors) {
        // Only the type of each descriptor is passed on. A match is wrapped in a DomainObject tied
        // to projectContext and this file; no match returns null.
        JavaType types[] = new JavaType[descriptors.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = descriptors[i].type;
        }
        MethodSignature2 m;
        if ((m = classInfo.findMethod(name, types)) != null) {
            return new DomainObject(projectContext, m, this);
        }
        return null;
    }

    /**
     * Determines if the class contains a main() method.
     *
     * @return true/false
     */
    public final boolean hasMainMethod() {
        if (archiveInfo != null) {
            return archiveInfo.hasMainMethod();
        }
        // For classes not read from an archive, a main taking the single java.lang.String
        // descriptor counts only if the object found is both local and valid.
        DomainObject o = findMethod("main", new TypeDescriptor[]{new TypeDescriptor("java.lang.String", 1)});
        if (o == null || (!o.isLocal()) || (!o.isValid())) {
            return false;
        }
        return true;
    }

    private boolean isInterface() {
        if (archiveInfo != null) {
            return archiveInfo.isInterface();
        }

        return classInfo.isInterface;
    }

    /**
     * Implemented for {@link velsato.util.project.IEditableContent} interface.
     */
    @Override
    public final IEditableContent getParent() {
        // A nested class has its enclosing class as its parent instead of the folder.
        if (enclosingClass == null) {
            return parentFolder;
        }
        return enclosingClass;
    }

    /**
     * Implemented for {@link velsato.util.project.IEditableContent} interface.
     */
    @Override
    public final ImageStream getIcon() {
        if (imageLoader == null) {
            return null;
        }
        // The checks run in the order interface, main method, abstract. So an interface never gets
        // a main-method or abstract icon, and an abstract class with a main gets the combined
        // overlay.
        if (isInterface()) {
            return imageLoader.getImageStream("java_interface.gif");
        }
        if (hasMainMethod()) {
            if (isAbstract()) {
                if (abstractMainClassIcon == null) {
                    // The abstract overlay is composed onto the base image only once. If copyInto
                    // returns null, it is tried again on the next call.
                    abstractMainClassIcon = imageLoader.copyInto("abstract_icon.gif", "mainmethodclass.gif", 128*1024, 128);
                }
                return abstractMainClassIcon;
            } else {
                return imageLoader.getImageStream("mainmethodclass.gif");
            }
        }
        if (isAbstract()) {
            if (abstractClassIcon == null) {
                abstractClassIcon = imageLoader.copyInto("abstract_icon.gif", "java_class.gif", 128*1024, 128);
            }
            return abstractClassIcon;
        } else {
            return imageLoader.getImageStream("java_class.gif");
        }
    }

    /**
     * Implemented for {@link velsato.util.project.IEditableContent} interface.
     */
    @Override
    public final String getDisplayText() {
        return getQualifiedName();
    }

}
