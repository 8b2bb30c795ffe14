package velsato.framework.widgets.dialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.compiler.AbstractProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.ProblemTable;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Customized MessageBox which supports details and error details.
 */
public class MessageDialog extends Window {
	/** The ResourceBundle. */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.framework.widgets");

	/** The message. */
	public String message = "";

	/** The details. */
	public String details;

	/** The m_problem list. */
	public List m_problemList;

	/** The buttons. */
	private Button[] buttons;

	/** The details button. */
	private Button detailsButton;

	/** The style. */
	public int style;

	/** The message label. */
	private Label messageLabel;

	/** The details label. */
	private Text m_detailsLabel;

	/** The Problem Table. */
	private ProblemTable m_problemTable;

	/** The expander. */
	private ExpandableComposite m_expander;

	/** The Selecion Listener. */
	private List m_listeners = new ArrayList();

	/** The default image. */
	private Image m_image;

	/**
	 * The image cache where every buttonpressed-image is stored.
	 */
	private HashMap m_imageCache = new HashMap();

	/**
	 * The font cache where every buttonpressed-fontstyle is stored.
	 */
	private HashMap m_fontCache = new HashMap();

	/**
	 * Every created image should be disposed at the end.
	 */
	private List m_imageList = new ArrayList();

	/** The Icon Label. */
	private Label m_iconLabel;

	/** The m_properties. */
	private IProperties m_properties;

	/** Column id of the file column. */
	private static final String ERROR_FILE = "file";

	/**
	 * Constructor for MessageBox.
	 *
	 * @param shell
	 *            the parent shell
	 * @param style
	 *            the dialog's style
	 */
	public MessageDialog(Shell shell, int style) {
		super(shell);
		this.style = style;
		// The return code stays CANCEL unless a button with an Integer in its data is pressed, so
		// closing through the title bar reports CANCEL.
		setReturnCode(SWT.CANCEL);
		setBlockOnOpen(true);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		// create() runs createContents() here, so style must already be assigned: createButtons()
		// and getIcon() read it. Text given later has to go through setMessage(), because the
		// widgets already exist.
		create();
		constrainShellSize();

		// dispose images
		getShell().addDisposeListener(new DisposeListener() {
			/**
			 * Dispose defaultImage and all images / fonts in cache.
			 */
			public final void widgetDisposed(final DisposeEvent the_e) {
				// dispose our default image
				if ((m_image != null) && (!m_image.isDisposed())) {
					m_image.dispose();
				}

				// dispose all images / fonts in cache
				Image img;
				// The cache holds the images passed to setButtonImage(), and m_image comes from
				// setImage(). The dialog disposes both with its shell, so callers must not reuse
				// them afterwards.
				for (Iterator iter = m_imageCache.values().iterator(); iter
						.hasNext();) {
					if ((img = (Image) iter.next()) != null
							&& (!img.isDisposed())) {
						img.dispose();
					}
				}
				Font fnt;
				for (Iterator iter = m_fontCache.values().iterator(); iter
						.hasNext();) {
					if ((fnt = (Font) iter.next()) != null
							&& (!fnt.isDisposed())) {
						fnt.dispose();
					}
				}
				// dispose all created images
				Image created;
				// These are the composite images built by updateButton(). Each call adds one, and
				// none is released before the shell goes away.
				for (Iterator iter = m_imageList.iterator(); iter.hasNext();) {
					if ((created = (Image) iter.next()) != null
							&& (!created.isDisposed())) {
						created.dispose();
					}
				}
			}
		});

	}

	/**
	 * Creates the buttons.
	 *
	 * @param parent
	 *            the parent
	 */
	private void createButtons(Composite parent) {
		// button bar: keep only the button bits of the style
		int stylebutton = style & 0x1fe0;
		// Count the number of buttons to determine the layout
		int mask = stylebutton;
		int count = 0;
		// Counts the set bits. Only bits inside 0x1fe0 survive the mask, so the count equals the
		// number of requested buttons.
		for (int i = 0; i < 32; i++) {
			if ((stylebutton & 1) != 0) {
				count++;
			}
			stylebutton >>= 1;
		}

		// No button set? => OK
		if (count == 0) {
			// With no button bits in the style, the dialog shows a single OK button.
			count = 1;
			mask = SWT.OK;
		}

		buttons = new Button[count];
		// create buttons in a new composite

		// set a listener for all buttons
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Object widget = event.getSource();
				if (widget instanceof Button) {
					Button button = (Button) widget;
					// The data holds the SWT constant for the button. The setButton* methods look
					// the button up by that value.
					Integer type = (Integer) button.getData();
					// A button without data still closes the dialog but leaves the previous return
					// code in place.
					if (type != null)
						setReturnCode(type.intValue());

					close();
				}
			}

		};
		// Buttons are labelled in this fixed order (Yes, OK, No, Ignore, Retry, Cancel, Abort,
		// then the 0x1000 yes.for.all button), whatever the bit order. Each branch clears its bit
		// so the next button takes the next one.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(parent, SWT.PUSH);
			buttons[i].setLayoutData(new GridData(GridData.FILL_BOTH));
			// add listener to button
			buttons[i].addSelectionListener(listener);

			// align dialog-buttons
			if ((mask & SWT.YES) != 0) {
				buttons[i].setText(m_resourceBundle.getString("yes")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.YES));
				mask &= ~SWT.YES;
			} else if ((mask & SWT.OK) != 0) {
				buttons[i].setText(m_resourceBundle.getString("ok")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.OK));
				mask &= ~SWT.OK;
			} else if ((mask & SWT.NO) != 0) {
				buttons[i].setText(m_resourceBundle.getString("no")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.NO));
				mask &= ~SWT.NO;
			} else if ((mask & SWT.IGNORE) != 0) {
				buttons[i].setText(m_resourceBundle.getString("ignore")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.IGNORE));
				mask &= ~SWT.IGNORE;
			} else if ((mask & SWT.RETRY) != 0) {
				buttons[i].setText(m_resourceBundle.getString("retry")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.RETRY));
				mask &= ~SWT.RETRY;
			} else if ((mask & SWT.CANCEL) != 0) {
				buttons[i].setText(m_resourceBundle.getString("cancel")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.CANCEL));
				mask &= ~SWT.CANCEL;
			} else if ((mask & SWT.ABORT) != 0) {
				buttons[i].setText(m_resourceBundle.getString("abort")); //$NON-NLS-1$
				buttons[i].setData(new Integer(SWT.ABORT));
				mask &= ~SWT.ABORT;
			} else if ((mask & 0x1000) != 0) {
				buttons[i]
						.setText(m_resourceBundle.getString("yes.for.all")); //$NON-NLS-1$
				buttons[i].setData(new Integer(0x1000));
				mask &= ~0x1000;
			}

		}
	}

	/**
	 * Set the font style of a specified button, determined by the SWT-Number
	 * for the style (SWT.NORMAL, SWT.BOLD, SWT.ITALIC).
	 *
	 * @param num
	 *            the number of the button
	 * @param fstyle
	 *            the Fontstyle
	 */
	public void setButtonFontStyle(int num, int fstyle) {
		// num is the SWT constant stored in the button data, not a position. An unknown value
		// changes nothing, and only the first match is updated.
		for (int i = 0; i < buttons.length; i++) {
			Integer type = (Integer) buttons[i].getData();
			if ((type != null) && (type.intValue() == num)) {
				// Font manipulation
				Font base = Display.getDefault().getSystemFont();
				// Only the first FontData of the system font is used as the base. Only its style
				// is changed.
				FontData fd = base.getFontData()[0];
				fd.setStyle(fstyle);
				Font f = new Font(Display.getDefault(), fd);
				Font old = (Font) m_fontCache.put(buttons[i], f);
				buttons[i].setFont(f);
				if ((old != null) && (!old.isDisposed())) {
					old.dispose();
				}
				updateButton(buttons[i]);
				return;
			}
		}
	}

	/**
	 * Set the text of a specified button in the dialog.
	 *
	 * @param num
	 *            the number of the button
	 * @param text
	 *            the textforthe button
	 */
	public void setButtonText(int num, String text) {
		for (int i = 0; i < buttons.length; i++) {
			Integer type = (Integer) buttons[i].getData();
			if ((type != null) && (type.intValue() == num)) {
				// change text of the button on the SWT-Button-Object
				buttons[i].setText(text);
				updateButton(buttons[i]);
				return;
			}
		}
	}

	/**
	 * Set the image of a button determined by a defined number. This expands
	 * the internal imagelist and replace a existing image to this button.
	 *
	 * @param num
	 *            the number of the button
	 * @param image
	 *            the image for the button
	 */
	public void setButtonImage(int num, Image image) {
		for (int i = 0; i < buttons.length; i++) {
			Integer type = (Integer) buttons[i].getData();
			if ((type != null) && (type.intValue() == num)) {
				// add image into cache
				Image tmp;
				// The image previously cached for this button is disposed before the new one
				// replaces it.
				if ((tmp = (Image) m_imageCache.get(buttons[i])) != null
						&& (!tmp.isDisposed())) {
					tmp.dispose();
				}

				// put the new image into the cache
				m_imageCache.put(buttons[i], image);
				updateButton(buttons[i]);
				return;
			}
		}
	}

	/**
	 * Update the Button according to the image and text with the same imagesize
	 * and the width of the button.
	 *
	 * @param button
	 *            the button b update
	 */
	private void updateButton(Button button) {
		// A button shows either an image or text, so when an image is set, icon and text are drawn
		// into one new image. For a 16x16 icon and text measuring 40x20, the result is 59x20: the
		// icon is drawn at y=2 and the text at x=19, y=0.
		String text = button.getText();
		Image newImage = null;
		Image image = (Image) m_imageCache.get(button);

		// Without a cached image the button keeps its plain text. Only the shell is repacked and
		// recentred.
		if ((image != null) && (!image.isDisposed())) {
			if ((text != null) && (text.length() > 0)) {
				GC gc = new GC(button);
				gc.setFont(button.getFont());
				// generate the image
				Point preferredTextSize = gc.stringExtent(text);
				Rectangle r1 = image.getBounds();
				Rectangle r2 = new Rectangle(0, 0, (r1.width + 3)
						+ preferredTextSize.x, Math.max(r1.height,
						preferredTextSize.y));
				gc.dispose();
				newImage = new Image(Display.getDefault(), r2);
				gc = new GC(newImage);
				gc.setFont(button.getFont());
				Color bgColor = button.getBackground();
				gc.setBackground(bgColor);
				gc.fillRectangle(r2);
				gc.drawImage(image, 0, (r2.height > r1.height) ? (r2.height - r1.height) >> 1
						: 0);
				int y = (r2.height > preferredTextSize.y) ? (r2.height - preferredTextSize.y) >> 1
						: 0;
				gc.drawString(text, r1.width + 3, y, true);
				gc.dispose();
				// set the image to the newImage
				button.setImage(newImage);
				m_imageList.add(newImage);
			} else {
				button.setImage(image);
			}
		}
		// repack dialog if some defaultbutton changed..
		getShell().pack(true);
		// move to center
		getShell().setLocation(getInitialLocation(getInitialSize()));
	}

	/**
	 * The icon type to show based on the 'style' (the SWT.ICON_* bits).
	 */
	private int getIcon() {
		int n = style & 0x1f;
		return n;
	}

	/**
	 * Create the dialog's contents.
	 *
	 * @param parent
	 *            The parent composite
	 * @return Control
	 */
	public Control createContents(final Composite parent) {
		// Use FormLayout for content
		FormLayout layout = new FormLayout();
		layout.marginWidth = 6;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// Three main areas: the message-icon area at top, the details-area in
		// the middle, and the button-bar at bottom
		Composite iconArea = new Composite(parent, SWT.NONE);

		Composite detailsArea = new Composite(parent, SWT.NONE);

		// The expander has no title of its own. Only the details toggle button expands or
		// collapses it.
		m_expander = new ExpandableComposite(parent, SWT.NONE,
				ExpandableComposite.NO_TITLE);
		m_expander.setExpanded(false);

		// The button bar sits inside detailsArea, so the details toggle and the dialog buttons
		// share one row.
		Composite buttonBar = new Composite(detailsArea, SWT.NONE);
		// setLayout the icon area
		FormLayout areaLayout = new FormLayout();
		areaLayout.marginWidth = 0;
		areaLayout.marginHeight = 0;
		iconArea.setLayout(areaLayout);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		iconArea.setLayoutData(data);

		// button to show/hide details/errordetails
		detailsButton = new Button(buttonBar, SWT.TOGGLE);
		// The toggle stays hidden until details text or a problem list is supplied.
		detailsButton.setText(m_resourceBundle.getString("details") + " >>"); //$NON-NLS-1$ //$NON-NLS-2$
		detailsButton.setVisible(false);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(final SelectionEvent the_e) {
				m_expander.setExpanded(detailsButton.getSelection());
				// We have to set the size of the dialog
				Shell dialog = getShell();
				Point dialogSize = dialog.getSize();
				// The height the content needs at the current width. The width is kept as it is.
				Point minSize = dialog.computeSize(dialogSize.x, SWT.DEFAULT);

				if (m_expander.isExpanded()) {
					// When expanded, the height is clamped to 200..350: a need of 120 gives 200,
					// 500 gives 350, and 260 stays 260.
					dialog.setSize(dialogSize.x, Math.min(Math.max(minSize.y,
							200), 350));
				} else {
					dialog.setSize(dialogSize.x, minSize.y);
				}

			}
		});
		createButtons(buttonBar);
		// setLayout the bottom button bar
		GridLayout barLayout = new GridLayout(buttons.length + 1, true);
		barLayout.marginWidth = 0;
		barLayout.marginHeight = 0;
		buttonBar.setLayout(barLayout);

		// setLayout the details area
		detailsArea.setLayout(new GridLayout(1, false));
		buttonBar.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_END));
		// Position the details area
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(iconArea, 12);
		detailsArea.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(detailsArea, 0);
		// The expander fills the rest of the shell down to 6 px above the bottom edge.
		data.bottom = new FormAttachment(100, -6);
		m_expander.setLayoutData(data);

		// setLayout the icon
		m_iconLabel = new Label(iconArea, SWT.LEFT);
		m_iconLabel.setImage(m_image != null ? m_image : Display.getDefault()
				.getSystemImage(getIcon()));
		data = new FormData();
		data.left = new FormAttachment(0, 12);
		data.top = new FormAttachment(0, 12);
		m_iconLabel.setLayoutData(data);

		// layout the message label at top-right
		messageLabel = new Label(iconArea, SWT.LEFT);
		data = new FormData();
		data.left = new FormAttachment(m_iconLabel, 12);
		data.top = new FormAttachment(0, 12);
		data.right = new FormAttachment(100, -12);
		data.bottom = new FormAttachment(100, -12);
		messageLabel.setLayoutData(data);

		// setLayout the details label
		m_detailsLabel = new Text(m_expander, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.READ_ONLY);
		// setLayout the problem table
		m_problemTable = new ProblemTable(m_expander, SWT.NONE) {
			public final String getStringById(final IProblem the_problem,
					final String the_columnId) {
				// Only the "file" column gets text here: the file name without its path. Every
				// other column, and a problem without a file, shows an empty string.
				if (("file".equals(the_columnId)) //$NON-NLS-1$
						&& (the_problem instanceof AbstractProblem)) {
					File file = ((AbstractProblem) the_problem).getFile();
					if (file != null) {
						return file.getName();
					}
				}
				return ""; //$NON-NLS-1$
			}

			public final void onSelectProblem(final IProblem the_problem) {
				// Only AbstractProblem selections reach the dialog listeners. Other IProblem types
				// are ignored.
				if (the_problem instanceof AbstractProblem) {
					fireSelectionEvent((AbstractProblem) the_problem);
				}

			}
		};
		if (m_properties != null) {
			m_problemTable.setProperties(m_properties);
		}
		// columns for the problem table
		m_problemTable.addColumn("", 16); //$NON-NLS-1$
		m_problemTable.addColumn("description", 300); //$NON-NLS-1$
		m_problemTable.addColumn("file", 200); //$NON-NLS-1$

		messageLabel.setText(message);
		// A problem list takes precedence over details text. The expander shows only one client at
		// a time.
		if (m_problemList != null) {
			m_expander.setClient(m_problemTable);

			// if there are some problems, add them to the table
			if (m_problemList != null) {
				IProblem problem;
				for (Iterator iter = m_problemList.iterator(); iter.hasNext();) {
					problem = (IProblem) iter.next();
					m_problemTable.addProblem(problem);
				}
			}
			m_problemTable.buildTable();
		} else {
			m_expander.setClient(m_detailsLabel);
			if (details != null) {
				m_detailsLabel.setText(details);
				detailsButton.setVisible(true);
			}
		}
		return parent;
	}

	/**
	 * Set the image of this icon.
	 *
	 * @param image
	 *            The image to set
	 */
	public void setImage(Image image) {
		m_image = image;
		if ((m_iconLabel != null) && (!m_iconLabel.isDisposed())) {
			m_iconLabel.setImage(m_image != null ? m_image : Display
					.getDefault().getSystemImage(getIcon()));
			getShell().pack(true);
		}
	}

	/**
	 * Sets the text of the titlebar.
	 *
	 * @param string
	 *            Text for the titlebar
	 */
	public void setText(String string) {
		getShell().setText(string);
	}

	/**
	 * Method getMessage
	 *
	 * @return the method result
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Setter for the message text.
	 *
	 * @param string
	 *            the text set to the infofield.
	 */
	public void setMessage(String string) {
		// The expander is switched back to the details text even when the string is null and the
		// message is left unchanged.
		m_expander.setClient(m_detailsLabel);
		if (string != null) {
			message = string;
			messageLabel.setText(message);
			getShell().pack(true);
			getShell().setLocation(getInitialLocation(getInitialSize()));
		}
	}

	/**
	 * The setter for the main message and the details.
	 *
	 * @param message
	 *            The main message
	 * @param list
	 *            the ProblemList with all Informations to display in a table
	 */
	public void setMessage(final String message, final List list) {

		if (message != null) {
			this.message = message;
			this.messageLabel.setText(this.message);
		}
		// generate the expose with details
		m_problemList = list;
		// A null list clears m_problemList and leaves the expander client unchanged. A non-null
		// list is appended to the rows already in the table.
		if (m_problemList != null) {
			m_expander.setClient(m_problemTable);

			IProblem object = null;
			for (Iterator iter = m_problemList.iterator(); iter.hasNext();) {

				object = (IProblem) iter.next();
				m_problemTable.addProblem(object);
			}
			m_problemTable.buildTable();
			detailsButton.setVisible(true);
			m_expander.layout(true);
			// Showing a problem list also expands the details at once, and marks the toggle as
			// selected so the two agree.
			detailsButton.setSelection(true);
			m_expander.setExpanded(detailsButton.getSelection());
			// We have to set the size of the dialog
			Shell dialog = getShell();
			// To get the min hight for full view
			dialog.layout();
			Point dialogSize = dialog.getSize();
			Point minSize = dialog.computeSize(dialogSize.x, SWT.DEFAULT);
			dialog.setSize(dialogSize.x, Math
					.min(Math.max(minSize.y, 200), 350));
		}
		getShell().pack(true);
		getShell().setLocation(getInitialLocation(getInitialSize()));
	}

	/**
	 * Set the details text.
	 *
	 * @param string
	 *            the text to set
	 */
	public void setMessage(final String message, final String string) {
		if (message != null) {
			this.message = message;
			this.messageLabel.setText(this.message);
		}
		m_expander.setClient(m_detailsLabel);
		// A null string keeps the previous details and leaves the toggle visibility unchanged.
		if (string != null) {
			details = string;
			m_detailsLabel.setText(details);
			detailsButton.setVisible(true);
		}
		getShell().pack(true);
		getShell().setLocation(getInitialLocation(getInitialSize()));
	}

	/**
	 * Set the message and the error details.
	 *
	 * @param message
	 *            the message
	 * @param t
	 *            the message-exception
	 */
	public void setMessage(final String message, final Throwable t) {
		StackTraceElement stes[] = null;
		String details = null;
		String msg = message;
		// The details are t.toString() followed by one "\n\t at <frame>" line per stack frame.
		// With a null t, the details passed on are null, and the existing details stay.
		if (t != null) {
			stes = t.getStackTrace();
			details = t.toString();
			if (stes != null && stes.length > 0) {
				for (int i = 0; i < stes.length; i++) {
					details += "\n\t at " + stes[i].toString();
				}
			}
			// With no message given, the exception text becomes the main message.
			if (msg == null) {
				msg = t.toString();
			}
		}
		setMessage(msg, details);
	}

	/**
	 * Fires a selection event.
	 *
	 * @param the_problem
	 *            the_problem
	 */
	private void fireSelectionEvent(final AbstractProblem the_problem) {
		Event event = new Event();
		event.widget = m_problemTable;
		event.data = the_problem;
		// getSource() is overridden so listeners see the dialog as the source. The widget is the
		// problem table, and data is the selected problem.
		SelectionEvent e = new SelectionEvent(event) {
			/**
			 * Comment for <code>serialVersionUID</code>
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * Gets the source.
			 *
			 * @return The source
			 */
			public final Object getSource() {
				return MessageDialog.this;
			}
		};
		// Listeners are called synchronously in the order they were added.
		for (Iterator iter = m_listeners.iterator(); iter.hasNext();) {
			((SelectionListener) iter.next()).widgetSelected(e);
		}
	}

	/**
	 * Adds a SelectionListener to the ProblemTable.
	 *
	 * @param the_listener
	 *            the_listener
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void addSelectionListener(final SelectionListener the_listener) {
		// There is no duplicate check, so a listener added twice is called twice per selection.
		m_listeners.add(the_listener);
	}

	/**
	 * Sets the properties, that are being used by Native ProblemTable
	 * implementations to store column widths in.
	 *
	 * @param the_properties
	 *            a table that describes each column, indicated by the
	 *            particular column id
	 */
	public void setProperties(IProperties the_properties) {
		m_properties = the_properties;
		// The table already exists after construction because create() runs in the constructor.
		// The properties are therefore applied at once.
		if (m_problemTable != null) {
			m_problemTable.setProperties(m_properties);
		}
	}
}
