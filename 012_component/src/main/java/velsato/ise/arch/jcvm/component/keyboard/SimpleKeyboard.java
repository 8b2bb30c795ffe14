/*
 * Turns arrow-key and Enter presses on a one-pixel SWT composite into voltage signals for the
 * entity's net. It sends one signal for each press and one for each release. getContents builds
 * the composite and its key listener. init then reports focus changes to m_context and takes
 * focus, so it, like dispose, needs getContents to have run first. Every signal goes through
 * sendSignal, which records it as the current signal only when a net is attached.
 */
package velsato.ise.arch.jcvm.component.keyboard;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.zoom.IKeyboard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;

public class SimpleKeyboard extends AbstractViewEntity implements IKeyboard {
	// ---------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------
	protected Composite m_composite;

	/**
	 * Last signal handed to the net; stays null until a signal is sent while m_net is set.
	 */
	private ISignal m_currentSignal;

	private KeyListener m_keyListener = null;

	// ---------------------------------------------------------------------
	// Initialization
	// ---------------------------------------------------------------------

	public SimpleKeyboard() {
		super("Simple Keyboard");
	} // SimpleKeyboard()

	// ---------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------

	public void dispose() {
		// Requires getContents to have run, since m_composite is only assigned there.
		m_composite.dispose();
	} // dispose()

	@Override
	public Composite getContents(Composite parent) {
		// A new composite is made on every call, replacing m_composite; at 1x1 pixels it serves to
		// hold keyboard focus and receive key events rather than to show anything.
		m_composite = new Composite(parent, SWT.NO_BACKGROUND);
		m_composite.setBounds(0, 0, 1, 1);

		m_keyListener = new KeyListener() {
			public void keyPressed(KeyEvent event) {
				VoltageSignal voltageSignal = null;
				// Up sends 0.5, Down 1.0, Left 1.5, Right 2.0 and Enter 0; any other key sends 5,
				// the same level that every release sends.
				switch (event.keyCode) {
				case SWT.ARROW_UP:
					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 0.5f);
					break;
				case SWT.ARROW_DOWN:
					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 1.0f);
					break;
				case SWT.ARROW_LEFT:
					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 1.5f);
					break;
				case SWT.ARROW_RIGHT:
					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 2.0f);
					break;
				case SWT.CR:
					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 0f);
					break;
				default:

					voltageSignal = new VoltageSignal(StopWatch.getElapsedTime(), 5f);
				}
				sendSignal(voltageSignal);
			} // keyPressed(KeyEvent)

			public void keyReleased(KeyEvent event) {
				// Release sends 5 whichever key went up, so a press of an unmapped key and its
				// release produce the same value.
				VoltageSignal voltage = new VoltageSignal(StopWatch.getElapsedTime(), 5f);
				sendSignal(voltage);
			} // keyReleased(KeyEvent)
		};

		m_composite.addKeyListener(m_keyListener);
		return m_composite;
	} // getContents(Composite)

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public KeyListener getKeyListener() {
		return m_keyListener;
	} // getKeyListener()

	public void init() {
		// --- Set Focus on Canvas
		m_composite.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				// The composite's focus state is passed on to the inherited m_context.
				m_context.setFocus(true);
			} // focusGained(FocusEvent)

			public void focusLost(FocusEvent event) {
				m_context.setFocus(false);
			} // focusLost(FocusEvent)
		});
		m_composite.setFocus();
	} // init()

	public void receiveError(NetStateMessage error) {
	} // receiveError(NetStateMessage)

	public void sendSignal(ISignal signal) {
		// Without a net the signal is dropped and m_currentSignal keeps its previous value.
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	} // sendSignal(ISignal)

	public void setFocus() {
		// Unlike dispose and init, this tolerates a composite that is missing or already disposed.
		if ((m_composite != null) && !m_composite.isDisposed())
			m_composite.setFocus();
	} // setFocus()

	// --- Properties ------------------------------

	public void setProperty(String key, String value) {
	} // setProperty(String, String)

} // class SimpleKeyboard
