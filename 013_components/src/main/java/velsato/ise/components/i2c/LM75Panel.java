/*
 * Shows a borderless pop-up shell over the owning LM75's shell, with a thermometer image and a red
 * column for the current temperature, and lets the user set that temperature by clicking or
 * dragging in a band around the column. The constructor builds the shell and wires all listeners;
 * open positions and shows it, a mouse exit hides it, and close disposes it. Vertical pixel
 * positions map linearly to degrees at two pixels per degree, from y 170 for -20 degrees up to y
 * 30 for 50 degrees. Each accepted value is stored in m_temperature, passed to the LM75 and
 * repainted. The mouse listeners share m_buttonPressed, so moves only change the value while a
 * button is held.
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

public class LM75Panel
{

    // The image loader
    private final static ImageLoader imageLoader =
        ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
    
    private final static String IMAGEFILE = "thermometer.png";

    /**
     * Top of the scale in shell pixels; y 30 corresponds to MAX_TEMP, since (170 - 30) / 2 - 20 =
     * 50.
     */
    private final static int MAX_SCALE_Y = 30; 
    /**
     * Bottom of the scale; it is the larger y because SWT y grows downward, and it corresponds to
     * MIN_TEMP.
     */
    private final static int MIN_SCALE_Y = 170;
    
    private final static float MAX_TEMP = 50.0f;
    private final static float MIN_TEMP = -20.0f;
    
    // temperature column
    private final static int SCALE_WIDTH = 3; 
    /**
     * Left x of the column; the mouse hit band reaches from x 10 to x 50 around it.
     */
    private final static int SCALE_X = 28; 

    // The image
    private Image m_image;
    /**
     * Supplies the image's width and height, which size the shell and fix where the column's
     * rectangle ends.
     */
    private ImageData m_imageData;

    // The shell
    private Shell m_shell;

    // The parent 
    private LM75 m_lm75;

    // The current temperature of the LM75
    private float m_temperature;     

    // The color of the column
    private Color m_color_column = Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED);

    // The mouse cursors
    private Cursor m_cursor_arrow = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
    /**
     * System cursors and colors belong to the display, so the panel never disposes them.
     */
    private Cursor m_cursor_hand = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
    
    // whether the mouse button is pressed
    private boolean m_buttonPressed = false;   

  

    public LM75Panel(final LM75 lm75, final float temperature)
    {
        // save the gui associated with the LM75 for later use
        m_lm75 = lm75;
        // Initial value shown before any mouse input; it is stored as given and only clamped when
        // drawn.
        m_temperature = temperature;

        // load the image
        m_image = imageLoader.getImage(IMAGEFILE);
        m_imageData = m_image.getImageData();

        // create the shell on top of the LM75's shell
        m_shell = new Shell(lm75.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_BACKGROUND);

        // set the shell's size
        m_shell.setSize(m_imageData.width, m_imageData.height);
        
        // create the paint listener
        m_shell.addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent event)
            {
                // The image fills the whole shell, which has no background of its own, so it is
                // drawn first and the column painted next sits on top.
                event.gc.drawImage(m_image, 0, 0);

                LM75Panel.this.drawColumn(event.gc, m_temperature);
            }
        });

        // hide the shell when the mouse leaves it
        m_shell.addListener(SWT.MouseExit, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // check whether the shell is valid
                if(m_shell != null && ! m_shell.isDisposed())
                    m_shell.setVisible(false);
            }
        });

        // create the mouse move listener
        m_shell.addMouseMoveListener(new MouseMoveListener()
        {
            // Hit band is x 10..50 and y 25..200; inside it the cursor becomes a hand and the
            // tooltip shows the stored temperature followed, in brackets, by the value under the
            // pointer.
            @Override
            public void mouseMove(MouseEvent event)
            {
                // if the cursor is in the range of the temperature column
                if(event.x >= SCALE_X - 18 && event.x <= SCALE_X + 22 &&
                   event.y >= MAX_SCALE_Y - 5 && event.y <= MIN_SCALE_Y + 30)
                {
                    m_shell.setCursor(m_cursor_hand);
                    
                    // Pointer on the scale: converts y to degrees, e.g. y 100 gives (170 - 100) /
                    // 2 - 20 = 15.0.
                    if(event.y >= MAX_SCALE_Y && event.y <= MIN_SCALE_Y)
                    {
                        float temp = MIN_SCALE_Y - event.y;                        
                        temp /= 2.0f;
                        temp += MIN_TEMP;
                        
                        // set the LM75's temperature
                        if(m_buttonPressed)
                        {
                            // Only a held button turns hovering into a new setting, so plain moves
                            // leave the LM75 untouched.
                            m_temperature = temp;
                            
                            m_lm75.setTemperature(m_temperature);
                                                        
                            // redraw schedules a paint, which draws the column again for the new
                            // value.
                            m_shell.redraw();
                        }
                        
                        // generate the current temperature                        
                        DecimalFormat df = new DecimalFormat("0.0");

                        // Both values use the "0.0" pattern with the default locale's decimal
                        // separator.
                        String tempStr = df.format(temp);
                        String currentTempStr = df.format(m_temperature);
                        
                        m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "\u00b0C (" + tempStr + "\u00b0C)");
                    }
                    else if(event.y < MAX_SCALE_Y)
                    {
                        // Pointer between y 25 and 29, above the scale, pins the value to
                        // MAX_TEMP.
                        float temp = MAX_TEMP;
                        
                        // set the LM75's temperature
                        if(m_buttonPressed)
                        {
                            m_temperature = temp;
                            
                            m_lm75.setTemperature(m_temperature);
                                                        
                            m_shell.redraw();
                        }
                        
                        // generate the current temperature                        
                        DecimalFormat df = new DecimalFormat("0.0");

                        String tempStr = df.format(temp);
                        String currentTempStr = df.format(m_temperature);
                        
                        m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "\u00b0C (" + tempStr + "\u00b0C)");
                    }
                    else if(event.y > MIN_SCALE_Y)
                    {
                        // Pointer between y 171 and 200, below the scale, pins the value to
                        // MIN_TEMP.
                        float temp = MIN_TEMP;
                        
                        // set the LM75's temperature
                        if(m_buttonPressed)
                        {
                            m_temperature = temp;
                            
                            m_lm75.setTemperature(m_temperature);
                                                        
                            m_shell.redraw();
                        }
                        
                        // generate the current temperature                        
                        DecimalFormat df = new DecimalFormat("0.0");

                        String tempStr = df.format(temp);
                        String currentTempStr = df.format(m_temperature);
                        
                        m_shell.setToolTipText("LM75Thermometer : " + currentTempStr + "\u00b0C (" + tempStr + "\u00b0C)");
                    }
                }
                else
                    m_shell.setCursor(m_cursor_arrow);
            }
        });

        // create the mouse click listener
        m_shell.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent event)
            {   
                // Set before the hit test, so a press outside the band still lets a later drag
                // into the band change the value.
                m_buttonPressed = true;
                
                // if the cursor is in the range of the temperature column
                if(event.x >= SCALE_X - 18 && event.x <= SCALE_X + 22)
                {                    
                    // Unlike mouseMove, only x is bounded here, so any press above y 30 gives 50
                    // and any press below y 170 gives -20.
                    if(event.y >= MAX_SCALE_Y && event.y <= MIN_SCALE_Y)
                    {
                        // Same mapping as in mouseMove: y 170 gives -20.0 and y 30 gives 50.0.
                        float temp = MIN_SCALE_Y - event.y;
                        
                        temp /= 2.0f;
                        temp += MIN_TEMP;
                        
                        // set the LM75's temperature
                        m_temperature = temp;
                        
                        m_lm75.setTemperature(m_temperature);
                                                
                        m_shell.redraw();
                        
                        // generate the current temperature
                        DecimalFormat df = new DecimalFormat("0.0");

                        String tempStr = df.format(m_temperature);
                        
                        // On a press the tooltip shows only the new value, since it equals the
                        // value under the pointer.
                        m_shell.setToolTipText("LM75Thermometer : " + tempStr + "\u00b0C");
                    }
                    else if(event.y < MAX_SCALE_Y)
                    {
                        // set the LM75's temperature
                        m_temperature = MAX_TEMP;
                        
                        m_lm75.setTemperature(m_temperature);
                                                
                        m_shell.redraw();
                        
                        // generate the current temperature                        
                        DecimalFormat df = new DecimalFormat("0.0");

                        String tempStr = df.format(m_temperature);
                        
                        m_shell.setToolTipText("LM75Thermometer : " + tempStr + "\u00b0C");
                    }
                    else if(event.y > MIN_SCALE_Y)
                    {
                        // set the LM75's temperature
                        m_temperature = MIN_TEMP;
                        
                        m_lm75.setTemperature(m_temperature);
                                                
                        m_shell.redraw();
                        
                        // generate the current temperature                        
                        DecimalFormat df = new DecimalFormat("0.0");

                        String tempStr = df.format(m_temperature);
                        
                        m_shell.setToolTipText("LM75Thermometer : " + tempStr + "\u00b0C");
                    }
                }      
            }

            @Override
            public void mouseUp(MouseEvent event)
            {
                // Ends the drag; later moves only update the tooltip.
                m_buttonPressed = false;
            }
        });
        
        // create the dispose listener
        m_shell.addDisposeListener(new DisposeListener()
        {
            // Tied to the shell's life, so the image is freed whenever the shell goes away,
            // including when the LM75's shell is disposed and takes this child shell with it.
            @Override
            public void widgetDisposed(DisposeEvent event)
            {
                // dispose the image
                m_image.dispose();    
            }
        });
    }

    /**
     * After this the shell is disposed, so open must not be called again.
     */
    public void close()
    {
        m_image.dispose();
        m_shell.dispose();
    }

    
    
    /**
     * Fills the column from the temperature's scale position down toward the bulb. Values above
     * MAX_TEMP are drawn as MAX_TEMP, and values at or below MIN_TEMP draw nothing. temp is a
     * parameter copy, so clamping leaves m_temperature unchanged.
     */
    private void drawColumn(GC gc, float temp)
    {
        gc.setBackground(m_color_column);
        
        if(temp > MAX_TEMP)
            temp = MAX_TEMP;
        
        if(temp > MIN_TEMP)
        {            
            int y1;
            int y2;
            
            temp -= MIN_TEMP;
            temp *= 2.0f;
 
            // For 15.0: (15 + 20) * 2 = 70, so y1 = 170 - 70 = 100; the int cast truncates, so
            // 15.3 also lands on 100 (70.6 becomes 70).
            y1 = MIN_SCALE_Y - (int) temp;
            // Rectangle height, chosen so the column always ends 18 pixels above the image's
            // bottom edge whatever its top is; for y1 100 on an image 200 high it is 82.
            y2 = m_imageData.height - y1 - SCALE_WIDTH - 15;
                                
            // Width is SCALE_WIDTH, filled with the dark red background color set above.
            gc.fillRectangle(SCALE_X, y1, SCALE_WIDTH, y2);
        }
    }

  

    /**
     * This method opens the shell.
     */
    public void open(int x, int y)
    {
        // Places the shell 4 pixels left of and 2 pixels above the given display coordinates
        // before showing it; it can be called again after a mouse exit has hidden the shell.
        m_shell.setLocation(x - 4, y - 2);      
        m_shell.open();
    }   
}
