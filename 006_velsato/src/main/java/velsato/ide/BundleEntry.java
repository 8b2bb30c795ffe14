/*
 * Read-only view of a named, described entry that has an image, a path and an untyped list of
 * children.
 */
package velsato.ide;

import java.util.List;

import velsato.util.display.ImageStream;

public abstract interface BundleEntry
{
  public abstract String getName();

  public abstract String getDescription();

  public abstract ImageStream getImage();

  public abstract String getPath();

  public abstract List getChildren();
}
