package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Both methods can throw NotAClassFileException as well as IOException, so callers must handle each.
 */
public abstract interface ProjectLoader
{
  public abstract JavaClassFile load(EntrySource parent, String fileName,
  	boolean isDirectory) throws NotAClassFileException, IOException;	  

  public abstract JavaClassFile loadFromStream(EntrySource parent,
  	String fileName, InputStream input, boolean createWindow,
    boolean isDirectory) throws NotAClassFileException, IOException;
}
