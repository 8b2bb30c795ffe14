package velsato.util.file;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.editor.PreferencesProperties;
import velsato.util.properties.IProperties;

public class FileUtils
{

  /**
   * Patterns use '/' separators. "**" spans any number of path segments, and '*' matches any
   * characters within one segment.
   */
  private static final String[] DEFAULT_FILE_FILTERS = new String[] {
      "**/*~",        // Backup files
      "**/#*#",       // Backup by emacs, XEmacs
      "**/.#*",       // Backup by Emacs (lock files)
      "**/%*%",       // Backup by Emacs (auto-save files)
      "**/._*",       // Resource fork on Mac OS
      "**/*_backup.*",// Backup files
      "**/*.jcfp",    // Fileproperties
      "**/CVS",       // Dir by cvs
      "**/CVS/**",    // Dir by cvs
      "**/.cvsignore",// File by cvs
      "**/SCCS",      // Dir by sccs
      "**/SCCS/**",   // Dir by sccs
      "**/.svn",      // dir by svn
      "**/.svn/**",   // dir by svn
  }; 

  public static List getGlobalExclusionFilters() {
    IProperties properties = new PreferencesProperties("velsato.util");
    String[] childrenNames = properties.getChildrenNames();
    boolean hasFileFilters = false;
    if (childrenNames != null)
      hasFileFilters = Arrays.asList(childrenNames).contains("filefilters");

    // The node is fetched before the check because the defaults are written into it on first use.
    IProperties fileFilterProperties = properties.getProperties("filefilters");

    if (!hasFileFilters) {
      // Default-Filter laden
      List list = Arrays.asList(DEFAULT_FILE_FILTERS);
      // und in Properties speichern
      fileFilterProperties.putList("exclude", list);
      return list;
    } else {
      // A stored node without an "exclude" entry yields an empty list, which means nothing is
      // excluded.
      return fileFilterProperties.getList("exclude", new ArrayList());
    }
  }

  /**
   * Get a list of files from a directory.
   * 
   * @param dir
   * @return
   */
  public static List listDirectoryExcluding(final java.io.File dir, final Collection filter, final boolean excludeHiddenFiles) {
    List files = new ArrayList();
    // The start directory is passed as root too, so filter patterns are matched against paths
    // relative to it.
    addFilesByExcludingFilter(dir, dir, files, filter, excludeHiddenFiles);
    return files;
  }

  /**
   * Recursively adds files from subdirectories to the list
   * based on the exclusion filter "filter".
   * 
   * @param dir
   * @param files
   */
  private static void addFilesByExcludingFilter(final java.io.File root, final java.io.File dir, final List files, final Collection filter, final boolean excludeHiddenFiles) {

    java.io.File[] file = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(java.io.File pathname) {
        // The hidden check comes before the directory check, so hidden directories are skipped
        // with everything below them.
        if (pathname.isHidden() && excludeHiddenFiles)
          return false;
        if ((pathname.isDirectory()) || (filter == null))
          return true;
        // Separators are normalised to '/' so the path tokenises the same way as the patterns.
        String path = FileUtils.getRelativeFile(root, pathname).replace('\\','/');
        // accept() returning false excludes the file. Each pattern is tried in turn against the
        // relative path.
        för: for (Iterator iter = filter.iterator(); iter.hasNext();) {
          String s = (String) iter.next();
          StringTokenizer stf = new StringTokenizer(s, "/");
          StringTokenizer stp = new StringTokenizer(path, "/");
          boolean doble = false;
          tokens: while (stf.hasMoreTokens()) {
            String token = stf.nextToken();
            if (token.equals("**"))
              doble = true;
            else {
              // Only '.' and '*' are translated; any other character keeps its regex meaning.
              String part = token.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*");
              if (doble) {
                while (stp.hasMoreTokens()) {
                  String file = stp.nextToken();
                  if (file.matches(part)) {
                    doble = false;
                    if (stf.hasMoreTokens())
                      continue tokens;
                    else if (stp.hasMoreTokens())
                      continue ;
                    else
                      return false;
                  }
                }
                // No path segment matched the part after "**", so this pattern does not apply and
                // the next pattern is tried.
                continue för;
              } else if (stp.hasMoreTokens()) {
                String file = stp.nextToken();
                if (file.matches(part)) {
                  if (stf.hasMoreTokens())
                    continue ;
                  else if (stp.hasMoreTokens())
                    continue ;
                  else
                    return false;
                } else {
                  continue för;
                }
              } else {
                // War kuerzerer Pfad, daher noch ok
                continue för;
              }
            }
          }
          // Every pattern segment was consumed, so the file is excluded. A trailing "**" therefore
          // excludes everything below the preceding segment.
          return false;
        }
        // No pattern matched, so the file is kept.
        return true;
      }
    });
    // listFiles returns null when dir is not a readable directory; such a directory adds nothing.
    if (file != null)
      for (int i = 0; i < file.length; i++) {
        if (file[i].isDirectory())
          addFilesByExcludingFilter(root, file[i], files, filter, excludeHiddenFiles);
        else
          files.add(file[i]);
      }
  }

  /**
   * Get a list of files from a directory.
   * 
   * @param dir
   * @return
   */
  public static List listDirectory(final java.io.File dir, final Collection formats) {
    List files = new ArrayList();
    addFiles(dir, files, formats);
    return files;
  }

  /**
   * Get the canonical {@link java.io.File} for this {@link java.io.File}.
   * @return The canonical {@link java.io.File} for this {@link java.io.File}.
   */
  public static java.io.File getCanonicalFile(java.io.File file) {
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file.getAbsoluteFile();
    }
  }

  /**
   * Get the canonical {@link java.io.File} for this {@link java.io.File}.
   * @param filename
   * @return The canonical {@link java.io.File} for this {@link java.io.File}.
   */
  public static java.io.File getCanonicalFile(String filename) {
    try {
      return new java.io.File(filename).getCanonicalFile();
    } catch (IOException e) {
      return new java.io.File(filename).getAbsoluteFile();
    }
  }

  /**
   * Get the canonical {@link String} for this {@link java.io.File}.
   * @return The canonical {@link String} for this {@link java.io.File}.
   */
  public static String getCanonicalPath(java.io.File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      return file.getAbsolutePath();
    }
  }

  /**
   * Get the canonical {@link String} for this {@link java.io.File}.
   * @return The canonical {@link String} for this {@link java.io.File}.
   */
  public static String getCanonicalPath(String filename) {
    try {
      return new java.io.File(filename).getCanonicalPath();
    } catch (IOException e) {
      return new java.io.File(filename).getAbsolutePath();
    }
  }

  /**
   * recursive addFiles
   * 
   * @param dir
   * @param files
   */
  private static void addFiles(final java.io.File dir, final List files, final Collection formats) {

    // Nur Dateien hinzufügen, deren Format in formats enthalten ist
    java.io.File[] file = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(java.io.File pathname) {
        // A null formats collection accepts every file. A file whose format detection throws is
        // left out.
        if ((pathname.isDirectory()) || (formats == null))
          return true;
        else
          try {
            FormatInfo format = FileFormatRegistry.getByFile(pathname);
            if (formats.contains(format))
              return true;
            else
              return false;
          } catch (ConfigurationException e) {
            return false;
          }
      }
    });
    if (file != null)
      for (int i = 0; i < file.length; i++) {
        if (file[i].isDirectory())
          addFiles(file[i], files, formats);
        else
          files.add(file[i]);
      }
  }

  /**
   * Prueft, ob es sich um einen gueltigen Datei oder Verzeichnisnamen handelt
   * 
   * @param path
   * @return true, wenn gueltig
   */
  public static boolean checkFilename(final String path) {
    java.io.File f = new java.io.File(path);
    String parent = f.getParent();
    String name = f.getName();
    // Lt. DOS: < > : " / \ array(t96)[*][?][|][[][]]
    // Lt. UNIX: / 0xCA(t202)
    // Sonderzeichen ², ³, @, :, ";", "'" ,´ (t239), ¿(t191), ` (196), /, ?, <, >, |, *
    boolean v = !name.matches(".*[\u00b2\u00b3@:;\"'\u00ef\u00bf\u00bd`\\/\\?<>|\\*]+.*");
    // A bare name has no parent and passes on its name check alone.
    boolean vp = (parent != null) ? checkDirectoryName(parent) : true;
    return (v) && vp;
  }

  public static boolean checkDirectoryName(final String directory) {
    // Lt. DOS: < > : " / \ array(t96)[*][?][|][[][]]
    // Lt. UNIX: / 0xCA(t202)
    // Sonderzeichen ², ³, @, ";", "'" ,´ (t239), ¿(t191), `, ?, <, >, |, *
    boolean v = !directory.matches(".*[\u00b2\u00b3@;\"'\u00ef\u00bf\u00bd`\\?<>|\\*]+.*");
    v = v && directory.matches("([a-zA-Z]:)?[\\\\/a-zA-Z0-9 \\._-]*");
    return v;
  }

  /**
   * 
   * @param dir project directory
   * @param file model file witch should be compile
   * @return relative file name
   */
  public static String getRelativeFile(java.io.File dir, java.io.File file) {
    // Example: dir /p and file /p/src/A.java give the relative directory "src/", so the result is
    // "src/A.java". An empty relative part leaves just the name.
    String rel = getRelativeDirectory(dir, file);
    if (rel.length() > 0) {
      if ((rel.endsWith("/"))) {
        return rel + file.getName();
      } else {
        return rel + java.io.File.separator + file.getName();
      }
    }
    return file.getName();
  }

  /**
   * Compares two existing files
   * 
   * @param f1
   * @param f2
   * @return
   */
  public static boolean areEqual(java.io.File f1, java.io.File f2) {
    InputStream f1In = null;
    InputStream f2In = null;
    // Files of different length are unequal without being opened.
    if (f1.length() != f2.length())
      return false;
    try {
      f1In = new BufferedInputStream(new FileInputStream(f1));
      f2In = new BufferedInputStream(new FileInputStream(f2));

      int len1 = f1In.available();
      int len2 = f2In.available();
      if (len1 != len2) {
        f1In.close();
        f2In.close();
        return false;
      }

      // Both contents are held in memory in full for the byte comparison.
      byte[] f1b = new byte[len1];
      byte[] f2b = new byte[len2];
      f1In.read(f1b);
      f2In.read(f2b);

      for (int i = 0; i < f1b.length; i++) {
        if (f1b[i] != f2b[i]) {
          // Bytes sind unterschiedlich
          f1In.close();
          f2In.close();
          return false;
        }
      }
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException ex) {
      return false;
    } finally {
      // The finally block closes both streams on every path, including the early returns that
      // already closed them.
      try {
        if (f1In != null)
          f1In.close();
      } catch (IOException e) {
        // Dann eben nicht schließen
      }
      try {
        if (f2In != null)
          f2In.close();
      } catch (IOException e) {
        // Dann eben nicht schließen
      }
    }
    return true;
  }

  /**
   * Gibt den relativen Pfad von file zu dir zurück, d.h. calc = d + relPath(d, file)
   * 
   * @param dir
   * @param file
   * @return
   */
  public static String getRelativeDirectory(java.io.File dir, java.io.File file) {

    if (dir == null) {
      dir = new java.io.File(".");
    }
    if (file == null) {
      file = new java.io.File(".");
    }

    String dirpath = dir.getAbsolutePath();
    String filepath = file.getAbsolutePath();
    int p1 = dirpath.indexOf(":");
    int p2 = filepath.indexOf(":");
    // With differing drive letters no relative form exists, so the file's absolute directory is
    // returned.
    if ((p1 > 0) && (p2 > 0)) {
      // nur unter Windows, oder andere mit Laufwerksangabe
      if (!(dirpath.substring(0, 1).toLowerCase().equals(filepath.substring(0, 1).toLowerCase()))) {
        // unterschiedliche Laufwerke
        if (file.isFile())
          filepath = filepath.substring(0, filepath.length() - file.getName().length());
        return filepath;
        // in diesem Fall ist das Verzeichnis (theoretisch) immer absolut
      }
    }

    // Both sides are canonicalised and reduced to directories, since a file is compared through
    // its parent.
    dir = getCanonicalFile(dir);
    if (!dir.isDirectory()) {
      dir = dir.getParentFile();
    }

    file = getCanonicalFile(file);
    if (!file.isDirectory()) {
      file = file.getParentFile();
    }

    // Separators become '/' and a trailing '/' is added so that prefix tests and substrings work
    // on whole segments.
    String path = dir.getAbsolutePath().replace('\\', '/');
    if (!(path.endsWith("/"))) {
      path = path.concat("/");
    }
    String relfile = file.getAbsolutePath().replace('\\', '/');
    if (!(relfile.endsWith("/"))) {
      relfile = relfile.concat("/");
    }

    // Same directory yields "", which getRelativeFile() turns into the bare name.
    if (file.equals(dir)) {
      return "";
    }
    // check abs
    int p = path.indexOf('/');
    // p > 0 only when the path starts with a drive prefix such as "C:/". A different first segment
    // returns the absolute path.
    if ((p > 0)) {
      int rp = relfile.indexOf('/');
      if (p != rp || !(path.substring(0, p).equals(relfile.substring(0, p)))) {
        // unterschiedliche Laufwerke bzw. kein gemeinsamer Pfad
        return relfile;
      }
    }

    if (isParentOf(dir, file)) { // ist dir father von relfile?
      if (relfile.substring(path.length()).startsWith("/")) {
        return relfile.substring(path.length()).substring(1);
      } else {
        return relfile.substring(path.length());
      }
    } else {
      // Leading segments common to both are stripped, and each remaining segment of dir becomes
      // "../". Example: dir /p/a and file /p/b/X.java give "../b/".
      p = path.indexOf('/');
      int rp = relfile.indexOf('/');
      do {
        path = path.substring(p + 1);
        relfile = relfile.substring(rp + 1);
        p = path.indexOf('/');
        rp = relfile.indexOf('/');
      } while ((p >= 0) && (p == rp) && (path.substring(0, p).equalsIgnoreCase(relfile.substring(0, p))));

      // Prefix anfuegen
      StringTokenizer st = new StringTokenizer(path, "/");
      int anz = st.countTokens();
      String prefix = "";
      if (anz > 0) {
        for (int i = 0; i < anz; i++)
          prefix += "../";
      } else {
        prefix = "/";
      }
      return prefix.concat(relfile);
    }
  }

  /**
   * Gibt true zurück, wenn parent das Vater-Verzeichnis von child ist
   * 
   * @param parent
   * @param child
   * @return
   */
  public static boolean isParentOf(java.io.File parent, java.io.File child) {
    if (parent == null)
      parent = new java.io.File(".");
    parent = getCanonicalFile(parent);
    if (!parent.isDirectory())
      parent = parent.getParentFile();
    if (child == null)
      child = new java.io.File(".");
    child = getCanonicalFile(child);
    if (!child.isDirectory())
      child = child.getParentFile();
    // Whole segments are compared, so /a/b is a parent of /a/b/c but not of /a/bc, and a directory
    // counts as its own parent.
    StringTokenizer pt = new StringTokenizer(getCanonicalPath(parent), java.io.File.separator);
    StringTokenizer ct = new StringTokenizer(getCanonicalPath(child), java.io.File.separator);
    while (pt.hasMoreTokens()) {
      String partParent = pt.nextToken();
      if (!ct.hasMoreTokens())
        return false;
      String partChild = ct.nextToken();
      if (!partChild.equals(partParent))
        return false;
    }
    return true;
  }

  /**
   * Copy file from @param input to @param output.
   * 
   * @param input
   * @param output
   * @return the target file, or null when input is a directory
   * @throws IOException
   */
  public static java.io.File copyFile(final java.io.File input, java.io.File output) throws IOException {

    FileInputStream in = null;
    FileOutputStream out = null;

    // A directory input copies nothing and returns null.
    if (input.isDirectory())
      return null;

    // A directory target receives the file under the input's name.
    if (output.isDirectory())
      output = new java.io.File(output, input.getName());

    // A target that is the same file as the source is not copied; the target is returned as is.
    if (output.exists() && Files.isSameFile(input.toPath(), output.toPath()))
      return output;

    try {

      in = new FileInputStream(input);
      // Create directory
      output.getAbsoluteFile().getParentFile().mkdirs();
      out = new FileOutputStream(output);

      int readed;
      byte[] buffer = new byte[1000];

      // The loop runs until read() reports end of stream.
      do {
        // get datas from input buffer
        readed = in.read(buffer);
        if (readed > 0) {
          // write read bytes to output buffer
          out.write(buffer, 0, readed);
        }

      } while (readed > 0);

      in.close();
      out.flush();
      out.close();
    } catch (IOException e) {

      // Both streams are closed and the original exception is rethrown; a partly written target
      // stays on disk.
      if (in != null)
        try {
          in.close();
        } catch (IOException e1) {
          // nothing to do here
        }
      if (out != null)
        try {
          out.close();
        } catch (IOException e1) {
          // nothing to do here
        }

      throw e;
    }
    return output;
  }

  /**
   * <p>Description: find the java class name in a java class file.</p>
   * @param _stream from the java class file
   * @return class name
   */
  public static String getClassName(final InputStream _stream) {
    // find the java class name in a java class file
    _stream.mark(10);

    try {
      DataInputStream in = new DataInputStream(_stream);

      // Input that is empty or lacks the class-file magic number yields null.
      if (in.available() == 0 || in.readInt() != 0xcafebabe) {
        return null;
      }

      // This single int skips the two u2 version fields.
      in.readInt(); // minor_version, major_version

      // The constant pool count is one more than the number of entries, because entries are
      // numbered from 1.
      int count = in.readUnsignedShort();

      JCconstant[] c = JCconstant.read(in, count);

      in.readUnsignedShort(); // access_flags

      // The this_class index refers to a Class entry whose linked Utf8 name uses '/', e.g.
      // "java/lang/String" becomes "java.lang.String".
      int ci = in.readUnsignedShort();

      // The caller's stream is closed on success but left open when an IOException occurs.
      in.close();
      _stream.close();

      return c[ci].ref1.utf8.replace('/', '.');
    } catch (final IOException e) {
      return null;
    }
  }

}
