package velsato.framework.widgets.inputfields;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class NumberChooser extends Composite {

  public Slider slider;
  public Text text;
  public Vector listeners = new Vector();
  /**
   * m_digits is a scale factor, not a digit count. 1000 keeps three decimal places.
   */
  public double min = -Double.MAX_VALUE, max = Double.MAX_VALUE, value = 0, increment = 1, m_digits = 10*10*10;
  private static final double INITAL_SELECTION = Integer.MAX_VALUE/2;
  public boolean wrap = false;

  /**
   * Construct a new instance of this class given its parent and a style value describing its behavior and appearance
   * @param parent a composite control which will be the parent of the new instance (cannot be null)
   * @param style the style of control to construct
   */
  public NumberChooser(Composite parent, int style) {
    super(parent, style);
    // The SWT.WRAP style turns on wraparound at the bounds.
    wrap = (style & SWT.WRAP) != 0;
    /* vertical padding */
    FormLayout formLayout = new FormLayout();
    formLayout.marginHeight = 0;
    formLayout.marginHeight = 0;
    formLayout.spacing = 0;
    setLayout(formLayout);
    
    /* left component */
    text = new Text(this, SWT.BORDER | SWT.SINGLE);
    
    /* right component */
    slider = new Slider(this, SWT.VERTICAL);
    // Casting Double.MAX_VALUE to int saturates to Integer.MAX_VALUE.
    slider.setMaximum((int)Math.rint(Double.MAX_VALUE));
    
    slider.setSelection((int)Math.rint(INITAL_SELECTION));
    text.setText(getText(value));
    /* on GTK the text is shifted down and the slider reaches a few pixels
     * below the bottom of the text */
    int offset = 0;
    final String platform = SWT.getPlatform();
    if ("gtk".equals(platform)) {
      offset = 4;
    }
    
    final FormData sliderData = new FormData();
    sliderData.top = new FormAttachment(0, 0);
    // The slider's bottom follows the text's bottom, shifted by the GTK offset.
    sliderData.bottom = new FormAttachment(text, offset, SWT.BOTTOM);
    sliderData.right = new FormAttachment(100, 0);
    slider.setLayoutData(sliderData);
    
    final FormData textData = new FormData();
    textData.top = new FormAttachment(0, offset);
    textData.left = new FormAttachment(0, 0);
    textData.right = new FormAttachment(slider, 0);
    text.setLayoutData(textData);
    
    slider.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent e) {
        // On GTK the arrow direction is taken from the selection compared with the resting value,
        // not from e.detail.
        if ("gtk".equals(platform)) {
          int selection = slider.getSelection();
          if (selection < INITAL_SELECTION) {
            arrowUp();
          } else if (selection > INITAL_SELECTION) {
            arrowDown();
          }
        } else {
          switch (e.detail) {
            case SWT.ARROW_UP: {
              arrowUp();
              break;
            }
            case SWT.ARROW_DOWN: {
              arrowDown();
              break;
            }
          }
        }
      }
    });
    
    text.addTraverseListener(new TraverseListener() {
      public final void keyTraversed(TraverseEvent e) {
        // Enter commits the text. Unparsable text is replaced by the current value. A typed value
        // equal to the current one returns early without an event or a text reset. A value outside
        // min..max is pulled to the nearest bound.
        if (e.character == SWT.CR) {
          String s = text.getText();
          try {
            double nval = Double.parseDouble(s);
            if (nval == value) return;
            value = Math.min(Math.max(nval, min), max);
            Event evt = new Event();
            evt.item = NumberChooser.this;
            evt.widget = NumberChooser.this;
            fireEvent(new SelectionEvent(evt));
          } catch (NumberFormatException nfe) {}
          text.setText(getText(value));
        }
      }
    });
  }
  
  public void setMaxDigits(int n) {
    // The digit count n becomes factor 10^n. A negative n is clamped to 0, giving factor 1 and
    // integer display.
    m_digits = Math.pow(10, Math.max(0,n));
    text.setText(getText(value));
  }
 
  private double getRoundedValue(double v) {
    // Rounds to 1/m_digits steps: with 1000, 1.23456 gives rint(1234.56)/1000 = 1.235.
    return Math.rint(v*m_digits)/m_digits;
  }
  
  private String getText(double v) {
    // Factor 1 shows whole numbers without a trailing ".0".
    if (m_digits == 1) return String.valueOf((int)Math.rint(v));
    return String.valueOf(getRoundedValue(v));
  }
  
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    slider.setEnabled(enabled);
    text.setEnabled(enabled);
  }
  
  private void arrowUp() {
    // With wrap, stepping up from the maximum goes to the minimum. A value below the minimum snaps
    // to it. Normal steps are clamped at the maximum.
    if (value < getMinimum() || (wrap && value == getMaximum())) {
      value = getRoundedValue(getMinimum());
    } else if (value < getMaximum()) {
      value = getRoundedValue(Math.min(value+increment, getMaximum()));
    }
    text.setText(getText(value));
    // The slider returns to its resting selection after every step, so each click is judged fresh.
    slider.setSelection((int)Math.rint(INITAL_SELECTION));
    Event evt = new Event();
    evt.item = NumberChooser.this;
    evt.widget = NumberChooser.this;
    fireEvent(new SelectionEvent(evt));
  }
  
  private void arrowDown() {
    // This mirrors arrowUp: it wraps from the minimum to the maximum and clamps at the minimum.
    if (value > getMaximum() || (wrap && value == getMinimum())) {
      value = getRoundedValue(getMaximum());
    } else if (value > getMinimum()) {
      value = getRoundedValue(Math.max(value-increment, getMinimum()));
    }
    text.setText(getText(value));
    slider.setSelection((int)Math.rint(INITAL_SELECTION));
    Event evt = new Event();
    evt.item = NumberChooser.this;
    evt.widget = NumberChooser.this;
    fireEvent(new SelectionEvent(evt));
  }
  
  public Point computeSize(int wHint, int hHint, boolean changed) {
    Point result = super.computeSize(wHint, hHint, changed);
    int h = result.y;
    int sliderWidth = slider.computeSize(-1, -1).x;
    /* compute the minimum width of the text */
    GC gc = new GC(this);
    // The text is made wide enough for either bound as String.valueOf prints it.
    int minWidth = Math.max(gc.stringExtent(String.valueOf(min)).x,gc.stringExtent(String.valueOf(max)).x);
    gc.dispose();
    int textWidth = text.computeSize(minWidth, -1).x;
    return new Point(sliderWidth + textWidth, h);
  }
  
  private void fireEvent(SelectionEvent evt) {
    // The event source is always set to this chooser, whatever the caller filled in.
    evt.widget = this;
    evt.item = this;
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      SelectionListener sl = (SelectionListener) it.next();
      sl.widgetSelected(evt);
    }
  }

  public void addSelectionListener(SelectionListener sl) {
    listeners.add(sl);
  }

  public void removeSelectionListener(SelectionListener sl) {
    listeners.remove(sl);
  }

  public void setSelection(double v) {
    // Values outside min..max are ignored silently. No event is fired.
    if (v >= min && v <= max) {
      value = v;
      text.setText(getText(v));
    }
  }

  /**
   * Sets the receiver's increment value
   * @param increment the new increment (must be greater than zero)
   */
  public void setIncrement(double increment) {
    // Zero or negative increments are ignored.
    if (increment > 0) {
        this.increment = increment;
    }
  }
  /**
   * Returns the receiver's increment value. 
   * @return the increment value
   */
  public double getIncrement() {
    return this.increment;
  }

  public double getMinimum() {
    return min;
  }

  public double getMaximum() {
    return max;
  }

  public void setMinimum(double n) {
    // The minimum must stay below the maximum, otherwise the call is ignored. A clamped value
    // changes the text but fires no event.
    if (n < max) {
      min = n;
      if (value < min) {
        value = min;
        text.setText(getText(value));
      }
    }
  }

  public void setMaximum(double n) {
    // The maximum must stay above the minimum, otherwise the call is ignored. A clamped value
    // fires no event.
    if (n > min) {
      max = n;
      if (value > max) {
        value = max;
        text.setText(getText(value));
      }
    }
  }

  public double getSelection() {
    return value;
  }


}
