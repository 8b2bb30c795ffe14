package velsato.ide;

/**
 * Redeclaring clone() in the interface makes it public, since Object.clone() is protected.
 */
public interface ConfigSettings extends ProfileSource
{
  public void setConfig(Duplicable config);

  public Duplicable getConfig();

  public void load();

  public void save();

  /**
   * Returns the title which tells which kind of configuration is provided.
   */
  public String getTitle();

  /**
   * Returns a clone of the ConfigSettings bean.
   */
  public Object clone();
}
