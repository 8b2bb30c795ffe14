package velsato.util.component;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Java class reference
 * 
 * 
 */
public class ClassRef {

    /** name of java class. */
    private String m_name;

    /** indicates to instantiate this class. */
    private boolean m_instance;

    /** parameter object list. */
    private ArrayList m_parameters = new ArrayList();

    /** ClassInvoke list. */
    private ArrayList m_invokes = new ArrayList();

    /** list of listeners. */
    private ArrayList m_listener = new ArrayList();

    /** java source file references. */
    private ArrayList m_javaSources = new ArrayList();

    /**
     * Default constructor
     */
    public ClassRef() {

    }

    /**
     * @param classname full name of java class
     */
    public ClassRef(String classname) {

        m_name = classname;
    }

    /**
     * @return Returns the name of java class
     */
    public String getName() {

        return m_name;
    }

    /**
     * @param name the name of java class to set
     */
    public void setName(String name) {

        m_name = name;
    }

    /**
     * @param set true or false
     */
    public void setInstance(boolean set) {

        m_instance = set;
    }

    /**
     * @return Returns true or false
     */
    public boolean isInstance() {

        return m_instance;
    }

    /**
     * @param param the parameter to add
     */
    public void addParameter(Object param) {

        m_parameters.add(param);
    }

    /**
     * Get parameters
     * 
     * @return Returns the parameter list
     */
    public ArrayList getParameters() {

        return m_parameters;
    }

    /**
     * Set full parameter list.
     * 
     * @param parameters The parameter list to set
     */
    public void setParameters(ArrayList parameters) {

        m_parameters = parameters;
    }
    
    /**
     * java sources to set
     * 
     * @param sources java sources
     */
    public void setJavaSources(ArrayList sources) {
        
        m_javaSources = sources;
    }
    
    /**
     * java source to add.
     * 
     * @param source java source
     */
    public void addJavaSource(String source) {
        
        // Duplicates are skipped here, but setJavaSources stores the given list as is without
        // checking.
        if (!m_javaSources.contains(source)) {
            m_javaSources.add(source);
        }
    }
    
    /**
     * Java source list get method.
     * 
     * @return java source list
     */
    public ArrayList getJavaSources() {
        
        // The live list is returned, so changes by the caller show up in this reference and in
        // what gets marshalled.
        return m_javaSources;
    }

    /**
     * @param invoke ClassInvoke to add
     */
    public void addInvoke(ClassInvoke invoke) {

        m_invokes.add(invoke);
    }

    /**
     * @return Returns the invoke list
     */
    public ArrayList getInvokes() {

        return m_invokes;
    }

    /**
     * @param listener listener to add
     */
    public void addListener(ClassListener listener) {

        m_listener.add(listener);
    }

    /**
     * @return Returns the listener list
     */
    public ArrayList getListeners() {

        return m_listener;
    }

    /**
     * setzt mithilfe eines ifaces die connectors auf die richtige pointer
     * 
     * @param iface iface zum darauf abbilden
     */
    public void setInterface(Interface iface) {

        // String ids from unmarshalling are swapped for the IfConnector or IfProperty with the
        // same id, at the same index, so order is kept. Connectors are searched first.
        params:
        for (int i = 0; i < m_parameters.size(); i++) {
            Object o = m_parameters.get(i);
            if (o instanceof String) {
                String name = (String)o;
                if (iface.hasConnectorList()) {
                    Iterator it = iface.getConnectorList().iterator();
                    while (it.hasNext()) {
                        IfConnector con = (IfConnector)it.next();
                        if (name.equals(con.getId())) {
                            m_parameters.remove(i);
                            m_parameters.add(i, con);
                            // A connector match skips the property search for this parameter.
                            continue params;
                        }
                    }
                }
                if (iface.hasPropertyList()) {
                    Iterator it = iface.getPropertyList().iterator();
                    while (it.hasNext()) {
                        IfProperty prop = (IfProperty)it.next();
                        if (name.equals(prop.getId())) {
                            m_parameters.remove(i);
                            m_parameters.add(i, prop);
                            // Ends only the property search; the outer loop goes on to the next
                            // parameter.
                            break;
                        }
                    }
                }
            }
        }
        // The same interface is then passed on to every invoke and listener, so one call resolves
        // the whole reference.
        for (int i = 0; i < m_invokes.size(); i++) {
            ClassInvoke classInvoke = (ClassInvoke)m_invokes.get(i);
            classInvoke.setInterface(iface);
        }
        for (int i = 0; i < m_listener.size(); i++) {
            ClassListener classListener = (ClassListener)m_listener.get(i);
            classListener.setInterface(iface);
        }
    }
}
