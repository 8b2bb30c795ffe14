package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Collects archive entries into a JCAR archive and returns it as a byte array.
 */
public final class JcarArchiveWriter implements ContentStore {

  // Writer for the application data and the manifest.
  private GimlinArchiveWriter builder = null;
  private JcarWriter archive;
  private boolean closed = false;
  private byte[] output;

  private Jcar3Entry rootEntry;

  /**
   * Initializes a new archive writer with the given archive name.
   *
   * @throws IOException if the root entry cannot be created.
   */
  public JcarArchiveWriter(Gimlin3Prelinker linker, String filename) throws IOException {
    builder = new GimlinArchiveWriter(linker);
    archive = new JcarWriter(filename);
    try {
      // All entries become children of this root. Failures from the archive library surface as
      // IOException.
      rootEntry = new Jcar3Entry("/", new File("/"), false);
      archive.setEntry(rootEntry);
    }
    catch (ArchiveException ex) {
      throw new IOException(ex.getMessage());
    }
  }


  /**
   * Sets the debug info mapper, if the given options are one.
   */
  public final void setListener(ClassSink lst) {
    // Options of any other type are ignored.
    if (lst instanceof DebugInfoMapper) {
      builder.nativeListener = (DebugInfoMapper) lst;
    }
  }


  /**
   * Saves a file into the archive.
   *
   * @param f the file entry.
   * @throws LinkException if writing the file fails.
   * @throws IOException if adding the entry fails.
   * @throws IllegalStateException if the writer has already been closed.
   */
  public final void save(ResourceFile f) throws IOException, LinkException {
    if (closed) {
      throw new IllegalStateException(Messages.getMessage("linker.archive.already.closed"));
    }
    // Keep manifest for the JAR archive.
    if (f.name.equals("META-INF/MANIFEST.MF")) {
      builder.save(f);
      return;
    }
    try {
      // Every other file becomes a direct child of the root under its own name.
      rootEntry.addChild(new Jcar3Entry(f.name, f.content, false));
    }
    catch (ArchiveException ex) {
      throw new IOException(ex.toString());
    }
  }


  /**
   * Saves a document into the archive.
   *
   * @param doc the document entry.
   * @throws LinkException if writing the document fails.
   * @throws IOException if writing the document fails.
   * @throws IllegalStateException if the writer has already been closed.
   */
  public final void saveDocument(JavaClassFile doc) throws IOException, LinkException {
    if (closed) {
      throw new IllegalStateException(Messages.getMessage("linker.archive.already.closed"));
    }
    builder.saveDocument(doc);
  }

  /**
   * Writes all buffered data and closes the writer. All data can be received
   * using the {@link #toBytes()} operation.
   * After calling this operation no more archive entries can be saved.
   *
   * @throws IOException when writing the data fails.
   * @throws IllegalStateException if the writer has already been closed.
   */
  public final void flush() throws IOException, LinkException {
    if (closed) {
      throw new IllegalStateException(Messages.getMessage("linker.archive.already.closed"));
    }
    // The writer is marked closed before any writing, so a failed flush cannot be retried.
    closed = true;
    builder.flush();

    try {
      // The application data is added as a single entry, after all saved files.
      rootEntry.addChild(new Jcar3Entry("application.jcma", builder.toBytes(), false));
    }
    catch (ArchiveException ex) {
      throw new IOException(ex.toString());
    }

    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // The archive is built in memory; a write failure becomes an IllegalStateException.
      archive.write(os);
      os.close();
      output = os.toByteArray();
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new IllegalStateException(Messages.getMessage("linker.jcar.creating.failed"));
    }
  }

  /**
   * Returns the content of the archive as a byte array.
   * This method should only be called, after {@link #flush()} was called.
   *
   * @return the array of bytes.
   * @throws IllegalStateException if the writer has not yet been closed.
   */
  public final byte[] toBytes() {
    // Returns null if flush failed after closing the writer.
    if (closed) {
      return output;
    }
    else {
      throw new IllegalStateException(Messages.getMessage("linker.close.writer.first"));
    }
  }

}
