/*
 * Converts a LayoutNode to and from XML through the IMarshallingContext and IUnmarshallingContext
 * interfaces. marshal writes the top-level element's attributes, then a methods section holding
 * each MemberGroup with its parameter elements, then an events section only when events exist.
 * unmarshal reads the same structure back into a given or new node. Each parameter carries a data
 * type and, optionally, pattern, range or choice children; marshalParameter writes these and
 * unmarshalParameter rebuilds them. Every read and write shares the namespace and element name set
 * in the constructor: writing uses the namespace index, and reading uses the namespace uri.
 */
package velsato.util.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import velsato.editor.ConfigurationException;
import velsato.editor.ParameterSet;
import velsato.editor.ValueFactory;
import velsato.editor.FileFormatRegistry;
import velsato.editor.MemberGroup;
import velsato.editor.LayoutNode;
import velsato.editor.NamedList;
import velsato.editor.VariableDescriptor;
import velsato.editor.FileDataTypeImpl;
import velsato.editor.FormatInfo;
import velsato.editor.NullDataType;
import velsato.editor.ConfigurableDataType;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.FileFormatRestriction;
import velsato.util.datatype.restrictions.LongRangeRestriction;
import velsato.util.datatype.restrictions.PatternRestriction;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.StringDataType;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 *        Serialize and deserialize a {@link LayoutNode} object according to the layout specification for components.
 *
 */
public class LayoutMapper {
  /**
   *   XML element name for a {@link LayoutNode}.
   */
  public static final String LAYOUT_ELEMENT_NAME = "layoutclass";
  /**
   *  Sequence of {@link MemberGroup}s
   */
  private static final String METHODS_ELEMENT_NAME = "methods";
  /**
   * XML element name for a {@link MemberGroup}
   */
  private static final String METHOD_ELEMENT_NAME = "method";
  /**
   * Sequence of {@link ParameterSet}s
   */
  private static final String EVENTS_ELEMENT_NAME = "events";
  /**
   * XML element name for a {@link ParameterSet}
   */
  private static final String EVENT_ELEMENT_NAME = "event";
  /**
   * Reference to a set method which matches the property.
   */
  private static final String SETMETHOD_ELEMENT_NAME = "setmethod";
  /**
   * Type descriptions of a property.
   */
  private static final String TYPES_ELEMENT_NAME = "types";
  /**
   * A type description of a property.
   */
  private static final String TYPE_ELEMENT_NAME = "type";
  /**
   * Event listener descriptor
   */
  private static final String LISTENER_ELEMENT_NAME = "listener";
  /**
   * Attribute description for a component parameter.
   */
  private static final String PARAMETER_ELEMENT_NAME = "parameter";
  /**
   * Element attribute for a human readable name.
   */
  private static final String NAME_ATTRIBUTE_NAME = "name";
  /**
   * Name of the attribute for the architecture.
   */
  private static final String ARCHITECTURE_ATTRIBUTE_NAME = "architecture";
  /**
   * Name of the attribute for the transparent key.
   */
  private static final String TRANSPARENT_ATTRIBUTE_NAME = "transparent";
  /**
   * Name of the attribute for the data type.
   */
  private static final String DATATYPE_ATTRIBUTE_NAME = "datatype";
  /**
   * Ambigious flag
   */
  private static final String AMBIGIOUS_ATTRIBUTE_NAME = "ambigious";
  /**
   * Type display name
   */
  private static final String TYPE_ATTRIBUTE_NAME = "type";
  /**
   * Style of a parameter
   */
  private static final String STYLE_ATTRIBUTE_NAME = "style";
  /**
   * Icon of the layout class
   */
  private static final String ICON_ATTRIBUTE_NAME = "icon";
  /**
   * Example value of a parameter
   */
  private static final String EXAMPLE_ATTRIBUTE_NAME = "example";
  /**
   * Default value
   */
  private static final String DEFAULT_ATTRIBUTE_NAME = "default";
  /**
   * Group key
   */
  private static final String GROUP_ATTRIBUTE_NAME = "group";
  /**
   * Parameter id
   */
  private static final String ID_ATTRIBUTE_NAME = "id";
  /**
   * Parameter index
   */
  private static final String INDEX_ATTRIBUTE_NAME = "index";
  /**
   * Dimension of parameter type
   */
  private static final String DIMENSION_ATTRIBUTE_NAME = "dimension";
  /**
   * Default text
   */
  private static final String TEXT_ATTRIBUTE_NAME = "text";
  /**
   * XML element name for choice restriction item
   */
  private static final String CHOICE_ELEMENT_NAME = "choice";
  /**
   * XML element name for range restriction item
  */
  private static final String RANGE_ELEMENT_NAME = "range";
  /**
   * XML element name for pattern restriction item
   */
  private static final String PATTERN_ELEMENT_NAME = "pattern";
  /**
   * Name of choice code attr
   */
  private static final String CODE_ATTRIBUTE_NAME = "code";
  /**
   * Name for alias attr
   */
  private static final String ALIAS_ATTRIBUTE_NAME = "alias";
  /**
   * Cdata for choice value attr
   */
  private static final String VALUE_ATTRIBUTE_NAME = "value";
  /**
   * Cdata for min range attr
   */
  private static final String MIN_ATTRIBUTE_NAME = "min";
  /**
   * Cdata for max range attr
   */
  private static final String MAX_ATTRIBUTE_NAME = "max";
  /**
   * Cdata for file format attr
   */
  private static final String FORMAT_ATTRIBUTE_NAME = "format";
  /**
   * Uri for namespace
   */
  private String m_uri = null;
  /**
   * Index for namespace
   */
  private int m_index = 0;
  /**
   * Name of the element;
   */
  private String m_name = LAYOUT_ELEMENT_NAME;

  /**
   * Default constructor use {@link #LAYOUT_ELEMENT_NAME} as top level element name.
   */
  public LayoutMapper() {
  }

  /**
   *  Constructor with custom name space
   *
   * @param uri
   *            Uri for the namespace in which the top level element is defined.
   * @param index
   *            The index for the namespace in which the top level element is defined.
   * @param elementName
   *            Name of the top level element.
   */
  public LayoutMapper(String uri, int index, String elementName) {
    // The uri is used only when reading and the index only when writing, so both must name the
    // same namespace for output to read back.
    m_uri = uri;
    m_index = index;
    m_name = elementName;
  }

  /**
   * Layout classes have no extensions.
   */
  public boolean isExtension(int mappedUri) {
    // Returns false for every mapped uri; the argument is not inspected.
    return false;
  }

  /**
   * Writes a {@link LayoutNode} with its methods and events.
   */
  public void marshal(Object object, IMarshallingContext context) throws XMLException {
    // A null object also fails the instanceof test, so marshalling null throws rather than writing
    // an empty element.
    if (!(object instanceof LayoutNode)) {
      throw new XMLException("Invalid object type for marshaller");
    }
    LayoutNode obj = (LayoutNode) object;
    // Attributes may only be written between startTagAttributes and closeStartContent, so all
    // top-level attributes come before any child element.
    context.startTagAttributes(m_index, m_name);
    context.attribute(m_index, NAME_ATTRIBUTE_NAME, obj.getDisplayName());
    String info = null;
    if ((info = obj.description) != null) context.attribute(m_index, ARCHITECTURE_ATTRIBUTE_NAME, info);
    String type;
    // Maps the numeric kind to the text that unmarshal passes to setKind. For example, kind 2
    // writes "group", kind 4 writes "frame", and any other value, such as 3, writes "normal".
    switch(obj.kind) {
      case 2:
        type = "group"; //$NON-NLS-1$
        break;
      case 4:
        type = "frame"; //$NON-NLS-1$
        break;
      default:
        type = "normal"; //$NON-NLS-1$
    }
    context.attribute(m_index, TYPE_ATTRIBUTE_NAME, type);
    String iconKey = obj.key;
    if (iconKey != null) context.attribute(m_index, ICON_ATTRIBUTE_NAME, iconKey);
    String group = obj.getTitle();
    if (group != null) {
      context.attribute(m_index, GROUP_ATTRIBUTE_NAME, group);
    }
    // The attribute is written only when hidden; unmarshal defaults a missing attribute to
    // "false", so absence reads back as not hidden.
    if (obj.hidden) {
      context.attribute(m_index, TRANSPARENT_ATTRIBUTE_NAME, "true"); //$NON-NLS-1$
    }
    context.closeStartContent();
    // The methods element is written even when there are no methods. children is iterated without
    // a null check, so it must be non-null here.
    context.startTag(m_index, METHODS_ELEMENT_NAME);
    List<MemberGroup> list = obj.children;
    for (MemberGroup eve: list) {
      marshalMethod(eve, context);
    }
    context.endTag(m_index, METHODS_ELEMENT_NAME);
    List<ParameterSet> events = obj.items;
    // The events element is omitted when there are no events; unmarshal then sets items to an
    // empty list rather than null.
    if (events != null && !events.isEmpty()) {
      context.startTag(m_index, EVENTS_ELEMENT_NAME);
      for (ParameterSet prop : events) marshalEvent(obj, prop, context);
      context.endTag(m_index, EVENTS_ELEMENT_NAME);
    }
    context.endTag(m_index, m_name);
  }

  /**
   * Writes one method element holding its name, the ambigious flag (only when set) and one
   * parameter element per member. It is reused for the methods section, for an event's set method
   * and for listener methods.
   */
  private void marshalMethod(MemberGroup method, IMarshallingContext context) throws XMLException {
    context.startTagAttributes(m_index, METHOD_ELEMENT_NAME);
    context.attribute(m_index, NAME_ATTRIBUTE_NAME, method.name);
    // Only true is written; unmarshalMethod reads a missing attribute as "false".
    if (method.flag) context.attribute(m_index, AMBIGIOUS_ATTRIBUTE_NAME, "true"); //$NON-NLS-1$
    context.closeStartContent();
    List<VariableDescriptor> parameters = method.members;
    if (parameters != null && !parameters.isEmpty()) {
      for (VariableDescriptor meth : parameters) marshalParameter(meth, context);
    }
    context.endTag(m_index, METHOD_ELEMENT_NAME);
  }

  /**
   * Writes an event's children in the order types, set method, listener, which is the order
   * unmarshal checks for them within an event.
   */
  private void marshalEvent(LayoutNode self, ParameterSet event, IMarshallingContext context) throws XMLException {
    context.startTagAttributes(m_index, EVENT_ELEMENT_NAME);
    context.attribute(m_index, NAME_ATTRIBUTE_NAME, event.name);
    context.closeStartContent();
    Collection<String> types = event.getAttributeNames();
    if (types != null && !types.isEmpty()) {
      context.startTagAttributes(m_index, TYPES_ELEMENT_NAME);
      context.closeStartContent();
      for (String name : types) {
        String value = event.getAttribute(name);
        // Attribute names whose value is null are dropped, so the types element can end up empty
        // when every value is null.
        if (value != null) {
          context.startTagAttributes(m_index, TYPE_ELEMENT_NAME);
          context.attribute(m_index, NAME_ATTRIBUTE_NAME, name);
          context.attribute(m_index, VALUE_ATTRIBUTE_NAME, value);
          context.closeStartContent();
          context.endTag(m_index, TYPE_ELEMENT_NAME);
        }
      }
      context.endTag(m_index, TYPES_ELEMENT_NAME);
    }
    MemberGroup mm;
    if ((mm = event.kind) != null) {
      context.startTagAttributes(m_index, SETMETHOD_ELEMENT_NAME);
      context.closeStartContent();
      marshalMethod(mm, context);
      context.endTag(m_index, SETMETHOD_ELEMENT_NAME);
    }
    NamedList listener;
    if ((listener = event.definition) != null) {
      context.startTagAttributes(m_index, LISTENER_ELEMENT_NAME);
      context.attribute(m_index, NAME_ATTRIBUTE_NAME, listener.name);
      context.closeStartContent();
      List<MemberGroup> methods;
      if ((methods = listener.items) != null) for (MemberGroup meth : methods) marshalMethod(meth, context);
      context.endTag(m_index, LISTENER_ELEMENT_NAME);
    }
    context.endTag(m_index, EVENT_ELEMENT_NAME);
  }

  /**
   * The context must be positioned at a parameter start tag. All attributes are read before
   * parsePastStartTag because they are only available while the start tag is current.
   */
  private VariableDescriptor unmarshalParameter(LayoutNode self, IUnmarshallingContext context) throws XMLException {
	String name = context.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
	String kind = context.attributeText(m_uri, ID_ATTRIBUTE_NAME);
	// Index and dimension fall back to 0 when the attribute is missing or not an integer. For
	// example, index="x" makes parseInt throw, and the caught exception leaves index at 0.
	int index = 0;
	try {
	  String indStr = context.attributeText(m_uri, INDEX_ATTRIBUTE_NAME, "0"); //$NON-NLS-1$
	  index = Integer.parseInt(indStr);
	} catch(Exception exc) {
	}
	// A parameter without a group attribute is placed in "common"; this value becomes the
	// descriptor's description.
	String group = context.attributeText(m_uri, GROUP_ATTRIBUTE_NAME, "common");
	int dimension = 0;
	try {
	  String dimStr = context.attributeText(m_uri, DIMENSION_ATTRIBUTE_NAME, "0"); //$NON-NLS-1$
	  dimension = Integer.parseInt(dimStr);
	} catch(Exception exc) {
	}
	String example = context.attributeText(m_uri, TEXT_ATTRIBUTE_NAME, null);
	String type = context.attributeText(m_uri, TYPE_ATTRIBUTE_NAME, null);
	String type_not = context.attributeText(m_uri, DATATYPE_ATTRIBUTE_NAME, null);
	String style = context.attributeText(m_uri, STYLE_ATTRIBUTE_NAME, null);
	String iconKey = context.attributeText(m_uri, EXAMPLE_ATTRIBUTE_NAME, null);
	String defaultString = context.attributeText(m_uri, DEFAULT_ATTRIBUTE_NAME, null);
	ConfigurableDataType ctype = null;
	// The data type is resolved in three steps: the datatype attribute, then the interface
	// property with the same id, then a NullDataType initialised with the raw datatype text (which
	// may be null).
	if (type_not != null) {
		ctype = ValueFactory.createValue(type_not, name, kind, dimension);
	}
	// Fall back to the data type of the matching interface property
	Interface iface;
	IfProperty iproperty;
	// Evaluated only when no datatype attribute yielded a type and the node is linked to its
	// layout, as a node created by unmarshal(null, ...) is not; it then needs the parent chain.
	if (ctype == null && self.layout != null && (iproperty = (iface=self.layout.getParentImplementation().getParentComponent().getInterface()).getPropertyById(kind)) != null) {
	  ctype = ValueFactory.createValue(iproperty.getDataTypeSource(), name, kind, dimension);
	}
	if (ctype == null) {
	  ctype = new NullDataType();
	  ctype.init(type_not, kind, dimension);
	}
	// The default is parsed by the resolved type; if fromString rejects it, the parameter silently
	// has no default value.
	if (defaultString != null) {
		try {
		  ctype.setDefaultValue(ctype.fromString(defaultString));
		} catch (DataTypeException e) {
		}
	}
	// The attribute-to-field mapping is not one-to-one by name: text becomes the alias, type
	// becomes the label, group becomes the description, style becomes the group, and example
	// becomes the defaultText. marshalParameter mirrors this mapping.
	VariableDescriptor prop = new VariableDescriptor(kind, name, index, ctype);
	prop.setAlias(example);
	prop.label = type;
	prop.description = group;
	prop.group = style;
	prop.defaultText = iconKey;
	// Moves inside the parameter so that its restriction children can be tested.
	context.parsePastStartTag(m_uri, PARAMETER_ELEMENT_NAME);
	// Only one restriction kind is read per parameter. The choice depends on the resolved type and
	// the first child: pattern for string types, range for long types, and choice for any other
	// type.
	if (ctype instanceof StringDataType && context.isAt(m_uri, PATTERN_ELEMENT_NAME)) {
	  PatternRestriction patRest = ((StringDataType) ctype).createPatternRestriction();
	  // Each pattern element passes its name attribute to setPattern on the same restriction
	  // object; a pattern that setPattern rejects is ignored.
	  while (context.isAt(m_uri, PATTERN_ELEMENT_NAME)) {
	    try {
	      String pattern = context.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null);
	      if (pattern != null) {
	        patRest.setPattern(pattern);
	      }
	    } catch (InvalidRestrictionException exc) {
	    }
	    context.parsePastEndTag(m_uri, PATTERN_ELEMENT_NAME);
	  }
	} else if (ctype instanceof LongDataType && context.isAt(m_uri, RANGE_ELEMENT_NAME)) {
	  LongRangeRestriction rangeRest = ((LongDataType) ctype).createLongRangeRestriction();
	  while (context.isAt(m_uri, RANGE_ELEMENT_NAME)) {
        String minCData = context.attributeText(m_uri, MIN_ATTRIBUTE_NAME, null);
        String maxCData = context.attributeText(m_uri, MAX_ATTRIBUTE_NAME, null);
  	    try {
          // Both bounds are converted by the data type and cast to Number, with a step of 1. A
          // bound that fromString rejects skips that range without affecting the others.
          rangeRest.addRange((Number)ctype.fromString(minCData), (Number)ctype.fromString(maxCData), 1, null);
  	    } catch (InvalidRestrictionException e) {
  	      e.printStackTrace();
  	    } catch (DataTypeException e) {
  	    }
  	    context.parsePastEndTag(m_uri, RANGE_ELEMENT_NAME);
	  }
	} else if (context.isAt(m_uri, CHOICE_ELEMENT_NAME)) {
	  // For file types, each choice names a registered format. Unknown names, which raise
	  // ConfigurationException, are skipped. The restriction is attached only if at least one
	  // format was added; for example, two choices with one unknown name give cnt 1 and the
	  // restriction is still set.
	  if (ctype instanceof FileDataTypeImpl) {
	    FileFormatRestriction formatRestriction = ((FileDataTypeImpl) ctype).createFileFormatRestriction();
	    int cnt = 0;
  	    while (context.isAt(m_uri, CHOICE_ELEMENT_NAME)) {
  	      String format = context.attributeText(m_uri, FORMAT_ATTRIBUTE_NAME, null);
  	      if (format != null) {
  	        try {
                formatRestriction.addFormat(FileFormatRegistry.getByName(format));
  	          cnt++;
  	        } catch (ConfigurationException e) {
  	        }
  	      }
  	      context.parsePastEndTag(m_uri, CHOICE_ELEMENT_NAME);
  	    }
  	    if (cnt > 0) {
  	      try {
	            ctype.setRestriction(formatRestriction);
  	      } catch (UnsupportedRestrictionException e) {
  	      }
  	    }
	  } else {
	    // For other types, each choice needs a value attribute, which is parsed by the data type;
	    // choices without one are skipped. An alias table is created and attached the first time
	    // one is needed.
	    ChoiceRestriction chRest = ctype.createChoiceRestriction();
  	    while (context.isAt(m_uri, CHOICE_ELEMENT_NAME)) {
  	      String alias = context.attributeText(m_uri, ALIAS_ATTRIBUTE_NAME, null);
  	      String valueCData = context.attributeText(m_uri, VALUE_ATTRIBUTE_NAME, null);
  	      String codeCData = context.attributeText(m_uri, CODE_ATTRIBUTE_NAME, null);
  	      if (valueCData != null) {
  	        try {
  				Object element = ctype.fromString(valueCData);
  				AbstractAliasTable alTable = ctype.getAliasTable();
  				if (alTable == null) {
  				  alTable = ctype.createAliasTableNoAttach();
  				  ctype.setAliasTable(alTable);
  				}
  				if (alTable != null && alias != null) {
  				  alTable.addAliasInternal(element, alias);
  				}
  				chRest.addChoice(element);
  				if (codeCData != null) {
  				  // The code is stored on the descriptor, keyed by the parsed value;
  				  // marshalParameter reads it back with getValue on the same value.
  				  prop.putValue(element, codeCData);
  				}
  	        } catch (DataTypeException e) {
  	        }
  	      }
  	      context.parsePastEndTag(m_uri, CHOICE_ELEMENT_NAME);
  	    }
  	    // A choice restriction is attached only when at least one choice was parsed, so a list of
  	    // choices that all failed leaves the type unrestricted.
  	    if (!chRest.getChoices().isEmpty()) {
  	      try {
	            ctype.setRestriction(chRest);
  	      } catch (UnsupportedRestrictionException e) {
  	      }
  	    }
	  }
	}
	// Consumes the parameter end tag, leaving the context at the next sibling, which
	// unmarshalMethod's loop then tests.
	context.parsePastEndTag(m_uri, PARAMETER_ELEMENT_NAME);
    return prop;
  }

  /**
   * Writes the attributes that unmarshalParameter reads, using the same swapped mapping, and omits
   * those whose reader default gives the same result. For example, dimension is written only when
   * above 0 because the reader defaults it to 0.
   */
  private void marshalParameter(VariableDescriptor prop, IMarshallingContext context) throws XMLException {
    context.startTagAttributes(m_index, PARAMETER_ELEMENT_NAME);
    context.attribute(m_index, NAME_ATTRIBUTE_NAME, prop.name);
    context.attribute(m_index, ID_ATTRIBUTE_NAME, prop.kind);
    context.attribute(m_index, INDEX_ATTRIBUTE_NAME, String.valueOf(prop.index));
	if (prop.group != null) {
	  context.attribute(m_index, STYLE_ATTRIBUTE_NAME, prop.group);
	}
	if (prop.description != null) {
	  context.attribute(m_index, GROUP_ATTRIBUTE_NAME, prop.description);
	}
	if (prop.getDimension() > 0) {
	  context.attribute(m_index, DIMENSION_ATTRIBUTE_NAME, String.valueOf(prop.getDimension()));
	}
	if (prop.defaultText != null) {
	  context.attribute(m_index, EXAMPLE_ATTRIBUTE_NAME, prop.defaultText);
	}
	String value = prop.getDefaultString();
	if (value != null) {
	  context.attribute(m_index, DEFAULT_ATTRIBUTE_NAME, value);
	}
	String example = prop.getAlias();
	// The alias is written only when it differs from the name. When the alias equals the name, no
	// text attribute is written, and reading back sets the alias to null.
	if (example != null && !example.equals(prop.name)) {
	  context.attribute(m_index, TEXT_ATTRIBUTE_NAME, example);
	}
	String type = prop.label;
	if (type != null && type.length() > 0) {
	  context.attribute(m_index, TYPE_ATTRIBUTE_NAME, type);
	}
	String type_not;
	// The datatype is omitted when its name equals the parameter name. For example, a parameter
	// "width" with a datatype named "width" writes no datatype attribute, so reading it back falls
	// through to the interface property or to NullDataType.
	if (!(type_not = prop.dataType.getName()).equals(prop.name)) {
	  context.attribute(m_index, DATATYPE_ATTRIBUTE_NAME, type_not);
	}
    context.closeStartContent();
    IRestriction rest;
	ConfigurableDataType ct = prop.dataType;
	rest = ct.getRestriction();
	// Restriction types are tested in the order file format, choice, range, pattern. A file format
	// restriction writes one choice element per format, carrying only the format attribute.
	if (rest instanceof FileFormatRestriction) {
	  FileFormatRestriction fileFormatRest = (FileFormatRestriction) rest;
	  List<FormatInfo> formats = fileFormatRest.getFormats();
	  for (FormatInfo form : formats) {
	    context.startTagAttributes(m_index, CHOICE_ELEMENT_NAME);
		context.attribute(m_index, FORMAT_ATTRIBUTE_NAME, form.getName());
		context.closeStartContent();
		context.endTag(m_index, CHOICE_ELEMENT_NAME);
	  }
	} else if (rest instanceof ChoiceRestriction) {
	  ChoiceRestriction chRest = (ChoiceRestriction) rest;
	  List<?> opt = chRest.getChoices();
	  AbstractAliasTable aliasTab = ct.getAliasTable();
	  for (Object ch: opt) {
	    context.startTagAttributes(m_index, CHOICE_ELEMENT_NAME);
	    // If converting a choice throws DataTypeException, its element is still closed, with only
	    // the attributes written before the failure.
	    try {
	      String alias = null;
	      if (aliasTab != null) {
		    alias = aliasTab.getAliasByValue(ch);
	      }
		  if (alias != null) {
		    context.attribute(m_index, ALIAS_ATTRIBUTE_NAME, alias);
		  }
		  String valueCData;
		  if ((valueCData = ct.toString(ch)) != null) {
			context.attribute(m_index, VALUE_ATTRIBUTE_NAME, valueCData);
		  }
		  String codeCData;
		  if ((codeCData = prop.getValue(ch)) != null) {
			context.attribute(m_index, CODE_ATTRIBUTE_NAME, codeCData);
		  }
	    } catch (DataTypeException e) {
	    }
		context.closeStartContent();
		context.endTag(m_index, CHOICE_ELEMENT_NAME);
	  }
	} else if (rest instanceof LongRangeRestriction) {
	  LongRangeRestriction rangeRest = (LongRangeRestriction) rest;
	  // Each range array holds the minimum at index 0 and the maximum at index 1. The step is not
	  // written, so reading back always uses a step of 1.
	  List<long[]> ranges = rangeRest.getRanges();
	  if (ranges != null && !ranges.isEmpty()) {
		for (long[] range : ranges) {
		  context.startTagAttributes(m_index, RANGE_ELEMENT_NAME);
		  context.attribute(m_index, MIN_ATTRIBUTE_NAME, range[0]);
		  context.attribute(m_index, MAX_ATTRIBUTE_NAME, range[1]);
		  context.closeStartContent();
		  context.endTag(m_index, RANGE_ELEMENT_NAME);
		}
	  }
	} else if (rest instanceof PatternRestriction) {
	  PatternRestriction patRest = (PatternRestriction) rest;
	  // The whole pattern is written as a single pattern element's name attribute, which is where
	  // unmarshalParameter reads it from.
	  String pattern = patRest.getPatternString();
	  if (pattern != null) {
		context.startTagAttributes(m_index, PATTERN_ELEMENT_NAME);
		context.attribute(m_index, NAME_ATTRIBUTE_NAME, pattern);
		context.closeStartContent();
		context.endTag(m_index, PATTERN_ELEMENT_NAME);
	  }
	}
    context.endTag(m_index, PARAMETER_ELEMENT_NAME);
  }

  /**
   * Checks whether the context is at the top level element.
   */
  public boolean isPresent(IUnmarshallingContext context) throws XMLException {
    // Tests only the start tag's name and namespace; nothing is consumed.
    return context.isAt(m_uri, m_name);
  }

  /**
   * Reads a {@link LayoutNode}; a new one is created if <code>object</code> is null.
   */
  public Object unmarshal(Object object, IUnmarshallingContext context) throws XMLException {
    LayoutNode toParse;
    // A null object creates a fresh node. An object of any other type is rejected before the
    // context is touched.
    if (object == null) {
      toParse = new LayoutNode();
    } else if (!(object instanceof LayoutNode)) {
      throw new XMLException("Invalid object type for unmarshaller");
    } else {
      toParse = (LayoutNode) object;
    }
    // Fails with a start tag name error unless positioned at this mapper's top-level element.
    if (!context.isAt(m_uri, m_name)) context.throwStartTagNameError(m_uri, m_name);
    toParse.name = context.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
    toParse.setDescription(context.attributeText(m_uri, ARCHITECTURE_ATTRIBUTE_NAME));
    toParse.setKind(context.attributeText(m_uri, TYPE_ATTRIBUTE_NAME));
	toParse.key = context.attributeText(m_uri, ICON_ATTRIBUTE_NAME, null);
	toParse.title = context.attributeText(m_uri, GROUP_ATTRIBUTE_NAME, null);
	String value = context.attributeText(m_uri, TRANSPARENT_ATTRIBUTE_NAME, "false"); //$NON-NLS-1$
    // Boolean.parseBoolean returns true only for "true", ignoring case; any other text, including
    // the default, gives false.
    toParse.hidden = Boolean.parseBoolean(value);
	context.parsePastStartTag(m_uri, m_name);
	// Fresh lists are filled and assigned at the end, so an existing node's children and items are
	// replaced, not merged.
	List<MemberGroup> descr = new ArrayList<MemberGroup>();
	List<ParameterSet> events = new ArrayList<ParameterSet>();
	while (!context.isEnd()) {
	  if (context.isAt(m_uri, METHODS_ELEMENT_NAME)) {
	    context.parsePastStartTag(m_uri, METHODS_ELEMENT_NAME);
	    // unmarshalMethod leaves its end tag unconsumed, so each call here must be followed by
	    // parsePastEndTag for the method.
	    while (!context.isEnd() && context.isAt(m_uri, METHOD_ELEMENT_NAME)) {
	      descr.add(unmarshalMethod(toParse, context));
	      context.parsePastEndTag(m_uri, METHOD_ELEMENT_NAME);
	    }
	    context.parsePastEndTag(m_uri, METHODS_ELEMENT_NAME);
	  } else if (context.isAt(m_uri, EVENTS_ELEMENT_NAME)) {
	    context.parsePastStartTag(m_uri, EVENTS_ELEMENT_NAME);
	    while (!context.isEnd()) {
	      while (context.isAt(m_uri, EVENT_ELEMENT_NAME)) {
	        ParameterSet meta = new ParameterSet();
	        meta.name = context.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
	        context.parsePastStartTag(m_uri, EVENT_ELEMENT_NAME);
	        while (!context.isEnd()) {
	          // Within each pass over an event's children, types, set method and listener are
	          // checked in that order, matching the order marshalEvent writes them.
	          if (context.isAt(m_uri, TYPES_ELEMENT_NAME)) {
	            context.parsePastStartTag(m_uri, TYPES_ELEMENT_NAME);
	            while (context.isAt(m_uri, TYPE_ELEMENT_NAME)) {
	              // Each type element adds one name and value pair to the event through
	              // setAttribute.
	              meta.setAttribute(context.attributeText(m_uri, NAME_ATTRIBUTE_NAME), context.attributeText(m_uri, VALUE_ATTRIBUTE_NAME));
	              context.parsePastEndTag(m_uri, TYPE_ELEMENT_NAME);
	            }
	            context.parsePastEndTag(m_uri, TYPES_ELEMENT_NAME);
	          }
	          if (context.isAt(m_uri, SETMETHOD_ELEMENT_NAME)) {
	            context.parsePastStartTag(m_uri, SETMETHOD_ELEMENT_NAME);
	            if (context.isAt(m_uri, METHOD_ELEMENT_NAME)) {
	              // An event holds at most one set method; its method element is read with the
	              // same unmarshalMethod used for the methods section.
	              meta.kind = unmarshalMethod(toParse, context);
	              context.parsePastEndTag(m_uri, METHOD_ELEMENT_NAME);
	            }
	            context.parsePastEndTag(m_uri, SETMETHOD_ELEMENT_NAME);
	          }
	          if (context.isAt(m_uri, LISTENER_ELEMENT_NAME)) {
	            String listener = context.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
	            context.parsePastStartTag(m_uri, LISTENER_ELEMENT_NAME);
	            List<MemberGroup> methRefs = new ArrayList<MemberGroup>();
	            while (context.isAt(m_uri, METHOD_ELEMENT_NAME)) {
	              methRefs.add(unmarshalMethod(toParse, context));
	              context.parsePastEndTag(m_uri, METHOD_ELEMENT_NAME);
	            }
	            context.parsePastEndTag(m_uri, LISTENER_ELEMENT_NAME);
	            // The listener's name and its method list are stored together as the event's
	            // definition.
	            NamedList refs = new NamedList(listener, methRefs);
	            meta.definition = refs;
	          }
	        }
	        context.parsePastEndTag(m_uri, EVENT_ELEMENT_NAME);
	        events.add(meta);
	      }
	    }
	    context.parsePastEndTag(m_uri, EVENTS_ELEMENT_NAME);
	  }
	}
	// Assigned only after the whole element has been parsed, so a parse error partway through
	// leaves the node's previous lists in place.
	toParse.children = descr;
	toParse.items = events;
	context.parsePastEndTag(m_uri, m_name);
    return toParse;
  }

  /**
   * Unmarshal a method description.
   *
   * @param layout      {@link LayoutNode} the method belongs to.
   * @param context     The context for parsing.
   * @return            The created {@link MemberGroup}
   * @throws XMLException
   *             If anything goes wrong.
   */
  public MemberGroup unmarshalMethod(LayoutNode layout, IUnmarshallingContext context) throws XMLException {
    MemberGroup method;
    // The name and ambigious attributes must be read before the method start tag is consumed; a
    // missing ambigious attribute reads as false.
    method = new MemberGroup(context.attributeText(m_uri, NAME_ATTRIBUTE_NAME));
    method.flag = Boolean.parseBoolean(context.attributeText(m_uri, AMBIGIOUS_ATTRIBUTE_NAME, "false"));
    context.parsePastStartTag(m_uri, METHOD_ELEMENT_NAME);
	List<VariableDescriptor> parts = new ArrayList<VariableDescriptor>();
	// Reads consecutive parameter elements, passing the layout on for the interface-property type
	// fallback. The method end tag is left for the caller to consume.
	while (context.isAt(m_uri, PARAMETER_ELEMENT_NAME)) {
	  parts.add(unmarshalParameter(layout, context));
	}
	method.setMembers(parts);
    return method;
  }
}
