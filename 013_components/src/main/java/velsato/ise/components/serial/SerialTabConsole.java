package velsato.ise.components.serial;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.viewer.AbstractTabViewer;
import velsato.ise.framework.widgets.HexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a console tab for the {@link SerialConsoleAdapter}.
 *
 */
public class SerialTabConsole extends AbstractTabViewer {

	/** the image loader */
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.serial");

	/** the resource bundle */
	private static final ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.components.serial");

	/** the mask that input mode bits are combined with! */
	public final static int IN_MODE_MASK = 4;

	/** the mask that output mode bits are combined with! */
	public final static int OUT_MODE_MASK = 8;

	/** the mode for text input (= 0)! */
	public final static int MODE_ASCII = 0;

	/** the mode for hex input (= 1)! */
	public final static int MODE_HEX = 1;

	/** the mode for hex input (= IN_MODE_MASK)! */
	public final static int MODE_HEX_IN = IN_MODE_MASK;

	/** the mode for text input (= MODE_ASCII)! */
	public final static int MODE_ASCII_IN = MODE_ASCII;

	/** the mode for hex output (= OUT_MODE_MASK)! */
	public final static int MODE_HEX_OUT = OUT_MODE_MASK;

	/** the mode for text output (= MODE_ASCII)! */
	public final static int MODE_ASCII_OUT = MODE_ASCII;

	/** the adapter for communication */
	private SerialConsoleAdapter m_adapter;

	/** the font used for the viewers */
	private Font m_consoleFont;

	/** the current input and output mode (default value = MODE_ASCII, both in and out! */
	private int m_consoleMode = MODE_ASCII;

	/** the input viewer console */
	private TextConsole m_inputConsole;

	/** the output viewer console */
	private TextConsole m_outputConsole;

	/**
	 * Creates a new tab viewer panel.
	 *
	 * @param panelId The ID of the tab.
	 * @param adapter The adapter used by this tab to communicate with the
	 *                component instance.
	 */
	public SerialTabConsole(String panelId, SerialConsoleAdapter adapter, SimulationContext context) {
		// The trailing true is passed unchanged to AbstractTabViewer.
		super(context, panelId, resourceBundle.getString("uart.console.name"),
				imageLoader.getImage("icon_uart_console.gif"), true);
		m_adapter = adapter;
	}

	/**
	 * Appends text to the console.
	 */
	public void append(String text) {
		// Text received goes to the input console. It is dropped before the tab is created and
		// after it is disposed.
		if (m_inputConsole != null && !m_inputConsole.isDisposed()) {
			m_inputConsole.append(text);
		}
	}

	/**
	 * Switches the input and output consoles to the given mode.
	 *
	 * @param mode combination of the input and output mode bits
	 */
	private void changeView(int mode) {
		// Bit 4 selects hex for the input console and bit 8 for the output console. For example,
		// 12 shows both in hex, and 4 shows hex input with text output.
		m_inputConsole.switchMode(((mode&IN_MODE_MASK) !=0) ? MODE_HEX : MODE_ASCII);
		m_outputConsole.switchMode(((mode&OUT_MODE_MASK) !=0) ? MODE_HEX : MODE_ASCII);
		m_consoleMode = mode;
	}
	
	/**
	 * Creates the user interface.
	 *
	 * @param parent composite used to create the box in
	 * @return the composite
	 */
	public Composite createContents(Composite parent) {
		SashForm container = new SashForm(parent, SWT.VERTICAL);
		container.setLayout(new FillLayout());
		// The font is shared by both consoles and is disposed together with the container.
		m_consoleFont = new Font(Display.getDefault(),"Lucida Console", 8, SWT.NORMAL);
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (m_consoleFont != null && !m_consoleFont.isDisposed())
					m_consoleFont.dispose();
			}
		});
		m_outputConsole = new TextConsole(container, SWT.BORDER);
		m_outputConsole.setEditable(true);
		// Each piece of text typed or pasted is sent as bytes in the platform default charset,
		// before it appears in the console.
		m_outputConsole.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				if (m_adapter != null) {
					byte[] data = event.text.getBytes();
					m_adapter.send(data);
				}
			}	
		});
		// This console stays read-only because m_editable defaults to false.
		m_inputConsole = new TextConsole(container, SWT.BORDER);
		
		// Runs only after both consoles exist, because changeView touches each of them.
		changeView(m_consoleMode);

		// create the console tool bar
		Action clear = new Action() {
			public void run() {
				m_inputConsole.setText("");
				m_outputConsole.setText("");
			}
		};
		clear.setImageDescriptor(imageLoader.getImageDescriptor("icon_console_clear.gif"));
		clear.setToolTipText(resourceBundle.getString("uart.console.clear.tooltip"));
		addToolBarAction(clear);
		return container;
	}

	/**
	 * Stacks a Text and a HexEditor, with only one visible at a time. Content is copied across
	 * whenever the mode switches.
	 */
	private class TextConsole extends Composite {
		private boolean m_editable = false;
		private HexEditor m_hexEditor;
		private StackLayout m_layout;
		/**
		 * -1 marks "no mode yet", so the first switchMode shows the Text without copying any
		 * content.
		 */
		private int m_mode = -1;
		private Text m_text;
		
		public TextConsole(Composite parent, int style) {
			super(parent, SWT.NONE);
			setLayout(m_layout = new StackLayout());
			// Create text consoles
			m_text = new Text(this, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
			m_text.setFont(m_consoleFont);
			m_text.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			m_hexEditor = new HexEditor(this, style);
			m_hexEditor.setGridVisible(true);
			m_text.setEditable(m_editable);
			m_hexEditor.setEditable(m_editable);
			switchMode(MODE_ASCII);
		}

		public void addVerifyListener(VerifyListener listener) {
			// The listener is added to both widgets so that typing is reported in either mode.
			m_hexEditor.addVerifyListener(listener);
			m_text.addVerifyListener(listener);
		}

		/**
		 * Only the visible widget is updated; the hidden one receives the content on the next mode
		 * switch.
		 */
		public void append(String string) {
			switch (m_mode) {
			case MODE_ASCII:
				m_text.append(string);
				break;
			case MODE_HEX:
				m_hexEditor.append(string);
				break;
			}
		}

		/**
		 * The flag is remembered and applied to the other widget when it becomes visible.
		 */
		public void setEditable(boolean onoff) {
			m_editable = onoff;
			switch (m_mode) {
			case MODE_ASCII:
				m_text.setEditable(m_editable);
				break;
			case MODE_HEX:
				m_hexEditor.setEditable(m_editable);
				break;
			}
		}

		public void setText(String string) {
			switch (m_mode) {
			case MODE_ASCII:
				m_text.setText(string);
				break;
			case MODE_HEX:
				m_hexEditor.setText(string);
				break;
			}
		}

		/**
		 * Only bit 0 is used, so 0 means text and 1 means hex. Returns false, with nothing
		 * changed, when that mode is already shown.
		 */
		private boolean switchMode(int mode) {
			if ((mode & MODE_HEX) != m_mode) {
				switch (mode & MODE_HEX) {
				case MODE_ASCII:
					m_layout.topControl = m_text;
					if (m_mode != -1) {
						m_text.setEditable(m_editable);
						m_text.setText(m_hexEditor.getText());
					}
					break;
				case MODE_HEX:
					m_layout.topControl = m_hexEditor;
					if (m_mode != -1) {
						m_hexEditor.setEditable(m_editable);
						m_hexEditor.setText(m_text.getText());
					}
					break;
				}
				m_mode = mode & MODE_HEX;
				layout();
				return true;
			}
			return false;
		}
	}
}
