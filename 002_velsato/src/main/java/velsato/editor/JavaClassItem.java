package velsato.editor;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.display.Point;
import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * Java class content provider
 */
public final class JavaClassItem extends FileContent implements Named, LineLocated {

    /** class image loader */
    private static IImageStreamLoader imageLoader;

    /** icon cache */
    private static ImageStream abstractClassIcon;

    /** icon cache */
    private static ImageStream abstractMainClassIcon;

    /** java class representation */
    private JavaClass javaClass;

    /** project */
    private ContentUpdater project;

    /** parent folder */
    private JavaFileContent parentFolder;

    /** outer class */
    private JavaClassItem outerClass;

    /** nested classes */
    private List nestedClassCache;

    /** methods */
    private List methodCache;

    /** fields */
    private List fieldCache;

    /** package name */
    private String packageName;

    /** line range, computed once (getLocation) */
    private Point location;

	/** Line of the class declaration, as qdox reports it. */
	public int getIndex() { return javaClass.getLineNumber(); }
	public JavaFileContent getSource() { return parentFolder; }
	public boolean isInnerClass() { return javaClass.isInner(); }
	/** The line on which a text starts, given the line it ends on: startPoint minus its line count plus one. */
	private static int countLines(int startPoint, String string) {
		StringReader sr = new StringReader(string);
		BufferedReader br = new BufferedReader(sr);
		try { while (br.readLine() != null) startPoint--; br.close(); } catch (IOException e) { }
		sr.close();
		return startPoint + 1;
	}
	/** Line range of a child: x its first line, y the first line of the nearest sibling below it. */
	public Point computePosition(LineLocated u) {
		int lowerLine = u.getIndex();
		int upperLine = Integer.MAX_VALUE;
		Point p = new Point(countLines(lowerLine, u.toString()), lowerLine);
		IEditableContentChild[] children = getChildren();
		for (IEditableContentChild child : children) {
			if (child.equals(u)) continue;
			int index = countLines(((LineLocated) child).getIndex(), child.toString());
			if (index > lowerLine && index < upperLine) upperLine = index;
		}
		p.y = upperLine;
		return p;
	}
	/** Line range of the class; a top-level class has no end line. */
	public Point getLocation() {
		if (location == null) {
			if (outerClass != null) location = outerClass.computePosition(this);
			else location = new Point(Math.max(0, countLines(getIndex(), toString())), Integer.MAX_VALUE);
		}
		return location;
	}
    /** remote archive file (null if this is a local class file) */
    private IArchiveFile archiveFile;

    /**
     * static constructor
     */
    static {
        // A null loader is tolerated: getIcon then returns null instead of an icon.
        imageLoader = ImageStreamLoaderFactory
                .getImageStreamLoader("velsato.util.domain.java");
    }

    /**
     * Constructs an empty java class item.
     */
    public JavaClassItem() {
        super();
        try {
            // If the registry has no "class" format, the exception is ignored and m_format keeps
            // whatever the superclass constructor left in it.
            m_format = FileFormatRegistry.getByName("class");
        } catch (ConfigurationException e) {
            ;
        }
    }

    /**
     * Constructor
     * 
     * @param project
     * @param jc
     * @param parent
     * @param file
     */
    public JavaClassItem(ContentUpdater project, JavaClass jc,
            JavaFileContent parent, File file) {
        this(project, jc, null, parent, file);
    }

    /**
     * Constructor
     * 
     * @param archive
     * @param sourceFile
     */
    public JavaClassItem(IArchiveFile archive, File sourceFile) {
        super();
        try {
            m_format = FileFormatRegistry.getByName("class");
        } catch (ConfigurationException e) {
            ;
        }
        this.archiveFile = archive;
        // The archive entry name is a path. Its last element becomes the simple class name, and
        // its parent path becomes the package name.
        String fullname = archive.getName();
        File javaFile = new File(fullname);
        String simpleName = javaFile.getName();
        this.packageName = javaFile.getParent();
        if (this.packageName != null) {
            // Both separator styles are mapped to dots, so an entry path with either '/' or '\'
            // separators gives the same dotted package name. A null parent means the default
            // package.
            this.packageName = this.packageName.replace('/', '.');
            this.packageName = this.packageName.replace('\\', '.');
        }
        // Only the name and the interface flag are set on the JavaClass. Abstractness, main method
        // and constant pool size are answered by the archive, which is why those getters branch on
        // archiveFile.
        this.javaClass = new JavaClass(simpleName);
        this.javaClass.setInterface(archive.isInterface());
        this.m_file = sourceFile;
    }

    /**
     * Constructor.
     * 
     * @param project
     * @param javaClass
     * @param outerClass
     * @param parentFolder
     * @param file
     *            physical file
     */
    private JavaClassItem(ContentUpdater project, JavaClass javaClass,
            JavaClassItem outerClass, JavaFileContent parentFolder, File file) {
        super();
        try {
            m_format = FileFormatRegistry.getByName("class");
        } catch (ConfigurationException e) {
            ;
        }
        this.javaClass = javaClass;
        this.outerClass = outerClass;
        this.m_file = file;
        this.parentFolder = parentFolder;
        this.project = project;
        // Every item built with a project registers itself, including nested items created lazily
        // in getNestedClassItems.
        if (this.project != null) {
            this.project.addClass(this);
        }
    }

    /**
     * gets the file
     * 
     * @return the file
     */
    public File getFile() {
        // The file is resolved lazily from the parsed source's URL. It stays null if there is no
        // source, no URL, or the URL is not a valid URI, and the lookup is then retried on
        // the next call.
        if ((this.m_file == null)) {
            JavaSource javaSource;
            if ((javaSource = this.javaClass.getSource()) != null) {
                URL urlFile;
                if ((urlFile = javaSource.getURL()) != null) {

                    try {
                        this.m_file = new File(new java.io.File(urlFile.toURI()));
                    } catch (URISyntaxException e) {
                        ;
                    }
                }
            }
        }
        return this.m_file;
    }

    /**
     * Gets the size of the constant pool.
     * 
     * @return the size of the constant pool
     */
    public int getConstantPoolSize() {
        // Local classes have no archive and always report 0.
        int size = 0;
        if (this.archiveFile != null) {
            size = this.archiveFile.getConstantPoolSize();
        }
        return size;
    }

    /**
     * Returns the fully qualified classname if the editor is in local mode. In
     * remote mode the archive only provides the simple name, which is
     * combined with the package name taken from the archive entry path.
     * 
     * @return fully qualified classname
     */
    public String getQualifiedName() {
        String name;
        if (this.archiveFile != null) {
            name = this.javaClass.getName();
            // A null or empty package yields the simple name alone, with no leading dot.
            if (this.packageName != null && this.packageName.length() > 0) {
                name = this.packageName + "." + name;
            }
        } else {
            name = this.javaClass.getFullyQualifiedName();
        }
        return name;
    }

    /**
     * Returns the simple name of this class.
     * 
     * @return simple name
     */
    @Override
    public String getName() {
        return this.javaClass.getName();
    }

    /**
     * Returns the package name of this class.
     * 
     * @return the package name of this class.
     */
    public String getPackageName() {
        String name;
        if (this.archiveFile != null) {
            name = this.packageName;
        } else {
            name = this.javaClass.getPackage() != null ? this.javaClass.getPackage().getName() : null;
        }
        return name;
    }

    /**
     * Gets the list of nested classes.
     * 
     * @return the list of nested classes
     */
    private List getNestedClassItems() {
        // Built once and then reused. Nested items share this item's project, folder and file, and
        // take this item as their outer class.
        if (this.nestedClassCache == null) {
            JavaClass[] children = this.javaClass.getNestedClasses();
            this.nestedClassCache = new ArrayList(children.length);
            for (JavaClass jc : children) {
                this.nestedClassCache.add(new JavaClassItem(this.project, jc,
                        this, this.parentFolder, this.m_file));
            }
        }
        return this.nestedClassCache;
    }

    /**
     * Returns the string description of this java class.
     * 
     * @return java class source
     */
    public String toString() {
        return this.javaClass.toString();
    }

    /**
     * Returns true if the class is declared to be abstract.
     * 
     * @return true if the class is declared to be abstract.
     */
    public boolean isAbstract() {
        boolean ret;
        if (this.archiveFile != null) {
            ret = this.archiveFile.isAbstract();
        } else {
            ret = this.javaClass.isAbstract();
        }
        return ret;
    }

    /**
     * Gets the list of fields.
     * 
     * @return the list of fields
     */
    private List getFieldItems() {
        if (this.fieldCache == null) {
            JavaField[] children = this.javaClass.getFields();
            this.fieldCache = new ArrayList(children.length);
            for (JavaField field : children) {
                this.fieldCache.add(new FieldNode(this.project, field, this));
            }
        }
        return this.fieldCache;
    }

    /**
     * Gets the list of all the methods of the java class.
     * 
     * @return the list of all the methods of the java class
     */
    private List getMethodItems() {
        if (this.methodCache == null) {
            JavaMethod[] children = this.javaClass.getMethods();
            this.methodCache = new ArrayList(children.length);
            for (JavaMethod method : children) {
                this.methodCache
                        .add(new JavaMethodItem(this.project, method, this));
            }
        }
        return this.methodCache;
    }

    /**
     * Checks for equality.
     * 
     * @return true if this object equals the passed object.
     */
    public boolean equals(Object obj) {
        boolean ret;
        // Two items are equal when their qualified names match, regardless of whether they come
        // from a source file or an archive.
        if ((ret = (obj == this))) {
            return ret;
        }
        if ((obj instanceof JavaClassItem)) {
            ret = getQualifiedName().equals(
                    ((JavaClassItem) obj).getQualifiedName());
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Finds a method with the given signature.
     * 
     * @param name
     *            name of the method
     * @param parameterDescriptors
     * @return the method
     */
    private JavaMethodItem findMethod(String name,
            TypeDescriptor[] parameterDescriptors) {
        JavaMethodItem item;
        // The method lookup matches the exact parameter types. The item returned is a new
        // instance, not one taken from methodCache.
        Type[] types = new Type[parameterDescriptors.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = parameterDescriptors[i].type;
        }
        JavaMethod method = this.javaClass.getMethodBySignature(name, types);
        if (method != null) {
            item = new JavaMethodItem(this.project, method, this);
        } else {
            item = null;
        }
        return item;
    }

    /**
     * Returns true if this java class contains a main method.
     * 
     * @return true if this java class contains a main method
     */
    public boolean hasMainMethod() {
        boolean ret;
        if (this.archiveFile != null) {
            ret = this.archiveFile.hasMainMethod();
        } else {

            // java.lang.String args[]
            JavaMethodItem method = findMethod("main",
                    new TypeDescriptor[] { new TypeDescriptor(
                            "java.lang.String", 1) });
            ret = method != null && method.isStatic() && method.isPublic();
        }
        return ret;
    }

    /**
     * Returns true if the class is declared to be an interface.
     * 
     * @return true if the class is declared to be an interface
     */
    public boolean isInterface() {
        boolean ret;
        if (this.archiveFile != null) {
            ret = this.archiveFile.isInterface();
        } else {
            ret = this.javaClass.isInterface();
        }
        return ret;
    }

    /**
     * Gets all child elements of the current java class.
     * 
     * @return all child elements of the current java class.
     */
    public IEditableContentChild[] getChildren() {
        // Children are listed in a fixed order: nested classes, then methods, then fields.
        List result = new ArrayList();
        result.addAll(getNestedClassItems());
        result.addAll(getMethodItems());
        result.addAll(getFieldItems());
        return (IEditableContentChild[]) result
                .toArray(new IEditableContentChild[result.size()]);
    }

    /**
     * Gets the parent of the java class item.
     * 
     * @return the parent of the java class item
     */
    public IEditableContent getParent() {
        IEditableContent parent;
        // A top-level class hangs under its folder, and a nested class under its outer class.
        if (this.outerClass == null) {
            parent = this.parentFolder;
        } else {
            parent = this.outerClass;
        }
        return parent;
    }

    /**
     * Returns the java class icon.
     * 
     * @return the java class icon
     */
    public ImageStream getIcon() {
        ImageStream image;
        // The interface check comes first, so an interface never gets a class icon. The two
        // abstract composite icons are built on first use and then cached statically for all
        // instances.
        if (imageLoader == null) {
            image = null;
        } else if (isInterface()) {
            image = imageLoader.getImageStream("java_interface.gif");
        } else if (hasMainMethod()) {
            if (isAbstract()) {
                if (abstractMainClassIcon == null) {
                    abstractMainClassIcon = imageLoader.copyInto(
                            "abstract_icon.gif", "mainmethodclass.gif",
                            131072, 128);
                }
                image = abstractMainClassIcon;
            } else {
                image = imageLoader.getImageStream("mainmethodclass.gif");
            }
        } else if (isAbstract()) {
            if (abstractClassIcon == null) {
                abstractClassIcon = imageLoader.copyInto("abstract_icon.gif",
                        "java_class.gif", 131072,
                        128);
            }
            image = abstractClassIcon;
        } else {
            image = imageLoader.getImageStream("java_class.gif");
        }
        return image;
    }

    /**
     * The layer index describes the depth within the navigation tree.
     * 
     * @return 1 for root or subsequently numbered layers
     */
    public int getLayerIndex() {
        int index;
        // Depth is 1 for a top-level class and grows by one per nesting level. For example, a
        // class nested inside a nested class gets 3.
        if (this.outerClass == null) {
            index = 1;
        } else {
            index = this.outerClass.getLayerIndex() + 1;
        }
        return index;
    }

    /**
     * Gets the text with which the UI can display this class item in the
     * navigation tree.
     * 
     * @return the fully qualified classname
     */
    public String getDisplayText() {
        return getQualifiedName();
    }
}
