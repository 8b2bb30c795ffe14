package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.XMLException;

/**
 * This class represents the root node in the XML tree.
 */
public final class SimulationDocument extends EditableItem implements ValueHolder {
	
	/**
	 * Holds the list of classrefs.
	 */
	public List classrefs;

	/**
	 * Holds the path to the file location, if any. 
	 */
	private String path;

	/**
	 * Holds the list of configurations.
	 */
	public List configurations = new ArrayList();

	/**
	 * Creates an empty document.
	 */
	public SimulationDocument() {
		// The root element is named "simulation" and has no parent.
		super("simulation", null);
		classrefs = new ArrayList();
	}
	
	/**
	 * Creates a document for the given path.
	 */
	public SimulationDocument(String path) throws XMLException, IOException {
		// Only stores the path. Nothing is read until load is called.
		this();
		this.path = path;
	}

	/**
	 * Reads the document from the given stream.
	 */
	public final SimulationDocument load(InputStream inputStream) throws XMLException, IOException {
		// Fills this document in place and returns it so the call can be chained.
		SimulationReader sr = new SimulationReader();
		sr.readSimulation(this, inputStream);
		String name = this.path + "/" + this.name;
		return this;
	}
}
