/*
 * Turns a Netlist into linked Item and Connector objects, runs an IChartVerifier over them, and
 * returns the problems found while loading followed by the verifier's problems.
 * getProblemsFromNetlist drives the flow: buildStructureFromNetlist resets per-run state, creates
 * the items, links connector pairs per connection and records each connector's source Net, then
 * calculateNets regroups connected pins into NetlistNet objects. m_nets is not reset between runs,
 * so each call compares its new nets against the previous call's to carry IDs and names over.
 */
package velsato.util.domain.netlist.verifier.alternativestructure;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.editor.UniqueNameRegistry;
import velsato.util.component.ItemInstance;
import velsato.util.domain.netlist.Connection;
import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.verifier.IChartVerifier;
import velsato.util.domain.netlist.verifier.NetlistNet;
import velsato.util.domain.netlist.verifier.VerifierTools;
import velsato.util.file.File;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public class StructureBuilder {
	
	public static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.editors.neteditor");
	private Project m_project;
	private File m_file;
	/**
	 * Load problems are cleared at the start of every build, so problems added before
	 * getProblemsFromNetlist runs do not reach its result.
	 */
	public ArrayList m_loadProblems = new ArrayList();
	
	public UniqueNameRegistry m_itemIdManager;
	public UniqueNameRegistry m_netIdManager;
	public UniqueNameRegistry m_interfaceNameManager;
	
	private ArrayList m_items = new ArrayList();
	private ArrayList m_conns = new ArrayList();
	private ArrayList m_nets = new ArrayList();
	
	/**
	 * Maps each connector to the Net whose connection named it; a later connection overwrites an
	 * earlier entry, so the last Net seen wins.
	 */
	private Hashtable m_loadedNets = new Hashtable();
	
	public StructureBuilder(Project project) {
		m_project=project;
		
		m_itemIdManager = new UniqueNameRegistry();
		m_netIdManager = new UniqueNameRegistry();
		m_interfaceNameManager = new UniqueNameRegistry();
	}
	
	public ArrayList getProblemsFromNetlist(Netlist netlist, File file, IChartVerifier verifier) {
		ArrayList problems = new ArrayList();
		buildStructureFromNetlist(netlist, file);				
		// The verifier sees the structure only after the build has finished, and its problems are
		// appended after the load problems.
		List fehler = verifier.verify(m_items, m_conns);
		
		problems.addAll(m_loadProblems);
		problems.addAll(fehler);
		return problems;
	}
	
    public Project getProject() {
        return m_project;
    }
    
    public File getFile() {
        return m_file;
    }

	public ArrayList getConns() {
		return m_conns;
	}
	
	public void addProblemToLoadProblems(IProblem prob) {
		m_loadProblems.add(prob);
	}
	
	private void buildStructureFromNetlist(Netlist netlist, File file) {
		m_itemIdManager.clear();
		m_netIdManager.clear();
		m_interfaceNameManager.clear();
		m_items.clear();
		m_conns.clear();
		m_loadProblems.clear();
		this.m_file=file;
		
		List itemList;
		ItemInstance ci;
		Item it;
		if (netlist.hasItemList()) {
			itemList = netlist.getItemList();
			int size = itemList.size();
			for (int i=0; i<size; i++) {
				ci = (ItemInstance) itemList.get(i);
				it = new Item(this, ci);
				ci.getInstProperties();
				m_items.add(it);					
				
				// When the Item ends up with an ID different from the instance's, both ends of
				// every connection naming the old ID are rewritten in the passed netlist, so the
				// later lookup through getItemByID still finds the item.
				if (!it.getItemID().equals(ci.getInstID())) {
					// Set new ID in nets
					if (netlist.hasNetList()) {
						List netList;
						Net net;
						netList = netlist.getNetList();
						int netListSize = netList.size();
						for (int j=0; j<netListSize; j++) {
							net = (Net) netList.get(j);
							if (net.hasConnectionList()){
								int connSize = net.getConnectionList().size();
								Connection conn;
								for(int k=0; k<connSize; k++) {
									conn = (Connection) net.getConnectionList().get(k);
									if (conn.m_componentID1 != null && conn.m_componentID1.equals(ci.getInstID())) {										
										conn.m_componentID1 =  it.getItemID();
									}
									if (conn.m_componentID2 != null && conn.m_componentID2.equals(ci.getInstID())){
										conn.m_componentID2 =  it.getItemID();
									}
								}
							}
						}
					}
				}
			}
		}
		
		List nli;
		Net nl;
		if (netlist.hasNetList()) {
			m_loadedNets.clear();
			nli = netlist.getNetList();
			int size=nli.size();
			for (int i=0; i<size; i++) {
				nl = (Net) nli.get(i);
				if (nl.hasConnectionList()) {
					int conSize= nl.getConnectionList().size();
					Connection con;
					Connector cor1, cor2;
					for (int j=0; j<conSize; j++) {
						con = (Connection) nl.getConnectionList().get(j);
						cor1 = (Connector) getConnectorById(con.m_componentID1, con.m_connectorID1);
						cor2 = (Connector) getConnectorById(con.m_componentID2, con.m_connectorID2);
						
						// Unresolved ends and connections from a connector to itself are not
						// linked, but any resolved end is still recorded in m_loadedNets.
						if (cor1 != null && cor2 != null && cor1 != cor2) {					
							cor1.connectToPin(cor2);
						}
						
						//save all nets for later
						if (cor1!=null) m_loadedNets.put(cor1,nl);
						if (cor2!=null) m_loadedNets.put(cor2,nl);
					}
				}
			}
		}
		calculateNets();
	}
	
	private Connector getConnectorById(String compId, String connId) {
		Item item = getItemByID(compId);				
		return getConnectorById(item, connId);
	}
	
	public Connector getConnectorById(Item item, String connId) {
		// A null item, which is the result for an unknown or null component ID, resolves on the
		// first item that is an interface input or output; the recursive call gets that non-null
		// item, so it cannot loop.
		if (item==null) {//first created interface
			int size = m_items.size();
			Item it;
			for (int i=0; i<size; i++) {
				it= (Item) m_items.get(i);
				if (it.isInterfaceInput() || it.isInterfaceOutput()) {
					return getConnectorById(it, connId);
				}				
			}			
		} else if (item.isVertex()) {
			// A vertex ignores connId and always answers with its first pin.
			return item.getFirstPin();
		} else {
			ArrayList ai = item.getAllPins();
			int size = ai.size();
			Connector c;
			for (int i=0; i<size; i++) {
				c=(Connector) ai.get(i);
				if (c.m_id!=null && c.m_id.equals(connId)) {
					return c;
				}
			}
		}
		return null;
	}
		
	public Item getItemByID(String id) {		
		int size = m_items.size();
		Item item;
		// Linear scan returning the first item with an equal ID; a null id matches nothing.
		for (int i=0;i<size; i++) {
			item = (Item) m_items.get(i);
			if (item.getItemID().equals(id)){
				return item;
			}
		}
		return null;
	}

	private void calculateNets() {
		NetlistNet nnet;
		Connector con;
		ArrayList ps=null;
		ArrayList newNets = new ArrayList();
		ArrayList ignoreConnectors = new ArrayList();
		Item item;
		
		int itemSize = m_items.size();		
		for (int h=0;h<itemSize;h++){
			item = (Item) m_items.get(h);
			
			int hSize = item.getAllPins().size();
			for(int i=0; i<hSize; i++){				
				con = (Connector) item.getAllPins().get(i);
				// Each pin group from VerifierTools.getAllPins becomes one NetlistNet, and all its
				// pins are marked as handled so the same group is never built twice; an empty
				// group creates no net.
				if (!ignoreConnectors.contains(con)){
					ps = VerifierTools.getAllPins(con);
					if (ps.size()>0){ // für interface/vertex ohne connection
						ignoreConnectors.addAll(ps);
						nnet = new NetlistNet();
						nnet.m_connectors = ps;
						newNets.add(nnet); //Alle die Berechneten neuen Nets
					}
				}
			}
		}				
		
		int oldSize = m_nets.size();
		NetlistNet onet;		
		int newSize;
		// For each old net, the new nets are scanned: an identical net copies its ID and name, a
		// split copies a unique form of the old ID with "_1" for the piece keeping the old ID and
		// "_2" otherwise, and a merge copies ID and name; identical and merge cases stop the scan.
		for (int j=0; j<oldSize; j++) {
			onet = (NetlistNet) m_nets.get(j);
			newSize = newNets.size();
			for (int i=0; i<newSize; i++) {
				nnet = (NetlistNet) newNets.get(i);
				if (onet.isSameNet(nnet)) {
					nnet.m_netId = onet.m_netId;
					nnet.m_netName = onet.m_netName;
					m_netIdManager.register(nnet, nnet.m_netId);
					break;
				} else if (onet.wasSameNet(nnet)) {
					nnet.m_netId = m_netIdManager.makeUnique(onet.m_netId);
					m_netIdManager.unregister(onet.m_netId);
					if (nnet.m_netId.equals(onet.m_netId)) {
						nnet.m_netName = onet.m_netName+"_1";
					} else {
						nnet.m_netName = onet.m_netName+"_2";
					}
				} else if (nnet.wasSameNet(onet)) {
					nnet.m_netId = onet.m_netId;
					nnet.m_netName = onet.m_netName;
					break;
				}				
				// Every new net visited without a break gets a generated ID if its ID is still
				// empty and takes its ID as its name if the name is empty, then it is registered.
				if (nnet.m_netId.equals("")) {					
					nnet.m_netId = m_netIdManager.generateName("net");
				} 
				if (nnet.m_netName.equals("")) {
					nnet.m_netName = nnet.m_netId;
				}
				m_netIdManager.register(nnet, nnet.m_netId);
			}
		}
		// Kept as the baseline the next build compares against.
		m_nets = newNets;
		
		//set ids and names of networks manually created
		Net loadedNet;
		int newSize2 = m_nets.size();
		for (int k=0;k<newSize2; k++){
			nnet = (NetlistNet) m_nets.get(k);
			// Nets still without an ID, such as every net when there was no previous run, take a
			// unique form of the ID and the name of the loaded Net recorded for their first
			// connector, or a generated ID used as the name too.
			if (nnet.m_netId.equals("")) {
				loadedNet=null;
				if (nnet.m_connectors.size()>0) {
					loadedNet = (Net) m_loadedNets.get(nnet.m_connectors.get(0));
				}
				if (loadedNet != null) {
					nnet.m_netId = m_netIdManager.makeUnique(loadedNet.getInstID());
					nnet.m_netName = loadedNet.getInstName();
				} else {
					nnet.m_netId = m_netIdManager.generateName("net");
					nnet.m_netName = nnet.m_netId;
				}
				m_netIdManager.register(nnet,nnet.m_netId);
			}
			// Runs for every net, whether or not an ID was assigned in this loop.
			nnet.calculateConnectors();
		}
	}
}
