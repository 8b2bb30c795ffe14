/*
 * Keeps an XSCham session node whose Device and Global children are cached in fields, kept in step
 * with the child list by the add and remove overrides; the create methods replace any existing
 * one.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * An instance of this class serves as a container for all settings and 
 * events of an XSCham session.
 */
public class Session extends XMLNode implements SimulationAcceptable {
	
	public String application;
	
	public Device device;
	public Global global;
	
	public String getApplication(){
		return application;
	}
	public void setApplication(String application){
		this.application = application;
	}
	
	@Override
	public void add(XMLNode child){
		super.add(child);
		if(child instanceof Device) device = (Device)child;
		else if (child instanceof Global) global = (Global)child;
	}

	@Override
	public boolean remove(XMLNode child){
		boolean rm = false;
		// The cached field is cleared only when super.remove reports that the child was removed.
		if( (rm = super.remove(child)) ){
			if(child instanceof Device) device = null;
			else if (child instanceof Global) global = null;
		}
		return rm;
	}
	
	public Device getDevice(){
		return device;
	}

	public Device createDevice(){
		// Removing the old device first leaves a single cached Device; the value returned is the
		// field that add sets.
		if(device != null) remove(device);
		add(new Device());
		return device;
	}

	public Global getGlobal(){
		return global;
	}

	public Global createGlobal(){
		if(global != null) remove(global);
		add(new Global());
		return global;
	}
}
