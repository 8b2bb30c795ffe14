/*
 * Status-bar item registered under the fixed ID "position", with an optional style passed to the
 * base item.
 */
package velsato.framework.view.editors;

import velsato.framework.view.AbstractStatusItem;

public class PositionItem extends AbstractStatusItem {

    public static final String ID = "position";

    public PositionItem() {
        super(ID);
    }

    public PositionItem(final int style) {
        super(ID, style);
    }

}
