package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The ArchiveBuilder collects resource files into a jcar archive held in memory.
 * The builder starts with a new not closed archive.
 * Files are added by calling save(ResourceFile). When all files are added,
 * the archive is finished by calling flush(); afterwards toBytes() returns the
 * archive data.
 */
public final class ArchiveBuilder implements ContentStore {

  /** Output writer */
  public ArchiveWriter writer;

  /** Top-level directory inside archive */
  public Jcar4Entry rootEntry;
  
  /** Flag for closed archive. */
  public boolean closed = false;
  /**
   * Source archive for application code
   */
  public ArchiveContent source;

  /**
   * Create a new archive builder.
   *      
   * @param sourceArchive     archive content providing the application data
   * @param project           project name, must not be null
   * @throws IOException if the root entry cannot be created
   */
  public ArchiveBuilder(ArchiveContent sourceArchive, String project) throws IOException {
    // project is only checked for null; it is not kept.
    if (sourceArchive == null || project == null) {
      throw new NullPointerException();
    }
    this.source = sourceArchive;
    writer = new ArchiveWriter();
    try {
      // This same root entry becomes the writer's trailer; saved files and .system are added
      // beneath it.
      rootEntry = new Jcar4Entry("/", new File("/"), false);
      writer.trailer = rootEntry;      
    } catch (ArchiveException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Add a file to the output archive. A new record in the output file will be created.
   * 
   * @param content resource file with name and data
   * @throws IOException
   * @throws LinkException
   */
  public void save(ResourceFile content) throws IOException, LinkException {
    // Adding is refused after flush(), because the archive bytes are already built.
    if (closed) {
      throw new IllegalStateException(
          BctResources.getMessage("linker.archive.already.closed"));
    }

    try {
      addFile(rootEntry, content.name, content.content);
      
    } catch (ArchiveException e) {
      throw new IOException(e.toString());      
    }
  }
    
  
  @Override
  public void saveDocument(final JavaClassFile doc) throws IOException, LinkException {
    if (closed) {
      throw new IllegalStateException(
          BctResources.getMessage("linker.archive.already.closed"));
    }
  }


  /**
   * Finishes the archive after adding the files. The application data is stored
   * as ".system/application.jcma".
   *  
   * @see velsato.ide.ContentStore#flush() 
   * @throws IOException  if the archive entries cannot be created
   * @throws IllegalStateException if the archive was finished before or writing fails
   */
  public void flush() throws IOException, LinkException {
    if (closed) {
      throw new IllegalStateException(
          BctResources.getMessage("linker.archive.already.closed"));
    }
    // closed is set before building, so a failure below still leaves the builder closed and any
    // retry throws IllegalStateException.
    closed = true;

    byte[] data = source.data;
    Jcar4Entry entry = null;

    try {
      entry = new Jcar4Entry(".system");
      rootEntry.addChild(entry);
      entry.addChild(new Jcar4Entry("application.jcma", data, false));
    } catch (ArchiveException e) {
      throw new IOException(e.toString());
    }

    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writer.write(out);
      out.close();
      // This is kept for toBytes() and stays null if writing failed.
      bytes = out.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
      throw new IllegalStateException(BctResources.getMessage("linker.jcar.creating.failed"));
    }
  }

  
  /** Collect generated file data in byte array */
  private byte[] bytes = null;

  
  /**
   * Generate resulting file data as byte array.
   * @return data array, holding complete archive contents
   */
  public byte[] toBytes() {
    // Calling this before flush() throws; after a flush that failed, it returns null.
    if (!closed)
      throw new IllegalStateException (
          BctResources.getMessage ("linker.close.writer.first"));
    return bytes;
  }
  

  public void setListener(final ClassSink listener) {
  }

  
  /**
   * Add file to archive. Unpack path names, generate directory entries.
   * @param root archive root
   * @param path path within archive
   * @param data file contents
   * @throws ArchiveException on problems creating entries for archive
   */
  private static void addFile (final Jcar4Entry root, final String path,
      final byte[] data) throws ArchiveException {
    // split file name from path and directories
    String name = path.replace('\\', '/');
    // Backslashes were turned into slashes, so "a\b.txt" and "a/b.txt" both give directory a and
    // file b.txt. A leading slash gives an empty first part, which becomes a directory with an
    // empty name.
    String[] path_parts = name.split("/");
    int last = path_parts.length - 1;
    // walk down directory tree, creating entries where necessary
    Jcar4Entry parent = root;
    for (int i = 0; i < last; i++) {
      String part = path_parts[i];
      // Existing directories are reused, so files with a common prefix share one directory entry.
      Jcar4Entry child = parent.findChild(part);
      if (null == child) {
        child = new Jcar4Entry(part);
        parent.addChild(child);
      }
      parent = child;
    }
    // add resource file as entry to most recent directory
    String part = path_parts[last];
    Jcar4Entry entry = new Jcar4Entry(part, data, false);
    parent.addChild(entry);
  }
  
}
