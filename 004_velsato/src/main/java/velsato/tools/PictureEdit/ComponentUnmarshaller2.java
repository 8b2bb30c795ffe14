/*
 * Reads an XML description of a layout class into a ComponentNode. unmarshal checks the root tag,
 * reads the class attributes and then walks the methods and events sections. parseMethod builds a
 * ClassOwner for each method element and hands each parameter child to parseParameter.
 * parseParameter works out the parameter's data type and attaches any pattern, range or choice
 * children to it. All reads go through the one IUnmarshallingContext cursor with the element
 * qualifier, so each step must consume its tags in document order.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Unmarshals a layout class description with its methods, events and parameters from XML.
 */
public final class ComponentUnmarshaller2 {

/** Qualifier passed to the unmarshalling context with every element and attribute name. */
private String element;

/** Name of the root element. */
private String tag;

/**
 * Creates a new deserializer for the root element <code>layoutclass</code>.
 */
public ComponentUnmarshaller2() {
	super();
	// With no qualifier given, element stays null and is passed as is to every context call; the
	// root tag defaults to layoutclass.
	this.element = null;
	this.tag = "layoutclass";
}

/**
 * Creates a new deserializer.
 * 
 * @param path
 *            Qualifier passed with every element and attribute name.
 * @param source
 *            Not used.
 * @param name
 *            Name of the root element.
 */
public ComponentUnmarshaller2(final String path, @SuppressWarnings("unused") final int source,
		final String name) {
	super();
	this.element = path;
	this.tag = name;
}

/**
 * Deserializes a parameter.
 * 
 * @param cr
 *            Component the parameter is associated with.
 * @param ictx
 *            Unmarshalling context.
 * @return Parsed parameter.
 * @throws XMLException
 *             See {@link IUnmarshallingContext} for details.
 */
private TypedName parseParameter(final ComponentNode cr, final IUnmarshallingContext ictx)
		throws XMLException {
	// name and id are read without a default argument, while the other attributes pass a fallback.
	// index and dimension become 0 both when missing and when not a number, e.g. index="x" gives
	// aspect 0.
	final String label = ictx.attributeText(this.element, "name");
	final String id = ictx.attributeText(this.element, "id");
	int aspect;
	try {
		aspect = Integer.parseInt(ictx.attributeText(this.element, "index", "0"));
	} catch (final Exception e) {
		aspect = 0;
	}
	ictx.attributeText(this.element, "group", "common");
	int arity;
	try {
		arity = Integer.parseInt(ictx.attributeText(this.element, "dimension", "0"));
	} catch (final Exception e) {
		arity = 0;
	}
	final String hint = ictx.attributeText(this.element, "text", null);
	ictx.attributeText(this.element, "type", null);
	final String data = ictx.attributeText(this.element, "datatype", null);
	ictx.attributeText(this.element, "style", null);
	ictx.attributeText(this.element, "example", null);
	final String preset = ictx.attributeText(this.element, "default", null);

	TypeHandler model = null;
	if (data != null) {
		// The type is resolved in up to three steps, and a null result falls through to the next
		// one.
		model = TypeFactory.create(data, label, id, arity);
	}
	if (model == null) {
		// Second step: look up the parameter id in the component's type table and build the type
		// from that entry's source name. The cast expects cr.component to be an XmlTypeBinding.
		final ComponentTable ww = ((XmlTypeBinding) cr.component).types.registry.table;
		final ModelLink fpr = ww.getEntry(id);
		if (fpr != null) {
			model = TypeFactory.create(fpr.getSourceName(), label, id, arity);
		}
	}
	if (model == null) {
		// Create dummy data type as a placeholder, if no type has been defined
		model = new NullType();
		// Third step: the placeholder is still given the datatype, id and dimension.
		model.setup(data, id, arity);
	}
	// A default value that the type cannot parse is dropped, and the type keeps whatever value it
	// already had.
	if (preset != null) {
		try {
			final Object vh = model.parseValue(preset);
			model.setValue(vh);
		} catch (final PictureEditException dx) {
		}
	}

	final TypedName result = new TypedName(id, label, aspect, model);
	result.requireText(hint);
	// The start tag is consumed only after all attributes are read, because attributes belong to
	// the current start tag.
	ictx.parsePastStartTag(this.element, "parameter");

	// Only one kind of child list is read. It is patterns for string types, ranges for long types
	// and choices otherwise, and the type together with the first child decides the branch.
	if (model instanceof StringType && ictx.isAt(this.element, "pattern")) {
		// String type with patterns
		final PatternValidator stringFilter = ((StringType) model).newListRestriction();
		while (ictx.isAt(this.element, "pattern")) {
			try {
				final String pattern = ictx.attributeText(this.element, "name", null);
				if (pattern != null) {
					// A pattern the filter rejects is skipped, as is a pattern element without a
					// name. The element is still consumed either way.
					stringFilter.setPattern(pattern);
				}
			} catch (@SuppressWarnings("unused") final InvalidRangeException w) {
			}
			ictx.parsePastEndTag(this.element, "pattern");
		}
	} else if (model instanceof LongDataType && ictx.isAt(this.element, "range")) {
		// Data type with range limits
		final SteppedRangeSet rangeFilter = ((LongDataType) model).createRangeRestriction();
		while (ictx.isAt(this.element, "range")) {
			final String bottom = ictx.attributeText(this.element, "min", null);
			final String top = ictx.attributeText(this.element, "max", null);
			try {
				// Both limits are parsed with the parameter's own type, and each range gets step 1
				// and no origin.
				rangeFilter.addRange((Number) model.parseValue(bottom), (Number) model
						.parseValue(top), 1, null);
			} catch (@SuppressWarnings("unused") final InvalidRangeException w) {
				w.printStackTrace();
			} catch (@SuppressWarnings("unused") final PictureEditException px) {
				// Limits that cannot be parsed are skipped.
			}
			ictx.parsePastEndTag(this.element, "range");
		}

	} else if (ictx.isAt(this.element, "choice")) {
		// Choices are either file formats (for an EnumerationParameter)
		// or a collection of values.
		if ((model instanceof EnumerationParameter)) {
			final FileAcceptFilter fr = ((EnumerationParameter) model).useChoiceRestriction();
			// Counts the format titles that resolved, so the restriction is applied only when at
			// least one format was found.
			int useThis = 0;
			while (ictx.isAt(this.element, "choice")) {
				final String ext = ictx.attributeText(this.element, "format", null);
				if (ext != null) {
					try {
						// A title that FileFormatRegistry cannot find throws EditorException, and
						// that choice is skipped.
						final FileContent myFormat = FileFormatRegistry.findByTitle(ext);
						fr.add(myFormat);
						useThis++;
					} catch (@SuppressWarnings("unused") final EditorException ex) {
					}
				}
				ictx.parsePastEndTag(this.element, "choice");
			}
			if (useThis > 0) {
				try {
					model.read(fr);
				} catch (@SuppressWarnings("unused") final RestrictionException e) {
				}
			}
		} else {
			// Each parsed value is added to the collection. When an alias is present, the value is
			// labelled through the model's name binding, which is created on first use. When a
			// code is present, it is also stored on the parameter.
			final ObjectCollection choices = model.newCollection();

			while (ictx.isAt(this.element, "choice")) {
				final String label2 = ictx.attributeText(this.element, "alias", null);
				final String rawValue = ictx.attributeText(this.element, "value", null);
				final String code = ictx.attributeText(this.element, "code", null);
				if (rawValue != null) {
					try {
						final Object value = model.parseValue(rawValue);

						ObjectNameMap mapping = model.getBinding();
						if (mapping == null) {
							mapping = model.createBinding();
							model.setBinding(mapping);
						}
						if (mapping != null && label2 != null) {
							mapping.register(value, label2);
						}
						choices.addItem(value);
						if (code != null) {
							result.setAttribute(value, code);
						}
					} catch (@SuppressWarnings("unused") final PictureEditException dx) {
					}
				}
				ictx.parsePastEndTag(this.element, "choice");
			}
			// The collection becomes a restriction only if at least one value parsed, and a
			// rejected restriction is ignored.
			if (choices.items.size() > 0) {
				try {
					model.read(choices);
				} catch (@SuppressWarnings("unused") final RestrictionException e) {
				}
			}
		}
	}
	// Consuming the parameter end tag here lets parseMethod's loop move on to the next sibling.
	ictx.parsePastEndTag(this.element, "parameter");
	return result;
}

/**
 * Parses a layout class with its methods and events.
 * 
 * @param target
 *            Component to fill, or <code>null</code> to create a new one.
 * @param ictx
 *            Unmarshalling context.
 * @return Parsed component.
 * @throws XMLException
 *             See {@link IUnmarshallingContext}.
 */
public final Object unmarshal(final Object target, final IUnmarshallingContext ictx)
		throws XMLException {
	// A null target creates a new node. A ComponentNode target is filled in place, and any other
	// type is rejected before the cursor moves.
	ComponentNode component = null;
	if (target == null) {
		component = new ComponentNode();
	} else if (target instanceof ComponentNode) {
		component = (ComponentNode) target;
	} else {
		throw new XMLException("Invalid object type for unmarshaller");
	}

	if (!ictx.isAt(this.element, this.tag)) {
		ictx.throwStartTagNameError(this.element, this.tag);
	}
	component.name = ictx.attributeText(this.element, "name");
	final String archVersion = ictx.attributeText(this.element, "architecture");
	// validate and checkKind receive the raw architecture and type values before any child element
	// is read.
	component.validate(archVersion);
	final String type = ictx.attributeText(this.element, "type");
	component.checkKind(type);
	ictx.attributeText(this.element, "icon", null);
	ictx.attributeText(this.element, "group", null);
	Boolean.parseBoolean(ictx.attributeText(this.element, "transparent", "false"));
	ictx.parsePastStartTag(this.element, this.tag);

	final List methods = new ArrayList();
	final List events = new ArrayList();
	while (!ictx.isEnd()) {
		if (ictx.isAt(this.element, "methods")) {
			ictx.parsePastStartTag(this.element, "methods");
			while (!ictx.isEnd() && ictx.isAt(this.element, "method")) {
				// parseMethod leaves the method end tag unread, so every caller closes it right
				// after the call.
				final ClassOwner ml = parseMethod(component, ictx);
				methods.add(ml);
				ictx.parsePastEndTag(this.element, "method");
			}
			ictx.parsePastEndTag(this.element, "methods");
		} else if (ictx.isAt(this.element, "events")) {
			ictx.parsePastStartTag(this.element, "events");
			while (!ictx.isEnd()) {
				while (ictx.isAt(this.element, "event")) {
					// Collects one event's types element as name to value pairs, and each event's
					// map is added to events after its end tag.
					final StringMap t2 = new StringMap();

					ictx.attributeText(this.element, "name");
					ictx.parsePastStartTag(this.element, "event");
					while (!ictx.isEnd()) {
						if (ictx.isAt(this.element, "types")) {
							ictx.parsePastStartTag(this.element, "types");
							while (ictx.isAt(this.element, "type")) {
								final String lhs = ictx.attributeText(this.element, "name");
								final String rhs = ictx.attributeText(this.element, "value");
								t2.put(lhs, rhs);
								ictx.parsePastEndTag(this.element, "type");
							}
							ictx.parsePastEndTag(this.element, "types");
						}
						if (ictx.isAt(this.element, "setmethod")) {
							ictx.parsePastStartTag(this.element, "setmethod");
							if (ictx.isAt(this.element, "method")) {
								// Methods under setmethod are parsed with the same rules as those
								// in the methods section.
								parseMethod(component, ictx);
								ictx.parsePastEndTag(this.element, "method");
							}
							ictx.parsePastEndTag(this.element, "setmethod");
						}
						if (ictx.isAt(this.element, "listener")) {
							final String name2 = ictx.attributeText(this.element, "name");
							ictx.parsePastStartTag(this.element, "listener");
							final List ls = new ArrayList();
							while (ictx.isAt(this.element, "method")) {
								final ClassOwner lm = parseMethod(component, ictx);
								ls.add(lm);
								ictx.parsePastEndTag(this.element, "method");
							}
							ictx.parsePastEndTag(this.element, "listener");
							new LibraryGroup(name2, ls);
						}
					}
					ictx.parsePastEndTag(this.element, "event");
					events.add(t2);
				}
			}
			ictx.parsePastEndTag(this.element, "events");
		}
	}
	ictx.parsePastEndTag(this.element, this.tag);

	return component;
}

/**
 * Builds a ClassOwner named by the method's name attribute and gives it the parameters in document
 * order. It consumes the method start tag but not the end tag, which is left to the caller.
 */
private ClassOwner parseMethod(final ComponentNode cr, final IUnmarshallingContext ictx)
		throws XMLException {
	final String name = ictx.attributeText(this.element, "name");
	final ClassOwner ml = new ClassOwner(name);
	Boolean.parseBoolean(ictx.attributeText(this.element, "ambigious", "false"));

	ictx.parsePastStartTag(this.element, "method");
	final List parameters = new ArrayList();
	// The loop stops at the first child that is not a parameter.
	while (ictx.isAt(this.element, "parameter")) {
		final TypedName p = parseParameter(cr, ictx);
		parameters.add(p);
	}
	ml.setParameters(parameters);
	return ml;
}

}
