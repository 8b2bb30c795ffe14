/*
 * Contract for a named, sized component that has init and dispose steps, hands back an SWT Control
 * for a given Composite, and takes workspace properties.
 */
package velsato.ise.framework.graphics;

import velsato.ise.framework.properties.Properties;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IGraphicsContainer {

	public void init();
	public void dispose();
	public Control getContents(Composite composite);

	public String getName();

	public Point getSize();
		
	public void setWorkspaceProperties(Properties workspaceProperties);
}
