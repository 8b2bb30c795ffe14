/*
 * Links the folder's maximize and restore to the SimulationDesktop: each hook sets the
 * CTabFolder's state, then asks the desktop to maximize the editor or restore its layout.
 */
package velsato.ise.framework.tabfolder;

import velsato.editor.SimulationDesktop;

import org.eclipse.swt.widgets.Composite;

public class DetachableTabFolder extends AbstractDetachableTabFolder {
	
	private SimulationDesktop desktop;
	
	public DetachableTabFolder(SimulationDesktop desktop, Composite parent) {
		super(parent);
		this.desktop = desktop;
	}

	@Override
	public void maximizeFolder() {
		m_tabFolder.setMaximized(true);
		desktop.maximizeEditor();
	}
	
	@Override
	public void restoreFolder() {
		m_tabFolder.setMinimized(false);
		m_tabFolder.setMaximized(false);
		desktop.restoreLayout();
	}
}
