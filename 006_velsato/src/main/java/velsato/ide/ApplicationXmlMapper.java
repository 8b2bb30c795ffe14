/*
 * Converts a layout application to and from an XML `application` element, through a marshalling
 * context that writes tags and an unmarshalling context that reads them. Writing goes from the
 * application to an optional `ruler` of lines, then to each page as a `content` element. Each page
 * holds its properties and its children, which are written recursively as `g` groups or
 * `component` leaves, each with its properties and events. Reading follows the same shape: it
 * resolves the library first, then rebuilds pages, components, properties and events. File-typed
 * values are stored relative to the project file and resolved against the project path when read
 * back.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.file.FileUtils;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.library.entity.IEntityMapper;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * XML mapper for applications (layouts). 
 */
public final class ApplicationXmlMapper implements IEntityMapper {

	/**
	 * Supplies the localized `copy.of` text that is put in front of a component's name when
	 * components are unmarshalled as copies.
	 */
	public static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
	/**
	 * Created lazily by getInstance; every call after the first returns this same mapper.
	 */
	private static IEntityMapper instance;

	/**
	 * Name of the root tag, used both when writing and when checking and skipping the start and
	 * end tags on reading.
	 */
	private String elementName = "application";

	/**
	 * Get the singleton instance.
	 * @return
	 * 			The application marshaller.
	 */
	public static IEntityMapper getInstance() {
		// The mapper is created on the first call and reused afterwards.
		if(instance == null) 
			instance = new ApplicationXmlMapper();
		return instance;
	}

	/**
	 * Marshals the application with its ruler and pages.
	 */
	public final void marshal(int level, Object toWrite, IMarshallingContext context) throws XMLException {
		// Only a LayoutApplication can be written; any other object ends in an XMLException, with
		// nothing written.
		if (toWrite instanceof LayoutApplication) {
			LayoutApplication application = (LayoutApplication)toWrite;
			
			context.startTagAttributes(level, elementName);
			context.attribute(level, "name", application.getName());
			// The library is written by its id; unmarshal uses that id to look the library up in
			// the project, or falls back to loading it as a file path.
			context.attribute(level, "library", application.library.getId());
			context.closeStartContent();
			List tmp;
			// The ruler element is written only when the application's component list is non-null
			// and non-empty, so an application with no markers has no `ruler` tag.
			if ((tmp = application.getComponents())!=null && !tmp.isEmpty())
				marshalRuler(level, application, context);

			// Each page becomes a `content` element; its type is written as a name, which
			// unmarshal maps back through indexOfPageType.
			for (Iterator iter = ((List)application.getPages()).iterator(); iter.hasNext();) {
				ApplicationContainer page = (ApplicationContainer) iter.next();
				context.startTagAttributes(level, "content");
				context.attribute(level, "name", page.getName());
				context.attribute(level, "id", page.getId());
				context.attribute(level, "type", ApplicationContainer.pageTypeName(page.getType()));
				context.closeStartContent();

				// The page's own properties come before its children, matching the order in which
				// unmarshalComponent reads them back.
				marshalProperties(level, page, context, application.project);

				for (Iterator iter2 = page.getChildren().iterator(); iter2.hasNext();) {
					Object comp = iter2.next();
					// Each child is written recursively, so nested groups keep their tree shape in
					// the XML.
					marshalComponent(level, comp, context, application.project);
				}

				context.endTag(level, "content");
			}

			context.endTag(level, elementName);

		} else {
			throw new XMLException("Invalid object type for marshaller");
		}
	}

	/**
	 * Marshals the Ruler of the application.
	 * @param level
	 * 			The current indentation level
	 * @param toWrite
	 * 			The data object describing the ruler
	 * @param context
	 * 			The marshalling context
	 */
	private static void marshalRuler (int level, Object toWrite, IMarshallingContext context) throws XMLException {
		if (toWrite instanceof LayoutApplication) {
			LayoutApplication application = (LayoutApplication) toWrite;
			List markers = application.getComponents();
			context.startTagAttributes(level, "ruler");
			context.closeStartContent();
			for(Iterator iter = markers.iterator(); iter.hasNext();) {
				// Every entry in the component list is cast to Cursor2; any other element type
				// throws a ClassCastException here.
				Cursor2 marker = (Cursor2)iter.next();
				context.startTagAttributes(level, "line");
				// Each marker becomes an empty `line` element with its position and an orientation
				// word, which unmarshalRuler reads back.
				context.attribute(level, "position", String.valueOf(marker.line));
				// orientation 2 is horizontal, everything else vertical
				context.attribute(level, "orientation", marker.column == 2 ? "horizontal" : "vertical");
				context.closeStartEmpty();
			}
			context.endTag(level, "ruler");
		}
	}

	/**
	 * Marshals the properties of the passed configSettings.
	 * @param level
	 * 			The current indentation level
	 * @param toWrite
	 * 			The data object
	 * @param context
	 * 			The marshalling context
	 */
	private static void marshalProperties(int level, Object toWrite, IMarshallingContext context, Project project) throws XMLException {
		// Only ProfileSource objects carry parameters; for any other object nothing is written.
		if (toWrite instanceof ProfileSource) {
			ProfileSource configSettings = (ProfileSource) toWrite;
			HashMap map = configSettings.getParameters();
			Set  set = map.keySet();
			if (map != null) {
				//writing properties
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					// Keys of the parameter map are property descriptors, and values are the
					// matching primitive values.
					MemberInfo2 descr = (MemberInfo2) iter.next();
					context.startTagAttributes(level, "property");
					// The descriptor's type string is written as the id, which is the field that
					// findPropertyById compares against on reading, so written properties can be
					// found again by id.
					context.attribute(level, "id", descr.type);
					AbstractPrimitiveValue value = (AbstractPrimitiveValue)map.get(descr);//loading value		        	

					// A scalar property (dimension 0) is written as an empty element, with a
					// `value` attribute only when a value is present; a missing value produces a
					// property with just its id.
					if (descr.getDimension() == 0) { 
						if (value != null) {
							Object underLying = value.getValue();
							String str;
							// File values are stored relative to the project file when a project
							// is given; for example, a file inside the project's folder is written
							// as a path relative to it instead of an absolute one.
							if (project != null && underLying instanceof File)
								str = FileUtils.getRelativeFile(project.getFile(), (File)underLying);
							else
								str = value.toString();
							context.attribute(level, "value", str);
						}
						context.closeStartEmpty();
					} else if (descr.getDimension() == 1) {
						// An array property (dimension 1) gets a nested `value` element per entry,
						// with the text in CDATA so that markup characters in values do not break
						// the XML.
						context.closeStartContent();
						ArrayValue avalue = (ArrayValue) value;
						int cnt = avalue.getLength();
						for(int i = 0; i<cnt; i++) {
							context.startTagAttributes(level, "value");
							context.closeStartContent();
							Object underLying = avalue.getValue(i);
							String str;
							if (project != null && underLying instanceof File)
								str = FileUtils.getRelativeFile(project.getFile(), (File)underLying);
							else
								str = value.toString(underLying);
							// A null formatted string still produces an empty `value` element, so
							// the number of entries is kept.
							if (str!=null)
								context.writeCData(str);
							context.endTag(level, "value");
						}
					
						context.endTag(level, "property");
					}
				}
			}
		}
	}

	/**
	 * Marshal the events
	 * @param level
	 * 			The current indentation level
	 * @param toWrite
	 * 			The root object
	 * @param context
	 * 			The mashalling context
	 */
	private static void marshalEvents(int level, Object toWrite, IMarshallingContext context) throws XMLException {
        if (toWrite instanceof ProfileSource) {
            ProfileSource config = (ProfileSource)toWrite;
            List events = config.getItems();
            // Nothing is written for a null or empty event list.
            if (events != null && !events.isEmpty()) {
                
                //writing events
                for (Iterator it = events.iterator() ; it.hasNext() ; ) {
	                ProjectKey2 event = (ProjectKey2) it.next();
	                // The event's owner supplies the `name` attribute and the event's own name
	                // supplies `type`; unmarshalEvent needs both to find the matching entry.
	                NavigatorEntry frame = event.owner;
					context.startTagAttributes(level, "event");
					context.attribute(level, "name", frame.name);
					context.attribute(level, "type", event.name);
					String code;
					// Code attached to the event is written as CDATA content; an event with no
					// code or empty code becomes an empty element.
					if ((code = event.label) != null && code.length() > 0) {
						context.closeStartContent();
						context.writeCData(code);
						context.endTag(level, "event");
					} else {
					    context.closeStartEmpty();
					}
                }
            }

        }
    }

	/**
	 * Marshals a component, group or page together with its children.
	 * @param level
	 * 			The current indentation level
	 * @param toWrite
	 * 			The data object
	 * @param context
	 * 			The marshalling context
	 */
	private void marshalComponent(int level, Object toWrite, IMarshallingContext context, Project project) throws XMLException {
		if (toWrite instanceof ConfigSettings) {
			ConfigSettings config = (ConfigSettings)toWrite;
			// The tag is picked by runtime type: a page gives `content`, a child container gives
			// `g`, and anything else gives `component`.
			boolean isPage = config instanceof ApplicationContainer;
			if (isPage) {
				context.startTagAttributes(level, "content");
			} else {
				boolean isG = config instanceof ChildContainer;
				if (isG) {
					context.startTagAttributes(level, "g");
				} else {
					context.startTagAttributes(level, "component");
				}
			}
			context.attribute(level, "id", config.getId());
			context.attribute(level, "name", config.getName());
			// The title goes into `ref`, which unmarshalComponent passes to findFrame to find the
			// component's definition.
			context.attribute(level, "ref", config.getTitle());
			context.closeStartContent();
			// Properties come before events, and both come before children, inside the start and
			// end tags.
			marshalProperties(level, toWrite, context, project);
			marshalEvents(level, toWrite, context);
			if (config instanceof ChildContainer) {
				ChildContainer group = (ChildContainer)config;
				for (Iterator iter = group.getChildren().iterator(); iter.hasNext();) {
					// The loop reuses the config variable for each child; the isPage flag computed
					// earlier still decides the closing tag of the parent.
					config = (ConfigSettings)iter.next();
					marshalComponent(level, config, context, project);
				}
				if (!isPage) {
					context.endTag(level, "g");
				} else {
					context.endTag(level, "content");
				}
			} else {
				context.endTag(level, "component");
			}
		}

	}

	/**
	 * Unmarshalling the application.
	 * @return toRead
	 * 			The filled data object
	 */
	public final Object unmarshal(String namespace, Object toRead, IUnmarshallingContext context) throws XMLException {

		// A null target is rejected before the type check, so it gets its own error message.
		if (toRead==null) throw new XMLException("Object cannot be null");
		if (toRead instanceof LayoutApplication) {
			LayoutApplication application = (LayoutApplication)toRead;
			if (!context.isAt(namespace, elementName)) context.throwStartTagNameError(namespace, elementName);
			// A missing name attribute becomes the placeholder `<unnamed>`.
			application.setName(context.attributeText(namespace, "name", "<unnamed>"));

			// Look up the library
			String libraryId = context.attributeText(namespace, "library", null);
			if (libraryId == null)
				throw new XMLException("No library specified", new IdeException("No library specified"));

			// The project's own libraries are searched first; the id is only treated as a file
			// path if the project does not know it.
			Library lib = application.project.getLibrary(libraryId);

			if (lib == null) {
				// Not known to the project: try to load it from the given path
				lib = new Library();
				try {
					File file = new File(libraryId);
					// The path is canonicalized before loading; a load or I/O failure is printed
					// and turns into the `No library found` error below.
					lib.load(file.getCanonicalPath());
				} catch (LibraryException e) {
					e.printStackTrace();
					lib = null;
				} catch (IOException e) {
					e.printStackTrace();
					lib = null;
				}
			}

			if (lib == null)
				throw new XMLException("No library found for ID " + libraryId,
						new IdeException("No library found for ID " + libraryId));

			try {
				// setLibrary refuses libraries it does not accept, and that refusal is reported as
				// a configuration error.
				application.setLibrary(lib);
			} catch (IdeException ex) {
				throw new XMLException("Library is not a gui library " + lib,
						new ConfigurationException2("Library is not a gui library " + lib));
			}

			ApplicationContainer container = null;
			// Child elements are read one at a time until the context reports the end of
			// `application`; unknown elements are skipped whole.
			context.parsePastStartTag(namespace, elementName);
			while(!context.isEnd()) {
				if (context.isAt(namespace, "ruler")) { 
					unmarshalRuler(namespace, application, context);
					context.parsePastEndTag(namespace, "ruler");
				} else if (context.isAt(namespace, "content")) {
					// A page without a type defaults to `page`, and without a name to `<unnamed>`;
					// the old id is kept so written ids survive a round trip.
					String pageTypeName = context.attributeText(namespace, "type", "page");
					String pageName = context.attributeText(namespace, "name", "<unnamed>");
					String oldId = context.attributeText(namespace, "id", null);
					try {
						container = new ApplicationContainer(ApplicationContainer.indexOfPageType(pageTypeName), pageName, oldId);
					} catch (IdeException ex) {
						throw new XMLException(ex.getMessage(),
								ex);
					}
					try {
						application.addPage(container, -1);
					} catch (IdeException7 ex) {
						throw new XMLException(ex);
					}
					context.parsePastStartTag(namespace, "content");
					// Top-level pages are read with no copies list and copy off, so component ids
					// and names are kept exactly as stored.
					unmarshalComponent(namespace, application, container, context, null, false, application.project);
					context.parsePastEndTag(namespace, "content");
				} else
					context.parsePastElement(namespace, context.getElementName());
			}
			context.parsePastEndTag(namespace, elementName);
		} else {
			throw new XMLException("Invalid object type for unmarshaller");
		}

		return toRead;
	}

	/**
	 * Unmarshals the component.
	 * @param toRead
	 * 			The data object to fill
	 * @param context
	 * 			The unmarshalling context
	 */
	private void unmarshalComponent(String namespace, LayoutApplication application, Object toRead, IUnmarshallingContext context, List copies, boolean copy, Project project) throws XMLException {
		// Reads the children of one entity until its end tag; for groups and components the same
		// method recurses into the new entity.
		if (toRead instanceof ConfigSettings) {
			ConfigSettings c = (ConfigSettings)toRead;
			while(!context.isEnd()) {

				if (context.isAt(namespace, "event")) {
					unmarshalEvent(namespace, c, context);
				} else if (context.isAt(namespace, "property")) {
					unmarshalProperty(namespace, c, context, project);
				} else if (context.isAt(namespace, "g")) {
					// A group or component is rebuilt only if both `ref` and `id` are present and
					// findFrame knows the `ref`; otherwise no entity is created for it.
					String oldFrameId = context.attributeText(namespace, "ref", null);
					String oldId = context.attributeText(namespace, "id", null);
					String oldName = context.attributeText(namespace, "name", null);
					context.parsePastStartTag(namespace, "g");
					LayoutComponent frame;
					if (oldFrameId != null && oldId != null) {
						if ((frame = application.findFrame(oldFrameId)) != null) {
							// The parent must be a ChildContainer, or the cast throws. In copy
							// mode the id is passed as null and the name is prefixed, for example
							// `Button` becomes the bundle's copy text, a space, then `Button`.
							ConfigSettings sub = application.createEntity(frame, (ChildContainer)c, copy ? null : oldId, copy ? resourceBundle.getString("copy.of") + " " + oldName : oldName);
							// Any parameters the new entity already holds are cleared, so only the
							// properties read from this element are set on it.
							sub.getParameters().clear();
							// Only entities created at this level are added to copies; the
							// recursive call passes null, so nested entities are not collected.
							if (copies != null) copies.add(sub);
							unmarshalComponent(namespace, application, sub, context, null, copy, project);
						}
					}
					context.parsePastEndTag(namespace, "g");
				} else if (context.isAt(namespace, "component")) {
					String oldFrameId = context.attributeText(namespace, "ref", null);
					String oldId = context.attributeText(namespace, "id", null);
					String oldName = context.attributeText(namespace, "name", null);
					context.parsePastStartTag(namespace, "component");
					LayoutComponent frame;
					if (oldFrameId != null && oldId != null) {
						if ((frame = application.findFrame(oldFrameId)) != null) {
							// Same construction as for groups, except that here the parent cast is
							// applied to the current entity for a leaf component.
							ConfigSettings sub = application.createEntity(frame, (ChildContainer)c, copy ? null : oldId, copy ? resourceBundle.getString("copy.of") + " " + oldName : oldName);
							sub.getParameters().clear();
							if (copies != null) copies.add(sub);
							unmarshalComponent(namespace, application, sub, context, null, copy, project);
						}
					}
					context.parsePastEndTag(namespace, "component");
				} else if (context.isAt(namespace, "ruler")) {
					unmarshalRuler(namespace, application, context);
					context.parsePastEndTag(namespace, "ruler");
				} else
					context.parsePastElement(namespace, context.getElementName());
			}
		}
	}

	/**
	 * Unmarshals the Ruler.
	 * @param toRead
	 * 			The data object
	 * @param context
	 * 			The unmarshalling context
	 */
	private static void unmarshalRuler (String namespace, Object toRead, IUnmarshallingContext context) throws XMLException {
		// Each well-formed `line` becomes a Cursor2 added to the application; lines that lack
		// either attribute are skipped.
		if (toRead instanceof LayoutApplication) {
			LayoutApplication application = (LayoutApplication)toRead;
			context.parsePastStartTag(namespace, "ruler");
			String pos,orient;
			while(!context.isEnd()) {
				if (context.isAt(namespace, "line")) {
					pos = context.attributeText(namespace, "position", null);
					orient = context.attributeText(namespace, "orientation", null);
					if (pos != null && orient != null) {
						try {
							// 1 is vertical, 2 horizontal
							int orientation = "vertical".equals(orient) ? 1 : 2;
							// A position that is not an integer makes parseInt throw, and the
							// exception is swallowed, so that line is simply dropped.
							application.addComponent(new Cursor2(orientation, Integer.parseInt(pos)));
						} catch (Exception ex) {
						}
					}
					context.parsePastEndTag(namespace, "line");
				}
			}
		}
	}

	/**
	 * Unmarshals the properties.
	 * @param toRead
	 * 			The data object
	 * @param context
	 * 			The unmarshalling context
	 */
	private void unmarshalProperty(String namespace, Object toRead, IUnmarshallingContext context, Project project) throws XMLException {
		if (toRead instanceof ConfigSettings) {
			ConfigSettings config = (ConfigSettings)toRead;
			// Properties are looked up in the entity's owner, so an entity without one cannot take
			// properties.
			LayoutComponent frame = config.getOwner();
			if (frame == null) throw new XMLException("No representation for " + config);
			String description = context.attributeText(namespace, "name",  null);
			String        id   = context.attributeText(namespace, "id"   ,  null);
			String        val  = context.attributeText(namespace, "value", null);
			MemberInfo2 descr = null;
			//lets search for it
			if (id != null) descr = findPropertyById(id, frame);
			if (descr == null && description != null) {
				descr = findQualifiedProperty(description, frame);
			}
			context.parsePastStartTag(namespace, "property");
			if (descr != null) {
				if (descr.getDimension() == 0) {
					// A relative file path is resolved against the project path and canonicalized;
					// for example, `img/a.png` becomes the canonical form of `img/a.png` under the
					// project directory. Absolute paths are kept as they are.
					if (project!=null && descr.typeInfo instanceof FileDataType && val != null) {
						File f = new File(val);
						if (!f.isAbsolute())
							val = FileUtils.getCanonicalPath(new File(project.getPath(), val));
					}
					// The raw string is handed to setSetting, which does the conversion to the
					// property's type.
					config.setSetting(descr, val);
				} else if (descr.getDimension() == 1) {
					// Each `value` child's text is trimmed, resolved like a scalar file path when
					// it is a file, and collected in document order into a String array.
					List list = new ArrayList();
					String tmp;
					while (!context.isEnd()) {
						if (context.isAt(namespace, "value")) {
							context.parsePastStartTag(namespace, "value");
							tmp = context.accumulateText().trim();
							if (project!=null && descr.typeInfo instanceof FileDataType) {
								File f = new File(tmp);
								if (!f.isAbsolute())
									tmp = FileUtils.getCanonicalPath(new File(project.getPath(), tmp));
							}
							list.add(tmp);
							context.parsePastEndTag(namespace, "value");
						}
					}
					config.setSettings(descr, (String[])list.toArray(new String[list.size()]));
				}
			}
			// A property that matches no descriptor is still read past, so the element is ignored
			// without error.
			context.parsePastEndTag(namespace, "property");
		}
	}

	/**
	 * Unmarshal the event.
	 * @param toRead
	 * 			The data object
	 * @param context
	 * 			The unmarshalling context
	 */
	private static void unmarshalEvent(String namespace, Object toRead, IUnmarshallingContext context) throws XMLException {
        if (toRead instanceof ConfigSettings) {
            ConfigSettings config = (ConfigSettings)toRead;
            LayoutComponent frame = config.getOwner();
            if (frame == null) throw new XMLException("No representation for " + config);
            String className  = context.attributeText(namespace, "name", null);
            String type       = context.attributeText(namespace, "type", null);
            // An event without both attributes is skipped entirely.
            if (className == null || type == null) {
                context.parsePastElement(namespace, "event");
                return;
            }
            NavigatorEntry entry = null;
            List list = frame.nodes;
            NavigatorEntry tmp;
            Collection coll;
            if (list!=null)
                for(Iterator iter = list.iterator(); iter.hasNext();) {
                    tmp = (NavigatorEntry)iter.next();
                    // The first node whose name equals the `name` attribute and whose keys contain
                    // the `type` is chosen; if none matches, the event is read past and dropped.
                    if (className.equals(tmp.name) && ((coll = tmp.getKeys()) != null && coll.contains(type))) {
                        entry = tmp;
                        break;
                    }
                }
            context.parsePastStartTag(namespace, "event");
            if (entry != null) {
                ProjectKey2 event = new ProjectKey2(entry, type);
                
                config.setListener(entry, event);
	            // The trimmed text content becomes the event's label, which marshalEvents writes
	            // back as CDATA.
	            event.label = context.accumulateText().trim();
            }
            context.parsePastEndTag(namespace, "event");
        }
    }

	/**
	 * Search for qualified Property.
	 * @param description
	 * 			The description of the property sought
	 * @param frame
	 * 			The frame holding the property
	 * @return descr
	 * 			The find property
	 */
	private static MemberInfo2 findQualifiedProperty(String description, LayoutComponent frame) {
		// Splits at the last dot into owner name and property name; for example, `Font.size` gives
		// owner `Font` and property `size`. A name with no dot, or whose only dot is its first
		// character, returns null.
		int lastIndex = description.lastIndexOf(".");
		if (lastIndex <= 0) return null;
		String nn = description.substring(0, lastIndex);
		String on = description.substring(lastIndex + 1);
		MemberInfo2 descr, tmp;
		// The first property whose name and owner name both match is returned.
		for(Iterator iter = frame.properties.iterator(); iter.hasNext();) {tmp = (MemberInfo2)iter.next();
		if (tmp.name.equals(on) && tmp.owner.name.equals(nn)) {
			descr = tmp;
			return descr;
		}
		}
		return null;
	}

	/**
	 * Search for Property by Id.
	 * @param id
	 * 			The id of the property sought
	 * @param frame
	 * 			The frame holding the property
	 * @return descr
	 * 			The find property
	 */
	private static MemberInfo2 findPropertyById(String id, LayoutComponent frame) {
		MemberInfo2 descr, tmp;
		for(Iterator iter = frame.properties.iterator(); iter.hasNext();) {
			tmp = (MemberInfo2)iter.next();
			// Matches on the descriptor's type string, the same field that marshalProperties
			// writes as `id`.
			if (tmp.type.equals(id)) {
				descr = tmp;
				return descr;
			}
		}
		return null;
	}

	/**
	 * This mapper creates no entity.
	 * @return null
	 */
	public final AbstractEntity createEntity() {
		// Callers must provide the LayoutApplication to unmarshal, since this mapper never creates
		// one.
		return null;
	}
}
