/*
 * Holds an annotation's type and a map of values, and renders them in annotation syntax through
 * toString, for example @Name(a=1,b=2) when the map's entries print as key=value.
 */
package velsato.tools.MelodyEdit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a specific annotation instance.
 * 
 */
public final class AnnotationInstance implements Serializable
{

  /**
   * Annotation type 
   */
  private final AnnotationType annotationType;

  private Map values;

  public AnnotationInstance(
      AnnotationType annotationType,
      velsato.tools.MelodyEdit.SourceElement element,
      Map values,
      int position)
  {
    this.annotationType = annotationType;
    // A null map is replaced by an empty one so toString can iterate without a null check; a
    // non-null map is kept by reference, not copied.
    this.values = values == null ? new HashMap(0) : values;
  }

  public final String toString()
  {
    StringBuffer buffer;
    (buffer = new StringBuffer()).append('@');
    buffer.append(this.annotationType.getName());
    buffer.append('(');
    if (!this.values.isEmpty())
    {
      Iterator iterator = this.values.entrySet().iterator();

      while (iterator.hasNext())
      {
        buffer.append(
            new StringBuffer()
                .append(iterator.next())
                .append(",")
                .toString());
      }

      // Removes the comma appended after the last entry; this only runs when at least one entry
      // was written, so an empty map gives @Name().
      buffer.deleteCharAt(buffer.length() - 1);
    }

    buffer.append(')');
    return buffer.toString();
  }
}
