/*
 * Wraps one parsed Java class as an IDE content node, built either from a parsed source class or
 * from an archive class entry. Archive-backed instances answer name, package, abstract, interface
 * and main-method queries from the archive entry, while source-backed ones ask the parsed class.
 * Nested classes, methods and fields are wrapped lazily on first access and cached. getChildren
 * merges them for tree display, and computePosition and getLocation turn start lines into line
 * ranges. Nested wrappers keep a link to their outer class, which sets both their parent and their
 * layer depth.
 */
package velsato.ide;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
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

public final class JavaClassContent extends FileContent implements NamedItem3, SourceView {

	/**
	 * Shared by all instances; getIcon returns no icon when no loader could be obtained.
	 */
	private static IImageStreamLoader imageLoader = ImageStreamLoaderFactory
			.getImageStreamLoader("velsato.util.domain.java");

	/**
	 * Composite icons are built once on first demand and then shared by every instance.
	 */
	private static ImageStream abstractClassIcon;

	private static ImageStream mainMethodAbstractIcon;

	private JavaClass javaClass;

	/**
	 * Lazy caches filled by the load methods on first call; null means not yet built.
	 */
	private List nestedClasses;

	private List fieldItems;

	private List methodItems;

	public JavaClassContent outerClass;

	public EditableContent owner;

	private SourceParser registry;

	private IArchiveFile archiveFile;

	private String packageName;

	private Point location;

	/**
	 * A failed format lookup is swallowed, leaving m_format as the superclass set it.
	 */
	public JavaClassContent() {
		super();
		try {
			AbstractFileType format = FileAssociationManager.getFormat(
					"class");
			m_format = format;
		} catch (IdeException4 ex) {
		}

	}

	public JavaClassContent(SourceParser registry, JavaClass javaClass,
			EditableContent owner, File file) {
		this(registry, javaClass, null, owner, file);
	}

	public JavaClassContent(IArchiveFile archiveFile, File file) {
		super();
		try {
			AbstractFileType format = FileAssociationManager.getFormat(
					"class");
			m_format = format;
		} catch (IdeException4 ex) {
		}
		this.archiveFile = archiveFile;
		File f = new File(archiveFile.getName());
		String archiveClassName = f.getName();
		// package name
		packageName = f.getParent();
		// Path separators of either style become dots so the parent path reads as a package name.
		if (packageName != null) {
			packageName = packageName.replace('/', '.');
			packageName = packageName.replace('\\', '.');
		}

		javaClass = new JavaClass(archiveClassName);
		javaClass.setInterface(archiveFile.isInterface());
		m_file = file;
	}

	/**
	 * Shared by the public source constructor and by loadNestedClasses; each wrapper built here
	 * registers itself with the parser when one is given.
	 */
	private JavaClassContent(SourceParser registry, JavaClass javaClass,
			JavaClassContent outerClass, EditableContent owner, File file) {
		super();
		try {
			AbstractFileType format = FileAssociationManager.getFormat(
					"class");
			m_format = format;
		} catch (IdeException4 ex) {
		}
		this.javaClass = javaClass;
		this.outerClass = outerClass;
		this.m_file = file;
		this.owner = owner;
		this.registry = registry;
		if (this.registry != null)
			this.registry.register(this);
	}

	/**
	 * Derives the file from the source URL on first call; if the URL cannot become a URI the file
	 * stays null and the next call retries.
	 */
	public final File getFile() {
		if (m_file == null) {
			JavaSource source = javaClass.getSource();
			if (source != null) {
				URL url = source.getURL();
				if (url != null) {
					try {
						java.io.File f = new java.io.File(url.toURI());
						m_file = new File(f);
					} catch (URISyntaxException e) {
						// do nothing
					}
				}
			}
		}
		return m_file;
	}

	public final JavaClassContent findNestedClass(String qualifiedJavaName) {
		List l = loadNestedClasses();
		Iterator it = l.iterator();
		while (it.hasNext()) {
			JavaClassContent c = (JavaClassContent) it.next();
			if (c.getQualifiedName().equals(qualifiedJavaName))
				return c;
		}
		return null;
	}

	/**
	 * Returns the number of Constants inside this Classes Constant Pool.
	 * 
	 * @return The number of Constants inside this Classes Constant Pool.
	 */
	public final int getConstantPoolSize() {
		int ret = 0;
		if (archiveFile != null) {
			ret = archiveFile.getConstantPoolSize();
		}
		return ret;
	}

	/**
	 * Archive classes join the stored package and the simple name with a dot, e.g. package "a.b"
	 * and name "C" give "a.b.C"; an empty or null package leaves just "C".
	 */
	public final String getQualifiedName() {
		String ret;
		if (archiveFile != null) {
			ret = javaClass.getName();
			if (packageName != null && packageName.length() > 0) {
				ret = packageName + "." + ret;
			}
		} else {
			ret = javaClass.getFullyQualifiedName();
		}
		return ret;
	}

	public final String getName() {
		return javaClass.getName();
	}

	public final String getName2() {
		if (archiveFile != null) {
			return packageName;
		} else {
			return javaClass.getPackage();
		}
	}

	public final EditableContent getSource() {
		return owner;
	}

	/**
	 * Nested wrappers inherit this instance's registry, owner and file and get this as their outer
	 * class, which feeds getParent, getLayerIndex and getLocation.
	 */
	private List loadNestedClasses() {
		if (nestedClasses == null) {
			JavaClass[] classes = javaClass.getNestedClasses();
			nestedClasses = new ArrayList(classes.length);
			for (JavaClass javaClassNewVar : classes) {
				JavaClass jc = javaClassNewVar;
				nestedClasses.add(new JavaClassContent(registry, jc, this,
						owner, m_file));
			}
		}
		return nestedClasses;
	}

	public final String toString() {
		return javaClass.toString();
	}

	public final boolean isInnerClass() {
		return javaClass.isInner();
	}

	public final boolean isAbstract() {
		boolean ret;
		if (archiveFile != null) {
			ret = archiveFile.isAbstract();
		} else {
			ret = javaClass.isAbstract();
		}
		return ret;
	}

	private List loadFields() {
		if (fieldItems == null) {
			JavaField[] fields = javaClass.getFields();
			fieldItems = new ArrayList(fields.length);
			for (JavaField javaFieldNewVar : fields) {
				JavaField f = javaFieldNewVar;
				fieldItems.add(new FieldMember(registry, f, this));
			}
		}
		return fieldItems;
	}

	private List loadMethods() {
		if (methodItems == null) {
			JavaMethod[] methods = javaClass.getMethods();
			methodItems = new ArrayList(methods.length);
			for (JavaMethod javaMethodNewVar : methods) {
				JavaMethod m = javaMethodNewVar;
				methodItems.add(new MethodNode(registry, m, this));
			}
		}
		return methodItems;
	}

	/**
	 * Equality rests only on the qualified name, so an archive wrapper and a source wrapper of the
	 * same class compare equal.
	 */
	public final boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof JavaClassContent) {
			JavaClassContent jcc = (JavaClassContent) o;
			if (getQualifiedName().equals(jcc.getQualifiedName()))
				return true;
		}
		return false;
	}

	public final int getIndex() {
		return javaClass.getLineNumber();
	}

	/**
	 * Creates a new MethodNode on every match rather than reusing the cached methodItems.
	 */
	private MethodNode findMethod(String name, TypeDescriptor[] params) {
		Type[] internal = new Type[params.length];
		for (int i = 0; i < internal.length; i++) {
			internal[i] = params[i].type;
		}
		JavaMethod mtd = javaClass.getMethodBySignature(name, internal);
		return ((mtd != null) ? new MethodNode(registry, mtd, this) : null);
	}

	/**
	 * For source classes this needs a method named main matching a single java.lang.String
	 * descriptor that is both static and public.
	 */
	public final boolean hasMainMethod() {
		boolean ret;
		if (archiveFile != null) {
			ret = archiveFile.hasMainMethod();
		} else {
			TypeDescriptor sPar = new TypeDescriptor("java.lang.String", 1);
			MethodNode mn = findMethod("main", new TypeDescriptor[] { sPar });
			ret = ((mn != null) && mn.isStatic() && mn.isPublic());
		}
		return ret;
	}

	public final boolean isInterface() {
		boolean ret;
		if (archiveFile != null) {
			ret = archiveFile.isInterface();
		} else {
			ret = javaClass.isInterface();
		}
		return ret;
	}

	/**
	 * Returns the line on which a text starts, given the line it ends on.
	 * 
	 * @param startPoint
	 *            line the text ends on
	 * @param string
	 *            text whose lines are counted
	 * @return startPoint minus the number of lines in string, plus one
	 */
	private static int countLines(int startPoint, String string) {
		StringReader sr = new StringReader(string);
		BufferedReader br = new BufferedReader(sr);
		try {
			while (br.readLine() != null) {
				startPoint--;
			}
			br.close();
		} catch (IOException e) {
			// do nothing
		}
		sr.close();
		return startPoint + 1;
	}

	/**
	 * Returns the line range of the given child: x is its first line, y the
	 * first line of the nearest sibling starting below it.
	 * 
	 * @param u
	 *            child whose range is computed
	 * @return the line range of u
	 */
	public final Point computePosition(SourceView u) {
		int lowerLine;
		int upperLine;
		lowerLine = u.getIndex();
		upperLine = Integer.MAX_VALUE;
		// The y set here is replaced below, so only x survives from this constructor call.
		Point p = new Point(countLines(lowerLine, u.toString()), lowerLine);
		IEditableContentChild[] children = getChildren();
		// Siblings are compared by their start lines; the comparison is against u's index, not its
		// start, so a sibling starting at 45 beats one at 60, while one at 12 is ignored when u's
		// index is 30.
		for (IEditableContentChild child : children) {
			if (child.equals(u))
				continue;
			// Every child returned by getChildren is cast here, so each must also be a SourceView.
			SourceView sv = (SourceView) child;
			int index = sv.getIndex();
			String s = child.toString();
			index = countLines(index, s);
			if (index > lowerLine) {
				if (index < upperLine) {
					upperLine = index;
				}
			}
		}
		// With no sibling starting below, y stays Integer.MAX_VALUE, meaning the range runs to the
		// end.
		p.y = upperLine;
		return p;
	}

	/**
	 * Cached after the first call; top-level classes start at the computed line clamped to zero
	 * and run to Integer.MAX_VALUE.
	 */
	public final Point getLocation() {
		if (location == null) {
			if (outerClass != null) {
				location = outerClass.computePosition(this);
			} else {
				int index = getIndex();
				String s = toString();
				index = countLines(index, s);
				location = new Point(Math.max(0, index), Integer.MAX_VALUE);
			}
		}
		return location;
	}

	/**
	 * Builds a new array on each call in the order nested classes, methods, fields; the underlying
	 * wrappers come from the caches.
	 */
	public final IEditableContentChild[] getChildren() {
		List l = new ArrayList();
		l.addAll(loadNestedClasses());
		l.addAll(loadMethods());
		l.addAll(loadFields());
		return (IEditableContentChild[]) l
				.toArray(new IEditableContentChild[l.size()]);
	}

	public final IEditableContent getParent() {
		if (outerClass == null)
			return owner;
		return outerClass;
	}

	/**
	 * The checks run in order: interface first, then main method, then abstract, so an interface
	 * never gets a main-method or abstract icon.
	 */
	public final ImageStream getIcon() {
		if (imageLoader == null)
			return null;
		if (isInterface())
			return imageLoader.getImageStream("java_interface.gif");
		if (hasMainMethod()) {
			if (isAbstract()) {
				if (mainMethodAbstractIcon == null) {
					mainMethodAbstractIcon = imageLoader.copyInto(
							"abstract_icon.gif", "mainmethodclass.gif",
							131072, 128);
				}
				return mainMethodAbstractIcon;
			} else {

				return imageLoader.getImageStream("mainmethodclass.gif");
			}
		} else if (isAbstract()) {
			if (abstractClassIcon == null) {
				this.abstractClassIcon = imageLoader.copyInto(
						"abstract_icon.gif", "java_class.gif",
						131072, 128);
			}
			return abstractClassIcon;
		} else
			return imageLoader.getImageStream("java_class.gif");
	}

	/**
	 * A top-level class is layer 1, and each level of nesting adds one.
	 */
	public final int getLayerIndex() {
		if (outerClass == null)
			return 1;
		return outerClass.getLayerIndex() + 1;
	}

	public final String getDisplayText() {
		return getQualifiedName();
	}
}
