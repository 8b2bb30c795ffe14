/*
 * Property entry node that holds the text attributes of one setting and mirrors its Range and
 * Choice children into the range and choice vectors, which add and remove keep in step with the
 * child list. Both vectors are created on first use, so each stays null until a matching child
 * arrives. The table row starts at -1 and changes only through setVisible.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

public class Entry extends XMLNode {

	private static final long serialVersionUID = 1L;

	public String tag;

	public String value;

	public String key;

	public String name;

	public String help;

	public String type;

	public Vector choice;

	public Vector range;

	public String access = "rw";

	public String icon;

	private int tableRow = -1;

	/**
	 * set the row in the propertytable. -1 means not showed
	 */
	public void setVisible(int row) {
		tableRow = row;
	}

	/**
	 * get the row in the propertytable. -1 means not showed
	 */
	public int isVisible() {
		return tableRow;
	}

	public String toString() {
		return name;
	}

	/**
	 * XMLNode stores every child first; only Range and Choice nodes are also copied into their own
	 * vector.
	 */
	public void add(XMLNode node) {
		super.add(node);
		if (node instanceof Range)
			addRange((Range) node);
		else if (node instanceof Choice)
			addChoice((Choice) node);
	}

	/**
	 * Each vector is touched only when XMLNode actually removed the node, so the vectors never
	 * lose an entry that is still a child.
	 */
	public boolean remove(XMLNode node) {
		boolean b = super.remove(node);
		if (b) {
			if (node instanceof Range) {
				if (range != null)
					range.remove(node);
			} else if (node instanceof Choice) {
				if (choice != null)
					choice.remove(node);
			}
		}
		return b;
	}

	private void addRange(Range r) {
		if (range == null)
			range = new Vector();
		range.add(r);
	}

	private void addChoice(Choice c) {
		if (choice == null)
			choice = new Vector();
		choice.add(c);
	}

	/**
	 * Returnes all assigned ranges.
	 * 
	 * @return Range array
	 */
	public Range[] getRanges() {
		// Returns null, not an empty array, both before any range is added and after all ranges
		// are removed.
		if (range == null || range.size() == 0)
			return null;
		Range[] tmp = new Range[range.toArray().length];
		Object o[] = range.toArray();
		for (int i = 0; i < o.length; i++) {
			tmp[i] = (Range) o[i];
		}
		return tmp;
	}

	/**
	 * Returnes all assigned choices.
	 * 
	 * @return Choice array
	 */
	public Choice[] getChoices() {
		if (choice == null || choice.size() == 0)
			return null;
		Choice[] tmp = new Choice[choice.toArray().length];
		Object o[] = choice.toArray();
		for (int i = 0; i < o.length; i++) {
			tmp[i] = (Choice) o[i];
		}
		return tmp;
	}
}
