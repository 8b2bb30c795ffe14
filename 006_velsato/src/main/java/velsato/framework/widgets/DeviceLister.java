package velsato.framework.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.VelsaToException2;
import velsato.ide.Directories;
import velsato.ide.NavigableItem;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * This is a composite for the display of a number of devices.
 */
public class DeviceLister
        extends ScrolledComposite {

    /**
     * SPACE is used for the grid margins and spacing and is added to the scroll increment, so with
     * 0 the previewers touch each other.
     */
    private static final int SPACE = 0;

    public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.display.swt");
    public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");

    private Vector selectionListeners = new Vector();

    /**
     * The composite for the layout of the children
     */
    private final Composite m_mainContainer;

    /**
     * The style regarding the selection behavior.
     * May be SWT.NONE, SWT.SINGLE or SWT.MULTI.
     * If both SWT.SINGLE and SWT.MULTI are set, single selection applies.
     */
    private int m_selectionStyle = SWT.SINGLE;

    /**
     * The List of selected DevicePreviewer objects
     */
    private List m_selection = new ArrayList();

    /**
     * The default image
     */
    private Image m_emptyImage = ImageFactory.createDefaultImage(32, 32);

    /** The listener for traverse events */
    private TraverseListener m_traverseAction;

    /** The listener for selection events */
    private SelectionListener m_selectionAction;

    /** A HashMap: key = image name, value = image */
    private HashMap m_iconCache = new HashMap();

    /** A bold font, 3 points larger than the system font */
    private Font m_bigFont;

    /** A flag: are only the custom names shown?*/
    private boolean m_showOnlyCustomName = false;

    /** Counts the added devices that have a custom name */
    private int m_customNames;

    /**
     * Creates a new DeviceLister that can be used to show a list of devices in SWT
     *
     * @param container the parent composite
     * @param style the style may be SWT.NONE, SWT.SINGLE or SWT.MULTI;
     * if both SWT.SINGLE and SWT.MULTI are set, single selection applies.
     */
    public DeviceLister(Composite container, int style) {
        // Both scroll bars are always requested, whatever style the caller passes.
        super(container, style | SWT.H_SCROLL | SWT.V_SCROLL);

        this.m_mainContainer = new Composite(this, SWT.NONE);
        this.setContent(m_mainContainer);
        this.setExpandHorizontal(true);
        this.setAlwaysShowScrollBars(true);

        // set the layout of the main container
        GridLayout giLayout = new GridLayout(1, true);
        giLayout.marginHeight = DeviceLister.SPACE;
        giLayout.marginWidth = DeviceLister.SPACE;
        giLayout.verticalSpacing = DeviceLister.SPACE;
        this.m_mainContainer.setLayout(giLayout);

        // set the style for selection
        this.m_selectionStyle = style & (SWT.SINGLE | SWT.MULTI);

        // create the traverse action:
        // we want to scroll up or down
        m_traverseAction = new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                Object o = e.getSource();
                if (o instanceof DevicePreviewer) {
                    DevicePreviewer devEl = (DevicePreviewer) o;
                    int keyCode = e.detail;
                    Control[] children = m_mainContainer.getChildren();
                    // key down
                    if (keyCode == SWT.TRAVERSE_ARROW_NEXT) {
                        // Traversal relies on the children order being the order in which devices
                        // were added. It always replaces the selection with one item, whatever the
                        // selection style.
                        int i;
                        for (i = 0; i < children.length; i++) {
                            if (children[i] == devEl) {
                                // if focus is not at the last item, i.e. at bottom
                                if (i < children.length - 1) {
                                    // unselect all
                                    for (int j = m_selection.size() - 1; j >= 0; j--) {
                                        ((DevicePreviewer) m_selection.get(j)).setSelection(false);
                                    }
                                    m_selection.clear();

                                    // and select the next item
                                    DevicePreviewer newDevEl = (DevicePreviewer) children[++i];
                                    newDevEl.setSelection(true);
                                    m_selection.add(newDevEl);
                                    if (!isItemVisible(newDevEl)) {
                                        // scroll the viewport
                                        scrollToBottom(newDevEl);
                                    }
                                }
                                // This fires even when focus is already on the last item and the
                                // selection did not change.
                                fireEvent(SWT.Selection);
                                return;
                            }
                        }
                        // The source was not found among the children, so nothing changes and no
                        // event is fired.
                        return;
                    } else
                    // key up
                    if (keyCode == SWT.TRAVERSE_ARROW_PREVIOUS) {
                        int i;
                        // Previewers appear once among the children, so scanning from the end
                        // finds the same index.
                        for (i = children.length - 1; i >= 0; i--) {
                            if (children[i] == devEl) {
                                // if the focus not at the first element, i.e. top
                                if (i > 0) {
                                    // unselect all
                                    for (int j = m_selection.size() - 1; j >= 0; j--) {
                                        ((DevicePreviewer) m_selection.get(j)).setSelection(false);
                                    }
                                    m_selection.clear();

                                    // and select the previous item
                                    DevicePreviewer newDevEl = (DevicePreviewer) children[--i];
                                    newDevEl.setSelection(true);
                                    m_selection.add(newDevEl);
                                    if (!isItemVisible(newDevEl)) {
                                        // scroll the viewport
                                        scrollToTop(newDevEl);
                                    }
                                }
                                fireEvent(SWT.Selection);
                                return;
                            }
                        }
                    }
                }
            } // method
        }; // class

        // create the selection action:
        // we want to register the selection state of the device elements
        this.m_selectionAction = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                DevicePreviewer devEl = (DevicePreviewer) e.getSource();

                // SINGLE is tested first, so it wins when both bits are set. With SWT.NONE neither
                // branch runs: nothing is recorded and no event is fired.
                if ((m_selectionStyle & SWT.SINGLE) == SWT.SINGLE) {
                    if (devEl.getSelection()) {
                        // An item already recorded returns early, so it is never added twice and
                        // no duplicate event is fired.
                        if (m_selection.contains(devEl)) {
                            return;
                        }
                        // it is selected, but not by us
                        // there must be another component with SWT.SELECTED set
                        if (m_selection.size() > 0) {
                            // unselect that other component
                            ((DevicePreviewer) m_selection.get(0)).setSelection(false);
                            m_selection.clear();
                        }
                        m_selection.add(devEl);
                    } else {
                        // unselect
                        m_selection.clear();
                    }
                    // notify registered listeners
                    fireEvent(SWT.Selection);
                } else
                if ((m_selectionStyle & SWT.MULTI) == SWT.MULTI) {
                    if (devEl.getSelection()) {
                        if (m_selection.contains(devEl)) {
                            return;
                        }
                        m_selection.add(devEl);
                    } else {
                        m_selection.remove(devEl);
                    }
                    fireEvent(SWT.Selection);
                }
            }

            // A default selection on an item that is already selected keeps the selection and
            // fires DefaultSelection. Otherwise the selection collapses to this one item, whatever the
            // style.
            public void widgetDefaultSelected(SelectionEvent e) {
                DevicePreviewer devEl = (DevicePreviewer) e.getSource();
                if (m_selection.contains(devEl)) {
                    fireEvent(SWT.DefaultSelection);
                    return;
                }
                // unselect all
                for (int j = m_selection.size() - 1; j >= 0; j--) {
                    ((DevicePreviewer) m_selection.get(j)).setSelection(false);
                }
                m_selection.clear();
                m_selection.add(devEl);
                fireEvent(SWT.DefaultSelection);
            }
        };

        // add listener to parent composite
        final Composite parentComposite = container;
        final DisposeListener parentDisposeListener = new DisposeListener() {
            // Routes the parent's disposal through the overridden dispose() below so that the
            // cached icons, the default image and the bold font are released.
            public final void widgetDisposed(DisposeEvent e) {
                DeviceLister.this.dispose();
            }
        };
        parentComposite.addDisposeListener(parentDisposeListener);
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (!parentComposite.isDisposed()) {
                    parentComposite.removeDisposeListener(parentDisposeListener);
                }
            }
        });

        // Make a bold font
        Font font = getDisplay().getSystemFont();
        FontData[] fontData = font.getFontData();
        // getFontData yields copies, so changing style and height here leaves the system font
        // untouched. Only the first entry is used.
        fontData[0].setStyle(SWT.BOLD);
        fontData[0].setHeight(fontData[0].getHeight() + 3);
        // This font belongs to this widget and is released only in dispose(). Previewers share it
        // through setLabelInscription.
        m_bigFont = new Font(getDisplay(), fontData[0]);
    }// public DeviceLister( ... )

    /**
     * Disposes this composite
     */
    @Override
    public void dispose() {
        // dispose everything
        super.dispose();
        Iterator it = m_iconCache.values().iterator();
        while (it.hasNext()) {
            Image image = (Image) it.next();
            if ((image != null) && !image.isDisposed()) {
                image.dispose();
            }
        }
        if ((m_emptyImage != null) && !m_emptyImage.isDisposed()) {
            m_emptyImage.dispose();
        }
        if ((m_bigFont != null) && !m_bigFont.isDisposed()) {
            m_bigFont.dispose();
        }
    }


    /**
     * Disposes all the devices inside this container composite
     */
    public void clear() {
        // After disposal the children are no longer reachable, so nothing is done.
        if (isDisposed()) {
            return;
        }
        m_selection.clear();
        m_customNames = 0;
        // dispose all children
        Control[] children = m_mainContainer.getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].dispose();
        }
        layout();
    }// public void clear(  ... )


    /**
     * Adds the specified selection listener to receive selection events
     * from this list.
     * In addition to the normal double click, the DoubleClick events from
     * all children are reported, too.
     *
     * @param listener the listener which should be notified when the receiver is
     *                              selected by the user
     */
    public void addSelectionListener(SelectionListener listener) {
        if (listener != null) {
            selectionListeners.add(listener);
        }
    }

    /**
     * Removes the specified selection listener from the list.
     *
     * @param listener the listener which should no longer be notified when the receiver
     *                              is selected by the user
     */
    public void removeSelectionListener(SelectionListener listener) {
        if (listener != null) {
            selectionListeners.remove(listener);
        }
    }

    /**
     * Adds one device to the list
     *
     * @param ni the NavigableItem with the information of how this item looks like
     *  and which icon is associated with it.
     * @param pathIcon the path to the directory which should be searched for icon files.
     * @param redoLayout true if the layout should be recomputed after adding the device;
     *  false if more than one device is added at a time and the layout is redone afterwards.
     *
     * @exception VelsaToException2 if something went wrong by adding the device
     */
    private void addDevice(NavigableItem ni, String pathIcon, boolean redoLayout)
            throws VelsaToException2 {
        // A null item adds nothing, but the layout is still redone when redoLayout is true.
        if (ni == null) {
            // nothing to do
        } else {
            String location = ni.getLocationString();
            DevicePreviewer dpIch;
            dpIch = new DevicePreviewer(this.m_mainContainer, SWT.SINGLE);
            ImageStream icon = ni.getIcon();
            if (icon != null) {
                String imageName = icon.getName();
                try {

                    // The cache is keyed by icon name, so icons sharing a name reuse the first
                    // loaded image. Disposed entries are loaded again.
                    Image image = (Image) m_iconCache.get(imageName);
                    if (image == null || image.isDisposed()) {
                        image = m_imageLoader.getImage(icon, 32, 32);
                        // A null image is not cached, so loading is retried for the next device
                        // with that name. The previewer then gets null.
                        if (image != null) {
                            m_iconCache.put(imageName, image);
                        }
                    }
                    dpIch.setImage(image);
                } catch (Exception e) {
                    // Any failure while loading falls back to the shared default image. That image
                    // is disposed only with this widget.
                    dpIch.setImage(this.m_emptyImage);
                }
            } else {
                dpIch.setImage(this.m_emptyImage);
            }

            String nameCustomer = ni.getCustomName();
            if (nameCustomer != null && nameCustomer.length() > 0) {
                // The counter is reset when the devices are cleared or replaced.
                m_customNames++;
            }

            String sItem;
            if (location == null) {
                sItem = ni.toString();
            } else {
                sItem = ni.toString() + "\n" + location;
            }
            // The raw texts are kept on the previewer so that setLabelInscription can rebuild the
            // label whenever the custom-name mode changes. They must be set before the call below.
            dpIch.setData("text", sItem);
            dpIch.setData("name", nameCustomer);
            setLabelInscription(dpIch);
            // This item is what findItem matches and what getSelection returns.
            dpIch.setData(ni);
            dpIch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            dpIch.addTraverseListener(this.m_traverseAction);
            dpIch.addSelectionListener(this.m_selectionAction);

            // set the size of the scrollbar
            this.getVerticalBar().setIncrement(dpIch.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + DeviceLister.SPACE);
        }

        // redo the layout
        if (redoLayout) {
            // The content is sized by hand to its preferred size. setMinWidth together with
            // setExpandHorizontal makes the horizontal bar scroll once the viewport is narrower
            // than the content.
            Point p = this.m_mainContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            this.m_mainContainer.setSize(p);
            this.setMinWidth(p.x);
        }
    }//addDevice( ... )


    /**
     * Returns true if one of the children (DevicePreviewer) has a custom name
     * @return true if one of the children (DevicePreviewer) has a custom name
     */
    public boolean hasCustomNames() {
        if (m_customNames > 0) {
            return true;
        }

        return false;
    }// public boolean hasCustomNames()


    /**
     * Defines whether the children of this component show only their custom names
     * (if they have one) and updates their labels.
     * @param showOnlyCustomName true if you want only the custom names to be shown and
     *  false  if the custom names should be shown together with the main text
     */
    public void setShowCustomNames(boolean showOnlyCustomName) {
        // The flag is stored even if the container is gone, so devices added later follow it too.
        m_showOnlyCustomName = showOnlyCustomName;
        if (m_mainContainer == null || m_mainContainer.isDisposed()) {
            return;
        }
        Control[] children = m_mainContainer.getChildren();
        for (Control child : children) {
            if (child instanceof DevicePreviewer) {
                DevicePreviewer dp = (DevicePreviewer) child;
                setLabelInscription(dp);
            }
        }
    }// public void setShowCustomNames( ... )


    /**
     * This method determines the Text of a DevicePreviewer and the font:
     * If there is a custom name <code><b>x</b></code> and
     * <code><b>m_showOnlyCustomName</b></code> is <code>true</code>, the <b>text</b> of the
     * previewer is <code><b>x</b></code>, its <b>tool tip</b> is the main text
     * and the bold font is used.
     *
     * If there is a custom name <code><b>x</b></code> and
     * <code><b>m_showOnlyCustomName</b></code> is <code>false</code>, the <b>text</b> of the
     * previewer is <code><b>"x"</b></code> followed by the main text
     * and its <b>tool tip</b> is the <code>empty String</code>.
     *
     * If there is no custom name, the <b>text</b> of the
     * previewer is the main text
     * and its <b>tool tip</b> is the <code>empty String</code>.
     *
     * @param dp the DevicePreviewer in question (not <code>null</code>)
     */
    private void setLabelInscription(DevicePreviewer dp) {
        String mainContent = (String) dp.getData("text");
        String customName;
        customName = (String) dp.getData("name");
        if (customName != null && customName.length() > 0) {
            if (m_showOnlyCustomName) {
                dp.setText(customName);
                dp.setToolTipText(mainContent);
                dp.setFont(m_bigFont);
            } else {
                // A custom name "Pump" and the main text "A\nB" give "\"Pump\" A\nB".
                dp.setText("\"" + customName + "\" " + mainContent);
                dp.setToolTipText("");
                // A null font restores the default font after the bold mode was used.
                dp.setFont(null);
            }
        } else {
            dp.setText(mainContent);
            dp.setToolTipText("");
            dp.setFont(null);
        }
    }// private void setLabelInscription( ... )


    /**
     * Adds one device to the list
     *
     * @param ni the NavigableItem with the information of how this item looks like
     *  and which icon is associated with it.
     *
     * @exception VelsaToException2 if something went wrong by adding the device
     */
    public void addDevice(NavigableItem ni) throws VelsaToException2 {
        // A separator is appended so file names can be concatenated directly. For example, "icons"
        // becomes "icons/" where the separator is "/".
        String pathIcon = Directories.getPath("icon");
        if (!pathIcon.endsWith(File.separator)) {
            pathIcon += File.separator;
        }
        this.addDevice(ni, pathIcon, true);
    }//addDevice( ... )


    /**
     * Clears this container and add a list of devices
     *
     * @param devices the list of NavigableItem objects that this object should show
     *
     * @exception VelsaToException2 if something went wrong by adding the devices
     */
    public void setDevices(List devices) throws VelsaToException2 {

        String pathIcon = Directories.getPath("icon");
        if (!pathIcon.endsWith(File.separator)) {
            pathIcon += File.separator;
        }

        // The selection is emptied before the children are disposed, so it never holds disposed
        // previewers.
        this.m_selection.clear();
        this.m_customNames = 0;
        Control[] children = m_mainContainer.getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].dispose();
        }
        // fill the list
        for (int i = 0; devices != null && i < devices.size(); i++) {
            // Every element must be a NavigableItem or the cast fails. Null elements are skipped
            // by addDevice.
            this.addDevice((NavigableItem) devices.get(i), pathIcon, false);
        }

        // redo
        Point p = m_mainContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        m_mainContainer.setSize(p);
        this.setMinWidth(p.x);
    }// public void setDevices( ... )


    /**
     * Sets the specified list to be the new selection.
     *
     * @param items the NavigableItems to be new selected else nothing will be selected
     */
    public void setSelection(List items) {

        // first deselect the old ones
        for (int i = this.m_selection.size() - 1; i >= 0; i--) {
            ((DevicePreviewer) this.m_selection.get(i)).setSelection(false);
            // Old items are deselected without notifying listeners.
            this.m_selection.remove(i);
        }

        // A null or empty list simply clears the selection.
        if (items == null || items.isEmpty()) {// nothing to do
            return;
        }

        // now select the specified index
        DevicePreviewer el;
        Iterator it = items.iterator();
        Rectangle rPrevious = null;
        Rectangle rActual;

        while (it.hasNext()) {
            el = this.findItem((NavigableItem) it.next());
            if (el == null) {// invalid item
                continue;
            }
            el.setSelection(true);
            rActual = el.getBounds();

            if (rPrevious == null) {
                // The copy is taken because Rectangle.add below grows rPrevious in place into the
                // union of all selected bounds.
                rPrevious = new Rectangle(rActual.x, rActual.y, rActual.width, rActual.height);
            } else {
                rPrevious.add(rActual);
            }

            this.m_selection.add(el);

            // Under SINGLE only the first item that is found is selected. Under SWT.NONE every
            // found item is selected.
            if ((this.m_selectionStyle & SWT.SINGLE) == SWT.SINGLE) {
                break;
            }
        }// while(it.hasNext())

        // scroll the viewport
        if (rPrevious == null) {// nothing to scroll to
            return;
        }

        // visibleRect is the same object as clientRect, so shifting y moves both and turns the
        // client area into content coordinates. With origin y 120 and client height 200 the
        // visible band is 120 to 320.
        Rectangle clientRect
                = getClientArea();
        Rectangle visibleRect
                = clientRect;
        clientRect.y += getOrigin().y;

        // test whether the selection is completely visible or not
        if (!visibleRect.contains(0, rPrevious.y)
                || !visibleRect.contains(0, rPrevious.y + rPrevious.height)) {
            // With a selection at y 400, height 40, and the band 120 to 320: dyUp is 280 and
            // dyDown is 120, so the bottom edge is aligned and the origin becomes 440 - 200 = 240.
            int dyUp = Math.abs(rPrevious.y - visibleRect.y);
            int dyDown = Math.abs(rPrevious.y + rPrevious.height
                    - (visibleRect.y + visibleRect.height));
            if (dyDown < dyUp) {// the shift is shorter if we put components's bottom edge
                // at the bottom side of the visible area:
                // so do it!
                setOrigin(0, rPrevious.y + rPrevious.height - visibleRect.height);
            } else {// put it at the top side of the visible area
                setOrigin(0, rPrevious.y);
            }
        }
    }// public void setSelection( ... )


    /**
     * Finds in the current list the DevicePreviewer composite that carries the specified item.
     *
     * @param ni the item in question
     *
     * @return the DevicePreviewer, if found, else <code>null</code>
     */
    private DevicePreviewer findItem(NavigableItem ni) {
        // Identity is checked before equals. Children without data are skipped, and every child is
        // assumed to be a DevicePreviewer.
        Control[] children = this.m_mainContainer.getChildren();
        Object o;
        for (int i = 0; i < children.length; i++) {
            o = children[i].getData();// the NavigableItem
            if (o == null) {
                continue;
            }
            if (o == ni || o.equals(ni)) {// found it!!
                return (DevicePreviewer) children[i];
            }
        }
        return null;
    }//private DevicePreviewer findItem( ... )


    /**
     * Returns a List of the selected NavigableItems
     *
     * @return a list of selected items or <code>null</code>
     *   if there are no selected items.
     */
    public List getSelection() {
        // An empty selection yields null, not an empty list. Items come back in the reverse of the
        // order they were selected.
        if (m_selection.size() > 0) {
            List ret = new ArrayList();
            for (int i = m_selection.size() - 1; i >= 0; i--) {
                ret.add((NavigableItem) ((DevicePreviewer) m_selection.get(i)).getData());
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Notifies any <code>SelectionListener</code>s that an event of a given type
     * has occurred.
     * In addition to the normal double click, the DoubleClick events from
     * all children are reported, too.
     *
     * @param eventType one of <code>SWT.Selection</code>
     *                              or <code>SWT.DefaultSelection</code>.
     */
    private void fireEvent(int eventType) {
        // notify registered listeners
        SelectionListener listener;
        // Walking from the end means a listener that removes itself during its callback does not
        // shift the ones still to be called.
        for (int i = selectionListeners.size() - 1; i >= 0; i--) {
            listener = (SelectionListener) selectionListeners.get(i);
            Event e = new Event();
            e.type = eventType;
            e.display = Display.getDefault();
            e.widget = this;
            if (e.time == 0) {
                // A fresh Event always has time 0, so this always runs. The int cast keeps only
                // the low 32 bits of the clock, so the value wraps.
                e.time = (int) (System.currentTimeMillis() & 0xFFFFFFFF);
            }
            SelectionEvent evt = new SelectionEvent(e);

            if (eventType == SWT.Selection) {
                listener.widgetSelected(evt);
            } else
            if (eventType == SWT.DefaultSelection) {
                listener.widgetDefaultSelected(evt);
            }
        }
    }//private void fireEvent( ... )


    /**
     * Returns true if the item can be seen inside the DeviceLister
     *
     * @param dp the DevicePreviewer in question
     *
     * @return true if the item can be seen inside the DeviceLister
     */
    private boolean isItemVisible(DevicePreviewer dp) {// the Y in machine coord. of component
        int y = dp.getLocation().y;
        // the height of the component
        int eh = dp.getSize().y;
        // the scroll position
        int s = getOrigin().y;
        // the height of the visible area of the component
        int h = getClientArea().height;

        // Both bounds are strict. An item whose top sits exactly at the scroll position counts as
        // not visible. With s 100, h 300 and eh 40, the item is visible only for 100 < y < 360.
        if (y > s && y < s + h - eh) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scrolls the specified item so that it is just inside the bottom of the viewport
     *
     * @param dp the DevicePreviewer in question
     */
    private void scrollToBottom(DevicePreviewer dp) {
        int eh = dp.getSize().y;
        // Aligns the item's bottom edge with the viewport bottom. With y 400, client height 300
        // and item height 40, the origin becomes 140, so the bottom lands at 440 = 140 + 300.
        setOrigin(0,
                dp.getLocation().y
                - getClientArea().height
                + eh);
    }

    /**
     * Scrolls the specified item so that it is just inside the top of the viewport
     *
     * @param dp the DevicePreviewer in question
     */
    private void scrollToTop(DevicePreviewer dp) {
        // The item's x is 0 because the grid margins are SPACE, so only the vertical offset
        // changes in practice.
        setOrigin(dp.getLocation());
    }
}
