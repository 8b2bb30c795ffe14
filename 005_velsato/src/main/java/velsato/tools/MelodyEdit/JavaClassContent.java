package velsato.tools.MelodyEdit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.project.IEditableContent;
import velsato.util.xml.XMLException;

/**
 * Java read class to find its name.
 * 
 */
public final class JavaClassContent extends BaseElement implements ValueHolder {

  /**
   * Default constructor.
   */
  public JavaClassContent() {
    super("java", null);
  }

  /**
   * Creates the element for a Java source file and reads its class name.
   * 
   * @param file
   *            the Java source file
   */
  public JavaClassContent(IEditableContent file) throws XMLException,
      IOException {
    super("java", file);
    readClassName();
  }

  /**
   * to read the name of the class.
   * 
   */
  private void readClassName() throws IOException {
    // The loop takes the first line containing " class " with a space on both sides. A blank is
    // prepended so a declaration at column 0 matches too; comments or strings containing the
    // phrase also match.
    final String fileBegin = " class ";
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(this.content
          .getInputStream()));
      String line;
      endless: while ((line = reader.readLine()) != null) {
        line = " " + line;
        if (line.indexOf(fileBegin) > -1) {
          // 7 is the length of " class ". "public class Foo extends Bar {" gives "Foo", and
          // "public class Foo{" also gives "Foo".
          line = line.substring(line.indexOf(fileBegin) + 7);
          line = line.trim();
          int spaceIndex = line.indexOf(" ");
          int bracketIndex = line.indexOf("{");
          if (spaceIndex > -1 && (bracketIndex == -1 || spaceIndex < bracketIndex)) {
            line = line.substring(0, spaceIndex);
          } else if (bracketIndex > -1) {
            line = line.substring(0, bracketIndex);
          }
          line = line.trim();
          this.className = line;
          break endless;
        }
      }
    }
    finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException ex1) {
      }
    }
  }

}
