package velsato.framework.view.editors;

import velsato.framework.view.AbstractStatusItem;

/**
 * Status bar item showing the size in bytes of the content of the active editor; registered
 * under the ID "size".
 */
public class SizeItem extends AbstractStatusItem {

    public static final String ID = "size";

    public SizeItem() {
        super(ID, 100);
    }

    /**
     * Shows the given size, e.g. 1024 gives "1024 bytes". An unchanged size notifies no one.
     */
    public void setSize(int size) {
        setText(size + " bytes");
    }
}
