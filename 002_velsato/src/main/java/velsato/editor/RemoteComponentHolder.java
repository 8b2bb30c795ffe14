package velsato.editor;

import velsato.ise.framework.component.remote.RemoteComponent;

/** 
 * Spezialized interface of a component-hosting part.
 */
public interface RemoteComponentHolder {

	/**
	 * Access the hosted remote component.
	 * @return hosted component
	 */
	public RemoteComponent getRemoteComponent();

}
