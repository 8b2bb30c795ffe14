/*
 * A composite SWT input for a fixed-length network address, made of one Text per byte with
 * separator labels between them; subclasses supply the byte count, radix, separator, field pattern
 * and field width. Every edit goes through modifyText. It either spreads a full address pasted
 * into one field across all the fields, or trims an overlong field, notifies the selection
 * listeners and moves focus on when a field is full. keyPressed moves focus between neighbouring
 * fields at field edges. Each Text stores its position as an "index" data string, which both
 * listeners parse to find its neighbours.
 */
package velsato.framework.widgets.inputfields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import velsato.editor.BinaryCodec;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class NetAddressInputField extends Composite
  implements ModifyListener, KeyListener {
  
  static public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.display.swt.inputfields");
  
  //*****************************************************************************
  //*****************************   Marks and constant values **********************
  //*****************************************************************************

  abstract public int getMaxTextLength();

  /**
   * The separator is the label text, part of the paste regex, a StringTokenizer delimiter set, and
   * is compared with one typed character in keyPressed, so the key jump works only when it is one
   * character long.
   */
  abstract public String getSeparator();

  /**
   * The pattern for one field; modifyText repeats it with separators to recognise a whole address
   * typed or pasted into a single field.
   */
  abstract public String getNumberFormatRegExp();

  /**
   * Sizes both arrays and the grid; for example 4 gives 4 fields, 3 separators and 7 columns.
   */
  abstract public int getAddressLength();
  
  /**
   * Used for both parsing and formatting; with radix 16, single digits are shown zero-padded to
   * two characters.
   */
  abstract public int getNumberRadix();
    

  //*****************************************************************************
  //****************************   Internal data structure **********************
  //*****************************************************************************

  private Text[] m_fields;
  /**
   * Entry i sits between field i and field i+1.
   */
  private Label[] m_separators;
  /**
   * Raw list of SelectionListener objects, notified in insertion order by fireSelectionEvent.
   */
  private List /*SelectionListener*/ m_listeners = new ArrayList();

  //*****************************************************************************
  //***************************   Constructor + methods *************************
  //*****************************************************************************

  public NetAddressInputField(Composite parent, int style) {
    super(parent, style);
    m_fields = new Text[getAddressLength()];
    m_separators = new Label[getAddressLength()-1];
    // The columns alternate field, separator, field, and so on, matching the order in which the
    // loop below creates the children.
    GridLayout gridLayout = new GridLayout(2*getAddressLength()-1, false);
    gridLayout.horizontalSpacing = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginWidth = 0;
    setLayout(gridLayout);

    // compute preferred textfield width
    GC gc = new GC(this);
    
    // The width is measured from a run of zeros as long as getMaxTextLength; for example 3
    // measures "000".
    String tfText = "";
    for(int i=0; i<getMaxTextLength(); i++) {tfText = tfText + "0";}
    int tfWidth = gc.textExtent(tfText).x;
    // The GC holds a native resource and is only needed for this measurement.
    gc.dispose();
    
    setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

    
    for(int i=0; i<m_fields.length; i++) {
      m_fields[i] = new Text(this, SWT.SINGLE | SWT.CENTER);
      m_fields[i].addModifyListener(this);
      m_fields[i].addKeyListener(this);
      // Stored as a string and read back with Integer.parseInt by modifyText and keyPressed.
      m_fields[i].setData("index", String.valueOf(i));
      GridData gd = new GridData(SWT.FILL|SWT.CENTER, SWT.CENTER, false, true, 1, 1);
      gd.widthHint = tfWidth;
      m_fields[i].setLayoutData(gd);
      // Each field except the last is followed by a separator.
      if (i<m_fields.length-1) {
        m_separators[i] = new Label(this, SWT.CENTER);
        m_separators[i].setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        m_separators[i].setText(getSeparator());
      }
    }
  }

  /**
   * Applied to every child so the tip shows over any field or separator.
   */
  public void setToolTipText(String string) {
    super.setToolTipText(string);
    Control[] childs = getChildren();
    for (int i = 0; i < childs.length; i++) {
      childs[i].setToolTipText(string);
    }
  }

  /**
   * Colours each child but not the composite itself.
   */
  public void setBackground(Color color) {
    Control[] childs = getChildren();
    for (int i = 0; i < childs.length; i++) {
      childs[i].setBackground(color);
    }
  }

  public boolean forceFocus() {
    return m_fields[0].forceFocus();
  }
  
  /**
   * Disabled fields become read-only rather than disabled, and all the children switch to the
   * widget background colour.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    Control[] childs = getChildren();
    setBackground(getDisplay().getSystemColor(enable?SWT.COLOR_LIST_BACKGROUND:SWT.COLOR_WIDGET_BACKGROUND));
    for (int i = 0; i < childs.length; i++) {
      if (childs[i] instanceof Text) {
        ((Text) childs[i]).setEditable(enable);
      } else if (childs[i] instanceof Label) {
        ((Label) childs[i]).setBackground(getDisplay().getSystemColor(enable?SWT.COLOR_LIST_BACKGROUND:SWT.COLOR_WIDGET_BACKGROUND));
      }
    }
  }

  // SelectionListener

  public void addSelectionListener(SelectionListener listener) {
    m_listeners.add(listener);
  }

  public void fireSelectionEvent() {
    Event sEvt = new Event();
    sEvt.item = this;
    sEvt.widget = this;
    // data stays null when any field is empty, unparsable or out of range, because the exception
    // from getAddress is discarded.
    try {sEvt.data = getAddress();} catch (Exception ex) {}
    SelectionEvent evt = new SelectionEvent(sEvt);
    for (Iterator it = m_listeners.iterator(); it.hasNext();) {
      SelectionListener l = (SelectionListener) it.next();
      l.widgetSelected(evt);
    }
  }

  public void setAddress(BinaryCodec addr) {
    // A null codec clears all the fields.
    setAddress(addr != null ? addr.data : null);
  }

  /**
   * Addresses longer than the field count are ignored, and shorter ones fill only the leading
   * fields.
   */
  public void setAddress(byte[] addr) {
    if (addr == null) {
      for(int i=0; i<m_fields.length; i++) {
        m_fields[i].setText("");
      }
      return;
    } else if (addr.length <= getAddressLength()) {
      int value = 0;
      boolean changed = false;
      for(int i=0; i<Math.min(m_fields.length, addr.length); i++) {
        // Masks to an unsigned value, so byte -1 becomes 255, which is "ff" in radix 16.
        value = addr[i] & 0xFF;
        String str = Integer.toString(value, getNumberRadix());
        if (getNumberRadix() == 16 && str.length() == 1) str = "0"+str;
        String oldText = m_fields[i].getText(); 
        if (!str.equals(oldText)) {
          // Only the last field rewritten decides this: it is true when that field was empty and
          // receives a non-zero value.
          changed = oldText.equals("") && value != 0;
          m_fields[i].setText(str);
        }
      }
      // goto next empty field
      if (addr.length < m_fields.length && changed) {
        // For a partial address the first unfilled field gets focus; for example 2 bytes in 4
        // fields focuses index 2.
        gotoField(addr.length, false);
        setCaretPosition(addr.length, true);
      }
    }
  }

  // ModifyListener

  public void modifyText(ModifyEvent e) {
    Text tf = (Text) e.getSource();
    String text = tf.getText();
    int index = Integer.parseInt((String) tf.getData("index"));
    // With 4 fields, separator "." and pattern P, this builds (P.){3}P.
    if (text.matches("("+getNumberFormatRegExp()+getSeparator()+"){"+(getAddressLength()-1)+"}"+getNumberFormatRegExp())) {
      StringTokenizer st = new StringTokenizer(text, getSeparator());
      int ii=0;
      while(st.hasMoreTokens()) {
        // Each setText re-enters modifyText for that field; afterwards ii equals the address
        // length, which gotoField ignores.
        m_fields[ii++].setText(st.nextToken());
      }
      gotoField(ii, false);
    } else {
      // An overlong field loses the characters just before the caret, which are the ones typed.
      // Example with a limit of 2: "ab" with the caret at 1, typing 'c' gives "acb" with the caret
      // at 2, so index 1 is removed and "ab" is restored with the caret at 1.
      if (text.length() > getMaxTextLength()) {
        int excess = text.length() - getMaxTextLength();
        int caretPos = Math.max(tf.getCaretPosition() - excess, 0);
        text = text.substring(0, caretPos) + text.substring(caretPos+excess);
        tf.setText(text);
        if (caretPos > tf.getCharCount()) caretPos = tf.getCharCount();
        tf.setSelection(caretPos);
      }
      // Listeners are notified on every edit that is not a whole-address paste, including the
      // trimmed one.
      fireSelectionEvent();
      // Advancing needs a full field that is not the last, with the caret at its end; selecting
      // the next field's text lets further typing replace it.
      if (text.length() == getMaxTextLength() && index < getAddressLength()-1) {
        if (tf.getCaretPosition() == text.length()) {
          gotoField(index+1, true);
        }
      }
    }
  }

  /**
   * Each field must parse in the radix and lie within 0..255, and the message numbers the first
   * failing field from 1; for example "256" in radix 10 fails as out of bounds.
   */
  public byte[] getAddress() throws Exception {
    byte[] addr = new byte[getAddressLength()];
    for(int i=0; i<addr.length; i++) {
      int value;
      try {
        value = Integer.parseInt(m_fields[i].getText(), getNumberRadix());
      } catch (Exception ex) {
        throw new Exception("Wrong address field (nr="+(i+1)+"): " + m_fields[i].getText());
      }
      if (value < 0 || value > 0xFF) throw new Exception("Wrong address field (nr="+(i+1)+"): " + m_fields[i].getText() + "; value out of bounds!");
      addr[i] = (byte) value;
    }
    return addr;
  } 

  /**
   * Unlike getAddress, this does not check the 0..255 range.
   */
  public boolean isReady() {
    for(int i=0; i<m_fields.length; i++) {
      String text = m_fields[i].getText();
      if (text.equals("")) return false;
      else {
        try {
          Integer.parseInt(text, getNumberRadix());
        } catch (Exception ex) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Out-of-range indices are ignored, so callers can pass index+1 or index-1 at either end.
   */
  private void gotoField(int index, boolean selectAll) {
    if (index < getAddressLength() && index >= 0) {
      m_fields[index].forceFocus();
      if (selectAll) m_fields[index].selectAll();
    }
  }
  
  private void setCaretPosition(int index, boolean last) {
    if (index < getAddressLength() && index >= 0) {
      if (last) m_fields[index].setSelection(m_fields[index].getCharCount());
      else m_fields[index].setSelection(0);
    }
  }

  public void keyPressed(KeyEvent e) {
    Text tf = (Text) e.getSource();
    int index = Integer.parseInt((String) tf.getData("index"));

    // The separator key is consumed and jumps to the next field with its text selected; on the
    // last field the key is only consumed.
    if (getSeparator().equals(""+e.character)) {
      e.doit = false;
      gotoField(index+1, true);
    } else if (e.keyCode == SWT.ARROW_RIGHT) {
      // Right arrow leaves the field only when the caret is already at the end.
      if (tf.getCaretPosition() == tf.getCharCount()) {
        e.doit = false;
        gotoField(index+1, false);
        setCaretPosition(index+1, false);
      }
    } else if ((e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.BS) && tf.getCaretPosition() == 0) {
      // At the start of the first field, the left arrow or backspace is still consumed but focus
      // stays where it is.
      e.doit = false;
      gotoField(index-1, false);
      setCaretPosition(index-1, true);
    }

  }

  /**
   * Left empty because KeyListener requires it.
   */
  public void keyReleased(KeyEvent e) {
  }
}
