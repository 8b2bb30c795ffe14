/*
 * Lets a model entity reach other entities and the storage path by forwarding both lookups to the
 * remote component.
 */
package velsato.ise.framework.entity.model;

import velsato.ise.framework.component.remote.RemoteComponent;
import velsato.ise.framework.entity.IEntity;

public class RemoteSimulationContext {
	/**
	 * Every lookup delegates here, so the component given to the constructor must not be null.
	 */
	private RemoteComponent component;

	public RemoteSimulationContext(final RemoteComponent component) {
		this.component = component;
	}

	public IEntity getEntity(final String id) {
		return component.getEntity(id);
	}

	public String getStoragePath() {
		return component.getStoragePath();
	}
}
