/*
 * Holds the name, modifier list, javadoc text and tags of a declaration, and prints it as source
 * text through an IndentedWriter. write emits the javadoc block first and then the subclass's
 * writeBody, and toString runs the same path into a fresh writer. Modifiers are plain strings: the
 * helpers test whether one is present, or split them into access and other modifiers by their
 * first letter.
 */
package velsato.tools.PictureEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Abstract declaration with modifiers and a javadoc comment.
 *
 */
public abstract class Declaration implements Serializable, Comparable
{

  public String name;

  /** Names of the modifiers. */
  public List modifiers = new ArrayList();

  public NamedItem2 symbols;

  public String javadoc;

  /** Javadoc tags */
  private NamedValue2[] tags = new NamedValue2[0];

  public final String[] getModifiers(){
    return (String[] )modifiers.toArray( new String[ modifiers.size() ] );
  }

  public final void writeJavadoc(IndentedWriter w){
    if((javadoc == null) && ((tags == null) || (tags.length == 0))) return;
    w.append( "/**" );
    w.newLine();

    if((javadoc != null) && (javadoc.length() > 0)){
      w.append( " * " );
      w.append( javadoc );
      w.newLine();
    }
    if((tags != null) && (tags.length > 0)){
      // The blank " *" separator line appears only when both description text and tags are
      // present.
      if((javadoc != null) && (javadoc.length() > 0)){
        w.append( " *" );
        w.newLine();
      }
      int i = 0;
      while( i < tags.length ){
        NamedValue2 tag = tags[i];
        w.append( " * @" );
        w.append( tag.getName() );
        // A tag with an empty value prints with no trailing space; for example, name deprecated
        // and value "" gives " * @deprecated".
        if( tag.getValue().length() > 0 ){
          w.appendChar( ' ' );
          w.append( tag.getValue() );
        }
        w.newLine();
        i++;
      }
    }
    w.append( " */" );
    w.newLine();
  }

  public String toString() {
    IndentedWriter w = new IndentedWriter();
    write(w);
    return w.toString();
  }

  public final void write(IndentedWriter w){
    writeJavadoc(w);
    writeBody(w);
  }

  public abstract void writeBody(IndentedWriter w);

  public final void setModifiers(String[] modifiers) {
    // Arrays.asList gives a fixed-size list backed by the array, so later add or remove calls on
    // modifiers throw UnsupportedOperationException.
    this.modifiers = Arrays.asList( modifiers );
  }

  public final void setTags(List tags) {
    this.tags = new NamedValue2[tags.size()];
    tags.toArray( this.tags );
  }

  public final boolean isAbstract() { return hasModifier( "abstract" ); }

  public boolean isPublic() { return hasModifier("public"); }

  public final boolean isStatic() { return hasModifier("static"); }

  private boolean hasModifier(String name) {
    return modifiers.contains( name );
  }

  public final void writeOtherModifiers( IndentedWriter w){
    Iterator iter = modifiers.iterator();
    while( iter.hasNext() ){
      String m = (String )iter.next();
      // Any modifier starting with "p", such as public, protected or private, counts as access and
      // is skipped here. writeAccessModifiers takes the opposite set, so the two together write
      // each modifier once, each followed by a space; for example, ["public","static"] gives
      // "static " here.
      if( m.startsWith("p") ) continue; // access
      w.append( m );
      w.appendChar( ' ' );
    }
  }

  public final void writeAccessModifiers( IndentedWriter w){
    Iterator iter = modifiers.iterator();
    while( iter.hasNext() ){
      String m = (String )iter.next();
      if( !m.startsWith("p") ) continue; // access
      w.append( m );
      w.appendChar( ' ' );
    }
  }

  public final void writeAllModifiers( IndentedWriter w){
    Iterator iter = modifiers.iterator();
    while( iter.hasNext() ){
      String m = (String )iter.next();
      w.append( m );
      w.appendChar( ' ' );
    }
  }
  
  public final CompilationUnit getScope(){ return symbols.getPalette(); }

  public abstract int compareTo(Object object);

}
