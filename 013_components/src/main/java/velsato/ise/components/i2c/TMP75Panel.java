/*
 * Shows a thermometer image in a borderless always-on-top popup and lets the user set the
 * temperature of the owning TMP75 by clicking or dragging on the scale. Mouse presses set a shared
 * m_buttonPressed flag that the move handler reads, so dragging updates the value while a button
 * is held and plain movement only updates the tooltip. Each new value goes to
 * m_tmp75.setTemperature and triggers a redraw, where the paint listener draws the image and then
 * the red column for m_temperature. The mouse-exit listener hides the shell so open can show it
 * again.
 */
package velsato.ise.components.i2c;

import java.text.DecimalFormat;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Thermometer Panel
 * Used to individualize the TMP75 transmitter. 
 * 
 * @see TMP75
 */
public class TMP75Panel {

	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
	
	/** Image. */
	private static final String IMAGEFILE = "thermometer.png";
	
	/** Scale. */
	private static final int MAX_SCALE_Y = 30;
	/**
	 * Scale ends in image pixel rows, which grow downward: row 30 stands for MAX_TEMP and row 170
	 * for MIN_TEMP, so 140 rows cover 70 degrees at 2 pixels per degree.
	 */
	private static final int MIN_SCALE_Y = 170;
	private static final float MAX_TEMP = 50;
	private static final float MIN_TEMP = -20;
	private static final int SCALE_WIDTH = 3;
	/**
	 * The column is a bar 3 pixels wide starting at x 28 in the image.
	 */
	private static final int SCALE_X = 28;
	
	/** Color of column. */
	private Color m_color_column = Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED);
	

	/** Cursor. */
	private Cursor m_cursor_arrow = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
	private Cursor m_cursor_hand = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
	
	/** Image. */
	private Image m_image;
	
	/** Image data. */
	private ImageData m_imageData;
	
	/** 
	 * Reference to the TMP75 transmitter.
	 */
	private TMP75 m_tmp75;
	
	/** Shell (panel) for the individualization of the transmitter. */
	private Shell m_shell;
	
	/** Current temperature value of the transmitter. */
	private float m_temperature;
	
	/** Flag: mouse button pressed. */
	private boolean m_buttonPressed = false;
	
	/**
	 * Constructor.
	 */
	public TMP75Panel(final TMP75 tmp75, float temperature) {
		
		m_tmp75 = tmp75;
		m_temperature = temperature;
		
		// create image
		m_image = imageLoader.getImage(IMAGEFILE);
		m_imageData = m_image.getImageData();
		
		// create shell
		m_shell = new Shell(tmp75.getShell(), SWT.ON_TOP | SWT.NO_TRIM | SWT.NO_BACKGROUND);
		// The shell takes the image size, so drawing the image at 0,0 fills it exactly.
		m_shell.setSize( m_imageData.width, m_imageData.height );
		
		m_shell.addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(m_image, 0, 0);
				// The column is drawn after the background image so it lies on top of it.
				drawColumn(event.gc, m_temperature);
			}
		});
		
		// hide the panel when the mouse leaves it
		m_shell.addListener(SWT.MouseExit, new Listener() {
			
			public void handleEvent(Event event) {
				
				if( m_shell != null && !m_shell.isDisposed() ) {
					// The shell is only hidden, not disposed, so open can show it again.
					m_shell.setVisible(false);
				}
			}
		});
		m_shell.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent event) {
				
				// Hot zone around the thermometer where the hand cursor is shown; it is wider in y
				// than the scale, so the ends clamp below.
				if( event.x >= 10 && event.x <= 50 && event.y >= 25 && event.y <= 200) {
					m_shell.setCursor(m_cursor_hand);
					
					// range of the scale
					if(event.y >= MAX_SCALE_Y && event.y <= MIN_SCALE_Y) {
						float temp = MIN_SCALE_Y - event.y;
						// Maps the row to degrees; for example y 100 gives (170 - 100) / 2 - 20 =
						// 15 degrees.
						temp /= (MIN_SCALE_Y - MAX_SCALE_Y) / (MAX_TEMP - MIN_TEMP);
						temp += MIN_TEMP;
						
						// Only a drag with the button held changes the value; plain movement just
						// previews it.
						if( m_buttonPressed == true ) {
							m_temperature = temp;
							m_tmp75.setTemperature(m_temperature);
							m_shell.redraw();							
						}
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(temp);
						String currentTempStr = df.format(m_temperature);
						// Tooltip shows the current value and, in brackets, the value under the
						// pointer.
						m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "°C (" +
								tempStr + "°C)");

					}
					// higher max temp
					else if(event.y < MAX_SCALE_Y) {
						// Rows 25 to 29 lie above the scale and clamp to MAX_TEMP.
						float temp = MAX_TEMP;
						
						if( m_buttonPressed == true ) {
							m_temperature = temp;
							m_tmp75.setTemperature(m_temperature);
							m_shell.redraw();					
						}
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(temp);
						String currentTempStr = df.format(m_temperature);
						m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "°C (" +
								tempStr + "°C)");						
					}
					// lower min temp
					else if(event.y > MIN_SCALE_Y ) {
						// Rows 171 to 200 lie below the scale and clamp to MIN_TEMP.
						float temp = MIN_TEMP;
						
						if( m_buttonPressed == true ) {
							m_temperature = temp;
							m_tmp75.setTemperature(m_temperature);
							m_shell.redraw();					
						}
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(temp);
						String currentTempStr = df.format(m_temperature);
						m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "°C (" +
								tempStr + "°C)");						
					}
				}
				else {
					m_shell.setCursor(m_cursor_arrow);
				}					
			}
			
		});
		m_shell.addMouseListener(new MouseAdapter() {
			
			public void mouseDown(MouseEvent event) {
				
				// The flag is set for any press in the shell, so moving into the hot zone with the
				// button still held starts a drag.
				m_buttonPressed = true;
				// Only x is checked here, so a press above or below the scale anywhere in the
				// shell clamps to the nearest end.
				if( event.x >= 10 && event.x <= 50) {
					// in range of the scale?
					if(event.y >= MAX_SCALE_Y && event.y <= MIN_SCALE_Y) {
						float temp = MIN_SCALE_Y - event.y;
						temp /= (MIN_SCALE_Y - MAX_SCALE_Y) / (MAX_TEMP - MIN_TEMP);
						temp += MIN_TEMP;
						
						m_temperature = temp;
						m_tmp75.setTemperature(m_temperature);
						m_shell.redraw();
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(m_temperature);						
						m_shell.setToolTipText("LM75Thermometer : " + tempStr + "°C");
					}
					// higher max temp
					else if(event.y < MAX_SCALE_Y) {
						m_temperature = MAX_TEMP;
						m_tmp75.setTemperature(m_temperature);
						m_shell.redraw();
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(m_temperature);						
						m_shell.setToolTipText("LM75Thermometer : " + tempStr + "°C");						
					}
					// lower min temp
					else if(event.y > MIN_SCALE_Y ) {
						m_temperature = MIN_TEMP;
						m_tmp75.setTemperature(m_temperature);
						m_shell.redraw();
						DecimalFormat df = new DecimalFormat("0.0");
						String tempStr = df.format(m_temperature);						
						m_shell.setToolTipText("LM75Thermometer : " + tempStr + "°C");						
					}
				}
			}	
			
			public void mouseUp(MouseEvent event) {
				m_buttonPressed = false;
			}
		});
		
		// Dispose-Listener
		m_shell.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent event) {
				// The loaded image is released together with the shell.
				m_image.dispose();
			}
		});			
	}
	
	/**
	 * Close the panel. Dispose all resources.
	 */
	public void close() {
		
		m_image.dispose();
		m_shell.dispose();
	}
	
	/**
	 * Draw the current values.
	 * 
	 * @param 		gc
	 * @param 		temp 	- temperature
	 */
	private void drawColumn(GC gc, float temp) {
		
		// background color for the temperature column
		gc.setBackground(m_color_column);
		
		// Values above the scale are clamped to its top, so the column never leaves the scale.
		if( temp > MAX_TEMP ) {
			temp = MAX_TEMP;
		}		
		// At MIN_TEMP or below no column is drawn.
		if( temp > MIN_TEMP ) {
			temp -= MIN_TEMP;
			temp *= (MIN_SCALE_Y - MAX_SCALE_Y) / (MAX_TEMP - MIN_TEMP);
			int y1 =MIN_SCALE_Y - (int)temp;
			// Height runs from y1 to 18 pixels above the image bottom; for 15 degrees, (15 + 20) *
			// 2 = 70, so y1 = 100.
			int y2 = m_imageData.height - y1 - 18;
			
			gc.fillRectangle(SCALE_X, y1, SCALE_WIDTH, y2);
		}
	}
	
	
	/**
	 * Open panel.
	 * @param x
	 * @param y
	 */
	public void open(int x, int y) {
		// Places the shell 4 pixels left and 2 up from the given point.
		m_shell.setLocation(x-4, y-2);
		m_shell.open();
	}
}
