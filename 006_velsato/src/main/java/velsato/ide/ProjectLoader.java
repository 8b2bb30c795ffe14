package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Both methods can throw IOFailure as well as IOException, so callers must handle each.
 */
public abstract interface ProjectLoader
{
  public abstract JavaClassFile load(AbstractClassContainer parent, String fileName,
  	boolean isDirectory) throws IOFailure, IOException;	  

  public abstract JavaClassFile loadFromStream(AbstractClassContainer parent,
  	String fileName, InputStream input, boolean createWindow,
    boolean isDirectory) throws IOFailure, IOException;
}
