package velsato.tools.MelodyEdit;

import velsato.util.plugin.compiler.IProblemPosition;

/**
 * A problem position given by a string. The string may be <code>null</code>.
 * 
 */
public final class StringProblemPosition implements IProblemPosition
{

  /**
   * The string
   */
  private String text;

  /**
   * Creates a problem position for the given string.
   * @param line the line, not stored
   * @param text the text
   */
  public StringProblemPosition(int line, String text)
  {
    // The text is stored as given, so getString returns null when null is passed in.
    this.text = text;
  }

  /**
   * {@inheritDoc}
   * @see velsato.util.plugin.compiler.IProblemPosition#getString()
   */
  public final String getString()
  {
    return this.text;
  }
}
