/*
 * Read-only view of a component: name, type, image stream, link and item list.
 */
package velsato.editor;

import java.util.List;

import velsato.util.display.ImageStream;

public interface ComponentDescriptor {

  String getName();

  String getType();

  ImageStream getImageStream();

  String getHref();

  List getItems();
}
