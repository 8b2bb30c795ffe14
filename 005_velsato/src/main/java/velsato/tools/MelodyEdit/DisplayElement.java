/*
 * LongDatatype that also serves as an XmlEditorContext; getRoot returns the superclass's
 * newRangeRestriction() result.
 */
package velsato.tools.MelodyEdit;

public
class DisplayElement
extends velsato.tools.MelodyEdit.LongDatatype
implements velsato.tools.MelodyEdit.XmlEditorContext
{

	@Override
	public velsato.tools.MelodyEdit.ItemList getRoot() {
		return (super.newRangeRestriction());
	}

}
