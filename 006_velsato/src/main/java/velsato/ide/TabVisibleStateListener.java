package velsato.ide;

/**
 * Told when a tab of a TabFolderPanel becomes visible or hidden.
 */
public interface TabVisibleStateListener
{
  void tabShown(TabEvent event);

  void tabHidden(TabEvent event);
}
