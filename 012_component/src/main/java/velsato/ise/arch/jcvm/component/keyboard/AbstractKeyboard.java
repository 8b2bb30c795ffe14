/*
 * Base for on-screen keyboard views: subclasses build the SWT composite in getContents, then init
 * links that composite's focus changes to the shared context and asks for focus, and sendSignal
 * pushes input signals into the connected net while remembering the last one sent. The composite,
 * cursors, current signal and key listener are protected state that subclasses fill in.
 * getContents has to run before init, because init dereferences the composite.
 */
package velsato.ise.arch.jcvm.component.keyboard;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.viewer.zoom.IKeyboard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract implementation of a keyboard class.
 */
public abstract class AbstractKeyboard extends AbstractViewEntity implements
        IKeyboard {

    protected Composite m_composite;

    /**
     * Shared by every keyboard subclass; images are looked up under this package's resource name.
     */
    protected static final ImageLoader imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.ise.arch.jcvm.component.keyboard");

    protected Cursor m_cursor_arrow;

    protected Cursor m_cursor_hand;

    protected ISignal m_currentSignal;

    protected KeyListener m_keyListener;

    /**
     * Constructor.
     */
    public AbstractKeyboard(String name) {
        super(name);
        m_currentSignal = null;
        // System cursors belong to the display, so the keyboard only keeps references to them and
        // dispose leaves them alone.
        m_cursor_arrow = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
        m_cursor_hand = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
        m_keyListener = null;
    }

    /**
     * @see IWorkspaceEntity#dispose()
     */
    public void dispose() {
        // Disposing the composite also fires any dispose listeners a subclass attached to it; the
        // null and isDisposed checks make repeated calls, or calls before getContents, do nothing.
        if (m_composite != null) {
            if (!m_composite.isDisposed()) {
                m_composite.dispose();
            }
        }
    }

    /**
     * @see IWorkspaceEntity#getContents(Composite)
     */
    public abstract Composite getContents(Composite parent);

    /**
     * @return Returns the currentSignal.
     */
    public ISignal getCurrentSignal() {
        return m_currentSignal;
    }

    /**
     * @return Returns the keyListener.
     */
    public KeyListener getKeyListener() {
        return m_keyListener;
    }

    /**
     * @see velsato.ise.framework.entity.IWorkspaceEntity#init()
     */
    public void init() {
        // add focus listener
        m_composite.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Mirrors widget focus into the context so it knows whether this keyboard
                // currently receives key input.
                m_context.setFocus(true);
            }

            public void focusLost(FocusEvent e) {
                m_context.setFocus(false);
            }
        });
        m_composite.setFocus();
    }

    /**
     * @see velsato.ise.framework.net.IComponent#receiveError(NetStateMessage)
     */
    public void receiveError(NetStateMessage error) {
    }

    /**
     * Sends a signal to the connected net.
     * 
     * @param signal Signal to send.
     */
    public void sendSignal(ISignal signal) {
        // Without a connected net the signal is dropped and m_currentSignal keeps its previous
        // value.
        if (m_net != null) {
            m_currentSignal = signal;
            m_net.sendSignal(signal, this);
        }
    }

    /**
     * @see velsato.ise.framework.viewer.zoom.IKeyboard#setFocus()
     */
    public void setFocus() {
        if (m_composite != null) {
            if (!m_composite.isDisposed()) {
                // On a Composite, setFocus may hand focus to a child, whereas forceFocus gives it
                // to the composite itself.
                m_composite.forceFocus();
            }
        }
    }

    /**
     * @see velsato.ise.framework.entity.IWorkspaceEntity#setProperty(java.lang.String,
     *      java.lang.String)
     */
    public abstract void setProperty(String key, String value);

}
