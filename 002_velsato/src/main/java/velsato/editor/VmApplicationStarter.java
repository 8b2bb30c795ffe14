/*
 * Builds and starts the application launcher named in a simulated VM's description for a remote
 * component. initLauncher checks that the description has a launcher and creates the named class
 * by reflection. Callers then set the public application and netPort fields and add API mappings,
 * and startLauncher passes all of them to the launcher and starts it. startLauncher does nothing
 * unless both the launcher and the application are set. Error texts come from the resource bundle.
 */
package velsato.editor;

import java.util.Hashtable;
import java.util.Map;

import velsato.ise.framework.application.Application;
import velsato.ise.framework.application.IApplicationLauncher;
import velsato.ise.framework.component.remote.RemoteComponent;
import velsato.ise.framework.entity.model.IModelEntity;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.soap.NetPort;
import velsato.util.domain.simulation.ApplicationLauncher;
import velsato.util.domain.simulation.VmDescription;

/**
 * Startet den Application-Launcher einer simulierten VM.
 * 
 */
public final class VmApplicationStarter 
{
  private static final ResourceBundle resources =
  ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");
	
	private RemoteComponent remoteComponent;
	
	public Application application;
	
	private IApplicationLauncher launcher;
	
	private Map apiMappings;
	
	public NetPort netPort;
	
	private VmDescription vmDescription;
	
	public VmApplicationStarter(
			RemoteComponent remoteComponent,
			VmDescription vmDescription
	){
		this.remoteComponent = remoteComponent;
		// A Hashtable, so a null API name or entity in addApiMapping throws NullPointerException.
		this.apiMappings = new Hashtable();
		this.vmDescription = vmDescription;
	}
	
	public final void initLauncher()throws ComponentException{
		if (!this.vmDescription.hasApplicationLauncher())
		  throw new ComponentException(resources.getString("vm.error.no.applicationlauncher")+" '"+this.remoteComponent.getName()+"'!");
		
		ApplicationLauncher launcher = this.vmDescription.getApplicationLauncher();
		
		// With no launcher class the launcher stays null, and startLauncher then does nothing.
		if (launcher.hasLauncherClass())
		  this.launcher =  createLauncher(launcher.getLauncherClass());
	}
	
	private static final IApplicationLauncher createLauncher(String launcherClass) throws ComponentException {
    IApplicationLauncher l = null;

    try {
      // Needs a public no-argument constructor; a class that is not an IApplicationLauncher fails
      // the cast and is reported by the general catch.
      l = (IApplicationLauncher) Class.forName(launcherClass).newInstance();
    }
    catch (ClassNotFoundException cnfe) {
      // Only a missing class gets a nested cause; the general catch below drops the original
      // exception.
      throw new ComponentException(resources.getString("vm.error.loading.applicationlauncher")+" '"+launcherClass+"'!",
      		new ComponentException(
      				resources.getString("class")+" '"+
      				launcherClass+
      				"' "+resources.getString("class.not.found")+"!"));
    }
    catch (Exception e) {
      throw new ComponentException(resources.getString("vm.error.loading.applicationlauncher")+" '"+launcherClass+"'!");
    }
    
    return l;
  }
  
  public final void startLauncher() {
    if ((this.launcher != null) && (this.application != null)) {
    	this.launcher.setNetPort(this.netPort);
    	this.launcher.setAPIMappings(this.apiMappings);
    	this.launcher.setApplication(this.application);
      
    	this.launcher.start();
    }
  }
  

  
  public final void addApiMapping(String apiName, IModelEntity entity) {
    this.apiMappings.put(apiName,entity);
  }
}
