package velsato.ise.framework.application;

import java.util.Map;

import velsato.ise.framework.soap.NetPort;

/**
 * VelsaTo Framework
 *  
 * Interface wrapping all logic needed to launch a runnable application file within the simulator.
 */
public interface IApplicationLauncher {

    /**
     * Sets the application to be started.
     * @param app
     */
    public void setApplication(Application app);
    
    /**
     * Sets the current netPort to be used.
     * @param netPort
     */
    public void setNetPort(NetPort netPort);
    
    /**
     * Launches this application.
     */
    public void start();
    
    /**
     * Stops executing this application.
     */
    public void stop();
    
    /**
     * Sets the mappings, associating the services of the launched application with 
     * its APIs.
     * @param mappings
     */
    public void setAPIMappings(Map mappings);

}
