/*
 * Reads one XML element (by default the tag "layoutclass") from an IUnmarshallingContext into a
 * LabeledItem. It checks the start tag, copies the name attribute into the item's label and passes
 * the architecture and type attributes to the item's checks. It then walks nested "methods" and
 * "events" sections, building a NamedGroup for each method through parseMethod. parseMethod builds
 * each parameter through parseParameter, which turns the parameter into a Child holding a typed
 * entry plus any pattern, range or choice restriction. Each helper expects the context on its
 * element's start tag.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class LayoutUnmarshaller {
  /**
   * With no arguments, the instance matches "layoutclass" with a null namespace.
   */
  public LayoutUnmarshaller() {
    namespace = null;
    elementName = "layoutclass";
  }

  /**
   * The namespace and tag pick the element to match, and every attribute and child lookup below
   * uses the same namespace.
   */
  public LayoutUnmarshaller(String namespace, int version, String tag) {
    this.namespace = namespace;
    this.elementName = tag;
  }

  private String namespace;
  private String elementName;

  public Object unmarshal(Object document, IUnmarshallingContext ctx)
      throws XMLException {
    String debugger, name, type;
    LabeledItem item;
    // A null document makes a new LabeledItem, which is also the return value. Any object that is
    // not a LabeledItem is rejected with an XMLException.
    if (document == null)
      document = item = new LabeledItem();
    else if (document instanceof LabeledItem)
      item = (LabeledItem) document;
    else
      throw new XMLException("Invalid object type for unmarshaller");

    // The context must already sit on the start tag of this element, or throwStartTagNameError
    // reports the mismatch.
    if (!ctx.isAt(namespace, elementName))
      ctx.throwStartTagNameError(namespace, elementName);

    // Attributes are read before parsePastStartTag, while the context is still on the start tag.
    name = ctx.attributeText(namespace, "name");
    item.label = name;

    debugger = ctx.attributeText(namespace, "architecture");
    item.validateName(debugger);
    type = ctx.attributeText(namespace, "type");
    item.checkType(type);
    ctx.attributeText(namespace, "icon", null);
    ctx.attributeText(namespace, "group", null);
    Boolean.parseBoolean(ctx.attributeText(namespace,
        "transparent", "false"));
    ctx.parsePastStartTag(namespace, elementName);

    List methods = new ArrayList();
    List groups = new ArrayList();
    // Children are read until the end of the element, so "methods" and "events" sections may come
    // in any order and may repeat.
    while (!ctx.isEnd())
      if (ctx.isAt(namespace, "methods")) {
        ctx.parsePastStartTag(namespace, "methods");
        while (!ctx.isEnd())
          if (ctx.isAt(namespace, "method")) {
            // parseMethod leaves the method's end tag open, so it is consumed here.
            methods.add(parseMethod(item, ctx));
            ctx.parsePastEndTag(namespace, "method");
          }
        ctx.parsePastEndTag(namespace, "methods");
      } else if (ctx.isAt(namespace, "events")) {
        ctx.parsePastStartTag(namespace, "events");
        while (!ctx.isEnd())
          while (ctx.isAt(namespace, "event")) {
            // Each event gets its own map of type name to value. The map is added to groups only
            // after the event's end tag has been consumed.
            StringMap typeAssigns = new StringMap();
            ctx.attributeText(namespace, "name");
            ctx.parsePastStartTag(namespace, "event");
            while (!ctx.isEnd()) {
              if (ctx.isAt(namespace, "types")) {
                // Parse XML for assigns
                ctx.parsePastStartTag(namespace, "types");
                while (ctx.isAt(namespace, "type")) {
                  // Each "type" child adds one entry, keyed by its name attribute and holding its
                  // value attribute.
                  typeAssigns.put(ctx.attributeText(namespace, "name"), ctx
                      .attributeText(namespace, "value"));
                  ctx.parsePastEndTag(namespace, "type");
                }
                ctx.parsePastEndTag(namespace, "types");
              }
              if (ctx.isAt(namespace, "setmethod")) {
                // Parse <setmethod> element
                ctx.parsePastStartTag(namespace, "setmethod");
                // A setmethod holds at most one method, which is parsed the same way as the
                // methods in the methods section.
                if (ctx.isAt(namespace, "method")) {
                  parseMethod(item, ctx);
                  ctx.parsePastEndTag(namespace, "method");
                }
                ctx.parsePastEndTag(namespace, "setmethod");
              }
              if (ctx.isAt(namespace, "listener")) {
                // Parse <listener> element
                String listenerName = ctx.attributeText(namespace, "name");
                ctx.parsePastStartTag(namespace, "listener");
                List methodList = new ArrayList();
                // The listener's methods are collected in document order into the list given to
                // ListReference.
                while (ctx.isAt(namespace, "method")) {
                  methodList.add(parseMethod(item, ctx));
                  ctx.parsePastEndTag(namespace, "method");
                }
                ctx.parsePastEndTag(namespace, "listener");
                new ListReference(listenerName, methodList);
              }
            }
            ctx.parsePastEndTag(namespace, "event");
            groups.add(typeAssigns);
          }
        ctx.parsePastEndTag(namespace, "events");
      }
    ctx.parsePastEndTag(namespace, elementName);
    return document;
  }

  /**
   * Builds a NamedGroup named by the method's name attribute, with its parameter children in
   * document order as entries. The method's end tag is left for the caller.
   */
  private NamedGroup parseMethod(LabeledItem item, IUnmarshallingContext ctx)
      throws XMLException {
    String name = ctx.attributeText(namespace, "name");
    NamedGroup method = new NamedGroup(name);
    Boolean.parseBoolean(ctx.attributeText(namespace,
        "ambigious", "false"));

    ctx.parsePastStartTag(namespace, "method");
    List parameters = new ArrayList();
    // parseParameter consumes each parameter's end tag itself, so this loop advances to the next
    // sibling.
    while (ctx.isAt(namespace, "parameter")) {
      parameters.add(parseParameter(item, ctx));
    }
    method.setEntries(parameters);
    return method;
  }

  private Child parseParameter(LabeledItem item, IUnmarshallingContext ctx)
      throws XMLException {
    String name = ctx.attributeText(namespace, "name");
    String id = ctx.attributeText(namespace, "id");

    // When the index attribute is missing it defaults to "0", and text that fails to parse leaves
    // 0. For example, index="abc" gives 0. Dimension is handled the same way.
    int index = 0;
    try {
      index = Integer.parseInt(ctx.attributeText(namespace, "index", "0"));
    } catch (Exception ignore) {
    }
    ctx.attributeText(namespace, "group", "common");

    int dimension = 0;
    try {
      dimension = Integer.parseInt(ctx.attributeText(namespace, "dimension",
          "0"));
    } catch (Exception ignore) {
    }

    String toolTip = ctx.attributeText(namespace, "text", null);
    ctx.attributeText(namespace, "type", null);
    String valueType = ctx.attributeText(namespace, "datatype", null);
    ctx.attributeText(namespace, "style", null);
    ctx.attributeText(namespace, "example", null);
    String defaultValue = ctx.attributeText(namespace, "default", null);

    // The entry type is chosen in order: from the datatype attribute, then from the registry of
    // the item's model looked up by id, then a GenericType.
    Environment entry = null;
    if (valueType != null) {
      entry = TypeFactory.create(valueType, name, id, dimension);
    }

    // The registry is only consulted when the datatype gave no type and the item has a model,
    // which a new item does not.
    NamedEntry mapped;
    if (entry == null && item.model != null
        && (mapped = ((Element) item.model).owner.container.registry
            .findEntry(id)) != null) {
      entry = TypeFactory.create(mapped.getTypeName(), name, id, dimension);
    }
    
    if(entry == null) {
      entry = new GenericType();
      // The fallback gets the raw datatype text, which may be null, along with the id and
      // dimension.
      entry.initialize(valueType, id, dimension);
    }
    // The default text is converted through the entry's lookup. If it cannot be converted, a
    // TypeException is thrown and the entry keeps no default.
    if (defaultValue != null)
      try {
        entry.setValue(entry
            .lookup(defaultValue));
      } catch (TypeException e) {
      }
    Child child = new Child(id, name, index, entry);
    child.setText(toolTip);
    // The start tag is passed only after every attribute is read. The children that follow carry
    // the restrictions.
    ctx.parsePastStartTag(namespace, "parameter");

    // Only one restriction kind is read: patterns for a StringType, ranges for a LongValueType,
    // and otherwise choices. A StringType with no pattern but with choices falls through to the
    // choice branch.
    if (entry instanceof StringType
        && ctx.isAt(namespace, "pattern")) {
      PatternValidator strings = ((StringType) entry)
          .newPatternValidator();
      while (ctx.isAt(namespace, "pattern")) {
        try {
          String limit = ctx.attributeText(namespace, "name", null);
          // A pattern without a name attribute is skipped, but its end tag is still consumed.
          if (limit != null)
            strings.setPattern(limit);
        } catch (PointException e) {
        }
        ctx.parsePastEndTag(namespace, "pattern");
      }
    } else if (entry instanceof LongValueType
        && ctx.isAt(namespace, "range")) {
      RangeSet range = ((LongValueType) entry).newRangeRestriction();
      while (ctx.isAt(namespace, "range")) {
        String min = ctx.attributeText(namespace, "min", null);
        String max = ctx.attributeText(namespace, "max", null);
        try {
          // Both bounds are converted through the entry's lookup, and each range is added with a
          // step of 1.
          range.addRange((Number) entry.lookup(min),
              (Number) entry.lookup(max), Integer.valueOf(1), null);
        } catch (PointException e) {
          e.printStackTrace();
        } catch (TypeException e) {
        }
        ctx.parsePastEndTag(namespace, "range");
      }
    } else if (ctx.isAt(namespace, "choice")) {
      // For a RestrictionHolder, choices are format names resolved through FileFormatRegistry.
      // Only resolved names are counted. For example, three choices with one unknown name give n =
      // 2, and the restriction is still set.
      if (entry instanceof RestrictionHolder) {
        Choice choice = ((RestrictionHolder) entry)
            .newChoiceRestriction();
        int n = 0;
        while (ctx.isAt(namespace, "choice")) {
          String formatName = ctx.attributeText(namespace, "format", null);
          if (formatName != null) {
            try {
              choice.addItem(
                  FileFormatRegistry.forName(formatName));
              n++;
            } catch (EditException ignore) {
            }
          }
          ctx.parsePastEndTag(namespace, "choice");
        }
        if (n > 0)
          try {
            entry.setRestriction(choice);
          } catch (ValidationException e) {
          }
      } else {
        // Otherwise each choice value is looked up on the entry and added to the entry's root
        // collection. An alias is registered as the value's label, and a code is attached to the
        // child.
        ObjectCollection entryList = entry.getRoot();
        while (ctx.isAt(namespace, "choice")) {
          String label = ctx.attributeText(namespace, "alias", null);
          String rawValue = ctx.attributeText(namespace, "value", null);
          String memberName = ctx.attributeText(namespace, "code", null);
          if (rawValue != null)
            try {
              Object old = entry.lookup(rawValue);
              NameRegistry registry2 = entry.getFocus();
              // When there is no focus registry, the active registry is used and set active again.
              if(registry2 == null){
                registry2 = entry.getActive();
                entry.setActive(registry2);
              }
              if (registry2 != null && label != null)
                registry2.register(old, label);
              entryList.addItem(old);
              if (memberName != null)
                child.setCode(old, memberName);
            } catch (TypeException e) {
            }
          ctx.parsePastEndTag(namespace, "choice");
        }
        // The restriction is set only when at least one choice value was accepted.
        if (!entryList.items.isEmpty())
          try {
            entry.setRestriction(entryList);
          } catch (ValidationException e) {
          }
      }
    }
    // The parameter's own end tag is consumed here, so the caller's loop starts at the next
    // sibling.
    ctx.parsePastEndTag(namespace, "parameter");
    return child;
  }
}
