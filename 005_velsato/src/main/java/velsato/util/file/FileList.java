/*
 * A raw-typed ArrayList subclass that adds only a serialization version id.
 */
package velsato.util.file;

import java.util.ArrayList;

public class FileList extends ArrayList {

  private static final long serialVersionUID = 1L;

}
