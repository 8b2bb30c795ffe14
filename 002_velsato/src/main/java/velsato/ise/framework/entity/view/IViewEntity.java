package velsato.ise.framework.entity.view;

import velsato.ise.framework.entity.IEntity;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * For GenericViewEntity, setLocation must run before getContents, which applies that location to
 * the new control.
 */
public interface IViewEntity extends IEntity {

	/**
	 * Returns the GUI of the entity, created in the given <b>parent</b>.
	 */
	public Control getContents(Composite parent);

	/**
	 * Sets the location where the contents are shown.
	 */
	public void setLocation(int x, int y);

	/**
	 * set the simulationContext for this Entity.
	 */
	public void setSimulationContext(SimulationContext context);
}
