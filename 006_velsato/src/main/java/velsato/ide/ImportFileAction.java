package velsato.ide;

import org.eclipse.jface.action.Action;

/**
 * Copies files chosen in a file dialog into the project (sources into "src", others into "rsc",
 * or into the selected directory).
 */
public final class ImportFileAction extends Action
{
  private final AbstractFileNavigator navigator;

  public ImportFileAction(AbstractFileNavigator navigator)
  {
    this.navigator = navigator;
    setText(AbstractFileNavigator.m_resourceBundle.getString("menu.import.file"));
  }

  @Override
  public final void run()
  {
    navigator.addFile(true, navigator.getSelectedDirectory());
  }
}
