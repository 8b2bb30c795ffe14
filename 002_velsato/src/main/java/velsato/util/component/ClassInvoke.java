package velsato.util.component;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Aufruf einer Methode aus einer Java Klasseninstanz.
 * 
 * 
 */
public class ClassInvoke {

    /**
     * name of java method.
     */
    private String m_name;

    /**
     * return object.
     */
    private Object m_return;

    /**
     * parameter object array.
     */
    private ArrayList m_parameters = new ArrayList();

    /**
     * @param name name of java method
     */
    public ClassInvoke(String name) {

        m_name = name;
    }

    /**
     * @return Returns the name of java method
     */
    public String getName() {

        return m_name;
    }

    /**
     * @param name The name of java method to set
     */
    public void setName(String name) {

        m_name = name;
    }

    /**
     * @param returnObject return to set
     */
    public void setReturn(Object returnObject) {

        m_return = returnObject;
    }

    /**
     * @return Returns the return object
     */
    public Object getReturn() {

        return m_return;
    }

    /**
     * @param obj parameter to add
     */
    public void addParameter(Object obj) {

        m_parameters.add(obj);
    }

    /**
     * Parameterliste erfragen
     * 
     * @return Returns the parameter list
     */
    public ArrayList getParameters() {

        return m_parameters;
    }

    /**
     * Parameterliste setzen
     * 
     * @param parameters The parameter list to set
     */
    public void setParameters(ArrayList parameters) {

        m_parameters = parameters;
    }

    /**
     * setzt mithilfe eines ifaces die connectors auf die richtige pointer
     * 
     * @param iface iface
     */
    public void setInterface(Interface iface) {

        params:
        for (int i = 0; i < m_parameters.size(); i++) {
            // After unmarshalling, parameters are String ids; entries already resolved, or of any
            // other type, are left as they are.
            Object o = m_parameters.get(i);
            if (o instanceof String) {
                String name = (String)o;
                if (iface.hasConnectorList()) {
                    Iterator it = iface.getConnectorList().iterator();
                    while (it.hasNext()) {
                        IfConnector con = (IfConnector)it.next();
                        if (name.equals(con.getId())) {
                            // Replaced in place at the same index, so the parameter order is kept.
                            m_parameters.remove(i);
                            m_parameters.add(i, con);
                            // A connector match takes precedence; the property list is not
                            // searched for this id.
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
                            // Leaves only the property search; the for loop still moves on to the
                            // next parameter.
                            break;
                        }
                    }
                }
            }
        }
        // The return id is resolved the same way, connectors first, then properties. An unmatched
        // id stays a String.
        if (m_return != null) {
            if (m_return instanceof String) {
                String rname = (String)m_return;
                if (iface.hasConnectorList()) {
                    Iterator it = iface.getConnectorList().iterator();
                    while (it.hasNext()) {
                        IfConnector con = (IfConnector)it.next();
                        if (rname.equals(con.getId())) {
                            m_return = con;
                            // The return is handled last, so an early return skips no parameters.
                            return;
                        }
                    }
                }
                if (iface.hasPropertyList()) {
                    Iterator it = iface.getPropertyList().iterator();
                    while (it.hasNext()) {
                        IfProperty prop = (IfProperty)it.next();
                        if (rname.equals(prop.getId())) {
                            m_return = prop;
                            return;
                        }
                    }
                }
            }
        }
    }
}
