/*
 * Describes an image and opens a stream of its bytes. The image comes from an in-memory byte
 * array, a class-loader resource or a file on disk. The resource-name constructor resolves the
 * name once, in a fixed order, and records which source matched. getImageStream later reads from
 * that source. Width, height and depth are public fields, filled only by the byte-array
 * constructors.
 */
package velsato.util.display;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

public class ImageStream {

  private String name;
  /**
   * -1 marks "no index given"; getIndex reports it as 0.
   */
  private int index = -1;
  private java.lang.ClassLoader classLoader;
  private String location;
  private byte[] data;
  public int width;
  public int height;
  public int depth = 24;
  private String format;
  private File file;
  
  public final static String FORMAT_SWT = "swt";
  public final static String FORMAT_BMP = "bmp";
  public final static String FORMAT_JPG = "jpg";
  public final static String FORMAT_PNG = "png";
  public final static String FORMAT_GIF = "gif";
  public final static String FORMAT_ICO = "ico";

  private ImageStream() {}
  
  public ImageStream(byte[] data, String format, int width, int height) {
    super();
    this.name = "<data image>";
    this.data = data;
    this.format = format;
    this.width = width;
    this.height = height;
  }

  /**
   * A null name falls back to the placeholder, and depth replaces the default of 24.
   */
  public ImageStream(byte[] data, String name, String format, int width, int height, int depth) {
    super();
    this.name = name == null? "<data image>" : name;
    this.data = data;
    this.format = format;
    this.width = width;
    this.height = height;
    this.depth = depth;
  }

  /**
   * Lookup order is the resource as named, then under "images/", then the file as named, then
   * under the "images" directory; if none matches, it throws.
   */
  public ImageStream(String name, int index, ClassLoader loader) throws ImageNotFoundException {
    super();
    this.name = name.replace('\\', '/');
    this.index = index;
    // The text after the last dot becomes the format, for example "icons\\a.png" gives "png"; a
    // name without a dot keeps the whole name.
    this.format = this.name.substring(name.lastIndexOf(".")+1);
    if (loader == null) {
      this.classLoader = getClass().getClassLoader();
    } else {
      this.classLoader = loader;
    }
    if (classLoader.getResource(this.name) == null) {
      if (classLoader.getResource("images/"+this.name) == null) {
        this.file = new File(this.name);
        if (this.file.exists()) {
          // Clearing the loader leaves file as the only source getImageStream will use.
          this.classLoader = null;
          return;
        }
        this.file = new File("images", this.name);
        if (this.file.exists()) {
          this.classLoader = null;
          return;
        }
        throw new ImageNotFoundException("No such image file or classpath entry: "+name);
      } else {
        this.name = "images/"+this.name;
        // The location is worked out only when the caller supplied a loader.
        if (loader != null) {
          this.location = findLocation(this.name);
        }
      }
    } else {
      if (loader != null) {
        this.location = findLocation(this.name);
      }
    }
  }
  
  /**
   * Cuts the resource URL down to its jar or root directory, for example
   * "jar:file:/app/x.jar!/images/a.png" starts after "file:" at 9 and ends after ".jar", giving
   * "/app/x.jar".
   */
  private String findLocation(String resource) {
    URL url = classLoader.getResource(resource);
    String location = null;
    if (url != null) {
      String name = url.toExternalForm();
      int from = name.indexOf("file:");
      int to;
      if (name.startsWith("jar:")) {
        to = name.indexOf(".jar!")+4;
      } else {
        to = name.lastIndexOf(resource);
      }
      if (from >= 0) {
        from += 5;
      } else {
        from = 0;
      }
      location = new File(name.substring(from,to)).toString();
    }
    return location;
  }

  public String getName() {
    return name;
  }

  public String getLocation() {
    return location;
  }

  public int getIndex() {
    if (index < 0) {
      return 0;
    } else {
      return index;
    }
  }

  public InputStream getImageStream() {
    InputStream in = null;
    // File wins over data, which wins over the class loader; a file that cannot be opened yields
    // null.
    if (file != null) {
      try {
        in = new FileInputStream(file);
      } catch (FileNotFoundException nfe) {}
    } else if (data != null) {
      in = new ByteArrayInputStream(data);
    } else {
      in = classLoader.getResourceAsStream(name);
    }
    return in;
  }
  
  public String getFormat() {
    return format;
  }

}
