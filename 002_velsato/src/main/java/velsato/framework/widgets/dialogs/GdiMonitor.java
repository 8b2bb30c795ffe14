package velsato.framework.widgets.dialogs;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Debug window that lists the graphics objects (colors, fonts, images, GCs, ...) the default
 * display holds, counted by type. It needs a display created with DeviceData.tracking set;
 * otherwise it says that nothing is tracked.
 */
public class GdiMonitor {

	private Shell m_shell;

	private List m_list;

	private Label m_total;

	public void open() {
		Display display = Display.getDefault();
		m_shell = new Shell(display, SWT.SHELL_TRIM);
		m_shell.setText("GDI objects");
		m_shell.setLayout(new GridLayout(2, false));
		m_list = new List(m_shell, SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.horizontalSpan = 2;
		m_list.setLayoutData(listData);
		m_total = new Label(m_shell, SWT.NONE);
		m_total.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button refresh = new Button(m_shell, SWT.PUSH);
		refresh.setText("Refresh");
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		refresh();
		m_shell.setSize(300, 400);
		m_shell.open();
	}

	/**
	 * Reads the objects the display tracks now and shows one line "type: count" per type.
	 */
	private void refresh() {
		DeviceData data = m_shell.getDisplay().getDeviceData();
		m_list.removeAll();
		if (!data.tracking || data.objects == null) {
			m_total.setText("Resource tracking is off");
			return;
		}
		Map counts = new TreeMap();
		for (int i = 0; i < data.objects.length; i++) {
			if (data.objects[i] != null) {
				String type = data.objects[i].getClass().getName();
				Integer count = (Integer) counts.get(type);
				counts.put(type, new Integer(count == null ? 1 : count.intValue() + 1));
			}
		}
		int total = 0;
		for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			m_list.add(entry.getKey() + ": " + entry.getValue());
			total += ((Integer) entry.getValue()).intValue();
		}
		m_total.setText("Total: " + total);
	}
}
