/*
 * Holds a project item of type "simulation" whose lists and title are filled by a SimulationReader
 * from a stream passed to load; when constructed with a path, the title read is then prefixed with
 * that path.
 */
package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.XMLException;

/**
 * Provides a facility for simulation files contained in projects.
 * 
 */
public final class SimulationContent 
extends EditableItem implements ValueAccessor {

	public List entries;
	public List nodes = new ArrayList();
	private String basePath;

	public SimulationContent()  {
		super("simulation", null);
		entries = new ArrayList();
	}
	
	public SimulationContent(String path) throws XMLException, IOException {
		this();
		basePath = path;
  }

	public final SimulationContent load(InputStream inputStream) throws XMLException, IOException {
		SimulationReader simulationReader = new SimulationReader();
    simulationReader.readSimulation(this, inputStream);
    // For example, basePath "proj" and title "a.sim" give "proj/a.sim"; without a base path the
    // title stays as read.
    String absPath = basePath + "/" + super.title;
    if (basePath != null) {
      super.title = absPath;
    }
    return this;
  }

}
