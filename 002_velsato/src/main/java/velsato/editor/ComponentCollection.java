/*
 * Holds a map of component edit parts keyed by string ID and relays their combined state to a
 * DrawingCanvas host. setComponents replaces the map and recomputes readiness, which reaches the
 * host through forwardFlag. Painting, connector hit-testing and extent measuring all walk the same
 * map. prepareAndStart runs two passes over it: initRuntime on every part, then startSimulation on
 * every part.
 */
package velsato.editor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public final class ComponentCollection {

    private static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ise");
    private static Logger logger = LoggerFactory.createLogger("Desktop");
    /**
     * Map from ID to ComponentEditPart; it stays null until setComponents is called, which the
     * null checks in updateReadyState, paint and findElementAt allow for.
     */
    private Map /* String -> ComponentEditPart */ components;
    private DrawingCanvas host;
    
    
    public ComponentCollection(DrawingCanvas host) {
        this.host = host;
    }


    /**
     * Sends true only when every part is ready. A null map sends false, but an empty map sends
     * true because the loop never runs.
     */
    public final void updateReadyState() {

        if (components == null) {
            host.forwardFlag(false);
            return;
        }		
        
        for (Iterator i = components.values().iterator(); i.hasNext();) {
            ComponentEditPart component = (ComponentEditPart) i.next();

            if (!component.isReady()) {
                host.forwardFlag(false);
                return;
            }	
        }
        
		host.forwardFlag(true);
	}


	public final void paint(GC gc) {
		if (components != null) {
			for (Iterator i = components.values().iterator(); i.hasNext();) {
				ComponentEditPart component = (ComponentEditPart) i.next();
				component.paint(gc);
			}
		}
	}

	public final Composite getHostComposite() {
		return this.host.canvas;
	}

	/**
	 * Needs a map to have been set. The extent is the largest location plus size over all parts,
	 * starting from (0,0): a part at (10,20) sized (30,5) and one at (0,40) sized (15,15) give
	 * (40,55). An empty map gives (0,0).
	 */
	public final Point getExtent() {
		int x = 0;
		int y = 0;
		
        for (Iterator i = components.values().iterator(); i.hasNext();) {
            ComponentEditPart component = (ComponentEditPart) i.next();
            Point size = component.getSize();
            Point location = component.getLocation();
            
            int compoX = location.x + size.x;
            int compoY = location.y + size.y;
            
            if (compoX > x) {
            	x = compoX;
            }
            
            if (compoY > y) {
            	y = compoY;
            }
        }
		
        return new Point(x, y);		
	}


	public final List getItems() {
		return this.host.host.loadOpenProjects();
	}


	/**
	 * Returns the first connector, in map iteration order, whose area holds the point, and marks
	 * it highlighted. Connectors highlighted by earlier calls are not cleared here. Returns null
	 * when nothing is hit or no map is set.
	 */
	public final ConnectorDrawer findElementAt(int mx, int my) {
		if (components != null) {
			for (Iterator iter = components.values().iterator(); iter.hasNext();) {
				ComponentEditPart component = (ComponentEditPart) iter.next();
				Collection cConnects = component.getChildren();
				for (Iterator iter2 = cConnects.iterator(); iter2.hasNext();) {
					ConnectorDrawer connector = (ConnectorDrawer) iter2.next();
					if (connector.contains(new Point(mx, my))) {
						connector.setHighlighted(true);
						return connector;
					}
				}
			}
		}
		return null;
	}


	public final ComponentEditPart getComponent(String id) {
		return (ComponentEditPart)this.components.get(id);
	}


	/**
	 * Recomputing readiness right away keeps the host's flag in step with the new set of parts.
	 */
	public final void setComponents(Map components) {
		this.components = components;
		this.updateReadyState();
	}


	public final void refresh() {
		host.refreshAsync();
	 }

    /**
     * Needs a map to have been set. Two separate loops ensure every part is initialized before any
     * part starts.
     */
    public final void prepareAndStart() throws ComponentException {
        // try to init runtime
        for (Iterator i = components.values().iterator(); i.hasNext();) {
            ComponentEditPart part = (ComponentEditPart) i.next();

            try {
                logger.info("  " + resources.getString("simulation.component.prepare") + " '" + part.label + "' " + "(ID: " + part.name + ")" + " ...");
                part.initRuntime();
            } catch (Exception e) {
                // Stops every part in the map before rethrowing, including the failing part and
                // parts not yet initialized.
                this.disposeAll();
                throw new ComponentException(resources.getString("error.component.prepare") + " " + part.label + " (" + part.name + ")", e);
            }
        }

        // call runtime to start the simulation
        for (Iterator i = components.values().iterator(); i.hasNext();) {
            ComponentEditPart part = (ComponentEditPart) i.next();

            try {
                logger.info("  " + resources.getString("simulation.component.start") + " '" + part.label + "' " + "(ID: " + part.name + ")" + " ...");
                part.startSimulation();
            } catch (Exception e) {
                // A start failure does not call disposeAll, so parts that already started keep
                // running.
                throw new ComponentException(resources.getString("error.component.start") + " " + part.label + " (" + part.name + ")", e);
            }
        }
    }

    public final void disposeAll() {
        for (Iterator i = components.values().iterator(); i.hasNext();) {
            ComponentEditPart part = (ComponentEditPart) i.next();
            part.stopSimulation();
        }
    }
}
