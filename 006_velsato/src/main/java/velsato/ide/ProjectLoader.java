package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Both methods can throw IdeException10 as well as IOException, so callers must handle each.
 */
public abstract interface ProjectLoader
{
  public abstract JavaClassFile load(EntrySource parent, String fileName,
  	boolean isDirectory) throws IdeException10, IOException;	  

  public abstract JavaClassFile loadFromStream(EntrySource parent,
  	String fileName, InputStream input, boolean createWindow,
    boolean isDirectory) throws IdeException10, IOException;
}
