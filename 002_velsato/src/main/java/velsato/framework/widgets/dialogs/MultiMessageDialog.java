package velsato.framework.widgets.dialogs;

import java.util.List;
import java.util.Vector;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This Dialog shows more than one Message at the same time. With navigation the
 * messages can be phaged forward or backward.
 */
public class MultiMessageDialog extends Window {

	/**
	 * The ResourceBundle.
	 */
	public static ResourceBundle m_resourceBundle =
			ResourceBundleFactory
					.getResourceBundle("velsato.util.display.swt");

	/**
	 * The Button which Close the dialog.
	 */
	private Button closeButton;

	/**
	 * The Button to change to the previous Message.
	 */
	private Button prevButton;

	/**
	 * The Button to change to the next Message.
	 */
	private Button nextButton;

	/**
	 * The Container in which the message were placed.
	 */
	private Composite messageContainer;

	/**
	 * The Icon Label.
	 */
	private Label iconLabel;

	/**
	 * A List with the Messages.
	 */
	private List messages = new Vector();

	/**
	 * Value of the current shown Message.
	 */
	public int currentIndex = -1;

	/**
	 * The Parent Shell.
	 */
	private Shell parentShell;

	/**
	 * Constructor for the MultiMessageDialog.
	 *
	 * @param shell
	 *            Parent-Shell of the Dialog.
	 */
	public MultiMessageDialog(Shell shell) {
		super(shell);
		this.parentShell = shell;
	}

	/**
	 * The Parent Shell.
	 *
	 * @return the Parent Shell of this dialog
	 */
	public Shell getParentShell() {
		return parentShell;
	}

	/**
	 * Initializes the Dialog.
	 *
	 * @param parent
	 *            the parent Shell of the Dialog.
	 */
	private void init(Shell parent) {
		// open() does not block, so addMessage() returns to the caller while the dialog stays up.
		setBlockOnOpen(false);
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.BORDER | SWT.TITLE
				| SWT.PRIMARY_MODAL);

		create();

		Shell sah = getShell();
		sah.setText(m_resourceBundle.getString("headline.hint"));
		customizeBounds();
	}

	/**
	 * custom the Dialogbounds.
	 */
	private void customizeBounds() {
		Shell shell = getShell();
		Point p = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The size is at least 450x150. A preferred size of 300x200 becomes 450x200.
		p = new Point(Math.max(450, p.x), Math.max(150, p.y));
		shell.setSize(p);
		shell.setLocation(getInitialLocation(p));
	}

	/**
	 * Add a Message to the Dialog.
	 *
	 * @param message
	 *            the Message which will be added.
	 */

	public void addMessage(final String message) {
		// The list is the source of truth. When the shell is missing or disposed, init() and
		// open() rebuild every label from it in fillMessageContainer().
		messages.add(message);
		if (getShell() != null && !getShell().isDisposed()) {
			// The labels are appended in list order, so child i of messageContainer is message i.
			// showNext() and showPrevious() index the children by currentIndex.
			Label label = new Label(messageContainer, SWT.NONE);
			label.setText(message);
			// The first message is shown right away. Later ones only update the navigation
			// buttons.
			if (currentIndex < 0) {
				showNext();
			} else {
				prevButton.setEnabled(currentIndex > 0);
				nextButton.setEnabled(currentIndex < messages.size() - 1);
			}
		} else {
			init(getParentShell());
			open();
		}
		// The shell is resized after every add so a longer message fits.
		customizeBounds();
	}

	/**
	 * With this method the Messagecontainer will filled.
	 */
	private void fillMessageContainer() {
		if (messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				Label label = new Label(messageContainer, SWT.NONE);
				label.setText(((String) messages.get(i)).toString());
			}
			currentIndex = -1;
			// Moves from -1 to 0, showing the first message.
			showNext();
		} else {
			// With no messages, both navigation buttons are disabled and nothing is shown.
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
		}
	}

	/**
	 * To change to the previous Message.
	 */
	private void showPrevious() {
		if (currentIndex > 0) {
			currentIndex--;

			((StackLayout) messageContainer.getLayout()).topControl =
					messageContainer.getChildren()[currentIndex];
			messageContainer.layout();
		}
		prevButton.setEnabled(currentIndex > 0);
		nextButton.setEnabled(currentIndex < messages.size() - 1);
	}

	/**
	 * To change to the next Message.
	 */
	private void showNext() {
		// At the last message the index stays put, but the button states are still refreshed.
		if (currentIndex < messages.size() - 1) {
			currentIndex++;

			((StackLayout) messageContainer.getLayout()).topControl =
					messageContainer.getChildren()[currentIndex];
			messageContainer.layout(true);
		}
		prevButton.setEnabled(currentIndex > 0);
		nextButton.setEnabled(currentIndex < messages.size() - 1);
	}

	/**
	 * Create the content of the dialog.
	 *
	 * @param parent
	 *            the parent Composite
	 * @return Control
	 */
	public Control createContents(final Composite parent) {

		// Use FormLayout for content
		FormLayout layout = new FormLayout();
		layout.marginWidth = 12;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		// Build the message area
		Composite iconArea = new Composite(parent, SWT.NONE);
		FormLayout areaLayout = new FormLayout();
		areaLayout.marginWidth = 0;
		areaLayout.marginHeight = 0;
		iconArea.setLayout(areaLayout);
		// setLayout the icon
		iconLabel = new Label(iconArea, SWT.LEFT);

		iconLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_WARNING));
		FormData data = new FormData();
		data.left = new FormAttachment(0, 12);
		data.top = new FormAttachment(0, 0);
		iconLabel.setLayoutData(data);
		// layout the message container at top-right
		messageContainer = new Composite(iconArea, SWT.NONE);
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginWidth = 0;
		stackLayout.marginHeight = 6;
		messageContainer.setLayout(stackLayout);

		Composite buttonBar = new Composite(parent, SWT.FLAT);
		// Position the message area
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(buttonBar, -6);
		iconArea.setLayoutData(data);
		// position the message container
		data = new FormData();
		data.left = new FormAttachment(iconLabel, 6);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		messageContainer.setLayoutData(data);

		// setLayout the bottom button bar
		GridLayout barLayout = new GridLayout(3, true);
		barLayout.marginWidth = 0;
		barLayout.marginHeight = 0;
		buttonBar.setLayout(barLayout);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -6);
		buttonBar.setLayoutData(data);
		// create buttons
		prevButton = new Button(buttonBar, SWT.PUSH);
		prevButton.setText("<< " + m_resourceBundle.getString("back")); //$NON-NLS-1$ //$NON-NLS-2$
		nextButton = new Button(buttonBar, SWT.PUSH);
		nextButton.setText(m_resourceBundle.getString("continue") + " >>"); //$NON-NLS-1$ //$NON-NLS-2$
		closeButton = new Button(buttonBar, SWT.PUSH);
		closeButton.setText(m_resourceBundle.getString("close"));

		SelectionAdapter listener;

		// set a listener for all buttons
		listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Object source = event.getSource();
				if (source == closeButton) {
					close();
				} else if (source == prevButton) {
					showPrevious();
				} else if (source == nextButton) {
					showNext();
				}
			}

		};

		// add size
		prevButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nextButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		closeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// add Listener to the buttons
		prevButton.addSelectionListener(listener);
		nextButton.addSelectionListener(listener);
		closeButton.addSelectionListener(listener);
		// Call the recent added Entries
		fillMessageContainer();
		return parent;
	}
}
