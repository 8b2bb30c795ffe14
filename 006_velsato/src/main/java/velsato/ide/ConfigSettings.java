package velsato.ide;

import velsato.editor.AttributedNode;
import velsato.editor.Copyable;

/**
 * Redeclaring clone() in the interface makes it public, since Object.clone() is protected.
 */
public interface ConfigSettings extends AttributedNode
{
  public void attach(Copyable config);

  public Copyable getEntity();

  public void reset();

  public void refresh();

  /**
   * Returns the title which tells which kind of configuration is provided.
   */
  public String getLabel();

  /**
   * Returns a clone of the ConfigSettings bean.
   */
  public Object clone();
}
