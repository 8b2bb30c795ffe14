/*
 * Menu action that opens the key registration dialog. The registered key files are snapshotted
 * before the dialog opens so the result can be compared with the prior state. When the dialog
 * returns 32 and keys already existed, the user is asked to confirm a restart of the IDE. When
 * there were no keys before, only the IDE title is reset.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Key-Action menu
 */

public final class EnterKeyAction extends Action
{
  // resourcebundles
  private static final ResourceBundle actionBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");
  public IDE ide;

  public EnterKeyAction(final IDE p_ide) {
    setEnabled(true);
    ide =p_ide;
    // image
    setImageDescriptor(imageLoader.getImageDescriptor("key.gif"));
    // label

    setText(actionBundle.getString("menu.key"));
  }

  @Override
  public final void run()
  {
    final KeyRegistrationDialog dialog = new KeyRegistrationDialog(Display.getDefault().getActiveShell());
    // The copy preserves the key list as it was before the dialog, so the emptiness check below
    // reflects the earlier state.
    final List oldkeys = new ArrayList(KeyFileRegistry.getKeyFiles());
    if (dialog.open() == 32)
    {
      if (!oldkeys.isEmpty()) {
        if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
            actionBundle.getString("headline.hint"),
            actionBundle.getString("message.restart"))) {
          ide.restart();
        }
      }
      else
      {
    	  // Reached only when no key files existed before the dialog; the title is reset by
    	  // passing null.
    	  ide.setTitle((String) null);
      }

    }
  }

}
