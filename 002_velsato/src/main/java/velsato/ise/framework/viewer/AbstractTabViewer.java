/*
 * Builds a detachable tab item on the context's tab folder, handing over title, icon, the dispose
 * flag and the properties section for the preference key, and keeps the context for subclasses.
 */
package velsato.ise.framework.viewer;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.tabfolder.AbstractDetachableTabItem;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractTabViewer extends AbstractDetachableTabItem
{
    public SimulationContext m_context;

    public AbstractTabViewer(SimulationContext context, String prefKey, String title, Image icon, boolean disposeOnDispose)
    {
        super(context.getTabFolder(), title, icon, disposeOnDispose, context.getWorkspaceProperties().getProperties(prefKey));
        m_context = context;
    }
}
