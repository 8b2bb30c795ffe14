/*
 * Converts a SimulationConfiguration to and from a "configuration" XML element through the
 * marshalling and unmarshalling contexts, using the namespace string for reading and the namespace
 * index for writing. Writing emits the id, name and environment attributes and then a "vms"
 * wrapper with one entry per VM configuration. Reading fills a given or new configuration from
 * whichever attributes are present, then gathers VM entries from any "vms" children into the
 * configuration's table and skips other children. Both directions delegate each VM entry to a
 * VmComponentConfigurationMapper built with the same namespace settings.
 */
package velsato.util.simulation.configuration;

import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class SimulationConfigurationMapper {

	public static final String XML_ELEMENT_CONFIGURATION = "configuration";	
	private static final String XML_ATTR_ENVIRONMENT = "environment";
	private static final String XML_ATTR_NAME = "name";
	private static final String XML_ATTR_ID = "id";
	private static final String XML_ELEMENT_VMS = "vms";	
	
	private String namespace;
	private int namespaceIndex;
	
	/**
	 * Passes a null namespace and index 0 to the two-argument constructor.
	 */
	public SimulationConfigurationMapper () {
		this(null, 0);
	}
	
	public SimulationConfigurationMapper (String namespace, int namespaceIndex) {
		super();
		this.namespace = namespace;
		this.namespaceIndex = namespaceIndex;
	}
	
	/**
	 * Attributes can only be added between startTagAttributes and closeStartContent, so all three
	 * are written before the start tag is closed.
	 */
	public void marshal(IMarshallingContext marshallingContext,
			SimulationConfiguration configuration) throws XMLException {
		marshallingContext.startTagAttributes(namespaceIndex,
				XML_ELEMENT_CONFIGURATION);
		// When the environment path is null, id and name are skipped as well, so unmarshal finds
		// none of the three attributes.
		if (configuration.getSimulationEnvironmentPath() != null) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_ID,
					configuration.getId());
			marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME,
					configuration.getName());
			String simulationEnvironmentPath = configuration
					.getSimulationEnvironmentPath();
			marshallingContext.attribute(namespaceIndex, XML_ATTR_ENVIRONMENT,
					simulationEnvironmentPath);
		}
		marshallingContext.closeStartContent();

		// write all VM configurations
		if (!configuration.getVmComponentConfigurations().isEmpty()) {
			writeVmComponentConfigurations(marshallingContext, configuration
					.getVmComponentConfigurations());
		}
		
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_CONFIGURATION);
	}		
			
	private void writeVmComponentConfigurations(
			IMarshallingContext marshallingContext,
			Hashtable vmComponentConfigurations) throws XMLException {
		marshallingContext.startTag(namespaceIndex, XML_ELEMENT_VMS);
		VmComponentConfigurationMapper vmComponentConfigurationMapper = 
			new VmComponentConfigurationMapper(namespace, namespaceIndex);
		// Entries come out in the Hashtable's internal order, not the order they were added, so
		// the order of the written "vm" elements can differ from insertion order.
		for (Iterator vmComponentConfigurationIt = vmComponentConfigurations
				.values().iterator(); vmComponentConfigurationIt.hasNext();) {
			VmComponentConfiguration vmComponentConfiguration = 
				(VmComponentConfiguration) vmComponentConfigurationIt.next();
			vmComponentConfigurationMapper.marshal(marshallingContext, vmComponentConfiguration);
		}
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_VMS);		
	}
	
	/**
	 * Returns the passed configuration filled in, or a new one when null is passed. If the context
	 * is not at a "configuration" element, nothing is consumed and the configuration comes back
	 * unchanged.
	 */
	public SimulationConfiguration unmarshal(
			IUnmarshallingContext unmarshallingContext,
			SimulationConfiguration configuration) throws XMLException {
		if (configuration == null) {
			configuration = new SimulationConfiguration();
		}
		if (unmarshallingContext.isAt(namespace, XML_ELEMENT_CONFIGURATION)) {
			if (unmarshallingContext.hasAttribute(namespace, XML_ATTR_ID)) {
				configuration.setId(unmarshallingContext.attributeText(
						namespace, XML_ATTR_ID));
			}
			if (unmarshallingContext.hasAttribute(namespace, XML_ATTR_NAME)) {
				configuration.setName(unmarshallingContext.attributeText(
						namespace, XML_ATTR_NAME));
			}
			if (unmarshallingContext
					.hasAttribute(namespace, XML_ATTR_ENVIRONMENT)) {
				configuration
						.setSimulationEnvironmentPath(unmarshallingContext
								.attributeText(namespace,
										XML_ATTR_ENVIRONMENT));
			}
			unmarshallingContext
					.parsePastStartTag(namespace, XML_ELEMENT_CONFIGURATION);

			// Runs until the closing "configuration" tag, and each pass consumes one "vms"
			// element or skips one other element.
			while (!unmarshallingContext.isEnd()) {
				// vms
				if (unmarshallingContext.isAt(namespace, XML_ELEMENT_VMS)) {
					unmarshallingContext.parsePastStartTag(namespace,
							XML_ELEMENT_VMS);
					readVmComponentConfigurations(unmarshallingContext,
							configuration.getVmComponentConfigurations());
					unmarshallingContext
							.parsePastEndTag(namespace, XML_ELEMENT_VMS);
				} else {
					// Any other child is skipped whole, whatever its namespace, so extra content
					// does not stop the loop.
					unmarshallingContext.parsePastElement(unmarshallingContext.getElementNamespace(),
							unmarshallingContext.getElementName());
				}
			}
			
			unmarshallingContext.parsePastEndTag(namespace,
					XML_ELEMENT_CONFIGURATION);
		}
		return configuration;
	}	
		
	/**
	 * Reads consecutive "vm" elements until the context is at something else, such as the closing
	 * "vms" tag. Each entry is keyed by its VM component id, so a repeated id replaces the earlier
	 * entry, and a null id makes Hashtable.put throw NullPointerException.
	 */
	private void readVmComponentConfigurations(
			IUnmarshallingContext unmarshallingContext,
			Hashtable vmComponentConfigurations) throws XMLException {
		VmComponentConfigurationMapper vmComponentConfigurationMapper = 
			new VmComponentConfigurationMapper(namespace, namespaceIndex);
		while (unmarshallingContext.isAt(namespace,
				VmComponentConfigurationMapper.XML_ELEMENT_VM)) {
			VmComponentConfiguration vmComponentConfiguration = 
				vmComponentConfigurationMapper
						.unmarshal(unmarshallingContext, null);
			vmComponentConfigurations.put(vmComponentConfiguration
					.getVmComponentId(), vmComponentConfiguration);
		}
	}	
}
