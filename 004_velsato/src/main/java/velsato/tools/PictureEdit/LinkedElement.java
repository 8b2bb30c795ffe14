/*
 * Setting that groups named child settings: children keeps each name once, in first-insertion
 * order, childrenByName maps a name to its setting, and labels maps a name to the child's label.
 * name acts as this setting's label and id as its description; it carries no value of its own.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Setting that holds named child settings together with their labels.
 */
public final class LinkedElement implements Setting {

	public String name;
	public String id;
	public List children = new ArrayList();
	public Hashtable childrenByName = new Hashtable();
	public Hashtable labels = new Hashtable();

	public LinkedElement(String name, String description) {
		this.name = name;
		this.id = description;
	}

	public final void addChild(String name, Setting source) {
		// The stored label is taken from the child setting itself.
		putChild(source.getLabel(), name, source);
	}

	private void putChild(String label, String name, Setting source) {
		// Re-adding an existing name replaces its setting and label but keeps its original
		// position in children.
		if (!childrenByName.containsKey(name))
			children.add(name);
		childrenByName.put(name, source);
		// A null label is stored as an empty string because Hashtable rejects null values.
		if (label==null)
			labels.put(name, "");
		else
			labels.put(name, label);
	}

	public final String getDescription() {
		return id;
	}
	
	public final void setDescription(String s) {
		id = s;
	}

	public final String getLabel() {
		return name;
	}
	
	public final void setLabel(String s) {
		name = s;
	}
	
	public final Object getValue() throws PictureEditException
	{
		return null;
	}
	
	public final void setValue(Object value) throws PictureEditException
	{
	}
	
	public final Object toInternal(Object value)
	{
		return null;
	}
}
