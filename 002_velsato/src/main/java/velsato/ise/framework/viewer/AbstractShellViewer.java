/*
 * Wraps an SWT tool shell whose position and open state are saved in a properties section found by
 * the preference key. The constructor creates the shell under the context's shell, asks the
 * subclass to build its contents and records every move as x and y. open() restores that position
 * (default 100,100), marks the viewer open, lets the subclass refresh through update(), then packs
 * and shows it. Closing is vetoed, so one instance can be shown again until dispose() destroys it.
 */
package velsato.ise.framework.viewer;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.properties.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractShellViewer
{
    public Properties m_properties;
    public Shell m_shell;
    public Control m_contents;

    public AbstractShellViewer(String prefKey, SimulationContext context)
    {
        m_properties = context.getWorkspaceProperties().getProperties(prefKey);
        m_shell = new Shell(context.getShell(), SWT.DIALOG_TRIM | SWT.TOOL);
        m_shell.setText(prefKey);
        // Runs inside this constructor, so subclass field initializers have not run yet when
        // createContents is called.
        m_contents = createContents(m_shell);

        m_shell.addControlListener(new ControlAdapter()
        {
            @Override
            public final void controlMoved(final ControlEvent e)
            {
                m_properties.putInt("x", m_shell.getLocation().x);
                m_properties.putInt("y", m_shell.getLocation().y);
            }
        });

        m_shell.addShellListener(new ShellAdapter()
        {
            @Override
            public final void shellClosed(final ShellEvent e)
            {
                // Closing only hides the shell so it can be reopened later
                m_properties.putBoolean("open", false);
                m_shell.setVisible(false);
                // Without this veto SWT would dispose the shell and a later open() would fail.
                e.doit = false;
            }
        });
    }

    public abstract Control createContents(final Shell parent);

    public void dispose()
    {
        // The guard lets dispose be called more than once.
        if (m_shell != null && !m_shell.isDisposed()) m_shell.dispose();
    }

    public void open()
    {
        int x = m_properties.getInt("x", 100);
        int y = m_properties.getInt("y", 100);
        m_shell.setLocation(x, y);
        m_properties.putBoolean("open", true);
        // Refreshing before pack lets the shell size itself to the updated contents.
        update();
        m_shell.pack();
        m_shell.open();
    }

    public abstract void update();
}
