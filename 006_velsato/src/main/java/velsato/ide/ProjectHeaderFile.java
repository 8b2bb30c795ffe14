/*
 * Wraps a file whose first three lines must each parse as base-36 integers. Either constructor
 * throws FileNotFoundException if the file is absent, and ProcessingException if that check fails.
 * openStream opens a new stream on each call. getBaseName cuts the name at its first dot, and
 * equality compares absolute paths.
 */
package velsato.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

public final class ProjectHeaderFile
{
  public File file;

  public ProjectHeaderFile(File paramFile)
    throws FileNotFoundException, ProcessingException
  {
    this.file = paramFile;
    if (!this.file.exists())
      throw new FileNotFoundException();
    if (!validateHeader())
      throw new ProcessingException();
  }

  public ProjectHeaderFile(String paramString)
    throws FileNotFoundException, ProcessingException
  {
    this.file = new File(paramString);
    if (!this.file.exists())
      throw new FileNotFoundException();
    if (!validateHeader())
      throw new ProcessingException();
  }

  private boolean validateHeader()
  {
    BufferedReader reader = null;
    // The catch covers I/O failures as well as NumberFormatException, so any unreadable or
    // malformed header yields false.
    try {
      InputStreamReader streamReader = new InputStreamReader(openStream());
      reader = new BufferedReader(streamReader);

      String  value1 = reader.readLine();
      String  value2 = reader.readLine();
      String  value3 = reader.readLine();

      // Only the parsing matters; the values are discarded. A missing line gives null and a
      // non-base-36 line throws, and both end in the catch below. Example: "ZZ" parses to 35 * 36
      // + 35 = 1295.
      BigInteger bi = new BigInteger(value1, 36);
      bi = new BigInteger(value2, 36);
      bi = new BigInteger(value3, 36);

      reader.close();
      return true;
    } catch (Exception e) {
      if (reader != null) try { reader.close(); } catch (IOException e2){};
      return false;
    }
  }

  public final InputStream openStream() throws FileNotFoundException
  {
    return new FileInputStream(this.file);
  }

  public final String getBaseName()
  {
    String name = this.file.getName(); int index;
    index = name.indexOf(".");

    // Example: "top.v1.prj" gives "top", and a name without a dot is returned whole.
    return (index < 0) ? name : name.substring(0, index);
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) return true;
    if (!(object instanceof ProjectHeaderFile)) return false;
    ProjectHeaderFile file2 = (ProjectHeaderFile)object;
    String  value1 = this.file.getAbsolutePath();
    String  value2 = file2.file.getAbsolutePath();

    return value1.equals(value2);
  }

  @Override
  public final String toString()
  {
    try
    {
      // The canonical path resolves links and dot segments; on IOException the absolute path is
      // returned instead.
      return this.file.getCanonicalPath();
    }
    catch (IOException e)
    {
    }
    return this.file.getAbsolutePath();
  }
}
