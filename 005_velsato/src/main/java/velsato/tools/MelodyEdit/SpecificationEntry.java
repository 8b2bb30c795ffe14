/*
 * Describes one entry of a LibraryBase: a path whose meaning depends on kind, an optional name and
 * icon, and the storage its bytes are read from and written to. Each setter records the change on
 * the owner, and entries compare and hash by path alone.
 */
package velsato.tools.MelodyEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;

public final class SpecificationEntry
{
  public LibraryBase owner;

  public String name;

  public String path;

  public String iconPath;

  public ContentStorage storage;

  /**
   * Kind 0 means the path is relative to the owner's base path; the marshaller stores kinds 0, 1
   * and 2 as local, file and remote.
   */
  public int kind = 0;

  public SpecificationEntry(LibraryBase owner, String path)
  {
    this.owner = owner;
    this.path = path;
  }

  public final String getFullPath()
  {
    // For kind 0, base path "lib" and path "a.xml" give "lib/a.xml"; any other kind returns the
    // path unchanged.
    return this.kind == 0 ? this.owner.basePath + "/" + this.path : this.path;
  }

  public final void setName(String name) throws EditException
  {
    this.name = name;
    this.owner.markModified();
  }

  public final void setIcon(String iconPath) throws EditException
  {
    this.iconPath = iconPath;
    this.validateIcon(this.iconPath);
    this.owner.markModified();
  }

  private void validateIcon(String iconPath)
  {
    try
    {
      new ImageStream(iconPath, -1, null);
    }
    catch (Exception e)
    {
      ;
    }
  }

  public final void setKind(int kind) throws EditException
  {
    this.kind = kind;
    this.owner.markModified();
  }

  public final InputStream openInputStream() throws IOException
  {
    return this.storage.getInputStream();
  }

  public final OutputStream openOutputStream() throws IOException
  {
    OutputStream stream = null;
    // Returns null when the owner is not editable, so callers must check the result.
    if (this.owner.editable)
    {
      stream = this.storage.getOutputStream();
    }

    return stream;
  }

  @Override
  public final boolean equals(Object object)
  {
    if (object instanceof SpecificationEntry)
    {
      SpecificationEntry other = (SpecificationEntry) object;
      return this.path.equals(other.path);
    }
    else
    {
      return false;
    }
  }

  @Override
  public final int hashCode()
  {
    return this.path == null ? 0 : this.path.hashCode();
  }
}
