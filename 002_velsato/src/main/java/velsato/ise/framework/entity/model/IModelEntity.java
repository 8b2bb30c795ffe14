/*
 * Adds a way to hand a model entity its remote simulation context.
 */
package velsato.ise.framework.entity.model;

import velsato.ise.framework.entity.IEntity;

public interface IModelEntity extends IEntity {
	public void setRemoteSimulationContext(RemoteSimulationContext context);
}
