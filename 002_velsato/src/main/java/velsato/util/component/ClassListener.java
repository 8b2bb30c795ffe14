package velsato.util.component;

import java.util.Iterator;

/**
 * Listener for a java object.
 * 
 * 
 */
public class ClassListener {

    /**
     * listener name.
     */
    private String m_name;

    /**
     * setter name
     */
    private String m_setter;

    /**
     * The parameter
     */
    private Object m_parameter;

    /**
     * Indicates the listener is runnable or not
     */
    private boolean m_isRunnable;

    /**
     * @param setter the name of setter method
     * @param name the listener name
     */
    public ClassListener(String setter, String name) {

        m_setter = setter;
        m_name = name;
    }

    /**
     * @param isRunnable True if the listener is runnable
     */
    public void setRunnable(boolean isRunnable) {

        m_isRunnable = isRunnable;
    }

    /**
     * @return True if the listener is runnable
     */
    public boolean isRunnable() {

        return m_isRunnable;
    }

    /**
     * @param setter name of setter method
     */
    public void setSetter(String setter) {

        m_setter = setter;
    }

    /**
     * @return Returns the name of setter method
     */
    public String getSetter() {

        return m_setter;
    }

    /**
     * @return Returns the name of listener
     */
    public String getName() {

        return m_name;
    }

    /**
     * @param name the listener name to set
     */
    public void setName(String name) {

        m_name = name;
    }

    /**
     * @param obj the parameter to set
     */
    public void setParameter(Object obj) {

        m_parameter = obj;
    }

    /**
     * @return Returns the parameter object
     */
    public Object getParameter() {

        return m_parameter;
    }

    /**
     * befindet sich ein string als parameter in der liste wird dieser nun durch
     * ein echtes ifpointer ersetzt
     * 
     * @param iface (das zugehörige iface)
     */
    public void setInterface(Interface iface) {

        // Only a String id is replaced. An already resolved or null parameter is left unchanged,
        // and an unmatched id stays a String.
        if (m_parameter instanceof String) {
            String name = (String)m_parameter;
            if (iface.hasConnectorList()) {
                Iterator it = iface.getConnectorList().iterator();
                while (it.hasNext()) {
                    IfConnector con = (IfConnector)it.next();
                    if (name.equals(con.getId())) {
                        // A connector with the same id wins over a property with that id.
                        m_parameter = con;
                        return;
                    }
                }
            }
            if (iface.hasPropertyList()) {
                Iterator it = iface.getPropertyList().iterator();
                while (it.hasNext()) {
                    IfProperty prop = (IfProperty)it.next();
                    if (name.equals(prop.getId())) {
                        m_parameter = prop;
                        return;
                    }
                }
            }
        }
    }
}
