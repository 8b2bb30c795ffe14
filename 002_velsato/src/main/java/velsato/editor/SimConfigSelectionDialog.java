/*
 * Shows the project's simulation configurations in a single-select list, next to New and Edit
 * buttons. fillList fills the list rows and the private shown list together, so a row index maps
 * straight to its configuration, and getSelection relies on that. The custom button id 11 acts as
 * OK: createButtonsForButtonBar creates it, buttonPressed routes it to okPressed, and
 * updateOkButton enables it only while a row is selected. New and Edit open SimulationConfigDialog
 * on the same tables, and when that dialog returns 11 the list is refilled.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.configuration.SimulationConfiguration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing one of the simulation configurations of a project. New configurations are
 * made and existing ones edited with the SimulationConfigDialog. The caller sets the public
 * configurations and environments tables before opening; OK returns 11 and leaves the chosen
 * configuration in selectedConfiguration.
 */
public final class SimConfigSelectionDialog extends TitleAreaDialog {

	/**
	 * Static, so it is loaded once and shared by every instance of the dialog.
	 */
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.core.dialogs");

	public Hashtable configurations;
	public Hashtable environments;
	/**
	 * Stays null unless okPressed found a selected row.
	 */
	public SimulationConfiguration selectedConfiguration;

	private String projectFileName;
	/**
	 * Created in createDialogArea; fillList, getSelection and updateOkButton must not run before
	 * it exists.
	 */
	private List configurationList;
	/**
	 * The configurations in the order of the list rows.
	 */
	private java.util.List shown = new ArrayList();

	public SimConfigSelectionDialog(Shell shell, String projectFileName) {
		super(shell);
		this.projectFileName = projectFileName;
	}

	@Override
	public final void create() {
		super.create();
		getShell().setText(resourceBundle.getString("SimConfigSel.Title"));
		setTitle(resourceBundle.getString("SimConfigSel.Title"));
		// The project file name follows the message text after a single blank.
		setMessage(resourceBundle.getString("SimConfigSel.Message") + " " + projectFileName);
	}

	@Override
	public final Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SINGLE makes getSelectionIndex name at most one row.
		configurationList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 150;
		configurationList.setLayoutData(gd);
		configurationList.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				updateOkButton();
			}

			// A double-click or Enter on a row acts like the OK button.
			public final void widgetDefaultSelected(SelectionEvent event) {
				okPressed();
			}
		});

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		Button newButton = new Button(buttons, SWT.PUSH);
		newButton.setText(resourceBundle.getString("SimConfigSel.BtnNew"));
		newButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		newButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				// null asks the configuration dialog for a new configuration.
				editConfiguration(null);
			}
		});

		Button editButton = new Button(buttons, SWT.PUSH);
		editButton.setText(resourceBundle.getString("SimConfigSel.BtnEdit"));
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				// Edit does nothing while no row is selected.
				SimulationConfiguration configuration = getSelection();
				if (configuration != null) {
					editConfiguration(configuration);
				}
			}
		});

		// configurations must already be set here, because fillList iterates over it; null selects
		// the first row.
		fillList(null);
		return composite;
	}

	@Override
	public final void createButtonsForButtonBar(Composite parent) {
		// Id 11 is used instead of the standard OK id, so buttonPressed below handles it itself.
		createButton(parent, 11, resourceBundle.getString("SimConfigWiz.BtnOkay"), true);
		createButton(parent, Dialog.CANCEL, resourceBundle.getString("SimConfigWiz.BtnChancel"), false);
		// The first updateOkButton call, from fillList, found no button yet because the dialog
		// area is built before the button bar; this call sets the initial enabled state.
		updateOkButton();
	}

	@Override
	protected final void buttonPressed(int buttonId) {
		if (buttonId == 11) {
			okPressed();
		}
		else {
			// Any other id, here Cancel, takes the default handling.
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Takes the selected configuration and closes with return code 11; does nothing while no row
	 * is selected.
	 */
	@Override
	protected final void okPressed() {
		selectedConfiguration = getSelection();
		// With no row selected, the dialog stays open and the return code is left unchanged.
		if (selectedConfiguration != null) {
			setReturnCode(11);
			close();
		}
	}

	private SimulationConfiguration getSelection() {
		int index = configurationList.getSelectionIndex();
		// Valid only while shown holds the configurations in row order, as fillList keeps it.
		return index < 0 ? null : (SimulationConfiguration) shown.get(index);
	}

	/**
	 * Opens the configuration dialog for a new (null) or an existing configuration and shows the
	 * result selected.
	 */
	private void editConfiguration(SimulationConfiguration configuration) {
		SimulationConfigDialog dialog = new SimulationConfigDialog(getShell(),
				resourceBundle.getString("SimConfigWiz.Titel"), "", projectFileName, configuration);
		dialog.environments = environments;
		dialog.configurations = configurations;
		// Cancelling the sub-dialog leaves the list as it is.
		if (dialog.open() == 11) {
			// If the returned configuration is not in the table, indexOf gives -1 and no row ends
			// up selected.
			fillList(dialog.configuration);
		}
	}

	/**
	 * Lists the configurations as "name (id)"; selects the given one, or the first row when it is
	 * null.
	 */
	private void fillList(SimulationConfiguration select) {
		configurationList.removeAll();
		shown.clear();
		// Rows follow the Hashtable's iteration order, which is not sorted and can change after a
		// refill.
		for (Iterator i = configurations.values().iterator(); i.hasNext();) {
			SimulationConfiguration configuration = (SimulationConfiguration) i.next();
			shown.add(configuration);
			configurationList.add(configuration.getName() + " (" + configuration.getId() + ")");
		}
		// For example, null with three configurations gives index 0, the first row; an empty table
		// also gives 0, but the size check below then selects nothing.
		int index = select != null ? shown.indexOf(select) : 0;
		if (index >= 0 && index < shown.size()) {
			configurationList.setSelection(index);
		}
		updateOkButton();
	}

	private void updateOkButton() {
		// getButton returns null until the button bar has been created.
		if (getButton(11) != null) {
			getButton(11).setEnabled(configurationList.getSelectionIndex() >= 0);
		}
	}
}
