/*
 * An untyped ArrayList subclass with no added behaviour.
 */
package velsato.util.library;

import java.util.ArrayList;

public class LibraryList extends ArrayList {

  private static final long serialVersionUID = 1L;

}
