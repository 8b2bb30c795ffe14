/*
 * Builds an SWT panel for the RS232 driver with a native library list, a timeout spinner in
 * milliseconds, an auto-close spinner in seconds, a restore-defaults button and the inherited
 * diagnostics part. One shared listener writes every edit straight into RS232Driver's static
 * settings, so apply has nothing left to do. doInit fills the library list and, on its first call,
 * remembers which library was active. reset writes that library back to the driver, along with the
 * timeout and auto-close values captured at construction.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public final class RS232Panel extends PortPanel
{
	private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");
	private Combo m_driverList;
	/**
	 * Stays -1 until doInit(true) finds the active library in the list; reset skips reselecting
	 * when it is out of range.
	 */
	private int m_initialNativeLib = -1;
	private Spinner m_timeoutChooser;
	private Spinner m_autoCloseChooser;
	/**
	 * Both values are captured when the panel is built so reset can restore them; the auto-close
	 * delay is in milliseconds.
	 */
	private int m_timeout = RS232Driver.getTimeout();
	private int m_autoclose = RS232Driver.getAutoCloseDelay();
	private SelectionAdapter m_rs232selectionAction = new SelectionAdapter()
	{
		public final void widgetSelected(SelectionEvent event)
		{
			Object source;
			// Dispatches on the widget that fired, since the same listener is attached to the
			// combo and both spinners.
			if((source = event.getSource()) == m_driverList)
			{
				int selectionIndex = m_driverList.getSelectionIndex();
				RS232Driver.selectLibrary(m_driverList.getItem(selectionIndex));
				// Changing the library starts a new port search in the parent dialog.
				m_parentDialog.startSearch(false);
			}
			else if(source == m_timeoutChooser)
			{
				int selection;
				if((selection = m_timeoutChooser.getSelection()) > 0)
					RS232Driver.setTimeout(selection);
			}
			else if(source == m_autoCloseChooser)
			{
				int delay;
				// The spinner counts seconds and the driver takes milliseconds: a selection of 3
				// sets 3000.
				if((delay = m_autoCloseChooser.getSelection() * 1000) > 0)
					RS232Driver.setAutoCloseDelay(delay);
			}
		}
	};

	public RS232Panel(PortSelectionDialog dialog, Composite composite, int style)
	{
		super(dialog, composite, style);
		setLayout(new FormLayout());
		Composite titleComposite = createTitle(this, m_resourceBundle.getString(getDriver().getName()));
		// The title is pinned to the top of the panel, and the settings composite fills the space
		// below it.
		FormData data;
		(data = new FormData()).left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 3);
		data.right = new FormAttachment(100, 0);
		titleComposite.setLayoutData(data);
		Composite composite2;
		(composite2 = new Composite(this, SWT.NONE)).setLayout(new GridLayout(1, false));
		FormData data2;
		(data2 = new FormData()).left = new FormAttachment(0, 0);
		data2.top = new FormAttachment(titleComposite, 3);
		data2.right = new FormAttachment(100, 0);
		data2.bottom = new FormAttachment(100, 0);
		composite2.setLayoutData(data2);
		Group group;
		(group = new Group(composite2, 4)).setText(m_resourceBundle.getString("dialog.comm.driver.settings"));
		group.setLayoutData(new GridData(1808));
		FormLayout layout;
		(layout = new FormLayout()).marginWidth = 3;
		layout.marginHeight = 3;
		group.setLayout(layout);
		Label label;
		(label = new Label(group, SWT.NONE)).setText(m_resourceBundle.getString("dialog.comm.driver"));
		FormData data3;
		(data3 = new FormData()).left = new FormAttachment(0, 0);
		data3.top = new FormAttachment(0, 3);
		label.setLayoutData(data3);
		m_driverList = new Combo(group, 76);
		FormData data4;
		(data4 = new FormData()).left = new FormAttachment(0, 0);
		data4.top = new FormAttachment(label, 3);
		data4.right = new FormAttachment(100, 0);
		m_driverList.setLayoutData(data4);
		Composite composite4;
		(composite4 = new Composite(group, SWT.NONE)).setLayout(new GridLayout(3, false));
		Composite composite5;
		(composite5 = new Composite(group, SWT.NONE)).setLayout(new GridLayout(3, false));
		Label label2;
		(label2 = new Label(composite4, SWT.NONE)).setText(m_resourceBundle.getString("dialog.comm.rs232.timeout"));
		FormData data5;
		(data5 = new FormData()).left = new FormAttachment(0, 0);
		// The timeout row sits below the library list, and the auto-close row sits below the
		// timeout row.
		data5.top = new FormAttachment(m_driverList, 6);
		composite4.setLayoutData(data5);
		FormData data6;
		(data6 = new FormData()).left = new FormAttachment(0, 0);
		data6.top = new FormAttachment(composite4, 6);
		composite5.setLayoutData(data6);
		m_timeoutChooser = new Spinner(composite4, 2048);
		// Timeout choices run from 50 to 1000 ms in steps of 50.
		m_timeoutChooser.setMinimum(50);
		m_timeoutChooser.setMaximum(1000);
		m_timeoutChooser.setIncrement(50);
		m_timeoutChooser.setSelection(m_timeout);
		Label label3;
		(label3 = new Label(composite4, SWT.NONE)).setText("ms");
		m_timeoutChooser.addSelectionListener(m_rs232selectionAction);
		Label label4;
		(label4 = new Label(composite5, SWT.NONE)).setText(m_resourceBundle.getString("dialog.comm.rs232.autoclose"));
		m_autoCloseChooser = new Spinner(composite5, 2048);
		m_autoCloseChooser.setMinimum(1);
		m_autoCloseChooser.setMaximum(5);
		// Converts the stored milliseconds to seconds for display, so 2000 shows as 2.
		m_autoCloseChooser.setSelection(this.m_autoclose / 1000);
		m_autoCloseChooser.addSelectionListener(m_rs232selectionAction);
		Label label5;
		(label5 = new Label(composite5, SWT.NONE)).setText(m_resourceBundle.getString("seconds"));
		Button button = new Button(group, 8);
		FormData data7;
		(data7 = new FormData()).right = new FormAttachment(100, 0);
		data7.bottom = new FormAttachment(100, -7);
		button.setLayoutData(data7);
		button.setText(m_resourceBundle.getString("restore.default"));
		button.addSelectionListener(new SelectionAdapter()
		{
			public final void widgetSelected(SelectionEvent event)
			{
				// Sets the driver and the spinners separately, because setting a spinner's
				// selection in code does not fire the selection listener.
				RS232Driver.setAutoCloseDelay(2000);
				m_autoCloseChooser.setSelection(2);
				RS232Driver.setTimeout(150);
				m_timeoutChooser.setSelection(150);
			}
		});
		m_driverList.addSelectionListener(m_rs232selectionAction);
		createDiagnosticsPart(composite2);
	}

	@Override
	public final DeviceDriver getDriver()
	{
		return DriverRegistry.getDriver("RS232Driver");
	}

	@Override
	public final void doInit(boolean initial)
	{
		// Replaces the list on every call. The initial index is recorded only when initial is
		// true, and nothing is selected when the driver reports no library.
		m_driverList.setItems(RS232Driver.getLibraryNames());
		String libraryName;
		if((libraryName = RS232Driver.getLibraryName()) != null)
		{
			int indexOf = this.m_driverList.indexOf(libraryName);
			if(initial)
				m_initialNativeLib = indexOf;
			m_driverList.select(indexOf);
		}
	}

	@Override
	public final void reset()
	{
		int selectionIndex;
		// The library is reselected only if the user changed it and the remembered index is valid;
		// timeout and auto-close are always written back.
		if((selectionIndex = m_driverList.getSelectionIndex()) != m_initialNativeLib)
			if(m_initialNativeLib >= 0 && m_initialNativeLib < m_driverList.getItemCount())
				RS232Driver.selectLibrary(m_driverList.getItem(m_initialNativeLib));
		RS232Driver.setAutoCloseDelay(m_autoclose);
		RS232Driver.setTimeout(m_timeout);
	}

	@Override
	public final void apply()
	{

	}

	@Override
	public final void portSelected(TargetDevice port)
	{

	}
}
