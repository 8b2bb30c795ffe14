package velsato.ise.components.serial;

import velsato.ise.framework.comm.rs232.AbstractRS232Adapter;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;
import velsato.ise.framework.widgets.HexEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Console view with a title bar, a clear button, an output pane whose typed keys are sent at once,
 * and an input pane that shows received data. Each pane can show ASCII or hex.
 */
public class SerialConsole extends AbstractRS232Adapter
{
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.serial");
	
	private static final ResourceBundle resourceBundle= ResourceBundleFactory.getResourceBundle("velsato.ise.components.serial");
	
	/**
	 * View mask of the input window
	 */
	public static final int IN_MODE_MASK = 4;
	
	/**
	 * View mask of the output window
	 */
	public static final int OUT_MODE_MASK = 8;
	
	/**
	 * View mode ascii mode
	 */
	public static final int MODE_ASCII = 0;
	
	/**
	 * View mode hex mode
	 */
	public static final int MODE_HEX = 1;
	
	/**
	 * View mode hex in mode
	 */
	public static final int MODE_HEX_IN = 4;
	
	/**
	 * View mode ascii in mode
	 */
	public static final int MODE_ASCII_IN = 0;
	
	/**
	 * View mode hex out mode
	 */
	public static final int MODE_HEX_OUT = 8;
	
	/**
	 * View mode ascii out mode
	 */
	public static final int MODE_ASCII_OUT = 0;
	
	/**
	 * The width of the serial console
	 */
	private static final int WIDTH = 350;
	
	/**
	 * The height of the serial console
	 */
	private static final int HEIGHT = 200;
	
	/**
	 * The default font of the console
	 */
	private Font m_consoleFont;
	
	/**
	 * The view mode of the serial console
	 */
	private int m_consoleMode = MODE_ASCII; 
	
	/**
	 * The input console
	 */
	private TextConsole m_inputConsole;
	
	/**
	 * The output console
	 */
	private TextConsole m_outputConsole;
	
	/**
	 * The serial console composite
	 */
	private Composite m_composite;
	
	/**
	 * The image of the clear button
	 */
	private Image m_image;
	
	/**
	 * Public constructor to create an instance
	 */
	public SerialConsole()
	{
		super("Serial Console");
	}

	/**
	 * Method to append a string to the input console
	 * @param text The text
	 */
	private void append(String text)
	{
		// Data can arrive before getContents has built the panes or after they are disposed; it is
		// dropped then.
		if(m_inputConsole != null && !m_inputConsole.isDisposed())
		{
			m_inputConsole.append(text);
		}
	}
	
	/**
	 * Method to change the view of the input and output window.
	 * 
	 * @param mode The mode of the input and output window.
	 */
	private void changeView(int mode)
	{
		// The mode is a bit set: 4 puts the input pane in hex and 8 the output pane, so
		// MODE_HEX_IN | MODE_HEX_OUT = 12 shows both in hex. Both consoles must already exist.
		m_inputConsole.switchMode((mode & IN_MODE_MASK) != 0 ? MODE_HEX : MODE_ASCII);
		m_outputConsole.switchMode((mode & OUT_MODE_MASK) != 0 ? MODE_HEX : MODE_ASCII);
		m_consoleMode = mode;
	}
	
	@Override
	public void dispose()
	{
		if(m_composite != null && !m_composite.isDisposed())
		{
			m_composite.dispose();
		}
		if(m_image != null && !m_image.isDisposed())
		{
			m_image.dispose();
		}
	}

	@Override
	public Control getContents(Composite parent)
	{
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setSize(WIDTH, HEIGHT);
		m_composite.setLocation(m_location);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = layout.marginHeight = 0;
		m_composite.setLayout(layout);
		
		
		/*
		 * Create the title label and image label
		 */
		GridData toolbar_data = new GridData();
		toolbar_data.heightHint = 20;
		Composite toolbar_container = new Composite(m_composite, SWT.NONE);
		toolbar_container.setLayoutData(toolbar_data);
		
		// Set label properties
		Label label = new Label(toolbar_container, SWT.NONE);
		// The FontData copies are edited and turned into a new Font. That Font is freed by the
		// sash dispose listener below.
		FontData[] fontData = label.getFont().getFontData();
		for(int i = 0; i < fontData.length; i++)
		{
			fontData[i].setStyle(SWT.BOLD);
			fontData[i].setHeight(11);
		}
		Font font = new Font(Display.getDefault(), fontData);
		label.setFont(font);
		label.setText("SerialConsole");
		// toolbar_container has no layout, so the label and clear icon are placed by hand. The
		// icon sits at WIDTH - 22 = 328, at the right edge.
		label.setSize(WIDTH - 150, 18);
		label.setLocation(5, 2);
		
		// Set up the image label
		Label clear = new Label(toolbar_container, SWT.NONE);
		m_image = imageLoader.getImage("icon_console_clear.gif");
		clear.setImage(m_image);
		clear.setSize(20, 20);
		clear.setLocation(WIDTH - 22, 2);
		clear.setToolTipText(SerialConsole.resourceBundle.getString("uart.console.clear.tooltip"));
		clear.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				// Clears whichever widget each pane is showing.
				m_inputConsole.setText("");
				m_outputConsole.setText("");
			}
		});
		
		
		/*
		 * Create the container for the inner consoles
		 */
		GridData sash_data = new GridData(GridData.FILL_BOTH);
		SashForm container = new SashForm(m_composite, SWT.VERTICAL);
		container.setLayoutData(sash_data);
		container.setLayout(new FillLayout());
		// Must be created before the TextConsoles, whose constructor reads m_consoleFont.
		m_consoleFont = new Font(Display.getDefault(), "Lucida Console", 8, SWT.NORMAL);
		// Both fonts are freed when the sash container goes away, which also covers disposal
		// through m_composite.
		container.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				if(m_consoleFont != null && !m_consoleFont.isDisposed())
				{
					m_consoleFont.dispose();
				}
				if(font != null && !font.isDisposed())
				{
					font.dispose();
				}
			}
			
		});
		// This single GridLayout instance is shared by the output and input containers.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		
		/*
		 * Create the output console
		 */
		Composite output_container = new Composite(container, SWT.NONE);
		output_container.setLayout(gridLayout);
		
		// Create output console label
		Label output_label = new Label(output_container, SWT.NONE);
		output_label.setText(" " + SerialConsole.resourceBundle.getString("uart.console.output") + ":");
		
		// Create output console
		GridData console_data = new GridData(GridData.FILL_BOTH);
		m_outputConsole = new TextConsole(output_container, SWT.BORDER);
		m_outputConsole.setLayoutData(console_data);
		// Typing into the output pane is how data is sent, so it has to be editable.
		m_outputConsole.setEditable(true);
		m_outputConsole.addVerifyListener(new VerifyListener()
		{
			@Override
			public void verifyText(VerifyEvent event)
			{
				// Each edit is sent as it is typed, encoded with the platform default charset. The
				// edit is not vetoed, so the pane keeps what was typed.
				byte[] data = event.text.getBytes();
				
				// BACKSPACE check
				if(event.character == '\b')
				{
					// A backspace arrives with empty text, so it is replaced by byte 8. Other
					// deletions have empty text and send nothing.
					data = new byte[]{8};
				}
				
				if(data.length > 0)
				{
					send(data);
				}
			}
		});
		
		
		/*
		 * Create the input console
		 */
		Composite input_container = new Composite(container, SWT.NONE);
		input_container.setLayout(gridLayout);
		
		// Create input console label
		Label input_label = new Label(input_container, SWT.NONE);
		input_label.setText(" " + SerialConsole.resourceBundle.getString("uart.console.input") + ":");
		
		// Create input console
		m_inputConsole = new TextConsole(input_container, SWT.BORDER);
		m_inputConsole.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Applies the stored mode so a rebuilt view keeps the previous ASCII/hex choice.
		changeView(m_consoleMode);
		
		// layout
		m_composite.layout();
		container.layout();
		output_container.layout();
		
		// Return the composite
		return m_composite;
	}
	
	@Override
	public void init()
	{
		super.init();
		
	}
	
	@Override
	public void receiveError(NetStateMessage error)
	{
		;
	}

	@Override
	public void receiveSignal(ISignal signal)
	{
		if(signal instanceof SerialSignal)
		{
			SerialSignal serialsignal = (SerialSignal)signal;
			
			// Bytes are decoded with the platform default charset.
			final String text = new String(serialsignal.getData());
			
			// Widgets may only be touched on the display thread, so the append is queued there.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					SerialConsole.this.append(text);
				}
			});
		}
		else if(signal instanceof SerialSynchSignal)
		{
			SerialSynchSignal synchSignal = (SerialSynchSignal)signal;
			
			// Takes the remote line settings over into this adapter.
			setBaudrate(synchSignal.getBaudrate());
			setDatabits(synchSignal.getDatabits());
			setFlowcontrol(synchSignal.getFlowcontrol());
			setParity(synchSignal.getParity());
			setStopbits(synchSignal.getStopbits());
		}
	}
	
	@Override
	public void send(byte[] data)
	{
		// Without a sender the data is dropped.
		if(m_sender != null)
		{
			m_sender.write(data);
		}
	}
	
	/**
	 * TextConsole encapsulates a swt Text Console and a HexEditor. TextConsole
	 * is able to switch between ASCII or hexadecimal display mode using the
	 * switchMode(...) method.
	 */
	private class TextConsole extends Composite
	{
		/**
		 * A flag to set the console over all to editable
		 */
		private boolean m_editable = false;
		
		/**
		 * The HexEditor
		 */
		private HexEditor m_hexEditor;
		
		/**
		 * The layout of the TextConsole
		 */
		private StackLayout m_layout;
		
		/**
		 * The mode of the console (ascii, hex)
		 */
		private int m_mode = -1;
		
		/**
		 * The swt text
		 */
		private Text m_text;
		
		/**
		 * Constructor of the TextConsole. 
		 * @param parent The parent composite
		 * @param style a bit mask to define the style
		 */
		public TextConsole(Composite parent, int style)
		{
			super(parent, SWT.NONE);
			setLayout(m_layout = new StackLayout());
			m_text = new Text(this, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
			m_text.setFont(SerialConsole.this.m_consoleFont);
			m_text.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			m_hexEditor = new HexEditor(this, style);
			m_hexEditor.setGridVisible(true);
			// Both widgets start read-only until setEditable is called.
			m_text.setEditable(m_editable);
			m_hexEditor.setEditable(m_editable);
			// With m_mode still -1, this first switch only picks the top control and copies no
			// content.
			switchMode(MODE_ASCII);
		}
		
		/**
		 * Adds the listener to both the text and the hex editor
		 * 
		 * @param listener The verify listener
		 */
		public void addVerifyListener(VerifyListener listener)
		{
			// Registered on both widgets so edits are reported in either mode.
			m_hexEditor.addVerifyListener(listener);
			m_text.addVerifyListener(listener);
		}
		
		/**
		 * Appends a text string
		 * 
		 * @param string The text
		 */
		public void append(String string)
		{
			// Writes only to the visible widget. The hidden one is refreshed from it on the next
			// switch.
			switch(m_mode)
			{
				case MODE_ASCII:
					m_text.append(string);
					break;
				case MODE_HEX:
					m_hexEditor.append(string);
					break;
			}
		}
		
		/**
		 * Set the editable mode
		 * 
		 * @param onoff true or false
		 */
		public void setEditable(boolean onoff)
		{
			m_editable = onoff;
			// Only the visible widget gets the flag now; the other takes m_editable when switched
			// to.
			switch(m_mode)
			{
				case MODE_ASCII:
					m_text.setEditable(m_editable);
					break;
				case MODE_HEX:
					m_hexEditor.setEditable(m_editable);
					break;
			}
		}
		
		/**
		 * Method to set the text in the console
		 * @param string The text to set
		 */
		public void setText(String string)
		{
			switch(m_mode)
			{
				case MODE_ASCII:
					m_text.setText(string);
					break;
				case MODE_HEX:
					m_hexEditor.setText(string);
					break;
			
			}
		}
		
		/**
		 * Method to switch to the corresponding mode
		 * 
		 * @param mode The new mode
		 */
		private boolean switchMode(int mode)
		{
			// Only bit MODE_HEX (1) counts, so a value like MODE_HEX_IN (4) selects ASCII. Returns
			// true only when the view changed.
			if((mode & MODE_HEX) != m_mode)
			{
				switch(mode & MODE_HEX)
				{
					case MODE_ASCII:
						m_layout.topControl = m_text;
						if(m_mode != -1)
						{
							m_text.setEditable(m_editable);
							// The content moves over from the widget that was showing, so nothing
							// appended is lost.
							m_text.setText(m_hexEditor.getText());
						}
						break;
					case MODE_HEX:
						m_layout.topControl = m_hexEditor;
						if(m_mode != -1)
						{
							m_hexEditor.setEditable(m_editable);
							m_hexEditor.setText(m_text.getText());
						}
						break;
				}
				m_mode = mode & MODE_HEX;
				layout();
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
