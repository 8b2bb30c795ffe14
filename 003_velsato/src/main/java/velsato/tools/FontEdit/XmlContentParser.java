package velsato.tools.FontEdit;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * The parser-part of the {@link XmlContentNode}.
 * 
 * @see XmlContentNode
 */
public class XmlContentParser {

  private ArrayList parts = new ArrayList();
  public String type;
  public String name;
  private String id;
  
  /**
   * Empty xml returns at once, leaving type, name and parts as they were.
   */
  public final void parse(final String xml) throws XMLException{
    if (xml.length() == 0) { return; }
    // One mapping entry, matching the count of 1 passed to the context.
    final String[] mapTypeNames = {XmlContentParser.class.getName()};
    final String[] mapUris = {null};
    final String[] mapPrefs = {null};
    final String[] includeUris = new String[0];
    
    JiBXUnmarshallingContext mc =  new JiBXUnmarshallingContext(1, mapTypeNames, mapUris , mapPrefs, includeUris);
    try{
      mc.setDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
    }catch(UnsupportedEncodingException u){
      mc.setDocument(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
    }
    if (!mc.isEnd()) {
      final String elname = mc.getElementName();
      final String uri = mc.getElementNamespace();
      type = elname;
      String domain = null;
      // A domain attribute is appended to the element name, e.g. <font domain="bold"> gives type
      // "font.bold".
      if ((domain = mc.attributeText(uri, "domain", null)) != null)
        type += ("." + domain);
      name = mc.attributeText(uri, "name", type);
      // Without an id attribute, the id is null.
      id = mc.attributeText(uri, "id", null);
      mc.parsePastStartTag(uri, elname);
      parseChildren(mc);
      //Once parse is complete, we should be at the end tag of the root element
      mc.parsePastEndTag(uri, elname);
    }
  }
  
  /**
   * Each direct child element of the root becomes one raw xml string: its start tag, its trimmed
   * text content, nested elements, then its end tag.
   */
  private void parseChildren(IUnmarshallingContext mc) throws XMLException {
    parts.clear();
    while(!mc.isEnd()){
      final String elname = mc.getElementName();
      final String uri = mc.getElementNamespace();
      final String startXml = mc.getText();
      // Checked before the start tag is consumed; a self-closing element has no end tag text to
      // append.
      boolean isEmptyElement = startXml.trim().endsWith("/>");
      mc.parsePastStartTag(uri, elname);
      String xml = startXml + mc.parseContentText().trim();
      String nextXml = null;
      if((nextXml = CompatibilityTools.buildString(mc)) != null) xml += nextXml;
      if(!isEmptyElement) xml += mc.getText();
      mc.parsePastEndTag(uri, elname);
      parts.add(xml);
    }
  }
  
  /**
   * Get the Parts of the Xml Document, padded with empty parts up to the given count.
   * This allows new parts to be created when new files are added.
   * @param count the minimum number of parts to return.
   * @return all parts as String as an Array.
   */
  public final String[] getParts(final int count){
    // Pads parts itself, so the padding persists for later calls. E.g. 2 parts and count 4 give
    // ["p1", "p2", "", ""].
    int i = parts.size();
    while(i < count){
      i++;
      parts.add("");
    }
    return (String[]) parts.toArray(new String[0]);
  }
}
