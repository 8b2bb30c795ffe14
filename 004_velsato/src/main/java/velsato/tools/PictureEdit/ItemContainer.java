package velsato.tools.PictureEdit;

import java.util.List;

/** Holder for a list of items. */
public final class ItemContainer {

  /** list of items */
  public List items;

}
