package velsato.tools.PictureEdit;

import java.util.List;

public interface ItemSource {

/**
 * Gets the label to be used to identify this item source.
 */
public String getLabel();

/**
 * Gets the list of items belonging to this item source.
 */
public List getItems();

}
