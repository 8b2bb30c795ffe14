/*
 * Links two VentilConnection entities permanently, with no user control. setProperty stores the
 * two ids, and init resolves them, pairs them and opens A before processing each side's queued
 * signals. getContents shows only a fixed 40x40 image.
 */
package velsato.ise.components.common;

import velsato.ise.components.common.ventil.VentilConnection;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Device to transfer signals between two connections.
 */
public class Ventil extends AbstractViewEntity {
	//
	// Class Attributes
	//
	/** The image loader. */
	private static ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.components.common");
	//
	// Constants
	//
	/** Property <code>CONNECTION_A</code> */
	private static final String PROPERTY_CONNECTION_A = "CONNECTION_A";
	/** Property <code>CONNECTION_B</code> */
	private static final String PROPERTY_CONNECTION_B = "CONNECTION_B";
	/** Default Width */
	private static final int WIDTH = 40;
	/** Default Height */
	private static final int HEIGHT = 40;
	//
	// Attributes
	//
	/** Property CONNECTION_A */
	private String m_connectionA_id;
	/** Property CONNECTION_B */
	private String m_connectionB_id;
	/** Property CONNECTION_A */
	private VentilConnection m_connectionA;
	/** Property CONNECTION_B */
	private VentilConnection m_connectionB;
	/** The background image. */
	private Image m_image;
	/** The composite. */
	private Composite m_composite;

	/**
	 * Create a new entity.
	 */
	public Ventil() {
		super("Ventil");
	}
	
	/**
	 * Returns at the first failed lookup, leaving the connections unpaired and their queued
	 * signals unprocessed.
	 */
	public void init() {
		IEntity entity = m_context.getEntity(m_connectionA_id);
		if ((entity != null) && (entity instanceof VentilConnection)) {
			m_connectionA = (VentilConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "VentilConnection(A) not found!");
			return;
		}
		entity = m_context.getEntity(m_connectionB_id);
		if ((entity != null) && (entity instanceof VentilConnection)) {
			m_connectionB = (VentilConnection) entity;
		} else {
			System.err.println("ERROR - " + this + " - " + "VentilConnection(B) not found!");
			return;
		}
		// Each side keeps a reference to the other, making the pair two-way.
		m_connectionA.setConnection(m_connectionB);
		m_connectionB.setConnection(m_connectionA);
		// Only A is opened here; B's open state is not set by this class.
		m_connectionA.setOpen(true);
		// Runs after the pair is linked and A is opened.
		m_connectionA.processQueuedSignals();
		m_connectionB.processQueuedSignals();
	}
	
	/**
	 * Disposes the composite and its image, skipping either one if it was never created or is
	 * already disposed.
	 */
	public void dispose() {
		if ((m_composite != null) && (!m_composite.isDisposed())) {
			m_composite.dispose();
		}
		if ((m_image != null) && (!m_image.isDisposed())) {
			m_image.dispose();
		}
	}
	
	/**
	 * The background image is fixed and never changes after this call.
	 */
	public Control getContents(Composite parent) {
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setSize(WIDTH, HEIGHT);
		m_image = imageLoader.getImage("ventil.png");
		m_composite.setBackgroundImage(m_image);
		return m_composite;
	}
	
	public void receiveError(NetStateMessage error) {
	}
	
	/**
	 * Only the two connection ids are read; other keys are ignored.
	 */
	public void setProperty(String key, String value) {
		if (key.equals(PROPERTY_CONNECTION_A)) {
			m_connectionA_id = value;
		} else if (key.equals(PROPERTY_CONNECTION_B)) {
			m_connectionB_id = value;
		}
	}

}
