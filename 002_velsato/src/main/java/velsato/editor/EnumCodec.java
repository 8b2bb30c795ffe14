package velsato.editor;

import java.util.Arrays;

import velsato.util.xml.XMLException;

/**
 * Helpers over two parallel arrays: names[i] is the name of values[i].
 */
public abstract class EnumCodec {

	/**
	 * Return the name of target value <code>atomic</code> of an enumeration
	 * represented by the two parallel arrays <code>values</code>
	 * and <code>names</code>.
	 *
	 * @param atomic is the value that's to be converted into a name.
	 * @param values is the list of target values.
	 * @param names is the list of names.
	 */
	public static String toName(final int atomic, final int[] values, final String[] names) throws XMLException {

		// Linear scan; if a value occurs twice, the first name wins.
		for (int i = 0; i < values.length; i++) {
			if (atomic == values[i]) {
				return names[i];
			}
		}
		throw new XMLException("Target value \"" + atomic + "\" not found in enumeration");
	}

	/**
	 * Return the target value of name <code>atomic</code> of an enumeration
	 * represented by the two parallel arrays <code>values</code>
	 * and <code>names</code>. The names are searched case-insensitively
	 * by binary search.
	 *
	 * @param atomic is the name that's to be converted into a value.
	 * @param values is the list of target values.
	 * @param names is the list of names.
	 */
	public static int toValue(final String atomic, final int[] values, final String names[])
			throws XMLException {

		// Binary search: names must be sorted under CASE_INSENSITIVE_ORDER with values in the same
		// order, or lookups can miss; with duplicate names any one of them may match.
		final int position = Arrays.binarySearch(names, atomic, String.CASE_INSENSITIVE_ORDER);
		if (position < 0) {
			throw new XMLException("Target value \"" + atomic + "\" not found in enumeration");
		}
		return values[position];
	}
}
