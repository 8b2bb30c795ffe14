/*
 * Describes a node in a project content tree, with its children, parent, labels, icon and layer
 * index.
 */
package velsato.util.project;

import velsato.util.display.ImageStream;

public interface IEditableContentChild {

    IEditableContentChild[] getChildren();

    /**
     * IEditableContent narrows this return type to IEditableContent.
     */
    IEditableContentChild getParent();

    String getName();

    String getDisplayText();

    ImageStream getIcon();

    int getLayerIndex();

}
