package velsato.editor;

import java.util.List;
import velsato.ide.ConfigSettings;

/**
 * A model node that holds other model nodes as children, under unique titles.
 */
public interface NodeGroup extends ConfigSettings {

	/**
	 * Returns this node or the first descendant with the given title, or null.
	 */
	public ConfigSettings findChild(String name);

	/**
	 * Appends a child.
	 */
	public void add(ConfigSettings child) throws VelsaToException;

	/**
	 * Tells whether the child's title is registered here.
	 */
	public boolean contains(ConfigSettings child);

	/**
	 * Re-registers a child's title after it was renamed from oldName to newName.
	 */
	public void renameChild(String oldName, String newName);

	/**
	 * Returns the given name, or a name with a numeric suffix that no child has yet.
	 */
	public String getProperty(String name);

	/**
	 * Returns the children.
	 */
	public List getChildNodes();
}
