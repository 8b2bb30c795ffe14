package velsato.util.file;

import java.io.IOException;

/**
* <p>Description: Overwrite the basic File according the projekt parameters</p>
*
* 
*/
public class File extends java.io.File {

  private static final long serialVersionUID = 1813494726742455053L;

  /**
   * type = archive
   */
  public static final String TYPE_ARCHIVE = "archive";

  /**
   * type = jar
   */
  public static final String TYPE_JAR = "jar";

  
  
  /**
   * type description of the file TYPE_ARCHIVE or TYPE_JAR
   */
  public String             m_type;

  public IFileContainer     m_container;

  public String               m_format;

  public long                 m_modified;

  public File                 m_depends;

  public boolean              m_temporary         = true;

  public long                 m_compilerModificationTime;
  
  public long                 m_lastCompileTime;

  private boolean             m_visible           = true;

  private String              m_encoding          = null;
  
  private boolean             m_readonly;

  /**
   * <p>Description: Constructor</p>
   * @param _file the default Basic File
   */
  public File(final java.io.File _file) {
    // The timestamp taken here is the baseline that isModified() compares against.
    super(_file.getPath());
    this.m_modified = lastModified();
  }

  /**
   * <p>Description: Constructor</p>
   * @param _sDir directory
   * @param _sName name of the file
   */
  public File(final java.io.File _sDir, final String _sName) {
    super(_sDir, _sName);
    this.m_modified = lastModified();
  }
  
  /**
   * This method returns the parent path or, when the IFileContainer is not null, the 
   * getRelativeDirectory of the IFileContainer
   * 
   * @return
   */
  public String getRelativeDirectory(){
    // Without a container this is the plain parent path, which may be null.
    if(this.m_container == null){
      return super.getParent();
    } else {
      return this.m_container.getRelativeDirectory(this);
    }
  }

  /**
   * <p>Description: Constructor</p>
   * @param _sDir
   * @param _sName
   */
  public File(final String _sDir, final String _sName) {
    // A null name makes this the absolute path of _sDir alone; both branches produce an absolute
    // path.
    super((_sName != null) ? new java.io.File(_sDir, _sName).getAbsolutePath() : new java.io.File(_sDir)
        .getAbsolutePath());
    this.m_modified = lastModified();
  }

  /**
   * <p>Description: Constructor</p>
   * @param _sName
   */
  public File(final String _sName) {
    super(_sName);
    this.m_modified = lastModified();
  }

  /**
   * <p>Description: sets the container of this file
   * </p>
   * @param _container file conatainer
   */
  public void setFileContainer(final IFileContainer _container) {
    this.m_container = _container;
  }

  public boolean isVisible() {
    return this.m_visible;
  }

  public void setVisible(final boolean _bVisible) {
    this.m_visible = _bVisible;
  }

  /**
   * lastModified() is 0 for a missing file, so a missing file always counts as modified.
   */
  public boolean isModified() {
    if (lastModified() == 0) {
      return true;
    } else if(lastModified() != this.m_modified) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The cached encoding is cleared together with the new baseline, so getEncoding() returns null
   * until it is set again.
   */
  public void updateModified() {
    this.m_encoding = null;
    this.m_modified = lastModified();
  }

  public File getDepends() {
    return this.m_depends;
  }

  public void setDepends(final File _depends) {
    this.m_depends = _depends;
  }

  public long getCompilerModificationTime() {
    // Zero means "never set", so the value falls back to the timestamp recorded at construction or
    // at the last updateModified().
    if (this.m_compilerModificationTime == 0) {
      return this.m_modified;
    } else {
      return this.m_compilerModificationTime;
    }
  }
  
  public long getLastCompileTime() {
    return this.m_lastCompileTime;
  }
  
  public void setLastCompileTime(long time) {
    this.m_lastCompileTime = time;
  }

  public void setCompilerModificationTime(final long _compilerModificationTime) {
    this.m_compilerModificationTime = _compilerModificationTime;
  }

  public String getFormat() {
    return this.m_format;
  }

  public void setFormat(final String _format) {
    this.m_format = _format;
  }

  public String getDirectory() {
    // This uses the overridden isDirectory(), so a missing path without a dot in its name is
    // treated as a directory and returned whole.
    if (isDirectory()) {
      return super.getAbsolutePath();
    } else {
      return super.getParent();
    }
  }

  /**
   * <p>Description: Return the name of the file without the path</p>
   * @see java.io.File#getName()
   */
  @Override
  public String getName() {
    return super.getName();
  }

  public String getType() {
    return this.m_type;
  }

  public void setType(final String _sType) {
    this.m_type = _sType;
  }

  /**
   * <p>Description: Comper two files</p>
   * @see java.lang.Object#equals(java.lang.Object)
   * @param _other the file where compare with this
   * @return true when both files are same.
   */
  @Override
  public boolean equals(final Object _other) {
    // Two files are equal when their canonical paths match. If canonicalisation fails, the
    // absolute paths are compared instead.
    if (_other == this) {
      return true;
    } else if (_other instanceof File) {
      String sThisPath;
      String sOtherPath;
      try {
        sThisPath = getCanonicalPath();
        sOtherPath = ((File)_other).getCanonicalPath();
      } catch (final IOException e) {
        sThisPath = getAbsolutePath();
        sOtherPath = ((File)_other).getAbsolutePath();
      }
      return sThisPath.equals(sOtherPath);
    }
    return false;
  }

  /**
   * <p>Description: Hash code based on the same path that equals() compares</p>
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    try {
      return getCanonicalPath().hashCode();
    } catch (final IOException e) {
      return getAbsolutePath().hashCode();
    }
  }

  public boolean isTemporary() {
    return this.m_temporary;
  }

  public void setTemporary(final boolean _temporary) {
    this.m_temporary = _temporary;
  }

  public String getEncoding() {
    return this.m_encoding;
  }

  public void setEncoding(final String _encoding) {
    this.m_encoding = _encoding;
  }

  /* (non-Javadoc)
   * @see java.io.File#isFile()
   */
  @Override
  public boolean isFile() {
    // A missing path counts as a file when its name contains a dot: a missing "notes.txt" is true,
    // a missing "build" is false.
    if (super.isFile()) {
      return true;
    } else if (!exists()) {
      if (this.getName().indexOf(".") >= 0) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see java.io.File#isDirectory()
   */
  @Override
  public boolean isDirectory() {
    // A missing path counts as a directory unless its name contains a dot: a missing "src" is
    // true, a missing "a.txt" is false. An existing regular file is false.
    if (super.isDirectory()) {
      return true;
    } else if (!exists()) {
      if (!this.getName().endsWith(separator) && this.getName().indexOf(".") >= 0) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  
  public boolean isReadonly() {
    return m_readonly;
  }
  
  public void setReadonly(boolean readonly) {
    this.m_readonly = readonly;
  }

}
