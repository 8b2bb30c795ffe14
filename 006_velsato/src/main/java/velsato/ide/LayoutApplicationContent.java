/*
 * File-backed project content that appears as a top-level node with no parent and no children. Its
 * icon is loaded through a resource loader. getName lets the public name field override the
 * inherited file-based name. getChildren returns null rather than an empty array, so callers
 * walking the tree must handle null.
 */
package velsato.ide;

import velsato.util.display.ImageStream;
import velsato.util.file.File;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

public final class LayoutApplicationContent extends FileContent {

   /**
    * Loader and icon are static, so the image stream is fetched once when the class initializes
    * and shared by every instance.
    */
   private static ImageLoader imageLoader = ImageLoaderFactory
      .getImageLoader("velsato.util.domain.layout.application");

   private static ImageStream icon = imageLoader
      .getImageStream("layout_application_icon.gif");

   public String name; // use to override the node name (optional)

   public LayoutApplicationContent(File data, AbstractProjectLayer layer) {
      super(data, layer);
   }

   @Override
   public final IEditableContent getParent() {
      return null;
   }

   private static IEditableContent[] emptyChildren() {
      return null;
   }

   @Override
   public final ImageStream getIcon() {
      return icon;
   }

   @Override
   public final String getName() {
      if (name == null) {
         return super.getName();
      } else {
         return name;
      }
   }

   @Override
   public final String getParentString() {
      return null;
   }

   @Override
   public final IEditableContentChild[] getChildren() {
      return emptyChildren();
   }
}
