/*
 * Contract for a project's metadata, name, version number, raw data and resource entries.
 */
package velsato.ide;

public abstract interface ProjectSource
{
  public abstract EditorFlags getMetadata();
  public abstract String getName();
	public abstract int getVersion();
  public abstract byte[] getData();
  public abstract IProjectEntry getResources();
}
