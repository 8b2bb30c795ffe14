package velsato.ide;

import org.eclipse.jface.action.Action;

/**
 * Copies the files of a directory chosen in a dialog into the project (sources by their package
 * into "src", others into "rsc", or into the selected directory).
 */
public final class ImportDirAction extends Action
{
  private final AbstractFileNavigator navigator;

  public ImportDirAction(AbstractFileNavigator navigator)
  {
    this.navigator = navigator;
    setText(AbstractFileNavigator.m_resourceBundle.getString("menu.import.dir"));
  }

  @Override
  public final void run()
  {
    navigator.importDir(navigator.getSelectedDirectory());
  }
}
