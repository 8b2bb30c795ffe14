package velsato.framework.frame.navigators;

import java.io.File;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * JavaPackage.
 * 
 * 
 */
public class JavaPackage extends File
{
  /** Resource bundle for resource navigator. */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.navigators");

  /**
   * The serialVersionUID.
   */
  private static final long serialVersionUID = 1L;
  /** true, if the package contains only resource files. */
  private boolean m_onlyResources;
  /** is default package? */
  private boolean m_isDefaultPackage;

  /**
   * Creates a new java package.
   * 
   * @param parent the parent directory
   * @param pkg the package name
   */
  public JavaPackage(File parent, String pkg)
  {
    // A null or empty name becomes "*", so the default package still gets its own path below the
    // source directory.
    super(parent, pkg == null || pkg.length() == 0 ? "*" : pkg);
    m_isDefaultPackage = pkg == null || pkg.length() == 0;
  }

  /**
   * Creates a java package.
   * 
   * @param parent the parent directory (which represents the default package)
   */
  public JavaPackage(File parent)
  {
    this(parent, "");
  }

  /**
   * Checks if this package represents the default package.
   * 
   * @return <code>true</code> if this package is the default package
   */
  public boolean isDefaultPackage()
  {
    return m_isDefaultPackage;
  }

  /**
   * Marks this package as containing only resources.
   * 
   * @param only true, if the package contains only resource files
   */
  public void setContainsOnlyResources(boolean only)
  {
    m_onlyResources = only;
  }

  /**
   * flag, if the package list only contains resources.
   * 
   * @return indicates whether this package contains exclusively resources
   */
  public boolean containsOnlyResources()
  {
    return m_onlyResources;
  }

  /**
   * Gets name.
   * 
   * @return the requested name
   * 
   * @see File#getName()
   */
  @Override
  public String getName()
  {
    if (isDefaultPackage())
    {
      // The default package shows a localized label in parentheses instead of "*".
      return "(" + m_resourceBundle.getString("default.package") + ")";
    }
    else
    {
      return super.getName();
    }
  }

  /**
   * Gets source dir.
   * 
   * @return the source dir
   */
  public File getSourceDir()
  {
    // The default package's "*" path and every named package lie directly below the source
    // directory.
    return getParentFile();
  }

  /**
   * Gets the complete file representing this package.
   * 
   * @return the complete file
   */
  public File getCompleteFile()
  {
    if (isDefaultPackage())
    {
      // The default package's files live directly in the source directory.
      return getParentFile();
    }
    else
    {
      // Dots become path separators, so package "a.b" under src gives src/a/b.
      return new File(getParentFile(), getName().replace('.', File.separatorChar));
    }
  }
}
