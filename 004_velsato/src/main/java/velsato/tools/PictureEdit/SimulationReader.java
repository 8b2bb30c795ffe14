/*
 * Reads a simulation document from an XML stream element by element: it requires a "velsato" root
 * whose first child is "simulation", stores the name attribute, fills the profile and library
 * lists of the target document, and hands description, netlist chart and drawing elements to their
 * own readers. Elements it does not recognise are consumed and discarded, so unknown content does
 * not stop reading. The namespace fields stay at null and 0 and are passed to every nested reader.
 */
package velsato.tools.PictureEdit;

import java.io.InputStream;
import java.util.List;

import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshaller implementation for the "simulation" element of a velsato document.
 */
public final class SimulationReader {
	/** Fixed URI for namespace. */
	private String namespaceUri = null;

	/** Index of namespace URI in context. */
	private int namespaceIndex = 0;

	/**
	 * Expects a "velsato" root whose first child is "simulation". A null document argument gets a
	 * new instance filled and returned.
	 */
	public final SimulationDocument readSimulation(SimulationDocument simulation, InputStream in) throws XMLException {
		IUnmarshallingContext ctx = velsato.util.xml.UnmarshallingContextFactory.create("jibx", in);

		if (simulation == null)
		    simulation = new SimulationDocument();

		// parse past the start tag of the root element
		ctx.parsePastStartTag(namespaceUri, "velsato");
		// Anything other than "simulation" right after the root start tag ends reading with an
		// error raised by the context.
		if (!ctx.isAt(namespaceUri, "simulation")) {
			ctx.throwStartTagNameError(namespaceUri, "simulation");
		}
		// A missing name attribute yields "undefined".
		simulation.name = ctx.attributeText(namespaceUri, "name", "undefined");
		String img = ctx.hasAttribute(namespaceUri, "icon") ? ctx.attributeText(namespaceUri, "icon") : null;
		String preview = ctx.hasAttribute(namespaceUri, "preview") ? ctx.attributeText(namespaceUri, "preview") : null;
		ctx.parsePastStartTag(namespaceUri, "simulation");
		// Each branch consumes one complete child element, so the loop moves on sibling by sibling
		// until the end tag of "simulation" is reached.
		while (!ctx.isEnd()) {
			if (ctx.isAt(namespaceUri, "profiles")) {
			    readProfiles(ctx, simulation.profiles);
			} else if (ctx.isAt(namespaceUri, "description")) {
				DescriptionUnmarshaller editor = new DescriptionUnmarshaller(namespaceUri, namespaceIndex);
				editor.unmarshal(null, ctx);
			} else if (ctx.isAt(namespaceUri, "libraries")) {
				readLibraries(ctx, simulation.libraries);
			} else if (ctx.isAt(namespaceUri, "chart")) {
			    String domain = ctx.attributeText(namespaceUri, "domain", "");					
				// Only charts whose domain attribute is "netlist" are read; a missing domain
				// defaults to the empty string and is skipped like any other domain.
				if (domain.equals("netlist")) {
					NetlistUnmarshaller netEditor = new NetlistUnmarshaller(namespaceUri, namespaceIndex, "chart");
					netEditor.unmarshal(null, ctx);
				} else {
					// skip charts of other domains
					CompatibilityTools.buildString(ctx);
				}
			} else if (ctx.isAt(namespaceUri, "drawing")) {
                DrawingParser editor = new DrawingParser(namespaceUri, namespaceIndex);
                editor.parseDrawing(null, ctx);
                continue;
			} else {
				CompatibilityTools.buildString(ctx);
			}
		}
		ctx.parsePastEndTag(namespaceUri, "simulation");
		ctx.parsePastEndTag(namespaceUri, "velsato");
		return simulation;
	}	

	/**
	 * List reader implementation for content of "library" subclass.
	 */
	private void readLibraries(IUnmarshallingContext ctx, List libraries) throws XMLException {
		ctx.parsePastStartTag(namespaceUri, "libraries");
		// A library without a name attribute is not added, but its element is still consumed so
		// later libraries are read.
		while (ctx.isAt(namespaceUri, "library")) {
			if (ctx.hasAttribute(namespaceUri, "name")) {
				LibraryDescription library = new LibraryDescription();
				library.setName(ctx.attributeText(namespaceUri, "name"));
				
				if (ctx.hasAttribute(namespaceUri, "location")) {
					library.setLocation(ctx.attributeText(namespaceUri, "location"));
				}
				if (ctx.hasAttribute(namespaceUri, "dir")) {
					// Backslashes become forward slashes, so "lib\sub" is stored as "lib/sub".
					library.setDirectory(ctx.attributeText(namespaceUri, "dir").replace("\\", "/"));
				}
			
				libraries.add(library);
			}
			ctx.parsePastEndTag(namespaceUri, "library");
		}
		ctx.parsePastEndTag(namespaceUri, "libraries");
	}
    
	/**
	 * List reader implementation for content of "profiles" subclass.
	 */
	private void readProfiles(IUnmarshallingContext ctx, List profiles) throws XMLException {
		ctx.parsePastStartTag(namespaceUri, "profiles");
		String name, revision, build;
		while (ctx.isAt(namespaceUri, "profile")) {
			// A profile is added only when name, revision and build are all present; incomplete
			// profiles are skipped.
			if (ctx.hasAttribute(namespaceUri, "name") &&
			        ctx.hasAttribute(namespaceUri, "revision") &&
			        ctx.hasAttribute(namespaceUri, "build")) {
				
                name = ctx.attributeText(namespaceUri, "name");
                revision = ctx.attributeText(namespaceUri, "revision");
                build = ctx.attributeText(namespaceUri, "build");
			    
			    profiles.add(new PictureEditProfile(name, revision, build));
			}
			ctx.parsePastEndTag(namespaceUri, "profile");
		}
		ctx.parsePastEndTag(namespaceUri, "profiles");
	}

}
