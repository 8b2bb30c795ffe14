package velsato.framework.view.editors.dialogs;

import java.util.Hashtable;

import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that allows the user to select a component from different
 * libraries. Besides returning OK, it can also return CONTINUE.
 */
public class ComponentSelectionDialog extends Window
{
	private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors.dialogs");

	/** Value returned from {@link #getReturnCode()} if the user pressed the OK button */
	public static final int RETURN_OK = 0;

	/** Value returned from {@link #getReturnCode()} if the user pressed the Cancel button */
	public static final int RETURN_CANCEL = 1;

	/** Value returned from {@link #getReturnCode()} if the user pressed the Continue button */
	public static final int RETURN_CONTINUE = 2;

	/** OK button. */
	public Button m_okButton;

	/** CANCEL button. */
	public Button m_cancelButton;

	/** CONTINUE button. */
	public Button m_continueButton;

	/** The selected component. */
	private IEntity m_entity;

	/** The displayed libraries. */
	private Hashtable m_libraryList;

	/** The entity filter used to allow the selection of certain entities. */
	private IEntityFilter m_entityFilter;

	/** The component selector. */
	private ComponentSelector m_componentSelector;

	/** The properties used to store and retrieve the dialog size. */
	public IProperties m_properties;

	/**
	 * Creates a modal dialog for the user to select a component from a library.
	 * 
	 * @param shell
	 *            the shell used to attach the dialog to.
	 * @param libraryList
	 *            the libraries to be displayed
	 * @param componentFilter
	 *            the component filter used to allow the selection of certain
	 *            components
	 */
	public ComponentSelectionDialog(Shell shell, Hashtable libraryList, IEntityFilter componentFilter)
	{
		super(shell);
		m_libraryList = libraryList;
		m_entityFilter = componentFilter;
		setShellStyle(SWT.MAX | SWT.MIN | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		// Starts as CANCEL (the JFace value, equal to RETURN_CANCEL), so closing the window
		// through its title bar reports Cancel.
		setReturnCode(CANCEL);
		setBlockOnOpen(true);

		// The shell and all widgets are built here, so getShell() and the buttons exist once the
		// constructor returns; setProperties depends on this.
		create();
		getShell().setText(m_resourceBundle.getString("dialog.layout.new.component"));
		// Fits the packed size onto the display before any stored size is applied.
		constrainShellSize();

		// Every resize is written back while properties are set, including the setSize call in
		// setProperties, which stores the same values again.
		getShell().addControlListener(new ControlListener()
		{
			public final void controlMoved(ControlEvent event)
			{
			}

			public final void controlResized(ControlEvent event)
			{
				if (m_properties != null)
				{
					Point shellSize = getShell().getSize();

					// These keys must match the ones read in setProperties.
					m_properties.putInt("component.chooser.width", shellSize.x);
					m_properties.putInt("component.chooser.height", shellSize.y);
				}
			}
		});
	}

	/**
	 * Sets the properties used to store and retrieve the last size of the
	 * dialog.
	 * 
	 * @param properties
	 *            the properties used to store the dialog size
	 */
	public void setProperties(IProperties properties)
	{
		m_properties = properties;

		if (m_properties != null)
		{
			// -1 marks a size that was never stored; any non-positive value keeps the packed size.
			int width = m_properties.getInt("component.chooser.width", -1);
			int height = m_properties.getInt("component.chooser.height", -1);

			if (width > 0 && height > 0)
			{
				getShell().setSize(width, height);
			}
		}
	}

	/**
	 * Returns the entity previously selected from the library.
	 * 
	 * @return the entity selected from the library
	 */
	public IEntity getEntity()
	{
		// Null after Cancel, before any selection, or when the last selection was rejected by the
		// filter.
		return m_entity;
	}

	/**
	 * @see Window#createContents(Composite)
	 */
	public Control createContents(final Composite parent)
	{
		// parent
		parent.setLayout(new FillLayout());

		// main composite
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new FormLayout());

		// top composite - for library content
		Composite topComposite = new Composite(mainComposite, SWT.NONE);

		// bottom composite - for buttons
		Composite bottomComposite = new Composite(mainComposite, SWT.NONE);

		// topComposite
		GridLayout gridLayout;
		(gridLayout = new GridLayout(1, true)).marginHeight = 6;
		gridLayout.marginWidth = 0;

		topComposite.setLayout(gridLayout);

		FormData formData;
		(formData = new FormData()).top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		// The top area ends where the button row begins, so the selector takes all the height the
		// buttons leave.
		formData.bottom = new FormAttachment(bottomComposite, 0);

		topComposite.setLayoutData(formData);

		// bottomComposite
		(gridLayout = new GridLayout(3, true)).marginWidth = 0;
		gridLayout.marginHeight = 0;

		bottomComposite.setLayout(gridLayout);

		(formData = new FormData()).right = new FormAttachment(100, 0);
		// Attached only at the right and bottom, so the button row keeps its preferred width in
		// the bottom-right corner.
		formData.bottom = new FormAttachment(100, 0);

		bottomComposite.setLayoutData(formData);

		// library composite - fills the top composite
		m_componentSelector = new ComponentSelector(topComposite, SWT.BORDER);
		m_componentSelector.setLibraries(m_libraryList, m_entityFilter);
		m_componentSelector.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent event)
			{
				Object source;

				if ((source = event.getSource()) == m_cancelButton)
				{
					setReturnCode(RETURN_CANCEL);
					m_entity = null;
					close();
				}
				else if (source == m_okButton)
				{
					setReturnCode(RETURN_OK);
					close();
				}
				else if (source == m_continueButton)
				{
					setReturnCode(RETURN_CONTINUE);
					close();
				}
				else if (source == m_componentSelector)
				{
					// A selection the filter rejects clears m_entity and disables OK and Continue,
					// so they can never close the dialog with a rejected entity chosen last.
					m_entity = m_componentSelector.getSelection();

					if (m_entityFilter.accept(m_entity))
					{
						m_okButton.setEnabled(true);
						m_continueButton.setEnabled(true);
					}
					else
					{
						m_entity = null;
						m_okButton.setEnabled(false);
						m_continueButton.setEnabled(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event)
			{
				if (event.getSource() == m_componentSelector)
				{
					// A default selection (such as a double-click) closes with OK only when the
					// current selection passed the filter.
					if (m_entity != null)
					{
						setReturnCode(RETURN_OK);
						close();
					}
				}
			}
		});

		GridData gridData = new GridData(GridData.FILL_BOTH);
		// These hints give the selector a preferred size of 300 by 150, which sets the initial
		// packed shell size.
		gridData.heightHint = 150;
		gridData.widthHint = 300;

		m_componentSelector.setLayoutData(gridData);

		// button listener
		SelectionListener buttonListener = new SelectionListener()
		{
			public void widgetSelected(SelectionEvent event)
			{
				Object source;

				if ((source = event.getSource()) == m_cancelButton)
				{
					setReturnCode(RETURN_CANCEL);
					// Clearing the entity makes getEntity() return null after Cancel.
					m_entity = null;
					close();
				}
				else if (source == m_okButton)
				{
					setReturnCode(RETURN_OK);
					close();
				}
				else if (source == m_continueButton)
				{
					setReturnCode(RETURN_CONTINUE);
					close();
				}
				else if (source == m_componentSelector)
				{
					m_entity = m_componentSelector.getSelection();

					if (m_entityFilter.accept(m_entity))
					{
						m_okButton.setEnabled(true);
						m_continueButton.setEnabled(true);
					}
					else
					{
						m_entity = null;
						m_okButton.setEnabled(false);
						m_continueButton.setEnabled(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event)
			{
				if (event.getSource() == m_componentSelector)
				{
					if (m_entity != null)
					{
						setReturnCode(RETURN_OK);
						close();
					}
				}
			}
		};

		// create buttons
		m_okButton = new Button(bottomComposite, SWT.PUSH);
		// Creation order fixes the column order: OK, Cancel, Continue, whatever order they are
		// configured in below.
		m_cancelButton = new Button(bottomComposite, SWT.PUSH);
		m_continueButton = new Button(bottomComposite, SWT.PUSH);

		m_cancelButton.setText(m_resourceBundle.getString("cancel"));
		m_cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_cancelButton.addSelectionListener(buttonListener);

		m_okButton.setText(m_resourceBundle.getString("ok"));
		m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_okButton.addSelectionListener(buttonListener);
		m_okButton.setEnabled(false);

		m_continueButton.setText(m_resourceBundle.getString("continue") + " >>");
		m_continueButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_continueButton.addSelectionListener(buttonListener);
		m_continueButton.setEnabled(false);

		return mainComposite;
	}
}
