/*
 * Manages probes attached to nets or connectors of a drawing canvas. It keeps three probe specs, a
 * mode string chosen through the menu, the installed probes and their saved properties. The public
 * createProbe methods build a probe of the current mode, and restoreProbes rebuilds saved probes
 * by their stored type. createMenu must run before restoreProbes or disposeProbes, because both
 * read the menu it creates. Adding or removing a probe notifies the change listeners, passing the
 * manager itself.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;
import velsato.ise.framework.IChangeListener;
import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.properties.Properties;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public final class ProbeManager {

  // Kontext zum Auffinden von Komponenten
  private ComponentCollection context;

  /**
   * restoreProbes resolves saved "net_id" values through this canvas.
   */
  public DrawingCanvas netManager;
		
  private List probeTypes = new ArrayList();			// Liste möglicher Probe-Typen (ProbeSpec)
  
  private List probes = new ArrayList();					// Liste installierter Probes (Probe)
  
  /**
   * Compared with ProbeSpec names; "normalMode" matches no spec, and any other value makes
   * isProbeMode true.
   */
  public String mode = "normalMode";										// Modus des Manager (einer der expliziten Typen oder 'normalMode')
  
  private ViewMenu menu;										// Menu für die Auswahl des Modus
  
  private ActionItem normalModeAction;							// Standard-Modus-Auswahl
  
  
  /**
   * The "ProbesManager" subtree of the given properties; each child node holds one saved probe.
   */
  private Properties properties;		// Properties der gespeicherten Probes
  
  private List listeners = new ArrayList( );

  
  public ProbeManager(DrawingCanvas netManager, ComponentCollection context, Properties properties){
  	
  	this.netManager = netManager;
  	
  	this.context = context;
  	
    this.properties = properties.getProperties("ProbesManager");
  
    registerProbeTypes();
  }
  
  
  /**
   * Numbers the nodes handed out by nextProbeProperties; it only grows and is never reset here.
   */
  private int fCounter = 0;
  
  
  /**
   * The first argument is the name that mode and a saved "type" are matched against; this order is
   * the order of the menu entries after the normal entry.
   */
  private void registerProbeTypes(){
 
        probeTypes.add(new ProbeSpec("TextProbe", TextProbe.class,"icon_mode_textprobe.gif","Text-Probe"));
        probeTypes.add(new ProbeSpec("ScopeProbe",Oscilloscope.class,"icon_mode_visualprobe.gif","Scope-Probe"));
        probeTypes.add(new ProbeSpec("VoltmeterProbe",DigitalVoltmeterPlugin.class,"icon_mode_voltmeter.gif","Voltmeter-Probe"));
  }
 
  
  
  /***
   * 
   * Erzeugt eine neue Probe des aktuellen Modus auf einem AbstractNet
   * 
   */
  public final Probe createProbe(AbstractNet net,int cx, int cy, int x, int y){
  	
  	// In normal mode no spec is found, so an error is printed and null is returned.
  	return createProbe(net,cx,cy,x,y,this.mode);
  }
  
  
  /***
   * 
   * Erzeugt eine neue Probe des angegebenen Typs auf einem AbstractNet
   * 
   */
  private Probe createProbe(AbstractNet net,int cx, int cy, int x, int y, String type){
  	
  	IGraphicsContainer ig = null;
  	
	ProbeSpec probe = null;
	// The spec's class is created through its no-argument constructor; a class that is not an
	// IGraphicsContainer throws ClassCastException, which is caught and printed, and null is
	// returned.
	if (( probe = findProbeType(type) )!=null){
		try{
			if ((ig =(IGraphicsContainer)probe.probeClass.newInstance())!=null){
            	
				// The probe is only built here; the caller must pass it to addProbe to list it.
				return  new Probe(this, ig, net, cx, cy, x, y, probe);
			}
			else{
				System.err.println("IGraphicsContainer error");
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}	 
	}
	else System.err.println("Kein Probe vom Typ '"+this.mode +"' verfügbar!");
		      	
  	return null;
  }
  
  
  /***
   * 
   * Erzeugt eine neue Probe des aktuellen Modus auf einem Connector
   * 
   */
  public final Probe createProbe(Connector connector,int cx, int cy, int x, int y){
  	
  	// Same lookup as the net variant, but the probe is bound to a connector.
  	return createProbe(connector,cx,cy,x,y,this.mode);
  }
  
  
  /***
   * 
   * Erzeugt eine neue Probe des angegebenen Typs auf einem Connector
   * 
   */
  private Probe createProbe(Connector connector,int cx, int cy, int x, int y, String type){
  	
  	IGraphicsContainer ig = null;
  	
	ProbeSpec probe = null;
	if (( probe = findProbeType(type) )!=null){
		try{
			if ((ig =(IGraphicsContainer)probe.probeClass.newInstance())!=null){
            	
				return  new Probe(this, ig, connector, cx, cy, x, y, probe);
			}
			else{
				System.err.println("IGraphicsContainer error");
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}	 
	}
	else System.err.println("Kein Probe vom Typ '"+this.mode +"' verfügbar!");
		      	
  	return null;
  }
  
  
  
  /***
   * 
   * Fügt Probe in Probe-Liste ein und benachrichtigt die Listener.
   *  
   */
  public final void addProbe(Probe probe){
    
  	this.probes.add(probe);
    
  	notifyListeners(this);
  }
    
    
  public final void removeProbe(Probe probe){
  	
    // The listeners are notified even if the probe was not in the list.
    this.probes.remove(probe);
    
    notifyListeners(this);
  } 
  
  
  /***
   * 
   * Findet Connector anhand eines Namens der Form 'Komponente.Connector'
   *   
   */
  private Connector findConnector(String name){
  	
	// The name is split at the first dot: "Amp.out" gives component "Amp" and connector "out", and
	// "Amp.in.x" gives "Amp" and "in.x". A name with no dot or a leading dot yields null.
	int dotx = name.indexOf(".");

	if (dotx>0){
		String componentName = name.substring(0,dotx);
	  	String connectorName = name.substring(dotx+1);
	  	
	  	ComponentEditPart c = null;
	  	if ((c= context.getComponent(componentName)) != null) {
  		return c.getConnector(connectorName);
  	}
  }
  	return null;
  }
    
    
  /***
   * 
   * Ermittelt den Gesamt-Display-Bereich aller existierenden Probes
   * 
   */
  public final Point getSize(){
  	
		// For example, a probe at x=20 with width 100 reaches 120, and the 10-pixel margin gives
		// 130; with no probes the result is (10,10).
		int maxX=0;
		int maxY=0;
		Iterator i = probes.iterator();
    	while (i.hasNext()) {
      		Probe p = (Probe)i.next();
      		Rectangle bb = p.getDisplayBounds();
      		int tmpWidth = bb.x+bb.width;
      		int tmpHeight = bb.y+bb.height;
			if (tmpWidth > maxX) maxX = tmpWidth;
			if (tmpHeight > maxY) maxY = tmpHeight;
		}
		return new Point(maxX+10,maxY+10);
  }
    
    
  /***
   * 
   * Findet Probe-Type anhand des Namens
   * 
   */
  private ProbeSpec findProbeType(String name){
  	
    Iterator i = this.probeTypes.iterator();
    
    while (i.hasNext()){
  		ProbeSpec probeClass = (ProbeSpec)i.next();
    
  		// The match is exact and case-sensitive, and the first matching spec is returned.
  		if (probeClass.name.equals(name)) return probeClass;
    }
    		
    return null;
  }
    
    
    
  /***
   * 
   * Liefert eine ProbeManager-Menu für Auswahl des aktuellen Modus zurück.
   * 
   */
  public final ViewMenu createMenu(){
    
    // The mode is reset first, so the normal action always starts selected and no probe action
    // does.
    this.mode = "normalMode";
    
    this.menu = new ViewMenu("info.menu");
    
    this.normalModeAction = new ActionItem ("menu.normal",1,"icon_mode_normal.gif"){
       	public final void run(){
       		// run switches the mode only if the item is selected after the click.
       		if (this.isSelected()) mode = "normalMode";
      	}
    };
    
    normalModeAction.addLocation(16);
    // Mode actions start disabled; restoreProbes enables them and disposeProbes disables them
    // again.
    normalModeAction.setEnabled(false);
    menu.addAction(normalModeAction);
    
    if (this.mode.equals("normalMode"))
  	normalModeAction.setSelected(true);
    
    Iterator i = probeTypes.iterator();
    
    while (i.hasNext()){
    	
      ProbeSpec probeSpec = (ProbeSpec)i.next();
      
      // A final copy, so each anonymous action captures its own type name.
      final String typeName = probeSpec.name;
      
      final ActionItem action = new ActionItem (probeSpec.label,1,probeSpec.icon){
        public final void run(){
          if (this.isSelected()) mode = typeName;
        }
      };
      
      action.addLocation(16);
      action.setEnabled(false);
      menu.addAction(action);
      
      if (this.mode.equals(typeName))
        action.setSelected(true);
    }

    return menu;
  }
    
  public final Properties nextProbeProperties(){
    // Post-increment: the first call gives "probe_0", the next "probe_1".
    return this.properties.getProperties("probe_"+fCounter++);
  }
      
    
  /**
   * Despite the name, each probe is hidden here.
   */
  public final void refreshProbes(){
  	
    Iterator i = probes.iterator();
    	
    while (i.hasNext()){
      
      Probe probe = (Probe)i.next();
      
      probe.hide();
    }
  }
    
    
  /***
   * 
   * Liefert ob der Manager gerade im Probe-Modus ist.
   * 
   */
  public final boolean isProbeMode(){
    if (!this.mode.equals("normalMode")) return true;
    return false;
  }  
 
  
  public final void startProbes(){
    
	  Iterator i = probes.iterator();
    
	  while (i.hasNext()){
		  Probe probe = (Probe)i.next();
		  probe.show();
	  }		
  }
  
  public final void restoreProbes(){
    
	  // Reads the menu, so createMenu must have been called first or a NullPointerException
	  // follows.
	  for (int i=0;i<this.menu.getActions().length;i++)
		  this.menu.getActions()[i].setEnabled(true);
    
	  String[] names = this.properties.getChildrenNames();
	  for (int i=0;i<names.length;i++){
      
		  String name = names[i];
      
      
		  Properties probeProperties = this.properties.getProperties(name);
      
		  // -1 marks a missing value; a probe is rebuilt only if all four coordinates are present.
		  int cx = probeProperties.getInt("x",-1);
		  int cy = probeProperties.getInt("y",-1);
		  int x = probeProperties.getInt("net_x",-1);
		  int y = probeProperties.getInt("net_y",-1);
		  String probeType = probeProperties.get("type","");
		  String net_id = probeProperties.get("net_id","");
		  // If a net with the saved id exists it wins over the connector.
		  AbstractNet net = netManager.getItem(net_id);
		  Connector connector = this.findConnector(probeProperties.get("connector_id",""));
      
		  // Remove old properties
		  probeProperties.remove();
      
		  // The saved node has already been removed, so entries with missing coordinates, unknown
		  // targets or unknown types are dropped for good.
		  if ((cx != -1) && (cy != -1) &&(x != -1) && (y != -1)){
			  Probe probe = null;
			  if (net != null)
				  probe = createProbe(net, cx, cy, x, y, probeType);
			  else if (connector!=null)
				  probe = createProbe(connector, cx, cy, x, y, probeType);
			  if (probe != null)
				  addProbe(probe);
		  }
	  }
  }  	
    
    
  /***
   * 
   * Deaktiviert die Modus-Aktionen und entfernt alle Probes
   * 
   */
  public final void disposeProbes(){
	  // Any exception, for example a null menu, is swallowed, and the probe list may then not be
	  // cleared.
	  try{
		  // Actions deaktivieren
		  for (int i=0;i<this.menu.getActions().length;i++)
			  this.menu.getActions()[i].setEnabled(false);
		  
		  // Probes löschen
		  Iterator i = probes.iterator();
		  
		  while (i.hasNext()){      
			  Probe probe = (Probe)i.next();      
			  probe.dispose();
		  }
		  probes.clear();
	  }
	  catch(Exception e){
	  }
  }  
    
    
  /**
   * Each probe is refreshed here, not hidden.
   */
  public final void stopProbes(){
    
	  Iterator i = probes.iterator();
    
	  while (i.hasNext()){
      
		  Probe probe = (Probe)i.next();
		  probe.refresh();
	  }
  }  	

    
  /**
   * Listeners are called in the order they sit in the list, each receiving the given event.
   */
  private void notifyListeners( Object event ) {
    Iterator iter = listeners.iterator( );
    while( iter.hasNext( ) ) {
      IChangeListener listener = ( IChangeListener )iter.next( );
    
      listener.modelChanged( event );
    }
  }
}
