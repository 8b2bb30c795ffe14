/*
 * Keeps an ordered list of Constant entries whose list positions act as pool indices. Entry 0
 * holds a null, and each two-slot constant is followed by a null placeholder. Every add path goes
 * through addConstant, and getIndex maps a constant back to its position. markWide and
 * moveWideConstantsToFront pull the marked constants to low indices when any of them sits above
 * 255.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class ConstantPool extends ArrayList {

	private static final long serialVersionUID = -610629779748048331L;
	
	/**
	 * When false, addConstant refuses a constant that is already present according to equals.
	 */
	public boolean allowDuplicates;
	
	private HashSet wideConstants;
	
	public ConstantPool() {
		
		this.allowDuplicates = true;
		
		this.wideConstants = new HashSet();
		
		// entry 0 is reserved
		this.addConstant(null);
	}

	public boolean addConstant(final Constant constant) {

		if ( !this.allowDuplicates && contains(constant) ) {
			return false;
		}
		else {
			// The constant is appended before its operand is checked, so an operand other than 1
			// or 2 throws only after the entry is already in the list.
			boolean added = super.add(constant);

			// two-slot constants occupy an additional empty entry
			if ( constant != null ) {

				switch ( constant.operand ) {

				case 1:
					break;

				case 2:
					super.add(null);
					break;

				default:
					throw new IllegalStateException();
				}
			}
			return added;
		}
	}

	public void markWide(final Constant constant) {

		this.wideConstants.add(constant);
	}

	public int getIndex(final Constant constant) {
		int length = super.indexOf(constant);
		// Position 0 is the reserved null, so only indices from 1 count; an indexOf result of 0 or
		// -1 ends in an IllegalArgumentException.
		if (length > 0) {
			return length;
		} else {
			throw new IllegalArgumentException(BctResources.getMessage("linker.constantlist.doesnt.exist")
					+ " (constant='" + constant + "')");
		}
	}

	public boolean moveWideConstantsToFront() {

		boolean needLdcW = false;

		// reordering is only needed if a marked constant lies beyond index 255
		for ( Iterator iterator = this.wideConstants.iterator(); iterator.hasNext();
				) {
			Constant wideConstant = (Constant) iterator.next();
			if ( getIndex(wideConstant) > 255 ) {
				needLdcW = true;
				break;
			}
		}

		if ( !needLdcW ) {
			return false;
		}

		// move the marked constants to the front, right after the reserved entry 0
		Constant it = null;
		// Each hit is removed and reinserted at 1, which shifts the entries in between right by
		// one, so the scan resumes past an already-seen entry. For example, [null, A, W] with W
		// marked becomes [null, W, A].
		for ( int i = 1; i < super.size(); ++i ) {
			if ( (it = (Constant) super.get(i)) != null && this.wideConstants.contains(it) ) {
				super.add(1, super.remove(i));
			}
		}
		return true;
	}

	public void printPool() {

		Constant constant;

		System.out.println("====ConstantPool (size=" + size() + ")====");

		for ( int i = 0; i < size(); ++i ) {
			if ( (constant = (Constant) get(i)) != null ) {
				System.out.println(i + " : " + constant.toString());
			}
		}
	}

	public boolean addAll(Collection c) {

		for ( final Iterator it = c.iterator(); it.hasNext(); ) {
			addConstant((Constant) it.next());
		}
		return true;
	}

	public boolean addAll(int index, Collection c) {

		for ( final Iterator it = c.iterator(); it.hasNext(); ) {
			add(index, it.next());
		}
		return true;
	}

	public boolean removeAll(Collection c) {
		// Bulk removal is refused because it would shift the indices that getIndex has already
		// handed out.
		throw new IllegalStateException(BctResources.getMessage("linker.operation.not.permitted"));
	}

	public void removeRange(int fromIndex, int toIndex) {
		throw new IllegalStateException(BctResources.getMessage("linker.operation.not.permitted"));
	}

	public boolean add(Object o) {
		return this.addConstant((Constant) o);
	}
}
