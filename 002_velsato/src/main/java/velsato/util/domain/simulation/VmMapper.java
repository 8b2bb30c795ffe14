/*
 * Reads one <entity> element from an unmarshalling context into a VmDescription. The name, memory
 * limits and an optional core library come from the entity's own attributes. The child elements
 * are then walked in any order: <launcher> goes to readLauncher, <libraries> goes to
 * readLibraryDescriptions, and anything else is skipped with XmlUtils.readContent. The unmarshal
 * method and both helpers share the namespace field and the single context cursor. Each helper
 * starts at its element's start tag and consumes input through the matching end tag.
 */
package velsato.util.domain.simulation;

import velsato.editor.XmlUtils;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * The VmMapper class can be used to read a <code>velsato.util.domain.simulation.VmDescription</code> from an XML stream.
 */
public class VmMapper {

	private static final String XML_ELEMENT_ENITY = "entity";
	private static final String XML_ATTR_NAME = "name";
	private static final String XML_ATTR_CORE = "core";
	
	private static final String XML_ELEMENT_LIBRARIES = "libraries";
	private static final String XML_ELEMENT_LIBRARY = "library";
	private static final String XML_ATTR_DIR = "dir";
	private static final String XML_ATTR_LOCATION = "location";
	
	private static final String XML_ELEMENT_LAUNCHER = "launcher";
	private static final String XML_ATTR_TYPE = "type";
	private static final String XML_ATTR_MAX_MEMORY = "maxmemory";
	private static final String XML_ATTR_MIN_MEMORY = "minmemory";
	private static final String XML_ATTR_CLASS = "class";
	
	private static final String XML_ELEMENT_ARGS = "args";
	private static final String XML_ELEMENT_VALUE = "value";
	
	private static final String LAUNCHER_TYPE_VM_LAUNCHER = "vmlauncher";
	private static final String LAUNCHER_TYPE_APPLICATION_LAUNCHER = "applicationlauncher";
	
	/**
	 * Always null here, and passed unchanged to every isAt, hasAttribute and parse call in the
	 * class.
	 */
	private String namespace = null;

	/**
	 * Creates a VM description from XML data.
	 *
	 * @param vmDescription   VmDescription object to accept the unmarshalled data (may be null to have this method allocate the object)
	 * @param context   XML stream to unmarshal from
	 *
	 * @return The unmarshalled object (the given vmDescription, or a newly allocated one if it was null)
	 * @throws XMLException
	 */
	public VmDescription unmarshal(VmDescription vmDescription, IUnmarshallingContext context) throws XMLException {
		// The caller's object is filled in place, so any values it already holds remain unless a
		// matching attribute or element overwrites them.
		VmDescription result = vmDescription;
		if (result == null)
			result = new VmDescription();

		// If the cursor is not at <entity>, the else branch skips the whole element and returns
		// result with nothing set.
		if (context.isAt(namespace,XML_ELEMENT_ENITY)) {
			if (context.hasAttribute(namespace,XML_ATTR_NAME))
				result.setName(context.attributeText(namespace,XML_ATTR_NAME));
			if (context.hasAttribute(namespace,XML_ATTR_MAX_MEMORY))
				result.setMaxMemory(context.attributeText(namespace,XML_ATTR_MAX_MEMORY));
			if (context.hasAttribute(namespace,XML_ATTR_MIN_MEMORY))
				result.setMinMemory(context.attributeText(namespace,XML_ATTR_MIN_MEMORY));
			if (context.hasAttribute(namespace,XML_ATTR_CORE)) {
				// The core attribute is used only when location and dir are also present;
				// otherwise it is ignored and no library is added.
				if (context.hasAttribute(namespace,XML_ATTR_LOCATION) && context.hasAttribute(namespace,XML_ATTR_DIR)) {
					// Create a core library description object from the attributes.
					String name = context.attributeText(namespace,XML_ATTR_CORE);
					// The core name is stored and also added as a library, so it ends up in the
					// same list as the entries read from <libraries>.
					result.setCoreLibraryName(name);
					LibraryDescription description = new LibraryDescription();
					description.setLocation(context.attributeText(namespace,XML_ATTR_LOCATION));
					description.setDirectory(context.attributeText(namespace,XML_ATTR_DIR));
					description.setName(name);
					result.addLibrary(description);
				}
			}
			// Attributes are read before this call because parsePastStartTag moves the cursor past
			// the start tag that carries them.
			context.parsePastStartTag(namespace,XML_ELEMENT_ENITY);
			// content of <entity> element
			while (!context.isEnd()) {
				if (context.isAt(namespace,XML_ELEMENT_LAUNCHER)) {
					readLauncher(context,result);
				} else if (context.isAt(namespace,XML_ELEMENT_LIBRARIES)) {
					// Read <library>'s
					readLibraryDescriptions(context,result);
				} else {
					XmlUtils.readContent(context);
				}
			}
			context.parsePastEndTag(namespace,XML_ELEMENT_ENITY);
		} else {
			XmlUtils.readContent(context);
		}
		
		return result;
	}
	
	/**
	 * Called while the cursor is at a <launcher> start tag; a launcher object is built only when
	 * both type and class are present.
	 */
	private void readLauncher(IUnmarshallingContext context, VmDescription vmDescription) throws XMLException {
		if (context.hasAttribute(namespace,XML_ATTR_TYPE) &&
			context.hasAttribute(namespace,XML_ATTR_CLASS)) {
			String type = context.attributeText(namespace,XML_ATTR_TYPE);
			String className = context.attributeText(namespace,XML_ATTR_CLASS);
			// The comparison is exact and case-sensitive, so "VmLauncher" matches neither branch.
			if (type.equals(LAUNCHER_TYPE_VM_LAUNCHER)) {
				VmLauncher launcher = new VmLauncher();
				launcher.setLauncherClassName(className);
				vmDescription.setVmLauncher(launcher);
				context.parsePastStartTag(namespace,XML_ELEMENT_LAUNCHER);
				// The <args> element is optional; each <value> text becomes one argument in
				// document order. For example, <value>-a</value><value>b</value> adds "-a" and
				// then "b".
				if (context.isAt(namespace,XML_ELEMENT_ARGS)) {
					context.parsePastStartTag(namespace,XML_ELEMENT_ARGS);
					while (context.isAt(namespace,XML_ELEMENT_VALUE)) {
						context.parsePastStartTag(namespace,XML_ELEMENT_VALUE);
						launcher.addArgument(context.accumulateText());
						context.parsePastEndTag(namespace,XML_ELEMENT_VALUE);
					}
					context.parsePastEndTag(namespace,XML_ELEMENT_ARGS);
				}
			} else if (type.equals(LAUNCHER_TYPE_APPLICATION_LAUNCHER)) {
				ApplicationLauncher launcher = new ApplicationLauncher();
				launcher.setLauncherClassName(className);
				vmDescription.setApplicationLauncher(launcher);
				// The application launcher reads only its class name; it reads no arguments.
				context.parsePastStartTag(namespace,XML_ELEMENT_LAUNCHER);
			}
		}
		context.parsePastEndTag(namespace,XML_ELEMENT_LAUNCHER);
	}
	
	/**
	 * Each <library> may omit any attribute, and a missing one leaves that field unset. A
	 * description is still added even when all three attributes are absent.
	 */
	private void readLibraryDescriptions(IUnmarshallingContext context, VmDescription vmDescription) throws XMLException {
		// <libraries>
		context.parsePastStartTag(namespace,XML_ELEMENT_LIBRARIES);
		while (context.isAt(namespace,XML_ELEMENT_LIBRARY)) {
			LibraryDescription description = new LibraryDescription();
			if (context.hasAttribute(namespace,XML_ATTR_DIR)) {
				description.setDirectory(context.attributeText(namespace,XML_ATTR_DIR));
			}
			if (context.hasAttribute(namespace,XML_ATTR_LOCATION)) {
				description.setLocation(context.attributeText(namespace,XML_ATTR_LOCATION));
			}
			if (context.hasAttribute(namespace,XML_ATTR_NAME)) {
				description.setName(context.attributeText(namespace,XML_ATTR_NAME));
			}
			vmDescription.addLibrary(description);
			context.parsePastEndTag(namespace,XML_ELEMENT_LIBRARY);
		}
		context.parsePastEndTag(namespace,XML_ELEMENT_LIBRARIES);
	}
}
