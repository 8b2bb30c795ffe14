/*
 * Reads an XML document whose root is velsato, wrapping a simulation element, and fills a
 * SimulationContent with its name attribute, its profiles into entries and its libraries into
 * nodes. Description, netlist chart and drawing children go to their own unmarshallers with a null
 * target. Any other child is passed to CompatibilityTools.buildString so parsing can move on. The
 * fixed namespace and revision fields are passed to every lookup and sub-unmarshaller.
 */
package velsato.tools.FontEdit;

import java.io.InputStream;
import java.util.List;

import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class SimulationReader {

	/**
	 * Passed as the namespace for every tag and attribute lookup in this class.
	 */
	private String namespace = null;
	
	/**
	 * Handed to each sub-unmarshaller, and never changed here.
	 */
	private int revision = 0; 
	
	/**
	 * Fills item from a velsato/simulation document read from stream. A new SimulationContent is
	 * created when item is null, and the filled item is returned.
	 */
	public final SimulationContent readSimulation(SimulationContent item, InputStream stream) throws XMLException {
		// The "jibx" key selects which context implementation the factory builds.
		IUnmarshallingContext context = UnmarshallingContextFactory.create("jibx", stream);
		if (item == null) {
			item = new SimulationContent();
		}
		// The root must be velsato and its first child must be simulation. Any other start tag is
		// reported through throwStartTagNameError.
		context.parsePastStartTag(namespace, "velsato");
		if (context.isAt(namespace, "simulation") == false) {
			context.throwStartTagNameError(namespace, "simulation");
		}		
		// open the simulation
		item.name						= context.attributeText  (namespace, "name", "undefined");
		// Icon and preview are read when present, but their values are not stored.
		if (context.hasAttribute(namespace, "icon") == true)	
			context.attributeText(namespace, "icon");
		if (context.hasAttribute(namespace, "preview") == true) 
			context.attributeText(namespace, "preview");
		// Attributes are read before this call because it moves the context past the start tag
		// that carries them.
		context.parsePastStartTag(namespace, "simulation");
		// parse simulation children
		while (context.isEnd() == false) {
			// check which child we are in
			if (context.isAt(namespace, "profiles") == true) {
				readProfiles(context, item.entries);
			} else if (context.isAt(namespace, "description") == true) {
				DescriptionUnmarshaller unmarshaller = new DescriptionUnmarshaller(namespace, revision);
				unmarshaller.parseDescription(null, context);
			} else if (context.isAt(namespace, "libraries") == true) {
				readLibraries(context, item.nodes);
			} else if (context.isAt(namespace, "chart") == true) {
				// read a chart -> read only netlist files
				String domain = context.attributeText(namespace, "domain", "");
				if (domain.equals("netlist") == true) {
					NetlistUnmarshaller unmarshaller = new NetlistUnmarshaller(namespace, revision, "chart");
					unmarshaller.unmarshal(null, context);
				} else {
					CompatibilityTools.buildString(context);
				}
			} else if (context.isAt(namespace, "drawing") == true) {
				DrawingUnmarshaller unmarshaller = new DrawingUnmarshaller(namespace, revision);
				unmarshaller.parseDrawing(null, context);
			} else {
				// maybe an undefined element has been started
                CompatibilityTools.buildString(context);
			}
		}
		// close the simulation
		context.parsePastEndTag (namespace, "simulation");
		context.parsePastEndTag (namespace, "velsato");
		
		return item;
	}
	
	/**
	 * Only library elements that carry a name are added. A dir value has its backslashes turned
	 * into slashes, so "lib\sub" becomes "lib/sub".
	 */
	private void readLibraries(IUnmarshallingContext context, List libraries) throws XMLException {
		context.parsePastStartTag(namespace, "libraries");
		while (context.isAt(namespace, "library")) {
			if (context.hasAttribute(namespace, "name") == true) {
				LibraryDescription library = new LibraryDescription();
				library.setName(context.attributeText(namespace, "name"));
				if (context.hasAttribute(namespace, "location") == true)
					library.setLocation(context.attributeText(namespace, "location"));
				if (context.hasAttribute(namespace, "dir") == true)
					library.setDirectory(context.attributeText(namespace, "dir").replace("\\", "/"));
				// add to the libraries
				libraries.add(library);
			}
			context.parsePastEndTag(namespace, "library");
		}
		context.parsePastEndTag(namespace, "libraries");
	}
	
	/**
	 * A profile is kept only when name, revision and build are all present, and any other profile
	 * element is passed over by the end-tag call.
	 */
	private void readProfiles(IUnmarshallingContext context, List profiles) throws XMLException {
		context.parsePastStartTag(namespace, "profiles");
		while (context.isAt(namespace, "profile")) {
			if (context.hasAttribute(namespace, "name") == true &&
				context.hasAttribute(namespace, "revision") == true &&
				context.hasAttribute(namespace, "build") == true ) {
				Profile2 profile = new Profile2(context.attributeText(namespace, "name"), 
											   context.attributeText(namespace, "revision"), 
											   context.attributeText(namespace, "build"));
				profiles.add(profile);
			}
			context.parsePastEndTag(namespace, "profile");
		}
		context.parsePastEndTag(namespace, "profiles");
	}
	
}
