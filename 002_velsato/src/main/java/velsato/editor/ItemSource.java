/*
 * Supplies a list of items to whoever reads them.
 */
package velsato.editor;

import java.util.List;

public interface ItemSource
{
   
   List getItems();

}
