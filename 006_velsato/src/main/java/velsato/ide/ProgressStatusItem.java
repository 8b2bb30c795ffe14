/*
 * Status item named progress, passing 200 to the base constructor.
 */
package velsato.ide;

import velsato.framework.view.AbstractStatusItem;

public final class ProgressStatusItem extends AbstractStatusItem {
	public ProgressStatusItem() {
		super("progress", 200);
	}
}
