package velsato.tools.PictureEdit;

import java.io.Serializable;

/**
 * Item which can be written to persistent storage.
 * 
 */
public interface Persistable extends Serializable
{
	// nothing - marker interface
}
