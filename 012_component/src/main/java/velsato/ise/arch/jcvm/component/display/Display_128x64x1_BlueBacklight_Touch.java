package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.zoom.ITouchPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Composite;

/*
 * This is the VelsaTo Display 128x64x1 Touch source file.
 *
 * DEFINITION:
 * The VelsaTo Display 128x64x1 Touch emulates a display with one bit data width,
 * blue backlight and touchscreen functionality.
 * 
 * The backlight has different levels of illumination, controlled via a square wave signal.
 * 
 * The Display is not showing a grayscale, but a special mapped 1 bit pattern depending on backlight
 * strength.
 ****************************************************************************************************/
public class Display_128x64x1_BlueBacklight_Touch extends Display_128x64x1_BlueBacklight implements
        ITouchPanel {
   // logging
   private static Log log = LogFactory.getLog(Display_128x64x1_BlueBacklight_Touch.class);

   /**
    * Divisor that scales pixel positions into the 0..1 range of a TouchSignal. It is also the
    * width reported by getTouchPanelWidth.
    */
   private static final int TOUCH_WIDTH = 155; // TODO: Check

   private static final int TOUCH_HEIGHT = 100; // TODO: Check

   /**
    * Left and top edge of the touch area on the device composite. The hit tests use strict bounds,
    * so x 5..158 and y 6..104 count as inside.
    */
   private static final int TOUCH_XOFF = 4; // TODO: Check

   private static final int TOUCH_YOFF = 5; // TODO: Check

   /**
    * Stays null until the first signal is sent while a net is attached.
    */
   private ISignal m_currentSignal = null;

   /**
    * Last pressed position. Release and drag-out signals reuse it, so a release reports where the
    * touch last was, not where the mouse went.
    */
   private float m_touchX;

   private float m_touchY;

   /**
    * Constructor of Display_128x64x1_BlueBacklight_Touch.
    */
   public Display_128x64x1_BlueBacklight_Touch() {
      super("Display 128x64x1 Blue Backlight Touch");
   }

   /**
    * Listeners are added only on the first call, while m_composite is still null. Later calls
    * return the cached composite, so no listener is registered twice.
    */
   @Override
   public Composite getContents(Composite parent) {
      // we check, if we have already prepared our composite
      if (m_composite == null) {
         super.getContents(parent);

         // add Listeners for Touchscreen
         m_composite.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
               // Only the left button inside the touch area starts a touch.
               if (e.button == 1
                     && (e.x > TOUCH_XOFF && e.x < TOUCH_XOFF + TOUCH_WIDTH && e.y > TOUCH_YOFF && e.y < TOUCH_YOFF
                           + TOUCH_HEIGHT)) {
                  // Example: e.x = 100 gives (100 - 12) / 155 ≈ 0.568. At the left edge e.x = 5
                  // gives -7 / 155 ≈ -0.045.
                  m_touchX = (e.x - 12) / (float) TOUCH_WIDTH; // add a truckle offset for normalization
                  m_touchY = (e.y - 5) / (float) TOUCH_HEIGHT;
                  log.debug("mouseDown (device)" + e.x + ", " + e.y + " => " + m_touchX + ", "
                        + m_touchY); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  // create Signal
                  TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                        m_touchY, 1);
                  // send Signal
                  sendSignal(tSignal);
               }
            }

            // Sends a release for any button at any position, so a mouse-up outside the touch area
            // still ends the touch.
            public void mouseUp(MouseEvent e) {
               // create Signal
               TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                     m_touchY, 0);
               // send Signal
               sendSignal(tSignal);
            }
         });

         // Dragging out of the area with the left button held sends a release at the last
         // position. This repeats on every further move while outside.
         m_composite.addMouseMoveListener(new MouseMoveListener() {

            public void mouseMove(MouseEvent e) {
               // show hand Cursor, if we are in device area
               if (e.x > TOUCH_XOFF && e.x < TOUCH_XOFF + TOUCH_WIDTH && e.y > TOUCH_YOFF
                     && e.y < TOUCH_YOFF + TOUCH_HEIGHT) {
                  m_composite.setCursor(m_cursor_hand);
                  // send Signal, if mouse button is pressed
                  if ((e.stateMask & SWT.BUTTON1) != 0) {
                     // Example: e.x = 100 gives (100 - 12) / 155 ≈ 0.568.
                     m_touchX = (e.x - 12) / (float) TOUCH_WIDTH; // add a truckle offset for normalization
                     m_touchY = (e.y - 5) / (float) TOUCH_HEIGHT;
                     // create Signal
                     TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                           m_touchY, 1);
                     // send Signal
                     sendSignal(tSignal);
                  }
               } else {
                  m_composite.setCursor(m_cursor_arrow);
                  // send Signal, if mouse button is pressed
                  if ((e.stateMask & SWT.BUTTON1) != 0) {
                     // create Signal
                     TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                           m_touchY, 0);
                     // send Signal
                     sendSignal(tSignal);
                  }
               }
            }
         });

         // add Listeners for Touchscreen
         m_display_canvas.setCursor(m_cursor_hand);

         // Canvas coordinates start at the pixel area, so no offset is subtracted: e.x = 155 gives
         // 1.0.
         m_display_canvas.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
               if (e.button == 1) {
                  m_touchX = e.x / (float) TOUCH_WIDTH;
                  m_touchY = e.y / (float) TOUCH_HEIGHT;
                  log.trace("mouseDown (display)" + e.x + ", " + e.y + " => " + m_touchX + ", "
                        + m_touchY); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  // create Signal
                  TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                        m_touchY, 1);
                  // send Signal
                  sendSignal(tSignal);
               }
            }

            public void mouseUp(MouseEvent e) {
               // create Signal
               TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                     m_touchY, 0);
               // send Signal
               sendSignal(tSignal);
            }
         });

         // Bounds are 1..154 and 1..99 inclusive here, so a drag inside yields values in (0, 1).
         m_display_canvas.addMouseMoveListener(new MouseMoveListener() {

            public void mouseMove(MouseEvent e) {
               // send Signal, if mouse button is pressed
               if (e.x > 0 && e.x < TOUCH_WIDTH && e.y > 0 && e.y < TOUCH_HEIGHT) {
                  if ((e.stateMask & SWT.BUTTON1) != 0) {
                     m_touchX = e.x / (float) TOUCH_WIDTH;
                     m_touchY = e.y / (float) TOUCH_HEIGHT;
                     // create Signal
                     TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                           m_touchY, 1);
                     // send Signal
                     sendSignal(tSignal);
                  }
               } else {
                  // send Signal, if mouse button is pressed
                  if ((e.stateMask & SWT.BUTTON1) != 0) {
                     // create Signal
                     TouchSignal tSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX,
                           m_touchY, 0);
                     // send Signal
                     sendSignal(tSignal);
                  }
               }
            }
         });
      }
      // return image top composite
      return m_composite;
   }

   /**
    * {@inheritDoc}
    * @see velsato.ise.framework.viewer.zoom.ITouchPanel#getCurrentSignal()
    */
   public ISignal getCurrentSignal() {
      return m_currentSignal;
   }

   /**
    * {@inheritDoc}
    * @see velsato.ise.framework.viewer.zoom.ITouchPanel#getTouchPanelHeight()
    */
   public int getTouchPanelHeight() {
      return TOUCH_HEIGHT;
   }

   /**
    * {@inheritDoc}
    * @see velsato.ise.framework.viewer.zoom.ITouchPanel#getTouchPanelWidth()
    */
   public int getTouchPanelWidth() {
      return TOUCH_WIDTH;
   }

   /**
    * Send Signal to net
    * @param signal signal to send
    */
   public void sendSignal(ISignal signal) {
      // Without a net the signal is dropped, and m_currentSignal keeps its previous value.
      if (m_net != null) {
         m_currentSignal = signal;
         m_net.sendSignal(signal, this);
      }
   }

}
