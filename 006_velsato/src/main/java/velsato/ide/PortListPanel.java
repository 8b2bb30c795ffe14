/*
 * Shows a scrollable single-column list of FilePort entries and tracks which ones are selected.
 * Each entry is a DevicePreviewer showing the profile's icon and a two-line label. Items are the
 * children of m_mainContainer and each carries its FilePort as widget data, so every lookup scans
 * the children and compares that data. m_selection holds the selected previewers and is shared
 * with KeyTraverseHandler and SelectionHandler, which update it and call fireEvent to notify the
 * listeners registered here. Icon images are cached by icon name and disposed with the panel,
 * which DisposeHandler triggers when the parent is disposed.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.DevicePreviewer;
import velsato.util.display.ImageStream;
import velsato.util.profile.Profile;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public final class PortListPanel extends ScrolledComposite {
    private final static ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.ide.comm.dialogs");

    private List m_selectionListeners = new ArrayList();

    /**
     * Vertical gap between items, also added to the scroll increment.
     */
    private static final int SPACE = 0;

    Composite m_mainContainer;

    /**
     * Holds only the SWT.SINGLE and SWT.MULTI bits; SelectionHandler and setSelection branch on
     * it.
     */
    int m_selectionStyle = SWT.SINGLE;

    /**
     * Selected previewers in selection order; getSelection and getSelectionIndex read it, while
     * setSelection and the two handlers change it.
     */
    List m_selection = new ArrayList();

    private Image m_emptyImage;

    private KeyTraverseHandler m_traverseAction;

    private SelectionHandler m_selectionAction;

    /**
     * Maps an icon stream's name to the Image built from it, so ports sharing a profile icon reuse
     * one Image.
     */
    private HashMap m_iconCache = new HashMap();


    public PortListPanel(Composite parent, int selectionStyle) {
        // Both scroll bars are added whatever style the caller passes.
        super(parent, selectionStyle | SWT.H_SCROLL | SWT.V_SCROLL);

        m_mainContainer = new Composite(this, SWT.NONE);

        setContent(m_mainContainer);

        // Width follows the viewport; the container's height is set by hand from its preferred
        // size in addPortInternal and setPortList.
        setExpandHorizontal(true);

        setAlwaysShowScrollBars(true);

        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = SPACE;

        m_mainContainer.setLayout(layout);

        // Masks out all other style bits, so SWT.MULTI | SWT.BORDER leaves SWT.MULTI; if neither
        // bit is given the value is 0, and then SelectionHandler neither tracks clicks nor fires
        // events.
        m_selectionStyle = selectionStyle & (SWT.SINGLE | SWT.MULTI);

        // One handler of each kind is created here and shared by every item.
        m_traverseAction = new KeyTraverseHandler(this);
        m_selectionAction = new SelectionHandler(this);

        // Listens on the parent so that the cached images are released when the parent is
        // disposed.
        parent.addDisposeListener(new DisposeHandler(this));
    }

    @Override
    public final void dispose() {
        super.dispose();

        Image cacheImage;
        // Disposes each cached icon once, skipping null entries and those already disposed.
        for (Iterator it = m_iconCache.values().iterator(); it.hasNext();) {
            cacheImage = (Image) it.next();

            if (cacheImage != null && !cacheImage.isDisposed()) {
                cacheImage.dispose();
            }
        }
        if (m_emptyImage != null && !m_emptyImage.isDisposed()) {
            m_emptyImage.dispose();
        }
    }

    public final void addSelectionListener(SelectionListener listener) {
        if (null != listener) {
            m_selectionListeners.add(listener);
        }
    }

    public final void removeSelectionListener(SelectionListener listener) {
        if (null != listener) {
            m_selectionListeners.remove(listener);
        }
    }

    private Image getEmptyImage() {
        // Created on first use as a 32x32 black box with both diagonals, then shared by every item
        // that has no usable icon.
        if (null == m_emptyImage) {
            Display display = Display.getCurrent();
            m_emptyImage = new Image(display, 32, 32);

            GC gc = new GC(m_emptyImage);
            gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            gc.setLineWidth(1);
            gc.drawRectangle(0, 0, 31, 31);
            gc.drawLine(0, 0, 31, 31);
            gc.drawLine(31, 0, 0, 31);
            gc.dispose();
        }
        return m_emptyImage;
    }

    /**
     * With adjoustScrolling false the container is not resized here; setPortList uses this to
     * resize once after adding all items.
     */
    private void addPortInternal(FilePort fp, boolean adjoustScrolling) {
        final Profile deviceclass = fp.profile;

        final String portname = fp.folder.toString();

        final DevicePreviewer previewer = new DevicePreviewer(m_mainContainer,
                SWT.SINGLE);

        final ImageStream iconBuffer = deviceclass.getIcon();
        Image icon;
        boolean iconSet = false;

        if (null != iconBuffer) {
            try {
                // A cached Image is reused unless it is missing or has been disposed, in which
                // case it is loaded again at 32x32 and replaces the entry.
                if ((null == (icon = (Image) m_iconCache.get(iconBuffer
                        .getName())))
                        || (icon.isDisposed())) {
                    icon = m_imageLoader.getImage(iconBuffer, 32, 32);

                    m_iconCache.put(iconBuffer.getName(), icon);
                }

                previewer.setImage(icon);
                iconSet = true;
            } catch (Exception exc) {
                // fall back to the placeholder image below
            }
        }

        // Also reached when loading threw, since iconSet stays false in that case.
        if (!iconSet) {
            previewer.setImage(getEmptyImage());
        }

        // The profile's text is on the first line and the folder path on the second.
        previewer.setText(deviceclass.toString() + "\n" + portname);

        // findItem, indexOf, getItem and getSelection all rely on this data to map widgets back to
        // ports.
        previewer.setData(fp);

        previewer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        previewer.addTraverseListener(m_traverseAction);

        previewer.addSelectionListener(m_selectionAction);

        // Each added item overwrites the increment with its own preferred height plus SPACE.
        getVerticalBar().setIncrement(previewer.computeSize(-1, -1).y + SPACE);

        // Also records the port on the panel under the port's name; removePort clears that entry.
        setData(fp.getName(), fp);

        if (adjoustScrolling) {
            // Sizes the container to its preferred size and makes that width the minimum for
            // horizontal scrolling.
            Point pt = m_mainContainer.computeSize(-1, -1);

            m_mainContainer.setSize(pt);
            setMinWidth(pt.x);
        }
    }

    public final void addPort(FilePort fp) {
        addPortInternal(fp, true);
    }

    public final void removePort(FilePort fp) {
        final DevicePreviewer previewer = findItem(fp);

        if (null != previewer) {
            previewer.dispose();
            // The disposed item is also dropped from the selection list so getSelection does not
            // return it.
            m_selection.remove(previewer);

            m_mainContainer.layout(true);

            setData(fp.getName(), null);
        }
    }

    public final void setPortList(List lst) {
        String curpath = Directories.getPath("icon");

        if (!curpath.endsWith(File.separator)) {
            curpath += File.separator;
        }

        // The selection is emptied before the children are disposed, so it never refers to
        // disposed widgets.
        m_selection.clear();

        Control[] lchild = m_mainContainer.getChildren();
        for (int i = 0; i < lchild.length; i++) {
            lchild[i].dispose();
        }

        if (null != lst) {
            for (Iterator it = lst.iterator(); it.hasNext();) {
                TargetDevice next = (TargetDevice) it.next();
                // Entries that are not FilePort are skipped; a null list leaves the panel empty.
                if (next instanceof FilePort) {
                    addPortInternal((FilePort) next, false);
                }
            }
        }

        // Resizes once after all items are added, since they were added without adjusting
        // scrolling.
        Point pt = m_mainContainer.computeSize(-1, -1);
        m_mainContainer.setSize(pt);
        setMinWidth(pt.x);

    }

    public final void setSelection(Object[] itemsrc) {
        int pos;
        Object src;

        // Unhighlights and removes every previously selected item, last first.
        for (pos = m_selection.size() - 1; pos >= 0; pos--) {
            ((DevicePreviewer) m_selection.get(pos)).setSelection(false);


            m_selection.remove(pos);
        }

        // A null or empty array only clears the selection; this method fires no selection event in
        // any case.
        if ((null == itemsrc) || (itemsrc.length == 0)) {
            return;
        }


        for (int i = 0; i < itemsrc.length; i++) {

            // Entries with no matching item are skipped.
            if (null != (src = findItem(itemsrc[i]))) {

                ((DevicePreviewer) src).setSelection(true);

                // Each match is scrolled to the top, so in multi mode the last match found ends up
                // at the top.
                scrollToTop((DevicePreviewer) src);

                m_selection.add(src);

                // In single mode only the first matching entry is selected.
                if ((m_selectionStyle & SWT.SINGLE) == SWT.SINGLE) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the child position of the first selected item, or -1 when nothing is selected.
     */
    public final int getSelectionIndex() {
        int pos;

        if (m_selection.size() > 0) {
            DevicePreviewer itm = (DevicePreviewer) m_selection.get(0);
            Control[] lst = m_mainContainer.getChildren();

            for (pos = 0; pos < lst.length; pos++) {
                if (lst[pos] == itm) {
                    return pos;
                }
            }
        }

        return -1;
    }

    public final FilePort getItem(int posIndex) {
        final Control[] itemlst = m_mainContainer.getChildren();

        // An out-of-range position returns null.
        if ((posIndex >= 0) && (posIndex < itemlst.length)) {
            return (FilePort) itemlst[posIndex].getData();
        }

        return null;
    }

    public final int indexOf(FilePort search) {
        Object src;
        Control[] itmlst = m_mainContainer.getChildren();

        for (int i = 0; i < itmlst.length; i++) {

            if (null != (src = itmlst[i].getData())) {
                // A child matches when its data is the same object or equals the search value.
                if ((search == src) || src.equals(search)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private DevicePreviewer findItem(Object search) {
        Control[] itmlst;
        Object src;

        itmlst = m_mainContainer.getChildren();

        for (int i = 0; i < itmlst.length; i++) {
            if (null != (src = itmlst[i].getData())) {
                if ((search == src) || src.equals(search)) {
                    return (DevicePreviewer) itmlst[i];
                }
            }
        }

        return null;
    }

    /**
     * Returns the selected ports in selection order, or null rather than an empty array when
     * nothing is selected.
     */
    public final Object[] getSelection() {
        Object[] retval;
        int pos;

        if (m_selection.size() > 0) {
            retval = new Object[m_selection.size()];

            for (pos = retval.length - 1; pos >= 0; pos--) {
                retval[pos] = ((DevicePreviewer) m_selection.get(pos))
                        .getData();
            }

            return retval;
        }

        return null;
    }

    final void fireEvent(int ext) {
        Event evt;
        SelectionEvent ce;

        // Listeners are called last-registered first, each with an Event of its own.
        for (int k = m_selectionListeners.size() - 1; k >= 0; k--) {

            SelectionListener lxVar = (SelectionListener) m_selectionListeners
                    .get(k);
            evt = new Event();
            evt.type = ext;
            evt.display = Display.getDefault();
            evt.widget =
                    this;
            // A fresh Event's time is 0, so it is filled in; the cast keeps the low 32 bits of the
            // millisecond clock.
            if (evt.time == 0) {
                evt.time = (int) (System.currentTimeMillis() & 0xffffffff);
            }
            ce = new SelectionEvent(evt);

            // Types other than Selection and DefaultSelection build events but call no listener
            // method.
            if (ext == SWT.Selection) {
                lxVar.widgetSelected(ce);
            } else if (ext == SWT.DefaultSelection) {
                lxVar.widgetDefaultSelected(ce);
            }
        }
    }

    final boolean isItemVisible(DevicePreviewer idx) {
        int i_top = idx.getLocation().y;

        int i_height = idx.getSize().y;

        int i_scroll = getOrigin().y;

        int i_clHeight = getClientArea().height;

        // Both bounds are strict: with origin y 100, client height 200 and item height 40, the
        // item counts as visible only for a top between 101 and 259, so an item at exactly 100 is
        // treated as hidden.
        if ((i_top > i_scroll) && (i_top < (i_scroll + i_clHeight - i_height))) {
            return true;
        }

        return false;
    }

    final void scrollToBottom(DevicePreviewer idx) {
        int itemHeight = idx.getSize().y;
        int top = idx.getLocation().y;

        // With item top 300, item height 40 and client height 200, the origin becomes 140, so the
        // item's bottom at 340 meets the viewport's bottom.
        setOrigin(0, top - getClientArea().height + itemHeight);
    }

    final void scrollToTop(DevicePreviewer idx) {
        // Uses the item's full location, so the horizontal origin moves to the item's x as well.
        setOrigin(idx.getLocation());
    }
}
