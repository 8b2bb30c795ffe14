/*
 * Turns one netlist item instance into a verifier node with its list of pins. The constructor
 * picks one of four cases from the instance flags. A vertex or an interface gets a single
 * generated pin, a generic item builds its pins from its interface backup, and a component is
 * first loaded from its source through the builder's project. Every case settles the item ID
 * through the builder's shared ID registry, and the item is registered under that ID last.
 * Interface names go into a second shared registry, and loading problems are added to the
 * builder's load problem list.
 */
package velsato.util.domain.netlist.verifier.alternativestructure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import velsato.editor.UniqueNameRegistry;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.datatype.IDataType;
import velsato.util.domain.netlist.NetlistLoadProblemLocation;
import velsato.util.domain.netlist.NetlistProblem;
import velsato.util.domain.netlist.verifier.IItem;

public class Item implements IItem {
	
	private static final String NEW_ID_PREFIX="interface";
	private static final String CONNECTOR_DEFAULT_ID="connector";
	
	private String m_name;
	private String m_itemID;
	private String m_source;
	
	private Interface m_interface;
	private ArrayList m_pinList = new ArrayList();

	private StructureBuilder m_structureBuilder;
	private ItemInstance m_componentInstance;
	
	private boolean m_isVertex;
	private boolean m_isInterfaceInput;
	private boolean m_isInterfaceOutput;
	
	private UniqueNameRegistry m_connectorIdManager; 
	private UniqueNameRegistry m_propertyIdManager; 	
	
	public Item(StructureBuilder structureBuilder, ItemInstance compInst) {	
		m_structureBuilder=structureBuilder;
		
		// A null instance is replaced by a new instance marked as vertex, so it takes the vertex
		// branch below.
		if (compInst==null) {
			compInst = new ItemInstance();
			compInst.setAsVertex(true);
		}
		m_componentInstance=compInst;
		m_isVertex=compInst.isVertex();
		m_isInterfaceInput=compInst.isInput();
		m_isInterfaceOutput=compInst.isOutput();
		m_connectorIdManager = new UniqueNameRegistry();
		m_propertyIdManager = new UniqueNameRegistry();
		
		if (m_isVertex) {
			m_name = "Vertex";
			m_source = "";
			m_interface = new Interface();
			// m_name is already "Vertex" here, so with no instance ID the ID is generated from
			// "Vertex". The "unnamed" branch is not reached for vertices, and the pin is then
			// named "Vertex".
			calculateIDandName(compInst);
			String id = m_connectorIdManager.makeUnique(CONNECTOR_DEFAULT_ID);
			Connector con = new Connector(structureBuilder, id, m_name);
			addPin(con);
			m_connectorIdManager.register(con,id);			
		} else if (m_isInterfaceInput || m_isInterfaceOutput){
			m_name = m_componentInstance.getName();
			m_source = m_componentInstance.getSource();
			m_interface = new Interface();
			calculateIDandName(compInst);		
			String id = m_connectorIdManager.makeUnique(CONNECTOR_DEFAULT_ID+'_'+"0");
			Connector con = new Connector(structureBuilder, id, m_name);
			addPin(con);
			m_connectorIdManager.register(con,id);			
			
			// This runs only after the pin exists, because setInterfacePinMode writes to the first
			// pin.
			if (m_isInterfaceInput) setInterfacePinMode(0);
			else setInterfacePinMode(1);
		} else if (m_componentInstance.isGeneric()){ // Generic
			m_name=m_componentInstance.getName();						
			m_source=m_componentInstance.getSource();
			m_itemID=m_componentInstance.getInstID();
			
			// Without a stored interface backup, the generic item falls back to a new Interface.
			if (m_componentInstance.hasInterfaceBackup()) m_interface = m_componentInstance.getInterfaceBackup();
			else m_interface = new Interface();
			
			loadInterfaceParameters();
			calculateIDandName(compInst);
					
		} else { // Component
			loadItemParameters();
		}
		// Registration comes after every branch, once m_itemID is final.
		m_structureBuilder.m_itemIdManager.register(this, m_itemID);
	}
	
	/**
	 * A non-empty instance ID is made unique in the shared registry. Otherwise interfaces get an
	 * ID generated from "interface" and other items one generated from their name. Example: an
	 * input interface with an empty name and an empty ID gets an ID from "interface" and a name
	 * generated from "in".
	 */
	private void calculateIDandName(ItemInstance compInst) {
		//happens that an interface has an ID
		if (compInst.getInstID()==null || compInst.getInstID().equals("")) {
			if (m_name.equals("")) {// new interface / vertex
				m_itemID = m_structureBuilder.m_itemIdManager.generateName(NEW_ID_PREFIX);
				if (m_isInterfaceInput) {
					m_name = m_structureBuilder.m_interfaceNameManager.generateName("in");
				} else if (m_isInterfaceOutput) {
					m_name = m_structureBuilder.m_interfaceNameManager.generateName("out");
				} else {
					m_name = "unnamed"; //Vertex
				}
			} else {
				if (m_isInterfaceInput||m_isInterfaceOutput) {
					m_itemID = m_structureBuilder.m_itemIdManager.generateName(NEW_ID_PREFIX);
				} else {
					m_itemID = m_structureBuilder.m_itemIdManager.generateName(m_name);
				}				
			}
		} else {
			m_itemID=m_structureBuilder.m_itemIdManager.makeUnique(compInst.getInstID());
		}			
		// Only interfaces are recorded in the interface name registry, under their final name.
		if (m_isInterfaceInput||m_isInterfaceOutput) m_structureBuilder.m_interfaceNameManager.register(this, m_name);
	}
	
	private void loadInterfaceParameters() {
		
		// Connectors
		if (m_interface.hasConnectorList()) {
			String st;
			IDataType dt;
			IfConnector con;
			for (Iterator it = m_interface.getConnectorList().iterator(); it.hasNext();) {
				con = (IfConnector) it.next();					
				// Connector ids from the interface go through makeUnique per item before
				// registration. Netlist connections are later matched against these pin ids.
				String id = m_connectorIdManager.makeUnique(con.getId());
				Connector pin = new Connector(m_structureBuilder, id, con.getName());
				addPin(pin);
				m_connectorIdManager.register(pin,id);
				if (con.isOutput()) pin.m_mode = 1;
				else pin.m_mode = 0;
				
				if (con.isContinous()) pin.m_timeDomain = 1;
				else if (con.isDiscrete()) pin.m_timeDomain = 2;
				else pin.m_timeDomain = 0;
				
				// If getDataType gives null, dt.setID throws NullPointerException. The catch
				// records an error at this item, and the pin keeps a null data type.
				dt =null;
				try {
					dt = (IDataType)con.getDataType();
					// get this connector's type ID				
					st = con.getId();
					// set connector's ID in type
					dt.setID(st);
				} catch (NullPointerException e) {				 								
					NetlistProblem problem = new NetlistProblem();
					problem.setFile(m_structureBuilder.getFile());						
					problem.setMessage("Datatype not found for connector: '"+con.getName()+"'");
					problem.setError();			
					problem.setPosition(new NetlistLoadProblemLocation(1, this.m_itemID));
					m_structureBuilder.addProblemToLoadProblems(problem);
				}
				pin.m_dataType = dt;						
			}
		}
		
		// Parameters are iterated but not evaluated here
		if (m_interface.hasPropertyList()) {			
			for (Iterator it = m_interface.getPropertyList().iterator(); it.hasNext();) {
				it.next();
			}
		} 		
	}
	
	/**
	 * Takes name, source and ID straight from the instance, then loads the component. An
	 * IOException or a null result leaves a new Component, so the calls below still have an
	 * object.
	 */
	private void loadItemParameters() {
		m_name=m_componentInstance.getName();						
		m_source=m_componentInstance.getSource();
		m_itemID=m_componentInstance.getInstID();
					
		//load component
		Component com = null;
		try {
			com = com.load(m_source, m_structureBuilder.getProject(), true);
		} catch (IOException ioe) {}
		if (com==null) com = new Component();
				
		// The instance name wins; the component's name is used only when the instance has none,
		// and calculateIDandName may then generate the ID from it.
		if (m_name.equals("")) {
			m_name=com.getName();
		}						
	
		calculateIDandName(m_componentInstance);
			
		// Pins are built only when the component has a drawing and the instance has an interface
		// backup. Otherwise the item keeps no pins and an error message from the resource bundle
		// is recorded.
		if (com.hasDrawing() && m_componentInstance.hasInterfaceBackup()){
			m_interface = m_componentInstance.getInterfaceBackup();
			loadInterfaceParameters();
		} else {
			NetlistProblem problem = new NetlistProblem();				
			problem.setMessage(m_structureBuilder.m_resourceBundle.getString("error.load.drawing.interface"));					
			problem.setError();			
			problem.setPosition(new NetlistLoadProblemLocation(1, this.m_itemID));
			m_structureBuilder.addProblemToLoadProblems(problem);				
		}
	}
	
	/**
	 * Mode 0 marks the item as input but sets its pin mode to 1, the value loadInterfaceParameters
	 * gives output connectors; mode 1 does the reverse. Any other mode changes nothing.
	 */
	private void setInterfacePinMode(int mode) {		
		if (m_isInterfaceInput || m_isInterfaceOutput) {
			if (mode==0) {
				getFirstPin().m_mode = 1;
				m_isInterfaceInput = true;
				m_isInterfaceOutput=false;
			} else if (mode==1) {
				getFirstPin().m_mode = 0;
				
				m_isInterfaceInput = false;
				m_isInterfaceOutput=true;
			}			
		}
	}
	
	/**
	 * Sets the back reference, so the pin's getItem returns this item.
	 */
	private void addPin(Connector pin) {
		m_pinList.add(pin);
		pin.m_item = this;
	}
		
	/**
	 * Vertex and interface items are looked up through this single pin.
	 */
	public Connector getFirstPin() {
		if (m_pinList.size()>0) return ((Connector)m_pinList.get(0));
		else return null;
	}
	

	public String getItemID() {
		return m_itemID;
	}
	
	public boolean isVertex() {
		return m_isVertex;
	}
	
	public boolean isInterfaceInput() {
		return m_isInterfaceInput;
	}
	public boolean isInterfaceOutput() {
		return m_isInterfaceOutput;
	}
	public ArrayList getAllPins() {
		return m_pinList;
	}
	
	public boolean isGeneric(){
		return m_componentInstance.isGeneric();
	}

	public boolean wasGeneric(){
		return m_componentInstance.wasGeneric();
	}
}
