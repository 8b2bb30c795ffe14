/*
 * Pairs a label with a LayoutElement model and uses the label as its text form. The constructor,
 * validateName and checkType do not change any of its state.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;

public final class LabeledItem
{
   public String label;
   public LayoutElement model;
   
   public LabeledItem()
   {
      new ArrayList();
      new ArrayList();
   }
   
   public final void validateName(String name)
   {
      if (name != null)
      {
         name.length();
      }
   }
   
   public final String toString()
   {
      return label;
   }
   
   public final void checkType(String tagname)
   {
    if ("group".equals(tagname))
    {
    }
    else
    {
       "frame".equals(tagname);
    }
   }   
   
}
