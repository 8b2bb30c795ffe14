/*
 * Holds a layout item's descriptive data as public fields, with setters that filter their input
 * and getters that pick the text shown for the item.
 */
package velsato.ide;

import velsato.editor.JavaClassItem;

import java.util.ArrayList;
import java.util.List;

import velsato.util.component.LayoutImplementationContent;

/**
 * Represents a layout item
 */
public final class LayoutItem {
   public String name;
   public String description;
   public String displayName;
   public String category;
   private JavaClassItem source;
   public List children = new ArrayList();
   public List items = new ArrayList();
   public LayoutImplementationContent implementation;
   public boolean visible = false;
   // 1: nothing, 2: group, 4: frame
   public int kind = 1;

   /**
    * A null or empty content leaves the previous description in place.
    */
   public final void setDescription(String content) {
      if (content != null) {
         if (content.length() > 0) {
            this.description = content;
         }
      }
   }
   
   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public final String toString() {
      return name;
   }
   
   public final String getDisplayName() {
      if (displayName != null) {
         return displayName;
      }
      return null;
   }

   /**
    * Any value other than group or frame, including null, resets kind to 1.
    */
   public final void setKind(String value) {
      if ("group".equals(value)) {
         this.kind = 2;
      } else if ("frame".equals(value)) {
         this.kind = 4;
      } else {
         this.kind = 1;
      }
   }
   
   /**
    * With a source set, the label is its package name instead of the item's name.
    */
   public final String getLabel() {
      if (source != null) {
         return source.getPackageName();
      }
      return name;
   }
   
}
