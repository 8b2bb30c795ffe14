/*
 * Menu action labelled from the menu.exit key of the velsato.ide.action bundle. Running it asks
 * the given IDE to close through requestClose.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class ExitAction extends Action
{
  private IDE ide;
  private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

  public ExitAction(IDE ide)
  {
    this.ide = ide;
    setText(bundle.getString("menu.exit"));
  }

  @Override
  public final void run()
  {
    this.ide.requestClose();
  }
}
