/*
 * Edits a float in a text field, with a vertical slider beside it whose arrows step the value by
 * the increment within min and max. Every value change goes through the text: the arrow steps and
 * the setters write the text, and the modify listener parses it, stores it in value and notifies
 * the selection listeners only when the parsed number differs from value. The setters store value
 * before they write the text, so they do not notify. Invalid non-empty text is replaced by the
 * last valid value.
 */
package velsato.framework.widgets.inputfields;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;


public class FloatNumberChooser extends Composite {

    public Slider           slider;
    
    public Text             text;

    public Vector           m_listeners = new Vector();

    /**
     * The bounds default to the int range, stored as floats.
     */
    public float               min = Integer.MIN_VALUE;

    public float               max = Integer.MAX_VALUE;
    
    public float               value = 0;
    
    public float               increment = 1;
    
    /**
     * This is half of the slider maximum, so on GTK the thumb rests far from either end and can
     * always move one step each way.
     */
    private static final int INITAL_SELECTION = Integer.MAX_VALUE / 2;
    
    public FloatNumberChooser( Composite parent, int style ) {

        super( parent, style );

        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginHeight = 0;
        layout.spacing = 0;
        setLayout( layout );

        text = new Text( this, SWT.BORDER | SWT.SINGLE );
        slider = new Slider( this, SWT.VERTICAL );
        slider.setMaximum( Integer.MAX_VALUE );
        slider.setSelection( INITAL_SELECTION );
        
        text.setText( String.valueOf( value ) );

        int deltaHeightSlider = 0;
        String platform = SWT.getPlatform();
        if ( "gtk".equals( platform ) )
            deltaHeightSlider = 4;

        FormData sliderData = new FormData();
        sliderData.top = new FormAttachment( 0, 0 );
        sliderData.bottom = new FormAttachment( text, deltaHeightSlider, SWT.BOTTOM );
        sliderData.right = new FormAttachment( 100, 0 );
        slider.setLayoutData( sliderData );

        FormData labelData = new FormData();
        labelData.top = new FormAttachment( 0, deltaHeightSlider );
        labelData.left = new FormAttachment( 0, 0 );
        labelData.right = new FormAttachment( slider, 0 );
        text.setLayoutData( labelData );       

        slider.addSelectionListener( new SelectionAdapter() {
            public final void widgetSelected( SelectionEvent event ) {

                // On GTK the slider position is compared with INITAL_SELECTION and reset to
                // it after each step. On other platforms event.detail gives the
                // arrow.
                if ( "gtk".equals( platform ) ) {
                    int selection = slider.getSelection();
                    if ( selection < INITAL_SELECTION ) {
                        arrowUp();
                        slider.setSelection( INITAL_SELECTION );
                    }
                    else if ( selection > INITAL_SELECTION ) {
                        arrowDown();
                        slider.setSelection( INITAL_SELECTION );
                    }
                }else {
                    switch (event.detail) {
                        case SWT.ARROW_DOWN:
                            arrowDown();
                            break;
                        case SWT.ARROW_UP:
                            arrowUp();
                            break;
                    }                
                }
            }
        } );

        text.addModifyListener( new ModifyListener() {

            public final void modifyText( ModifyEvent event ) {

                float newValue;
                try {
                    String valueText = text.getText();
                    newValue = Float.parseFloat( valueText );

                    // Returns when the number already equals value, as it does right after
                    // setSelection, setMinimum or setMaximum stores value and writes it; this is
                    // also why the text reset in the catch block does not repeat itself.
                    if( newValue == value )
                        return;

                    value = newValue;
                    Event selectionEvent = new Event();
                    selectionEvent.item = FloatNumberChooser.this;
                    selectionEvent.widget = FloatNumberChooser.this;
                    fireEvent( new SelectionEvent( selectionEvent ) );
                }
                catch ( NumberFormatException e ) {
                    String s = text.getText();
                    // Empty text is left as it is, and value keeps its last number until valid
                    // text is entered.
                    if( s.length() > 0 ) {
                        text.setText( String.valueOf( value ) );
                    }
                }
            }
        });
        
    }

    public void setEnabled( boolean enabled ) {

        super.setEnabled( enabled );

        slider.setEnabled( enabled );
        text.setEnabled( enabled );
    }

    private void arrowUp() {
        
        
        // A value below the minimum snaps up to it; otherwise the step is clamped to the maximum,
        // so value 9 with increment 1 and max 9.5 gives 9.5, and at the maximum nothing changes.
        // The new value takes effect only when the modify listener parses the text.
        if ( value < getMinimum() ) {
            text.setText( String.valueOf( getMinimum() ) );
            return;
        }
        if ( value < getMaximum() ) {
            text.setText( String.valueOf( Math.min( value + increment, getMaximum() ) ) );
        }
    }

    private void arrowDown() {
        
        // This mirrors arrowUp: value 0.5 with increment 1 and min 0 gives 0.0, and at the minimum
        // nothing changes.
        if ( value > getMaximum() ) {
            text.setText( String.valueOf( getMaximum() ) );
            return;
        }
        if ( value > getMinimum() ) {
            text.setText( String.valueOf( Math.max( value - increment, getMinimum() ) ) );
        }
    }

    public Point computeSize( int wHint, int hHint, boolean changed ) {

        Point point = super.computeSize( wHint, hHint, changed );
        int height = point.y;

        Point sliderLen = slider.computeSize( -1, -1 );
        int width = sliderLen.x;

        final GC gc = new GC( this );
        // The text field is made wide enough for the longer of the printed min and max, so its
        // width follows the bounds and not the current value.
        int strLen = Math.max( gc.stringExtent( String.valueOf( min ) ).x, gc.stringExtent( String.valueOf( max ) ).x );
        gc.dispose();

        Point labelLen = text.computeSize( strLen, SWT.DEFAULT );
        width += labelLen.x;

        return new Point( width, height );
    }

    private void fireEvent( SelectionEvent event ) {

        event.widget = this;
        event.item = this;
        for ( Iterator iter = m_listeners.iterator(); iter.hasNext(); ) {
            SelectionListener l = (SelectionListener)iter.next();
            l.widgetSelected( event );
        }
    }

    public void addSelectionListener( SelectionListener listener ) {

        m_listeners.add( listener );
    }

    public void removeSelectionListener( SelectionListener listener ) {

        m_listeners.remove( listener );
    }
    
   public void setSelection( float _value ) {
       
       // Out-of-range values are dropped silently, and because value is stored before the text is
       // written, no selection event fires.
       if( _value < min || _value > max ) return;
       
      value = _value;
      text.setText( String.valueOf( value ) );
   }
   
    public void setIncrement( float _increment ) {
        
        // The increment is never below 1, so 0.5 becomes 1, and fractional steps come only from
        // the clamps to min and max.
        increment = Math.max( 1, _increment );
    }

    public float getIncrement() {

        return increment;
    }

    public float getMinimum() {
        
        return min;
    }
    
    public float getMaximum() {
        
        return max;
    }
    
    public void setMinimum( float _min ) {
        
        // A minimum at or above the maximum is ignored, which keeps min below max; a value below
        // the new minimum is raised to it without notifying listeners.
        if( _min >= max ) return;
        min = _min;
        if( value < min ) {
            value = min;
            text.setText( String.valueOf( value ) );
        }
    }

    public void setMaximum( float _max ) {
        
        // A maximum at or below the minimum is ignored; a value above the new maximum is lowered
        // to it, again without an event.
        if( _max <= min ) return;
        max = _max;        
        if( value > max ) {
            value = max;
            text.setText( String.valueOf( value ) );
        }
    }
    
    public float getSelection() {
        return value;
    }
}
