/*
 * Converts one VmComponentConfiguration to and from a "vm" XML element. Writing puts refid on the
 * start tag, then an empty "project" element carrying location, dir and name for each non-null
 * field. An empty "storage" element with dir follows only when a storage directory is set. Reading
 * expects the same order, project before storage, with both optional. Debug settings are not
 * written or read.
 */
package velsato.util.simulation.configuration;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class VmComponentConfigurationMapper {

	public static final String XML_ELEMENT_VM = "vm";
	private static final String XML_ATTR_REF_ID = "refid";
	private static final String XML_ELEMENT_PROJECT = "project";
	private static final String XML_ATTR_LOCATION = "location";
	private static final String XML_ELEMENT_STORAGE = "storage";
	/**
	 * Same attribute name as XML_ATTR_DIR. One constant is used on "storage" and the other on
	 * "project".
	 */
	private static final String XML_ATTR_DIRECTORY = "dir";
	private static final String XML_ATTR_NAME = "name";
	private static final String XML_ATTR_DIR = "dir";
	
	private String namespace;
	private int namespaceIndex;
	
	public VmComponentConfigurationMapper () {
		this(null, 0);
	}	
	
	public VmComponentConfigurationMapper (String namespace, int namespaceIndex) {
		super();
		this.namespace = namespace;
		this.namespaceIndex = namespaceIndex;
	}
	
	public void marshal(IMarshallingContext marshallingContext,
			VmComponentConfiguration vmComponentConfiguration)
			throws XMLException {
		marshallingContext
				.startTagAttributes(namespaceIndex, XML_ELEMENT_VM);
		// refid is what SimulationConfigurationMapper later uses as the table key when reading.
		marshallingContext
				.attribute(namespaceIndex, XML_ATTR_REF_ID,
						vmComponentConfiguration.getVmComponentId());
		marshallingContext.closeStartContent();

		// -- project start tag
		marshallingContext.startTagAttributes(namespaceIndex,
				XML_ELEMENT_PROJECT);
		// -- project location
		if (vmComponentConfiguration.getProjectFileLocation() != null) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_LOCATION,
					vmComponentConfiguration.getProjectFileLocation());
		}
		// -- project dir
		if (vmComponentConfiguration.getProjectFileDir() != null) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_DIR,
					vmComponentConfiguration.getProjectFileDir());
		}	
		// -- project name
		if (vmComponentConfiguration.getProjectFileName() != null) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME,
					vmComponentConfiguration.getProjectFileName());
		}			
		
		// -- close start project element
		marshallingContext.closeStartEmpty();

		// -- vm application directory
		if (vmComponentConfiguration.getVmApplicationStorageDirectory() != null) {
			marshallingContext.startTagAttributes(namespaceIndex,
					XML_ELEMENT_STORAGE);
			marshallingContext.attribute(namespaceIndex, XML_ATTR_DIRECTORY,
					vmComponentConfiguration.getVmApplicationStorageDirectory());
			marshallingContext.closeStartEmpty();
		}
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_VM);
	}

	/**
	 * A null argument makes a new configuration, and a non-null one is filled in place. If the
	 * reader is not at a "vm" start tag, it returns unchanged and consumes nothing.
	 */
	public VmComponentConfiguration unmarshal(
			IUnmarshallingContext unmarshallingContext,
			VmComponentConfiguration vmComponentConfiguration)
			throws XMLException {
		if (vmComponentConfiguration == null) {
			vmComponentConfiguration = new VmComponentConfiguration();
		}
		if (unmarshallingContext.isAt(namespace, XML_ELEMENT_VM)) {
			if (unmarshallingContext.hasAttribute(namespace,
					XML_ATTR_REF_ID)) {
				vmComponentConfiguration.setVmComponentId(unmarshallingContext
						.attributeText(namespace, XML_ATTR_REF_ID));
			}
			unmarshallingContext.parsePastStartTag(namespace,
					XML_ELEMENT_VM);

			// project
			if (unmarshallingContext.isAt(namespace, XML_ELEMENT_PROJECT)) {
				if (unmarshallingContext.hasAttribute(namespace,
						XML_ATTR_LOCATION)) {
					vmComponentConfiguration
							.setProjectFileLocation(unmarshallingContext
									.attributeText(namespace,
											XML_ATTR_LOCATION));
				}
				if (unmarshallingContext.hasAttribute(namespace,
						XML_ATTR_DIR)) {
					vmComponentConfiguration
							.setProjectFileDir(unmarshallingContext
									.attributeText(namespace,
											XML_ATTR_DIR));
				}
				if (unmarshallingContext.hasAttribute(namespace,
						XML_ATTR_NAME)) {
					vmComponentConfiguration
							.setProjectFileName(unmarshallingContext
									.attributeText(namespace,
											XML_ATTR_NAME));
				}
				unmarshallingContext.parsePastEndTag(namespace,
						XML_ELEMENT_PROJECT);
			}

			// storage
			if (unmarshallingContext.isAt(namespace, XML_ELEMENT_STORAGE)) {
				if (unmarshallingContext.hasAttribute(namespace,
						XML_ATTR_DIRECTORY)) {
					vmComponentConfiguration
							.setVmApplicationStorageDirectory(unmarshallingContext
									.attributeText(namespace,
											XML_ATTR_DIRECTORY));
				}
				unmarshallingContext.parsePastEndTag(namespace,
						XML_ELEMENT_STORAGE);
			}

			// After the optional project and storage elements, the next item must be the vm end
			// tag.
			unmarshallingContext
					.parsePastEndTag(namespace, XML_ELEMENT_VM);
		}
		return vmComponentConfiguration;
	}	
		
}
