/*
 * Shows one entry of an object list in a bordered label, with a vertical slider beside it whose
 * thumb rests at a middle position, so each arrow click steps the selection by one entry and the
 * thumb then returns to the middle. The slider listener turns a move below the middle into
 * arrowUp, which selects the next index, and a move above it into arrowDown, which selects the
 * previous index. Each step refreshes the label, notifies the selection listeners and then narrows
 * the slider range so the thumb cannot step past either end of the list. The setters and add
 * methods change the selection without notifying listeners.
 */
package velsato.framework.widgets.inputfields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;



public class CustomChooser extends Composite {

    public static final int SLIDER_MIN     = 1;

    public static final int SLIDER_CENTER = 2;

    public static final int SLIDER_MAX     = 3;

    private List            m_entries      = new ArrayList();

    private List            m_listeners    = new Vector();

    private Slider          m_slider;

    private Label           m_text;

    /**
     * Index into m_entries of the shown entry, or -1 when nothing is selected, as after
     * construction, after setItems with an empty or null array, or after setSelection with an
     * object that is not in the list.
     */
    private int             m_selectionIndex;


    public CustomChooser( Composite parent, int style ) {

        super( parent, style );

        this.m_selectionIndex = -1;

        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginHeight = 0;
        layout.spacing = 0;
        this.setLayout( layout );

        // The bordered holder gives the label a list-colored frame with a 1-pixel margin, and the
        // FormLayout below lines the slider up against it.
        Composite labelHolder = new Composite( this, SWT.BORDER );
        labelHolder.setBackground( this.getDisplay().getSystemColor(
                        SWT.COLOR_LIST_BACKGROUND ) );
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 1;
        fillLayout.marginHeight = 1;
        labelHolder.setLayout( fillLayout );

        // Only the alignment bits of the composite style reach the label, so a style such as
        // SWT.CENTER centers the entry text.
        m_text = new Label( labelHolder, style & ( SWT.LEFT | SWT.RIGHT | SWT.CENTER ) );
        m_text.setBackground( this.getDisplay().getSystemColor(
                        SWT.COLOR_LIST_BACKGROUND ) );
        m_text.setText( "" );

        m_slider = new Slider( this, SWT.VERTICAL );
        // Selectable positions run from the minimum to the maximum minus the thumb, so with
        // maximum SLIDER_MAX + 1 and thumb 1 the thumb can take positions 1, 2 and 3, and it
        // starts at the middle one.
        m_slider.setValues( SLIDER_CENTER, SLIDER_MIN, SLIDER_MAX + 1, 1, 1, 1 );
        m_slider.setPageIncrement( 1 );
        m_slider.setIncrement( 1 );

        // On GTK the label holder is moved down 4 pixels, and the slider's bottom edge is set 4
        // pixels below the holder's bottom.
        int deltaHeightSlider = 0;
        String platform = SWT.getPlatform();
        if ( "gtk".equals( platform ) )
            deltaHeightSlider = 4;

        FormData sliderData = new FormData();
        sliderData.top = new FormAttachment( 0, 0 );
        sliderData.bottom = new FormAttachment( labelHolder, deltaHeightSlider, SWT.BOTTOM );
        sliderData.right = new FormAttachment( 100, 0 );
        m_slider.setLayoutData( sliderData );

        FormData labelData = new FormData();
        labelData.top = new FormAttachment( 0, deltaHeightSlider );
        labelData.left = new FormAttachment( 0, 0 );
        labelData.right = new FormAttachment( m_slider, 0 );
        labelHolder.setLayoutData( labelData );

        m_slider.addSelectionListener( new SelectionAdapter() {

            public final void widgetSelected( SelectionEvent event ) {

                int selection = m_slider.getSelection();
                // A position below the middle selects the next entry and one above it the previous
                // entry; the middle position, which updateSliderBounds restores after every step,
                // triggers nothing.
                if ( selection < SLIDER_CENTER ) {
                    arrowUp();
                }
                else if ( selection > SLIDER_CENTER ) {
                    arrowDown();
                }
                else {
                    return;
                }
            }
        } );

    }

    public void setEnabled( boolean enabled ) {

        super.setEnabled( enabled );

        m_slider.setEnabled( enabled );
        m_text.setEnabled( enabled );
    }

    private void arrowUp() {

        // The new index is clamped to the last index. On an empty list this gives -1, and the
        // early return only recenters the slider.
        int newSelectionIndex = Math.min( m_selectionIndex + 1, m_entries.size() - 1 );
        if ( newSelectionIndex < 0 ) { m_slider.setSelection( SLIDER_CENTER ); return; }

        m_selectionIndex = newSelectionIndex;
        setCurrentTextInternal();


        // Listeners are notified only after the index and the label have changed, so getSelection
        // called inside a listener already returns the new entry.
        Event event = new Event();
        event.item = this;
        event.widget = this;
        fireEvent( new SelectionEvent( event ) );

        updateSliderBounds();
    }

    private void arrowDown() {

        // Stepping back from index 0 gives -1, which leaves the selection alone and only recenters
        // the thumb; with nothing selected the index is -1, this gives -2, and again nothing
        // changes.
        int newSelectionIndex = Math.min( m_selectionIndex - 1, m_entries.size() - 1 );
        if ( newSelectionIndex < 0 ) { m_slider.setSelection( SLIDER_CENTER ); return; }

        m_selectionIndex = newSelectionIndex;
        setCurrentTextInternal();


        Event event = new Event();
        event.item = this;
        event.widget = this;
        fireEvent( new SelectionEvent( event ) );

        updateSliderBounds();
    }

    private void setCurrentTextInternal() {

        // An index of -1 leaves the label showing whatever text it already had.
        if( m_selectionIndex >= 0 && m_selectionIndex < m_entries.size() ) {
            Object entry = m_entries.get( m_selectionIndex );
            m_text.setText( entry + "" );
        }
    }

    private void updateSliderBounds() {

        // At the last index the minimum is raised to the middle, so the thumb cannot go below it
        // and arrowUp cannot run; at index 0 the maximum drops to SLIDER_MAX, leaving only
        // positions 1 and 2, so arrowDown cannot run. With a single entry both apply and the thumb
        // is fixed at 2.
        m_slider.setMinimum( m_selectionIndex == m_entries.size() - 1 ? SLIDER_CENTER : SLIDER_MIN );
        m_slider.setMaximum( m_selectionIndex == 0 ? SLIDER_MAX : SLIDER_MAX + 1 );
        m_slider.setSelection( SLIDER_CENTER );
    }

    public Point computeSize( int wHint, int hHint, boolean changed ) {

        Point point = super.computeSize( wHint, hHint, changed );
        int height = point.y;

        // The width is the slider's preferred width plus the label's width for the widest entry
        // text, at least 50 pixels, so it does not depend on which entry is shown; the height
        // comes from the layout.
        Point sliderLen = m_slider.computeSize( -1, -1 );
        int width = sliderLen.x;

        final GC gc = new GC( this );
        int strLen = 50;
        for ( Iterator iter = m_entries.iterator(); iter.hasNext(); ) {
            Object tmp = iter.next();
            Point textSize = gc.stringExtent( tmp + "" );
            strLen = Math.max( strLen, textSize.x );
        }
        // The GC holds a native resource, so it is disposed as soon as the text has been measured.
        gc.dispose();

        Point labelLen = m_text.computeSize( strLen, SWT.DEFAULT );
        width += labelLen.x;

        return new Point( width, height );
    }

    private void fireEvent( SelectionEvent event ) {

        // The widget and item are overwritten with this chooser whatever the caller set, and the
        // listeners run in the order they were added.
        event.widget = this;
        event.item = this;
        for ( Iterator iter = m_listeners.iterator(); iter.hasNext(); ) {
            SelectionListener l = (SelectionListener) iter.next();
            l.widgetSelected( event );
        }
    }

    public void addSelectionListener( SelectionListener listener ) {

        m_listeners.add( listener );
    }

    public void removeSelectionListener( SelectionListener listener ) {

        m_listeners.remove( listener );
    }

    public void setSelection( Object item ) {

        // indexOf finds the first entry that is equal by equals, or returns -1 when there is none.
        m_selectionIndex = m_entries.indexOf( item );
        setCurrentTextInternal();
        updateSliderBounds();
    }

    public void setSelectedIndex( int indexItem ) {

        // Out-of-range indices are ignored silently and the current selection stays.
        if( indexItem < 0 || indexItem >= m_entries.size() ) return;
        m_selectionIndex = indexItem;
        setCurrentTextInternal();
        updateSliderBounds();
    }

    public void setItems( Object[] items ) {

        m_entries.clear();
        // A null array leaves the list empty; afterwards the last item is selected, or the index
        // is -1 when no item was given.
        if( items != null ) m_entries.addAll( Arrays.asList( items ) );

        m_selectionIndex = m_entries.size() - 1;
        setCurrentTextInternal();
        updateSliderBounds();
    }

    public void add( Object newItem ) {

        m_entries.add( newItem );
        m_selectionIndex = m_entries.size() - 1;
        setCurrentTextInternal();
        updateSliderBounds();
    }

    public void add( Object newItem, int indexItem ) {

        // List.add accepts an index from 0 up to the size and throws IndexOutOfBoundsException
        // otherwise; the inserted item becomes the selection.
        m_entries.add( indexItem, newItem );
        m_selectionIndex = indexItem;
        setCurrentTextInternal();
        updateSliderBounds();
    }

    public Object getItem( int index ) {

        // Unlike getSelection, which returns null for a missing selection, an invalid index here
        // throws.
        if ( index < 0 || index >= m_entries.size() )
            throw new IllegalArgumentException();

        return m_entries.get( index );
    }

    public int getItemCount() {

        return m_entries.size();
    }

    public Object[] getItems() {

        // toArray builds a new array, so changing the returned array does not change the entries.
        return m_entries.toArray();
    }

    public Object getSelection() {

        if ( m_selectionIndex < 0 || m_selectionIndex >= m_entries.size() )
            return null;
        return m_entries.get( m_selectionIndex );
    }

    public int getSelectionIndex() {

        return m_selectionIndex;
    }


}
