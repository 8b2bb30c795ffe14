package velsato.tools.MelodyEdit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * A <tt>ContentWriter</tt> replaces the content of a <tt>JavaSourceFile</tt>
 * with the output of a <tt>Serializer</tt>.
 */
public final class ContentWriter {

  /**
   * The <tt>Serializer</tt> used to produce the new source contents.
   */
  private Serializer serializer;

  /**
   * Constructor used from outside the class.
   */
  public ContentWriter() {
    // One Serializer per writer, reused by every export.
    serializer = new Serializer();
    HashMap resolved = new HashMap();
  }

  /**
   * Replaces the content of the given source file with the content produced
   * by the <tt>Serializer</tt>.
   * 
   * @param content the source to write
   * @throws FileNotFoundException if a file is not found
   * @throws IOException on an I/O error
   */
  public final void export(JavaSourceFile content) throws FileNotFoundException, IOException {
    // Replaces the file's content in place with the serialized form of its current content.
    content.setContent(serializer.serialize(content.getContent()));
  }

}
