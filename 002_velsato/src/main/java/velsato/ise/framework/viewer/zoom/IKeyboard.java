package velsato.ise.framework.viewer.zoom;

import velsato.ise.framework.net.ISignalSender;

import org.eclipse.swt.events.KeyListener;

/**
 * The IKeyboard interface should be implemented by a mote viewer that
 * supports zooming and keyboard.
 *
 */
public interface IKeyboard extends ISignalSender {
    
/**
 * The keyboard implementer must provide a method to return the current
 * <code>KeyListener</code>.
 * @return The keyboard KeyListener.
 */
    public KeyListener getKeyListener();
    
/**
 * The keyboard implementer must provide a method to set the keyboard's
 * focus onto itself.
 */
    public void setFocus();
}
