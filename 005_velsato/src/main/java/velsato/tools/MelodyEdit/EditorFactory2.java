/*
 * Picks an editor for a data type by testing its runtime class in a fixed order; the first
 * matching check wins, and any other type, or null, yields null.
 */
package velsato.tools.MelodyEdit;

public final class EditorFactory2
{
  public static ObjectParser createEditor(DataType type)
  {
    ObjectParser editor = null;
    if (type instanceof BooleanParameter)
    {
      editor = new BooleanEditor();
    }
    else if (type instanceof DoubleType)
    {
      editor = new RestrictionUnmarshaller2();
    }
    else if (type instanceof LongDatatype)
    {
      editor = new IntegerEditor();
    }
    else if (type instanceof ClassType)
    {
      editor = new RestrictionUnmarshaller();
    }

    return editor;
  }
}
