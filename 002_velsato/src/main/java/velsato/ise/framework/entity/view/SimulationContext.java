/*
 * Gives a view entity access to its hosting edit part: context-menu entries, other entities and
 * nets by id, the shell, the session tab folder, workspace properties and selection state. Each
 * method forwards to the host or reads one of its fields directly, so results reflect the host's
 * state at the moment of the call.
 */
package velsato.ise.framework.entity.view;

import velsato.editor.ComponentEditPart;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.tabfolder.DetachableTabFolder;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class SimulationContext {
	/**
	 * All calls go through this host; a null host makes every method fail.
	 */
	private ComponentEditPart host;

	public SimulationContext(final ComponentEditPart host) {
		this.host = host;
	}

	/**
	 * Adds a menu-entry to the context-menu of the entity.
	 * @param text menu text
	 * @param style menu item style
	 * @param image menu image
	 * @param listener selection listener
	 */
	public void addMenuItem(final String text, final int style,
			final Image image, final Listener listener) {
		// Adds the item to the host's menu instead of to a menu owned by this context.
		host.addMenuItem(text, style, image, listener);

	}

	public IEntity getEntity(final String id) {
		return host.getEntity(id);
	}

	public AbstractNet getNet(final String id) {
		return host.getNet(id);
	}

	public Menu getPopupMenu() {
		// Returns the host's field as it is at the moment, which may be null if the host has not
		// built the menu yet.
		return host.contextMenu;
	}

	public Shell getShell() {
		// Needs the host's content composite to exist, since the shell is read from it.
		return host.contentComposite.getShell();
	}

	public DetachableTabFolder getTabFolder() {
		// Goes through the host's session, so it fails if the host has no session.
		return host.session.getTabFolder();
	}

	public Properties getWorkspaceProperties() {
		return host.properties;
	}

	public void setFocus(final boolean focus) {
		// Marks the host selected when true and deselected when false.
		host.setSelected(focus);
	}
}
