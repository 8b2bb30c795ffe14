/*
 * Log view adapter that keeps the most recent log bytes, hands them to a new SystemLogDialog when
 * the view opens, and forwards later data to the open dialog.
 */
package velsato.ide;

import velsato.framework.view.AbstractView;
import velsato.framework.view.AbstractViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;

public final class SystemLogView extends AbstractViewAdapter
{
  private byte[] pendingData;
  public SystemLogDialog logView;

  public final String getName()
  {
    return "System Log";
  }
  
  public final String getIconName()
  {
    return "syslog.gif";
  }

  public final String getDisplayName()
  {
    return m_resourceBundle.getString("syslog");
  }

  public final AbstractView openInternal(IViewFrame frame)
  	throws ViewException
  {
    logView = new SystemLogDialog(frame, preferences);
    if (pendingData != null)
    {
      logView.setLogData(pendingData);
    }
    return logView;
  }
  
  public final String getResourcePath()
  {
    return "velsato.ide.devicebrowser.dialogs.syslog";
  }

  /**
   * The buffer is always updated, so a view opened later still receives the latest data.
   */
  public final void setData(byte[] data)
  {
    this.pendingData = data;
    if (logView != null)
    {
      logView.setLogData(data);
    }
  }
}
