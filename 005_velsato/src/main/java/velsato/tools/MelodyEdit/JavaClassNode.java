package velsato.tools.MelodyEdit;

import java.net.URISyntaxException;
import java.net.URL;

import velsato.util.display.ImageStream;
import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.project.IEditableContent;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * A <tt>JavaClassNode</tt> stores all information about a certain class and 
 * provides access to its features. Additionally, cached information about the
 * files location in the filesystem can be received.
 */
public final class JavaClassNode extends DomainItem {

  /** The icon loader used to load the onscreen representation. */
  private static IImageStreamLoader iconLoader = 
    ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");

  /** Cached abstract class icon. */
  private static ImageStream classIcon;

  /** Cached abstract main method class icon. */
  private static ImageStream mainClassIcon;

  /** The model of the described class. */
  private ClassModel classModel;

  /** The source file containing this class, if any. */
  private JavaSourceFile contentParent;

  /** The enclosing class, if any. */
  private JavaClassNode parentClass;

  /** The writer passed to the method descriptors. */
  private ContentWriter exporter;

  /** The optional <tt>IArchiveFile</tt> which contains this class. */
  private IArchiveFile archiveFile;

  /** The package name of the described class, if any. */
  private String packageName;

  /**
   * The default constructor for this class.
   */
  public JavaClassNode() {
    try {
        // If the "class" type lookup fails, the exception is dropped and fileType keeps its
        // previous value.
        this.fileType = FileTypeDetector.getFileType("class");
      } catch (MelodyEditException e) {
      }
  }

  /**
   * Used by an <tt>IArchiveFile</tt> to return a <tt>IEditableContent</tt>
   * which belongs to a certain archive.
   * 
   * @param archiveFile the <tt>IArchiveFile</tt> to use for information
   * @param file the file holding the <tt>JavaClassNode</tt>
   */
  public JavaClassNode(IArchiveFile archiveFile, File file) {
    try {
        this.fileType = FileTypeDetector.getFileType("class");
      } catch (MelodyEditException e) {
      }

    this.archiveFile = archiveFile;
    // The archive entry name supplies both the class name and the package.
    File f = new File(archiveFile.getName());
    String name = f.getName();
    this.packageName = f.getParent();
    // Both separator kinds become dots, so entries written with '/' or '\' give the same package.
    // A null parent leaves packageName null, which getQualifiedName() treats as having no package.
    if (this.packageName != null) {
      this.packageName = this.packageName.replace('/', '.');
      this.packageName = this.packageName.replace('\\', '.');
    }
    this.classModel = new ClassModel(name);
    // The interface flag is copied from the archive once; isInterface() still asks the archive
    // directly.
    classModel.isInterface = archiveFile.isInterface();
    // With file set here, getFile() never derives it from the source URL.
    this.file = file;
  }

  /**
   * Returns a path to the stored content.<br>
   * <br>
   * If the path is not set, this method may return null.
   * 
   * @return the path of this object
   */
  @Override
  public final File getFile() {
    // if not set, fill from source file...
    if (this.file == null) {
      // The file is derived lazily from the source URL. If it stays null (no source, no URL, or a
      // bad URI), later calls try again.
      SourceClass sc = classModel.getSource();
      if (sc != null) {
        URL url = sc.url;
        if (url != null) {
          try {
            // The whole URL is converted to a URI; characters illegal in a URI, such as a space,
            // raise URISyntaxException and leave file null.
            this.file = new File(new java.io.File(url.toURI()));
          } catch (URISyntaxException e) {
          }
        }
      }
    }
    return file;
  }

  /**
   * Returns a qualified name of this class.
   *
   * @return the qualified name of this class
   */
  public final String getQualifiedName() {
    // Archive classes build the name from the package taken from their entry path, e.g.
    // "velsato.util" and "Foo" give "velsato.util.Foo". A null or empty package gives just
    // "Foo". Other classes defer to the model.
    if (this.archiveFile != null) {
      // return the package-qualifiedname...
      String name = classModel.name;
      if (this.packageName != null && packageName.length() > 0) {
        name = this.packageName + "." + name;
      }
      return name;
    }

    return classModel.getQualifiedName();
  }


  /**
   * Returns a plain name of this class.
   * 
   * @return the name of this class
   */
  @Override
  public final String getName() {
    return classModel.name;
  }

  /**
   * Returns a string representation of this <tt>JavaClassNode</tt>.
   * 
   * @return the String representation
   */
  @Override
  public final String toString() {
    return classModel.toString();
  }

  /**
   * Returns a <tt>boolean</tt> whether this class is abstract.
   * 
   * @return <tt>true</tt> if this class is abstract
   */
  private boolean isAbstract() {
    if (this.archiveFile != null) {
      return this.archiveFile.isAbstract();
    }
    return classModel.isAbstract();
  }

  /**
   * Checks if two <tt>JavaClassNode</tt> objects are equal by matching their
   * fully qualified names.
   *
   * @return <tt>true</tt> if both objects are equal
   */
  @Override
  public final boolean equals(Object object) {
    // Equality rests only on the qualified name, so two nodes for the same class from different
    // sources are equal.
    if (object == this) {
      return true;
    }

    if (object instanceof JavaClassNode) {
      JavaClassNode fileContent = (JavaClassNode)object;

      if (getQualifiedName().equals(fileContent.getQualifiedName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Looks up a method of this class by name and parameter types.
   * 
   * @param name the name of the method to seek for
   * @param types the parameter types of the method
   * @return the <tt>ParameterDescriptor</tt> of the method, or <tt>null</tt>
   *         if no such method is found
   */
  private ParameterDescriptor findMethod(String name, ParamType[] types) {
    // Only the type of each ParamType is passed to the model lookup.
    AnnotationType[] refs = new AnnotationType[types.length];

    for (int i = 0; i < refs.length; i++) {
      refs[i] = types[i].type;
    }

    MethodRef ref = this.classModel.findMethod(name, refs);
    if (ref != null) {
      return new ParameterDescriptor(this.exporter, ref, this);
    } else {
      return null;
    }
  }

  /**
   * Returns a <tt>boolean</tt> value whether this class contains a main
   * method or not.
   * 
   * @return <tt>true</tt> if this object has a main method, otherwise
   *         <tt>false</tt>
   */
  public final boolean hasMainMethod() {
    if (this.archiveFile != null) {
      return this.archiveFile.hasMainMethod();
    }

    // A class outside an archive counts as having main only if that method is found and is both
    // editable and available.
    ParameterDescriptor names = findMethod("main", new ParamType[] {
        new ParamType("java.lang.String", 1)});
    return names != null && names.isEditable() && names.isAvailable();

  }

  /**
   * Returns a <tt>boolean</tt> value whether this class is an interface.
   * 
   * @return <tt>true</tt> if this class is an interface, otherwise
   *         <tt>false</tt>
   */
  private boolean isInterface() {
    if (this.archiveFile != null) {
      return this.archiveFile.isInterface();
    }
    return this.classModel.isInterface;
  }

  /**
   * Returns the parent of this <tt>JavaClassNode</tt>.
   */
  @Override
  public final IEditableContent getParent() {
    // An enclosing class takes precedence over the source file, so a nested class reports its
    // outer class as parent.
    return parentClass == null ? contentParent : parentClass;
  }

  /**
   * Returns an <tt>ImageStream</tt> depending on this <tt>DomainItem</tt>
   * implementation.
   * 
   * @return a program icon to show in trees
   */
  @Override
  public final ImageStream getIcon() {
    // Without an icon loader, no node has an icon.
    if (iconLoader == null) {
      return null;
    }

    // The order of checks decides the icon: interface first, then main method, then abstract. An
    // interface never gets the main or abstract icon.
    if (isInterface()) {
      return iconLoader.getImageStream("java_interface.gif");
    } else if (hasMainMethod()) {
      if (isAbstract()) {
        if (mainClassIcon == null) {
          // The abstract overlay is built once and kept in a static field shared by all nodes.
          mainClassIcon = iconLoader.copyInto("abstract_icon.gif", "mainmethodclass.gif",
                                              131072, 128);
        }
        return mainClassIcon;
      }
      return iconLoader.getImageStream("mainmethodclass.gif");
    } else if (isAbstract()) {
      if (classIcon == null) {
        classIcon = iconLoader.copyInto("abstract_icon.gif", "java_class.gif", 131072, 128);
      }
      return classIcon;
    } else {
      return iconLoader.getImageStream("java_class.gif");
    }
  }

  /**
   * Gets a plain text to display. This implementation of <tt>getDisplayText</tt>
   * will return the fully qualified class name.
   * 
   * @return the text for display
   */
  @Override
  public final String getDisplayText() {
    return getQualifiedName();
  }
}
