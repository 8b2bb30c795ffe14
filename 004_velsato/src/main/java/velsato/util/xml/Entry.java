package velsato.util.xml;

import java.util.Vector;

import velsato.tools.PictureEdit.PropertyDataType;

/**
 * Entry describes a single parameter, identified by its tag.
 */
public class Entry extends XMLNode implements PropertyAcceptable, SimulationAcceptable
{
	/**
	 * String in tag element in xml file.
	 */
	public String tag;

	/**
	 * String in value element in xml file.
	 */
	public String value;

	public String key;

	/**
	 * String in 'name' element in xml file.
	 */
	public String name;

	/**
	 * String in 'help' element in xml file.
	 */
	public String help;

	/**
	 * 'type' element in xml file, names a class in velsato.properties.types
	 */
	public String type;

	/**
	 * Access mode, "rw" unless set otherwise
	 */
	public String access = "rw";

	public String icon;

	/** 
	 *	holds on to the tableRow of the node
	 */
	private int tableRow = -1;
	
	/**
	 * Holds all the ranges connected to this entry
	 */
	public Vector range;

	/**
	 * Holds all the choices connected to this entry
	 */
	public Vector choice;

	private final static boolean debug = false;

	public Entry()
	{
		super();
	}

	
	/**
	 * Builds a new instance on every call from the class named by type in
	 * velsato.properties.types, using its no-argument constructor. Returns null if the class is
	 * missing, abstract or not accessible. A class that is not a PropertyDataType raises
	 * ClassCastException instead.
	 */
	public PropertyDataType getPropertyDataType()
	{
		Class c = null;
		PropertyDataType p = null;
		String className = "velsato.properties.types." + type;

		try
		{
			c = Class.forName(className);
			p = (PropertyDataType) c.newInstance();
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (InstantiationException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}

		return p;
	}
	
	/**
	 * isVisible returns this stored row; it stays -1 until setVisible is called.
	 */
	public void setVisible(int row) {
		tableRow = row;
	}
	
	public int isVisible() {
		return tableRow;
	}

	
	public String toString() {
		return name;
	}
	
	/**
	 * Adds a node; ranges and choices are also registered with the entry
	 */
	public void add(XMLNode n)
	{
		// The node joins the child list first, and range and choice then mirror the Range and
		// Choice children.
		super.add(n);

		if (n instanceof Range)
			addRange((Range) n);
		else if (n instanceof Choice)
			addChoice((Choice) n);
	}

	/**
	 * Removes a node; ranges and choices are also unregistered from the entry
	 */
	public boolean remove(XMLNode n)
	{
		boolean ret;

		// The range and choice lists change only if the base class actually removed the node.
		if (ret = super.remove(n))
		{
			if (n instanceof Range)
			{
				if (range != null)
					range.remove(n);
			}
			else if (n instanceof Choice)
			{
				if (choice != null)
					choice.remove(n);
			}
		}

		return ret;
	}
	
	/**
	 * Adds a range to the entry
	 */
	private void addRange(Range r)
	{
		// Created on the first add, so range is null for an entry that never had a range.
		if (range == null)
			range = new Vector();

		range.add(r);
	}

	/**
	 * Adds a choice to the entry
	 */
	private void addChoice(Choice c)
	{
		if (choice == null)
			choice = new Vector();

		choice.add(c);
	}

	/**
	 * Returns all the ranges assosiated with this entry, if any
	 */
	public Range[] getRanges()
	{
		// Returns null rather than an empty array when there are none, so callers must check for
		// null.
		if (range == null || range.size() == 0)
			return null;

		Object[] ro = range.toArray();
		Range[] rr = new Range[ro.length];

		for (int i = 0; i < ro.length; i++)
			rr[i] = (Range) ro[i];

		return rr;
	}

	/**
	 * Returns all the choices assosiated with this entry, if any
	 */
	public Choice[] getChoices()
	{
		if (choice == null || choice.size() == 0)
			return null;

		Object[] co = choice.toArray();
		Choice[] cc = new Choice[co.length];

		for (int i = 0; i < co.length; i++)
			cc[i] = (Choice) co[i];

		return cc;
	}
}
