package velsato.ide;

/**
 * Receives the expand-all and collapse-all buttons of a navigator panel.
 */
public interface NavigatorLifecycleListener
{
  void expandAll();

  void collapseAll();
}
