package velsato.util.datatype.restrictions;

/**
 * Currently this type does the same as <code>ChoiceRestriction</code>.
 * @see velsato.util.datatype.restrictions.ChoiceRestriction
 */
public class DoubleChoiceRestriction extends ChoiceRestriction {

}
