/*
 * View entity that wraps a graphics container and links it to the net in both directions. Signals
 * arriving from the net go to the graphics through receiveSignal when it consumes signals. Signals
 * the graphics produce come back through consumeSignal and leave through sendSignal. The built
 * control is kept so incoming signals are dropped until getContents has run and after it is
 * disposed.
 */
package velsato.ise.framework.entity.view;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.graphics.ISignalProducer;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GenericViewEntity extends AbstractViewEntity implements
ISignalConsumer, ISignalReceiver, ISignalSender {
	private IGraphicsContainer graphics;
	private ISignalConsumer consumer;
	private Control control;
	private ISignal currentSignal;

	public GenericViewEntity(final IGraphicsContainer graphics) {
		super(graphics.getName());
		currentSignal = null;
		this.graphics = graphics;

		// Left null when the graphics do not consume signals, which turns receiveSignal and
		// receiveError into no-ops.
		if (graphics instanceof ISignalConsumer) {
			consumer = (ISignalConsumer) graphics;
		}

		// Registers this entity as the producer's consumer, so anything the graphics emit reaches
		// consumeSignal and then the net.
		if (graphics instanceof ISignalProducer) {
			((ISignalProducer) graphics).setSignalConsumer(this);
		}
	}

	@Override
	public void consumeError(final NetStateMessage message) {
	}

	@Override
	public void consumeSignal(final ISignal signal) {
		sendSignal(signal);
	}

	@Override
	public void dispose() {
		graphics.dispose();

		// Skips a control that was never built or is already disposed, and clears the field so
		// later signals are ignored.
		if (control != null && !control.isDisposed()) {
			control.dispose();
			control = null;
		}
	}

	@Override
	public Control getContents(final Composite parent) {
		// Uses m_location, so setLocation must be called beforehand; SWT rejects a null point
		// here.
		control = graphics.getContents(parent);
		control.setSize(graphics.getSize());
		control.setLocation(m_location);
		return control;
	}

	/**
	 * Returns the current output signal
	 * @return signal
	 */
	public ISignal getCurrentSignal() {
		return currentSignal;
	}

	@Override
	public void init() {
		graphics.init();
	}

	@Override
	public void receiveError(final NetStateMessage message) {
		if (consumer != null) {
			consumer.consumeError(message);
		}
	}

	@Override
	public void receiveSignal(final ISignal signal) {
		// Drops the signal unless there is a consumer and a live control.
		if (consumer != null && control != null && !control.isDisposed()) {
			consumer.consumeSignal(signal);
		}
	}

	/**
	 * Sends a signal through the net.
	 *
	 * @param signal signal
	 */
	public void sendSignal(final ISignal signal) {
		// Without a net the signal is discarded and currentSignal keeps its old value.
		if (m_net != null) {
			currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	@Override
	public void setProperty(final String name, final String value) {
	}

	@Override
	public void setSimulationContext(final SimulationContext context) {
		m_context = context;
		// Passes the workspace properties on straight away, so the context must not be null.
		graphics.setWorkspaceProperties(m_context.getWorkspaceProperties());
	}
}
