package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Help menu action that shows the about dialog.
 */
public final class AboutAction extends Action
{
  private IDE ide;
  private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

  public AboutAction(IDE ide)
  {
    this.ide = ide;
    setText(bundle.getString("menu.about"));
  }

  @Override
  public final void run()
  {
    // onTop: the informational variant with a close button.
    new AboutDialog(this.ide.getShell(), true).open();
  }
}
