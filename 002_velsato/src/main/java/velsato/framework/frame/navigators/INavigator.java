package velsato.framework.frame.navigators;

import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * An abstract interface that helps other components to work
 * with the current selection within the Navigator area (navigator panel).
 * Additionally, extends the interface by restricted access
 * to the properties file of the current project.
 */
public interface INavigator
{
  /**
   * Gets the SWT control representing this Navigator.
   * 
   * @return the SWT representation of this Navigator
   */
  public Control getControl();

  /**
   * Gets a description for this Navigator (ToolTip in the view header).
   * 
   * @return a description for this Navigator
   */
  public String getDescription();

  /**
   * Gets an image for this Navigator (icon in the view header).
   * 
   * @return an image for this Navigator
   */
  public Image getImage();

  /**
   * Gets the resource bundle of this Navigator. This is a convenience
   * method and used by the Label Provider of this Navigator.
   * 
   * @return the resource bundle for this navigator
   * 
   * @see ResourceBundle
   */
  public ResourceBundle getResourceBundle();

  /**
   * Gets the ImageLoader, which is responsible for getting various Icons (image).
   * 
   * @return the image loader (see velsato.util.resource.ImageLoader)
   * 
   * @see ImageLoader
   */
  public ImageLoader getImageLoader();

  /**
   * Sets the cool bar manager of the base frame.
   * 
   * @param coolBar the cool bar manager of the base frame
   */
  public void setCoolBarManager(CoolBarManager coolBar);

  /**
   * Sets the menu manager of the parent frame. A Navigator
   * may use this function to hook several menu items and setup listeners.
   * 
   * @param menuBar the menu manager of the base frame
   */
  public void setMenuManager(MenuManager menuBar);

  /**
   * Refreshes this Navigator.
   */
  public void refresh();

  /**
   * Retrieves the ID of this Navigator.
   * 
   * @return get the identifier of this navigator
   */
  public String getID();

  /** 
   *
   * Sets/adds the properties of the currently selected item within <code>treeviewer</code>.
   * 
   * @param props the properties of the selected entity
   */
  public void setProperties(IProperties props);
}
