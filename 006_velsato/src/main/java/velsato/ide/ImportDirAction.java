package velsato.ide;

import org.eclipse.jface.action.Action;

/**
 * Copies the files of a directory chosen in a dialog into the project (sources by their package
 * into "src", others into "rsc", or into the selected directory).
 */
public final class ImportDirAction extends Action
{
  private final ProjectNavigator2 navigator;

  public ImportDirAction(ProjectNavigator2 navigator)
  {
    this.navigator = navigator;
    setText(ProjectNavigator2.m_resourceBundle.getString("menu.import.dir"));
  }

  @Override
  public final void run()
  {
    navigator.importDir(navigator.getSelectedDirectory());
  }
}
