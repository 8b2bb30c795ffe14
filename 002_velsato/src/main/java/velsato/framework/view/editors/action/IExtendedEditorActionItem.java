package velsato.framework.view.editors.action;

import velsato.util.plugin.view.action.IViewActionItem;

/**
 * An interface for the extended editor action items, defining their item types.
 */
public interface IExtendedEditorActionItem extends IViewActionItem {

    /**
     * Each type is a distinct power of two.
     */
    public static final int TYPE_NUMBER_CHOOSER = 1;
    public static final int TYPE_CHOICE = 2;
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_CONTROL = 8;
}
