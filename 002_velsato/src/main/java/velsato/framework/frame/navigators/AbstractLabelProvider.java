package velsato.framework.frame.navigators;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Labelprovider class used for all navigators. The IDs used for the images are all pseudo IDs which will be
 * caught in this labelprovider and replaced by the image provided by the image loader.
 */
public abstract class AbstractLabelProvider extends LabelProvider implements ITableLabelProvider {

  /** Image loader of this labelprovider. */
  public static ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.frame.navigators");

  // There exist of couple of standard icons for typical tree based appearances. These icons always
  // have constant keys.

  /** Key for abstract classes. */
  public static final String ICON_ABSTRACT = "*ABSTRACT*";
  /** Key for an icon of an archive. */
  public static final String ICON_ARCHIVE = "*ARCHIVE*";
  /** Key for the icon of a disabled archive. */
  public static final String ICON_ARCHIVE_DISABLED = "*ARCHIVEDISABLED*";
  /** Key for the icon of a binary file type. */
  public static final String ICON_BINARY = "*BINARY*";
  /** Key for the icon of a class file type. */
  public static final String ICON_CLASS = "*CLASS*";
  /** Key for the icon of an error. */
  public static final String ICON_ERROR = "*ERROR*";
  /** Key for the icon of a filesystem. */
  public static final String ICON_FILESYSTEM = "*DEVICE_FS*";
  /** Key for a directory item. */
  public static final String ICON_FOLDER = "*FOLDER*";
  /** Key for a directory containing source code. */
  public static final String ICON_SOURCE_FOLDER = "*SOURCEFOLDER*";
  /** Key for the icon of an interface. */
  public static final String ICON_INTERFACE = "*INTERFACE*";
  /** Key for the icon of a main class. */
  public static final String ICON_MAIN_CLASS = "*MAINCLASS*";
  /** Key for the icon of a class with a main method. */
  public static final String ICON_MAIN_METHOD_CLASS = "*MAINMETHODCLASS*";
  /** Key for the icon of a missing file. */
  public static final String ICON_MISSING_FILE = "*MISSING*";
  /** Key for the icon of a device partition. */
  public static final String ICON_PARTITION = "*DEVICE_PARTITION*";
  /** Key for the icon of a property item. */
  public static final String ICON_PROPERTY = "*DEVICE_PROPERTY*";
  /** Key for the icon of a property group item. */
  public static final String ICON_PROPERTY_GROUP = "*DEVICE_PROPERTY_GROUP*";
  /** Key for the icon of an overlay property group item. */
  public static final String ICON_PROPERTY_OVERLAY = "*DEVICE_OVERLAY_GROUP*";
  /** Key for the icon of an warning. */
  public static final String ICON_WARNING = "*WARNING*";
  /** Key for the icon of an constructor. */
  public static final String ICON_CONSTRUCTOR = "*CONSTRUCTOR*";
  /** Key for the icon of an invisible entry. */
  public static final String ICON_INVISIBLE = "*INVISIBLE*";
  /** Key for the icon of an java source file type. */
  public static final String ICON_JAVA_SOURCE = "*JAVA_SOURCE*";
  /** Key for the main icon. */
  public static final String ICON_MAIN = "*MAIN*";
  /** Key for an icon indicating a main method. */
  public static final String ICON_MAIN_METHOD = "*MAIN_METHOD*";
  /** Key for an icon indicating a source file with a main method. */
  public static final String ICON_MAIN_METHOD_SOURCE = "*JAVA_MAIN_METHOD_SOURCE*";
  /** Key for an icon indicating a source file with a main class. */
  public static final String ICON_MAIN_SOURCE = "*JAVA_MAIN_SOURCE*";
  /** Key for an icon indicating a package field access. */
  public static final String ICON_PACKAGE_FIELD = "*PACKAGE_FIELD*";
  /** Key for an icon indicating a package method access. */
  public static final String ICON_PACKAGE_METHOD = "*PACKAGE_METHOD*";
  /** Key for an icon indicating a private field access. */
  public static final String ICON_PRIVATE_FIELD = "*PRIVATE_FIELD*";
  /** Key for an icon indicating a private method access. */
  public static final String ICON_PRIVATE_METHOD = "*PRIVATE_METHOD*";
  /** Key for an icon indicating a protected field access. */
  public static final String ICON_PROTECTED_FIELD = "*PROTECTED_FIELD*";
  /** Key for an icon indicating a protected method access. */
  public static final String ICON_PROTECTED_METHOD = "*PROTECTED_METHOD*";
  /** Key for an icon indicating a public field access. */
  public static final String ICON_PUBLIC_FIELD = "*PUBLIC_FIELD*";
  /** Key for an icon indicating a public method access. */
  public static final String ICON_PUBLIC_METHOD = "*PUBLIC_METHOD*";
  /** Key for an icon indicating static field, method or class. */
  public static final String ICON_STATIC = "*STATIC*";
  /** Key for an icon indicating final field, method or class. */
  public static final String ICON_FINAL = "*FINAL*";
  /** Key for an icon indicating a package. */
  public static final String ICON_PACKAGE = "*PACKAGE*";
  /** Key for an icon indicating an empty package. */
  public static final String ICON_EMPTYPACKAGE = "*EMPTYPACKAGE*";

  /** HashMap for mapping ID strings to filenames of images. */
  public static HashMap mappedIDs = new HashMap();

  /** HashMap for storing icon data by it's related IDs. */
  public static HashMap iconCache = new HashMap();

  // ---------------------------------------------------------------------------------------------------------

  /** set up a map of available images */
  static {
    // Maps pseudo keys to image filenames. getIcon tries a key that is not listed here directly as
    // a filename.
    mappedIDs.put(ICON_ABSTRACT, "abstract_icon.gif");
    mappedIDs.put(ICON_ARCHIVE, "archive.gif");
    mappedIDs.put(ICON_ARCHIVE_DISABLED, "archive_disabled.gif");
    mappedIDs.put(ICON_BINARY, "binary.gif");
    mappedIDs.put(ICON_CLASS, "java_class.gif");
    mappedIDs.put(ICON_ERROR, "compile_error.gif");
    mappedIDs.put(ICON_FILESYSTEM, "device_filesystem.gif");
    mappedIDs.put(ICON_FOLDER, "folder_close.gif");
    mappedIDs.put(ICON_SOURCE_FOLDER, "source_folder.gif");
    mappedIDs.put(ICON_INTERFACE, "java_interface.gif");
    mappedIDs.put(ICON_MAIN_CLASS, "mainclass.gif");
    mappedIDs.put(ICON_MAIN_METHOD_CLASS, "mainmethodclass.gif");
    mappedIDs.put(ICON_MISSING_FILE, "deleted.gif");
    mappedIDs.put(ICON_PARTITION, "chip.gif");
    mappedIDs.put(ICON_PROPERTY, "device_properties.gif");
    mappedIDs.put(ICON_PROPERTY_GROUP, "device_properties_group.gif");
    mappedIDs.put(ICON_PROPERTY_OVERLAY, "property_overlay.gif");
    mappedIDs.put(ICON_WARNING, "compile_warning.gif");
    mappedIDs.put(ICON_CONSTRUCTOR, "constructor.gif");
    mappedIDs.put(ICON_MAIN, "main_icon.gif");
    mappedIDs.put(ICON_MAIN_METHOD, "mainmethod.gif");
    mappedIDs.put(ICON_MAIN_METHOD_SOURCE, "sourcemainmethod.gif");
    mappedIDs.put(ICON_MAIN_SOURCE, "sourcemainclass.gif");
    mappedIDs.put(ICON_JAVA_SOURCE, "source.gif");
    mappedIDs.put(ICON_PACKAGE_FIELD, "package_field.gif");
    mappedIDs.put(ICON_PACKAGE_METHOD, "package_method.gif");
    mappedIDs.put(ICON_PRIVATE_FIELD, "private_field.gif");
    mappedIDs.put(ICON_PRIVATE_METHOD, "private_method.gif");
    mappedIDs.put(ICON_PROTECTED_FIELD, "protected_field.gif");
    mappedIDs.put(ICON_PROTECTED_METHOD, "protected_method.gif");
    mappedIDs.put(ICON_PUBLIC_FIELD, "public_field.gif");
    mappedIDs.put(ICON_PUBLIC_METHOD, "public_method.gif");
    mappedIDs.put(ICON_STATIC, "static_icon.gif");
    mappedIDs.put(ICON_FINAL, "final_icon.gif");
    mappedIDs.put(ICON_PACKAGE, "package_icon.gif");
    mappedIDs.put(ICON_EMPTYPACKAGE, "empty_package_icon.gif");
  }

  // ---------------------------------------------------------------------------------------------------------

  /** Internal hashmap for caching the text of the items. */
  private HashMap m_elementCache = new HashMap();

  /** Parent navigator reference. */
  public INavigator parentNavigator;

  /**
   * Constructor of a new label provider. The parent navigator is set to <code>null</code> with this constructor.
   */
  public AbstractLabelProvider() {

  }

  /**
   * Constructor of a new label provider.
   *
   * @param parentNavigator The parent navigator which created the label provider. This is needed for the
   *          label provider to also get the correct icons for it's items.
   */
  public AbstractLabelProvider(INavigator parentNavigator) {
    this.parentNavigator = parentNavigator;
  }

  /**
   * Caches the text information of a certain element.
   *
   * @param text Text which is used for the item.
   * @param element Element which should cached.
   */
  private void cacheElement(String text, Object element) {
    // A trailing "*" is dropped before caching, so lookups use the text without the marker. For
    // example, "Main.java*" is stored as "Main.java".
    if (text.endsWith("*"))
      text = text.substring(0, (text.length() - 1));
    m_elementCache.put(element, text);
  }

  /**
   * Returns the element which is represented by a certain canonical text.
   *
   * @param text Text which is used for the item.
   * @return The element which matches with the given text.
   */
  public Object getElementByText(String text) {
    // containsValue avoids the key scan when the text is absent. If several elements share a text,
    // which one is returned depends on HashMap iteration order.
    if (m_elementCache.containsValue(text)) {
      Iterator it = m_elementCache.keySet().iterator();
      while (it.hasNext()) {
        Object element;
        if (text.equals(m_elementCache.get(element = it.next())))
          return element;
      }
    }
    return null;
  }

  /**
   * Clears the element cache, which might be enlarged very extensive through file based navigators.
   */
  public void clearElementCache() {
    // After this, getElementByText returns null for every element until getText runs on it again.
    m_elementCache.clear();
  }

  /**
   * Returns the cached text of a certain element.
   *
   * @param element Element of the tree item.
   * @return The cached text of the tree item, which is associated to the element.
   */
  public String getCachedText(Object element) {
    return (String) m_elementCache.get(element);
  }

  /**
   * Searches for an appropriate icon in the icon cache. If no icon can be found with that key inside the cache the mapped filename, or the
   * key itself if no filename is mapped, will be used and the <code>ImageLoader</code> will try to load the image.
   */
  public Image getIcon(String key) {
    Image image;
    // Checks if there is already an image to the provided key.

    if ((image = (Image) iconCache.get(key)) == null || image.isDisposed()) {
      String filename;

      if ((filename = getFileName(key)) != null) {
        // Checks if that image can be found by the <code>ImageLoader</code>.
        if ((image = m_imageLoader.getImage(filename)) != null) {
          iconCache.put(key, image);
          // The image loader of the parent navigator is used for additional icons, which might only be loaded by it.
        } else {
          // If they are not found in the static image loader, it tries to find it by using the dynamic image loader of the current navigator.
          ImageLoader imageLoader;
          // When the static loader misses, parentNavigator is used if it is set. The no-argument
          // constructor leaves it null.
          if (parentNavigator != null && (imageLoader = parentNavigator.getImageLoader()) != null && (image = imageLoader.getImage(filename)) != null) {
            iconCache.put(key, image);
          }
        }
      } else {
        // Checks if that image can be found by the <code>ImageLoader</code>.
        if ((image = m_imageLoader.getImage(key)) != null) {
          iconCache.put(key, image);
          // The image loader of the parent navigator is used for additional icons, which might only be loaded by it.
        } else {
          // If they are not found in the static image loader, it tries to find it by using the dynamic image loader of the current navigator.
          ImageLoader imageLoader;
          if (parentNavigator != null && (imageLoader = parentNavigator.getImageLoader()) != null && (image = imageLoader.getImage(key)) != null) {
            iconCache.put(key, image);
          }
        }
      }
    }
    return image;
  }

  /**
   * Returns the filename of a key. This can be used to create an image with this filename and then storing the data with this new key in the
   * cache.
   *
   * @param key Key of which the filename should be retrieved.
   * @return Filename of the key or <code>null</code> if nothing is found.
   */
  public String getFileName(String key) {
    return (String) mappedIDs.get(key);
  }

  /**
   * Searches for an appropriate icon which is related to a certain <code>IEditableContent</code> reference. Empty contents get an icon marked
   * as missing.
   *
   * @param content The <code>IEditableContent</code> interface which contains the information used for finding the appropriate icon.
   * @return Reference to the icon, or null if the loading of that image failed.
   */
  public Image getImageByEditableContent(IEditableContent content) {
    Image image;
    // The missing-file overlay is applied only when the stream image loaded. It uses the same
    // alignment and style values as getImageByFileFormat.
    if ((image = getImageByStream(content.getIcon())) != null) {
      if (content.isEmpty()) {
        image = getMergedIcon(ICON_MISSING_FILE, content.getIcon().getName(), 16384, 1024);
      }
    }
    // The file-format fallback applies only to FileContent, because only that type carries a File.
    if (image == null && content instanceof FileContent) {
      image = getImageByFileFormat(((FileContent) content).getFile());
    }
    return image;
  }

  /**
   * Trys to load an image related to an image stream. If that image is found, the loaded image will be stored in the internal
   * <code>HashMap</code> for caching.
   *
   * @param imageStream Stream of the new image which could be loaded.
   * @return Reference to the loaded image. <code>null</code> if the loading of that image failed or no stream is provided.
   */
  public Image getImageByStream(ImageStream imageStream) {
    Image image;
    if (imageStream != null) {
      String imageName = null;
      String cacheID = null;
      // The cache key is the stream name, so streams with the same name share one image. The image
      // is always requested at 16x16.
      if ((image = (Image) iconCache.get(imageName = imageStream.getName())) == null) {
        if ((image = m_imageLoader.getImage(imageStream, 16, 16)) != null) {
          iconCache.put(imageName, image);
        }
      }
      return image;
    } else {
      return null;
    }
  }

  /**
   * Loads the image of a file format.
   *
   * @param fileFormatInfo Information about the file format.
   * @return Reference to the image of the format, or <code>null</code> if there is none.
   */
  private Image getImageByFormat(FormatInfo fileFormatInfo) {
    if (fileFormatInfo == null) {
      return null;
    }
    return getImageByStream(fileFormatInfo.getImageStream());
  }

  /**
   * Returns the appropriate icon of a certain <code>File</code> reference. The format of the file determines the icon which should be
   * retrieved. The icons are cached internally, so they don't get loaded twice.
   *
   * @param file Reference to the file which is used for examining the specific icon.
   * @return The appropriate icon of the <code>File</code> reference.
   */
  public Image getImageByFileFormat(File file) {
    Image image = null;
    String iconName_initial = ICON_BINARY; // Default value for icon name.
    try {
      FormatInfo info = FileFormatRegistry.getByFile(file);
      if (info != null) {
        if ((image = getImageByFormat(info)) != null) {
          // iconName becomes the stream name, which is the key getImageByStream cached under. This
          // lets getMergedIcon find the base image through getIcon's cache lookup.
          iconName_initial = info.getImageStream() != null ? info.getImageStream().getName() : iconName_initial;
        }
      }
    } catch (ConfigurationException ce) {
      // use default icons
    }

    String iconName = iconName_initial;

    // If the icon is not found, the icon will be a representation of it's file type.
    if (image == null) {
      int startIndex;
      // The text after the last dot is the key, so "a.tar.gz" gives "gz". A name without a dot
      // skips this step and falls to the binary icon.
      if ((startIndex = file.getName().lastIndexOf(".")) >= 0) {
        image = getIcon((iconName = file.getName().substring((startIndex + 1))));
        // For any other filetypes we try to find the most appropriate icon from the underlying OS
        if (image == null || image.isDisposed()) {
          Program program;
          // The OS icon is taken from the program associated with the extension.
          if ((program = Program.findProgram(iconName)) != null) {
            ImageData imageData;
            if ((imageData = program.getImageData()) != null) {
              image = new Image(Display.getDefault(), imageData);
              // The new image is cached under the extension, so later files with that extension
              // reuse it instead of creating another Image.
              iconCache.put(iconName, image);
            }
          }
        }
      }
    }

    // In every other case, show a default icon
    if (image == null) {
      // iconName is reset so that a missing-file overlay is built on the binary icon.
      iconName = ICON_BINARY;
      image = getIcon(ICON_BINARY);
    }

    // The overlay is applied whichever way the base icon was found.
    if (!file.exists()) {
      image = getMergedIcon(ICON_MISSING_FILE, iconName, 16384, 1024);
    }

    return image;
  }

  /**
   * Merges two icons into one image. The icon from a key <code>missingKey</code> will be copied into the new <code>Image</code>. If only one
   * of the icons is available, that icon is returned.
   *
   * @param missingKey Name of the overlay icon.
   * @param iconName Name of the first icon which is used for merging.
   * @param alignment The alignment value of the overlay image.
   * @param style The style value of the overlay icon.
   * @return Reference to the newly created icon, which merges two existing images into one.
   */
  public Image getMergedIcon(String missingKey, String iconName, int alignment, int style) {
    Image image = null;

    // Merged icons are cached by their combined keys.
    if ((image = (Image) iconCache.get(missingKey + iconName)) == null || image.isDisposed()) {
      Image missingIcon = getIcon(missingKey);
      Image icon = getIcon(iconName);

      if (missingIcon != null && icon != null) {
        // Both icons are copied as image data, so the merged image is a new Image that the cache
        // keeps.
        image = ImageFactory.copyInto(missingIcon.getImageData(), icon.getImageData(), alignment, style);
        iconCache.put(missingKey + iconName, image);
      } else if (missingIcon != null) {
        return missingIcon;
      } else if (icon != null) {
        return icon;
      }
    }
    return image;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
   *      int)
   */
  public Image getColumnImage(Object element, int columnIndex) {
    // Only column 0 shows an image. getColumnText likewise gives text only for column 0.
    if (columnIndex == 0) {
      return getImage(element);
    } else {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
   *      int)
   */
  public String getColumnText(Object element, int columnIndex) {
    if (columnIndex == 0) {
      return getText(element);
    } else {
      return "";
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
   */
  public final String getText(Object element) {
    String text;

    // Puts the text of the item into the cache.
    if ((text = getTextInternal(element)) != null) {
      // Caches the text so the element can be looked up by it later.
      cacheElement(text, element);
      return text;
    } else {
      return ("");
    }
  }

  /**
   * Subclasses supply the label here; getText is final so the caching always happens.
   */
  public abstract String getTextInternal(Object element);

}
