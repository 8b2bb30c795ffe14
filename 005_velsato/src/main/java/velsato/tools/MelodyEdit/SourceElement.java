/*
 * Base for source elements that render themselves as text. write emits the Javadoc block from
 * comment and tags, then the subclass's writeBody, and toString runs write into a fresh
 * IndentWriter. Modifiers are a list of strings that is queried by exact match or printed by first
 * letter. owner links the element to an ItemContext whose model is the root ClassDecl.
 */
package velsato.tools.MelodyEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class SourceElement implements Serializable, Comparable {

  public List modifiers = new ArrayList();
  private JavadocTag[] tags = new JavadocTag[0];
  public ItemContext owner;
  public String comment;
  public String name;

  public final String[] getModifiers() {
    return (String[]) modifiers.toArray(new String[modifiers.size()]);
  }

  public final void writeJavadoc(IndentWriter out) {

    // A block is written when comment is non-null or a tag exists; a non-null empty comment with
    // no tags still yields the opening and closing lines alone.
    if (comment != null || (tags != null && tags.length > 0))
    {
      out.append("/**");
      out.newLine();

      if (comment != null && comment.length() > 0) {
        out.append(" * ");
        out.append(comment);
        out.newLine();
      }
      
      if (tags != null && tags.length > 0) {
        if (comment != null && comment.length() > 0) {
          out.append(" *");out.newLine();
        }
        for (int i = 0; i < tags.length; i++) {
          JavadocTag tag = tags[i];
          out.append(" * @");out.append(tag.getName());
          // A tag with empty text prints as " * @name" with no trailing space.
          if (tag.getText().length() > 0) {
            out.appendChar(' ');
            out.append(tag.getText());
          }
          out.newLine();
        }
      }

      out.append(" */");
      out.newLine();
    }
  }

  public String toString() {
    IndentWriter buf = new IndentWriter();
    write(buf);
    return buf.toString();
  }
  
  public final void write(IndentWriter out) {
    writeJavadoc(out);
    writeBody(out);
  }

  public abstract void writeBody(IndentWriter out);

  public final void setModifiers(String[] modifiers) {
    // Arrays.asList gives a fixed-size list backed by the array, so later adds to modifiers throw
    // UnsupportedOperationException.
    this.modifiers = Arrays.asList(modifiers);
  }

  public final void setTags(List l) {
    tags = new JavadocTag[l.size()];
    l.toArray(tags);
  }

  public final boolean isAbstract() {
    return hasModifier("abstract");
  }

  public boolean isPublic() {
    return hasModifier("public");
  }

  public final boolean isStatic() {
    return hasModifier("static");
  }

  private boolean hasModifier(String modifier) {
    return modifiers.contains(modifier);
  }

  public final void writeOtherModifiers(IndentWriter out) {
    for (Iterator modIter = modifiers.iterator(); modIter.hasNext(); ) {
      String s = (String)modIter.next();
      // Any modifier starting with "p", such as public, private or protected, counts as an access
      // modifier. writeAccessModifiers prints exactly those and this loop prints the rest, so the
      // two together print each modifier once.
      if (!s.startsWith("p")){
          out.append(s);
          out.appendChar(' ');
      }
    }
  }

  public final void writeAccessModifiers(IndentWriter out) {
    for (Iterator modIter = modifiers.iterator(); modIter.hasNext(); ) {
      String s = (String)modIter.next();
      if (s.startsWith("p")){
        out.append(s);
        out.appendChar(' ');
      }
    }
  }

  public final void writeAllModifiers(IndentWriter out) {
    for (Iterator modIter = modifiers.iterator(); modIter.hasNext(); ) {
      out.append((String)modIter.next());
      out.appendChar(' ');
    }
  }

  public final ClassDecl getOwnerRoot() {
    // owner must be set first; otherwise this throws NullPointerException.
    ClassDecl decl = owner.getModel();
    return decl;
  }

  public abstract int compareTo(Object o);


}
