/*
 * Supplies HierarchyElement instances through IElementFactory, passing every creation argument
 * unchanged to the element's constructor.
 */
package velsato.tools.MelodyEdit;

public final class ElementFactory implements IElementFactory {

///// Constructor //////////////////////////////////////////////////////////

   public ElementFactory() {
   }
   
///// Factory interface implementation /////////////////////////////////////
   
   public final HierarchyElement create(String url, String id, Hierarchy hierarchy, int cpu) {
      return new HierarchyElement(url, id, hierarchy, cpu);
   }
}
