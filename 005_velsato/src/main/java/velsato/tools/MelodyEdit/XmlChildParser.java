/*
 * Splits an XML string into its root element's identity and the raw text of each direct child
 * element, reading it through a JiBX unmarshalling context. parse records the root tag name,
 * extended by the domain attribute, plus the name and id attributes, then collects the child texts
 * in order. getChildTexts returns those texts, padded on request.
 */
package velsato.tools.MelodyEdit;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public class XmlChildParser {
  /**
   * Padding done by getChildTexts stays in this list, so later calls also see the added empty
   * strings.
   */
  private ArrayList childTexts = new ArrayList();

  public String rootName;

  public String name;

  private String id;

  public final void parse(String xml) throws XMLException {
    // An empty string leaves every field as it was, which is null on a fresh parser.
    if (xml.length() == 0)
      return;
    String[] classNames = {XmlChildParser.class.getName()};
    String[] bindingNames = {null};
    String[] namespaces = {null};
    String[] nonstandard = {};
    JiBXUnmarshallingContext context = new JiBXUnmarshallingContext(
        1, classNames, bindingNames, namespaces, nonstandard);
    try {
      byte[] bytes = xml.getBytes("UTF-8");
      context.setDocument(new ByteArrayInputStream(bytes), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // These fallback bytes use the platform encoding but are still read as UTF-8.
      byte[] bytes = xml.getBytes();
      context.setDocument(new ByteArrayInputStream(bytes), "UTF-8");
    }
    if (!context.isEnd()) {
      String tagName = context.getElementName();
      String namespace = context.getElementNamespace();
      rootName = tagName;
      String domain = context.attributeText(namespace, "domain", null);
      // Example: <melody domain="pop"> gives rootName "melody.pop". That is also name when no name
      // attribute is present.
      if (domain != null)
        rootName = rootName + "." + domain;
      name = context.attributeText(namespace, "name", rootName);
      id = context.attributeText(namespace, "id", null);
      context.parsePastStartTag(namespace, tagName);
      parseChildren(context);
      context.parsePastEndTag(namespace, tagName);
    }
  }

  private void parseChildren(IUnmarshallingContext context) throws XMLException {
    childTexts.clear();
    while (!context.isEnd()) {
      String tagName = context.getElementName();
      String namespace = context.getElementNamespace();
      String firstPart = context.getText();
      // The self-closing test uses the text taken before the start tag is consumed; only elements
      // that are not self-closing get the text that follows their content appended.
      boolean isEmpty = firstPart.trim().endsWith("/>");
      context.parsePastStartTag(namespace, tagName);
      String text = firstPart + context.parseContentText().trim();
      String rem = CompatibilityTools.buildString(context);
      if (rem != null)
        text = text + rem;
      if (!isEmpty)
        text = text + context.getText();
      context.parsePastEndTag(namespace, tagName);
      childTexts.add(text);
    }
  }

  public final String[] getChildTexts(int min) {
    for (int i = childTexts.size(); i < min; i++)
      childTexts.add("");
    return (String[]) childTexts.toArray(new String[0]);
  }
}
