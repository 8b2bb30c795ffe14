/*
 * Holds an XML document as a string and exposes its direct child elements as child markers. The
 * text comes either from the given string or from the parent content's stream. parse splits it
 * into childTexts, domain and name. loadChildren maps child texts to nested XmlContent or
 * ResourceNode markers and records in childIndexes which text each marker came from. Edits return
 * through the output streams: on close, each one writes into xml or into one entry of childTexts
 * and calls save. save rebuilds xml from childTexts when children changed, writes it to the parent
 * and reparses.
 */
package velsato.tools.MelodyEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class XmlContent extends BaseContent {
  private ResourceBundle resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.util.fileformat");

  /**
   * Raw text of each direct child element; save writes these back into xml when children have been
   * modified.
   */
  private String[] childTexts;

  private String name;

  private String xml;

  private String domain;

  /**
   * Null when the text has no child elements; an empty array when this element's format allows no
   * children.
   */
  private Marker[] children;

  // Index in childTexts of the text each entry of children was built from.
  private int[] childIndexes = new int[0];

  private String initialXml;

  /**
   * Set once a child is created or loaded as a nested XmlContent, or when an editable child
   * remains after a removal. While set, save rebuilds xml from childTexts and update refreshes the
   * existing children instead of rebuilding them.
   */
  private boolean childrenModified = false;

  /**
   * Set when the text was read from the parent stream rather than given. save then writes through
   * CompatibilityTools.marshalString instead of writing raw UTF-8 bytes.
   */
  private boolean rawStream = false;

  /**
   * A null xml makes the text come from the parent's stream. An empty string yields no domain,
   * name or children until createChild sets them.
   */
  public XmlContent(IEditableContent parent, String xml, ContentOptions options)
      throws ConfigException {
    this.content = parent;
    this.options = options;
    initialXml = xml;
    if (initialXml == null) {
      rawStream = true;
      try {
        this.xml = CompatibilityTools.unmarshalString(
            content.getInputStream()).toString();
      } catch (Exception e) {
        throw new ConfigException(e);
      }
    } else
      this.xml = initialXml;
    parse();
    loadChildren();
  }

  /**
   * Finds the child by equals and removes it together with its text, shifting the recorded text
   * indexes; nothing is saved. Returns false when the child is not present.
   */
  public final boolean removeChild(IEditableContent child) {
    List children = new ArrayList(Arrays.asList(this.children));
    List childTexts = new ArrayList(Arrays.asList(this.childTexts));
    int index = children.indexOf(child);
    if (index > -1) {
      int textIndex = this.childIndexes[index];
      children.remove(index);
      childTexts.remove(textIndex);
      int[] indexes = new int[children.size()];
      for (int i = 0; i < indexes.length; i++) {
        int t = this.childIndexes[i < index ? i : i + 1];
        // Text indexes above the removed one move down by one. Example: childIndexes [0,2,3] and
        // removing child 1 (text 2) leaves [0,2].
        indexes[i] = t > textIndex ? t - 1 : t;
      }
      this.childIndexes = indexes;
      this.children = (Marker[]) children.toArray(new Marker[children.size()]);
      this.childTexts = (String[]) childTexts.toArray(new String[childTexts
          .size()]);
      // The flag is recomputed and stays set only if some remaining child is an IEditableContent.
      this.childrenModified = false;
      Marker[] remaining = this.children;
      int count = remaining.length;
      for (int i = 0; i < count; i++) {
        Marker c = remaining[i];
        if (c instanceof IEditableContent) {
          this.childrenModified = true;
          break;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns null when this element's format is unknown, lists no children or does not allow the
   * given format. It also returns null when a child of that format already exists or the new
   * content cannot be built. The new child starts with empty text, and nothing is saved here.
   */
  public final IEditableContent createChild(FileFormat format) {
    FileFormat own = getFormat();
    if (own == null)
      return null;
    List formatChildren = own.getChildren();
    if (formatChildren == null)
      return null;
    if (!formatChildren.contains(format))
      return null;
    List children;
    if (this.children != null) {
      Marker[] existing = this.children;
      int count = existing.length;
      for (int i = 0; i < count; i++) {
        Marker m = existing[i];
        if (m instanceof IEditableContent
            && ((IEditableContent) m).getFormat().equals(format))
          return null;
      }
      children = new ArrayList(Arrays.asList(this.children));
    } else
      children = new ArrayList();
    XmlContent newChild;
    try {
      children.add(newChild = new XmlContent(this, "", options));
    } catch (ConfigException ce) {
      return null;
    }
    newChild.domain = format.getDomain();
    newChild.format = format;
    final List allowed = formatChildren;
    // Orders editable children by the position of their format in the allowed list; any pair
    // involving another kind of marker compares equal.
    Comparator comp = new Comparator() {
      private int compareIndex(Marker c0, Marker c1) {
        if ((c0 instanceof IEditableContent && c1 instanceof IEditableContent)) {
          FileFormat f0 = ((IEditableContent) c0).getFormat();
          FileFormat f1 = ((IEditableContent) c1).getFormat();
          return Integer.valueOf(allowed.indexOf(f0)).compareTo(new Integer(
              allowed.indexOf(f1)));
        }
        return 0;
      }

      public int compare(Object o1, Object o2) {
        return compareIndex((Marker) o1, (Marker) o2);
      }
    };
    // Collections.sort is stable, so children that compare equal keep their previous order.
    Collections.sort(children, comp);
    Marker[] previous = this.children;
    int[] previousIndexes = this.childIndexes;
    this.children = (Marker[]) children.toArray(new Marker[children.size()]);
    // childTexts keeps the texts of skipped elements. The new child's empty text is inserted after
    // the text of the child sorted before it, and each child's text is taken from the child.
    int pos = indexOfMarker(this.children, newChild);
    // Example: previous children A at text 0 and B at text 2, with the new child sorted between
    // them. pos is 1 and textPos is 0+1=1, so B's text index becomes 3.
    int textPos = pos == 0 ? 0
        : previousIndexes[indexOfMarker(previous, this.children[pos - 1])] + 1;
    List texts = new ArrayList(Arrays.asList(this.childTexts));
    // A save drops empty child texts; like update, the missing entries come back empty.
    for (int i = 0; i < previousIndexes.length; i++)
      while (texts.size() <= previousIndexes[i])
        texts.add("");
    texts.add(textPos, newChild.xml);
    this.childTexts = (String[]) texts.toArray(new String[texts.size()]);
    this.childIndexes = new int[this.children.length];
    for (int i = 0; i < this.children.length; i++) {
      int t = textPos;
      if (this.children[i] != newChild) {
        t = previousIndexes[indexOfMarker(previous, this.children[i])];
        // Texts at or after the insertion point have moved one place to the right.
        if (t >= textPos)
          t++;
      }
      this.childIndexes[i] = t;
      if (this.children[i] instanceof XmlContent)
        this.childTexts[t] = ((XmlContent) this.children[i]).xml;
      else
        this.childTexts[t] = ((ResourceNode) this.children[i]).path;
    }
    this.childrenModified = true;
    return newChild;
  }

  private void parse() throws ConfigException {
    XmlChildParser parser = new XmlChildParser();
    try {
      parser.parse(xml);
      // No padding here: childTexts becomes exactly the parsed child texts, and domain carries any
      // domain attribute suffix.
      childTexts = parser.getChildTexts(0);
      domain = parser.rootName;
      name = parser.name;
    } catch (Exception e) {
      throw new ConfigException(e);
    }
  }

  private void loadChildren() throws ConfigException {
    try {
      if (this.childTexts.length > 0) {
        this.children = new IEditableContent[this.childTexts.length];
        List childList = new ArrayList();
        List indexList = new ArrayList();
        FileFormat own = getFormat();
        List formatChildren = null;
        if (own != null)
          formatChildren = own.getChildren();
        if (formatChildren == null || formatChildren.isEmpty()) {
          this.children = new Marker[0];
          this.childIndexes = new int[0];
          return;
        }
        // A root name that FileTypeDetector recognises yields a nested XmlContent. A name matching
        // one of this format's child sections yields a ResourceNode. Any other text gets no marker
        // but keeps its slot in childTexts.
        for (int c = 0; c < this.childTexts.length; c++) {
          XmlChildParser childParser = new XmlChildParser();
          try {
            childParser.parse(this.childTexts[c]);
            String domain = childParser.rootName;
            FileFormat childFormat = null;
            try {
              childFormat = FileTypeDetector.detect(domain);
            } catch (MelodyEditException me) {
            }
            if (childFormat != null) {
              childList.add(new XmlContent(this, this.childTexts[c], options));
              indexList.add(Integer.valueOf(c));
              childrenModified = true;
            } else {
              Iterator it = formatChildren.iterator();
              while (it.hasNext()) {
                Section fileSection = (Section) it.next();
                if (domain != null && domain.equals(fileSection.getName())) {
                  childList.add(new ResourceNode(this, this.childTexts[c],
                      fileSection));
                  indexList.add(Integer.valueOf(c));
                  break;
                }
              }
            }
          } catch (Exception e) {
            throw new ConfigException(e);
          }
        }
        this.children = (Marker[]) childList.toArray(new Marker[childList
            .size()]);
        this.childIndexes = toIntArray(indexList);
      } else {
        this.children = null;
        this.childIndexes = new int[0];
      }
    } catch (Exception e) {
      throw new ConfigException(e);
    }
  }

  public final void update() throws AbstractDetailedException {
    // Reloads the text the same way the constructor does: from the parent stream when no text was
    // given, otherwise from the stored initial text, which a parent's update may have replaced.
    if (initialXml == null) {
      rawStream = true;
      try {
        xml = CompatibilityTools.unmarshalString(content.getInputStream())
            .toString();
      } catch (Exception e) {
        throw new ConfigException(e);
      }
    } else
      xml = initialXml;
    XmlChildParser parser = new XmlChildParser();
    try {
      parser.parse(xml);
      // While the children are kept, pads to at least the previous count with empty strings, so
      // indexes captured by open child output streams stay in range. When the children are
      // rebuilt, only the parsed texts are kept.
      childTexts = parser.getChildTexts(childrenModified ? childTexts.length : 0);
      domain = parser.rootName;
      name = parser.name;
    } catch (Exception e) {
      throw new ConfigException(e);
    }
    if (childrenModified) {
      for (int i = 0; i < children.length; i++)
        if (children[i] instanceof IEditableContent) {
          // Nested XmlContent children get their current text before updating, so their own update
          // parses what this element now holds.
          if (children[i] instanceof XmlContent && childIndexes[i] < childTexts.length)
            ((XmlContent) children[i]).initialXml = childTexts[childIndexes[i]];
          ((IEditableContent) children[i]).update();
        }
    } else
      loadChildren();
  }

  /**
   * Detects the format lazily from domain. A failed detection is ignored and is retried on the
   * next call.
   */
  public final FileFormat getFormat() {
    if (format == null)
      try {
        format = FileTypeDetector.detect(domain);
      } catch (MelodyEditException ece) {
      }
    return super.getFormat();
  }

  /**
   * Prefers the format's icon and falls back to the base icon when there is no format or the
   * format has no icon.
   */
  public final ImageStream getIcon() {
    getFormat();
    if (format != null) {
      ImageStream stream = format.getIcon();
      if (stream != null)
        return stream;
    }
    return super.getIcon();
  }

  public final String getDomain() {
    return domain;
  }

  public final String getAbsolutePath() {
    return content.getAbsolutePath();
  }

  public final boolean hasChildren() {
    if (this.children == null || this.children.length <= 0)
      return false;
    return true;
  }

  /**
   * Each call returns a fresh stream over the current xml, encoded as UTF-8.
   */
  public final InputStream getInputStream() throws IOException {
    byte[] array = xml.getBytes("UTF-8");
    return new ByteArrayInputStream(array);
  }

  /**
   * Returns null when child is not one of the children, compared by identity. The text index is
   * captured now; on close, the written text, trimmed and stripped of its XML declaration,
   * replaces the entry at that index and save runs.
   */
  public final OutputStream getOutputStream(IEditableContent child)
      throws IOException {
    int index = -1;
    for (int i = 0; i < children.length; i++)
      if (children[i] == child) {
        index = i;
        break;
      }
    if (index == -1)
      return null;
    final int childIndex = childIndexes[index];
    return new ByteArrayOutputStream() {
      public final void close() {
        String chXml;
        try {
          chXml = this.toString("UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          chXml = this.toString().trim();
        }
        chXml = CompatibilityTools.removeXMLSettings(chXml);
        // Reads the array that is current at close time, which may have been replaced since the
        // stream was opened.
        XmlContent.getChildTexts(XmlContent.this)[childIndex] = chXml;
        XmlContent.saveContentOf(XmlContent.this);
      }
    };
  }

  /**
   * On close, the written text, trimmed and stripped of its XML declaration, replaces this
   * element's whole xml and is saved.
   */
  public final OutputStream getOutputStream() throws IOException {
    return new ByteArrayOutputStream() {
      public final void close() {
        String thisXml;
        try {
          thisXml = this.toString("UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          thisXml = this.toString().trim();
        }
        thisXml = CompatibilityTools.removeXMLSettings(thisXml);
        XmlContent.setXml(XmlContent.this, thisXml);
        XmlContent.saveContentOf(XmlContent.this);
      }
    };
  }

  /**
   * Writes through the parent content's output stream for this element, then reparses so
   * childTexts, domain and name match what was written; children and childIndexes are left
   * unchanged. I/O and parse errors are printed, not thrown.
   */
  private void save() {
    try {
      OutputStream out = content.getOutputStream(this);
      try {
        if (this.hasChildren() && this.childrenModified) {
          try {
            // Rebuilding from childTexts happens only when there are children and they were
            // modified; otherwise xml is written as it is.
            xml = CompatibilityTools.marshalChildren(xml, childTexts);
          } catch (XMLException e) {
            e.printStackTrace();
          }
        }
        if (rawStream)
          try {
            CompatibilityTools.marshalString(xml, out);
          } catch (XMLException e) {
            e.printStackTrace();
          }
        else {
          byte[] bytes = xml.getBytes("UTF-8");
          out.write(bytes);
        }
      } finally {
        // Closing is what hands the text to the parent. For an XmlContent parent, that close
        // stores it as a child text and saves the parent in turn.
        out.close();
      }
      parse();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ConfigException e) {
      e.printStackTrace();
    }
  }

  public final boolean hasExternallyChanged() {
    return content.hasExternallyChanged();
  }

  public final void resetExternallyChanged() {
    content.resetExternallyChanged();
  }

  public final String getName() {
    return name;
  }

  public final boolean isEmpty() {
    return this.content.isEmpty();
  }

  /**
   * Non-recursive calls report only this element's flag. Recursive calls also combine the
   * recursive state of every editable child.
   */
  public final boolean isModified(boolean recursive) {
    boolean result = false;
    if (!recursive)
      return modified;
    if (this.children != null && this.children.length > 0) {
      for (int i = 0; i < this.children.length; i++)
        if (this.children[i] instanceof IEditableContent)
          result |= ((IEditableContent) this.children[i]).isModified(true);
    }
    result |= modified;
    return result;
  }

  public final String getDisplayText() {
    String text = "";
    // Without a name attribute, name equals domain, so such elements show the resource bundle text
    // for the domain key instead.
    if (name == null || (domain != null && domain.equals(name)))
      text = resourceBundle.getString(domain);
    else
      text = name;
    return text;
  }

  public final boolean isReadonly() {
    if (content != null)
      return content.isReadonly();
    return super.isReadonly();
  }

  public final void setReadonly(boolean readonly) {
    if (content != null)
      content.setReadonly(readonly);
    else
      super.setReadonly(readonly);
  }

  public final String toString() {
    if (name != null)
      return name;
    return "";
  }

  /**
   * Returns the live array, so writes through it change this element's child texts.
   */
  public static String[] getChildTexts(XmlContent c) {
    return c.childTexts;
  }

  public static void saveContentOf(XmlContent c) {
    c.save();
  }

  /**
   * Returns the text that was just assigned.
   */
  public static String setXml(XmlContent c, String xml) {
    return c.xml = xml;
  }

  /**
   * Compares by identity and returns -1 when the marker is absent.
   */
  private static int indexOfMarker(Marker[] markers, Marker m) {
    for (int i = 0; i < markers.length; i++)
      if (markers[i] == m)
        return i;
    return -1;
  }

  private static int[] toIntArray(List list) {
    int[] result = new int[list.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = ((Integer) list.get(i)).intValue();
    return result;
  }
}
