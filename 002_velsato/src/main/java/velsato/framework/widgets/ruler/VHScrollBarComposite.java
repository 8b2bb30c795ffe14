package velsato.framework.widgets.ruler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * An editor framework for a rectangular space with rulers on the top left. The main drawing area can be accessed by calling getMainComposite().
 */
public class VHScrollBarComposite extends Composite {
	
	/** Rulerwidth = 20 px */
	private static final int RULER_WIDTH = 20;

	/** the main composite */
	private Composite m_mainComposite;

	/** horizontal ruler */
	private RulerHScrollBar m_hsb;

	/** vertical ruler */
	private RulerVScrollBar m_vsb;

	/**
	 * A horizontal and a vertical ruler scroll bar are created. The method getMainComposite() returns the main area of this composite.
	 * 
	 * @param parent parent
	 * @param style  style
	 */
	public VHScrollBarComposite(Composite parent, int style) {
		super(parent, style);

		// layout
		FormLayout l = new FormLayout();
		l.marginHeight = 0;
		l.marginWidth = 0;
		setLayout(l);

		// create hsb
		m_hsb = new RulerHScrollBar(this, SWT.NONE);
		FormData data = new FormData();
		// The horizontal ruler fills a band RULER_WIDTH px high along the top. It starts
		// RULER_WIDTH px from the left so the top-left corner square stays empty.
		data.left = new FormAttachment(0, RULER_WIDTH);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(0, RULER_WIDTH);

		m_hsb.setLayoutData(data);

		// create vsb
		m_vsb = new RulerVScrollBar(this, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, RULER_WIDTH);
		// The vertical ruler fills a RULER_WIDTH px column. It starts below the horizontal ruler
		// so the two never overlap.
		data.top = new FormAttachment(0, RULER_WIDTH);
		data.bottom = new FormAttachment(100);

		m_vsb.setLayoutData(data);

		// create main composite
		m_mainComposite = new Composite(this, SWT.NONE);
		data = new FormData();
		// The main area follows the vertical ruler's right edge and the horizontal ruler's bottom
		// edge.
		data.left = new FormAttachment(m_vsb);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(m_hsb);
		data.bottom = new FormAttachment(100);

		m_mainComposite.setLayoutData(data);
	}

	/**
	 * Get main composite
	 * 
	 * @return Composite
	 */
	public Composite getMainComposite() {
		return m_mainComposite;
	}

	/**
	 * Add a listener
	 * 
	 * @param l listener
	 */
	public void addScrollListener(IScrollListener l) {
		// The same listener gets both axes, and scrolled() receives only the offset. Read
		// getHOffset and getVOffset to tell which changed.
		m_hsb.addScrollListener(l);
		m_vsb.addScrollListener(l);
	}

	/**
	 * Remove a listener
	 * 
	 * @param l listener
	 */
	public void removeScrollListener(IScrollListener l) {
		m_hsb.removeScrollListener(l);
		m_vsb.removeScrollListener(l);
	}

	/**
	 * Returns the offset that belongs to left edge of main composite.
	 * 
	 * @return the horizontal offset
	 */
	public float getHOffset() {
		return m_hsb.getOffset();
	}

	/**
	 * Returns the offset that belongs to top edge of main composite.
	 * 
	 * @return the vertical offset
	 */
	public float getVOffset() {
		return m_vsb.getOffset();
	}

	/**
	 * Sets the offset that belongs to left edge of main composite.
	 * 
	 * @param offset horizontal offset
	 */
	public void setHOffset(float offset) {
		m_hsb.setOffset(offset);
	}

	/**
	 * Sets the offset that belongs to top edge of main composite.
	 * 
	 * @param offset vertical offset
	 */
	public void setVOffset(float offset) {
		m_vsb.setOffset(offset);
	}

	/**
	 * Sets the zoom factor for horizontal and vertical scale.
	 * 
	 * @param zoom the zoom factor
	 */
	public void setZoom(float zoom) {
		// Both rulers always share one zoom factor.
		m_hsb.setZoom(zoom);
		m_vsb.setZoom(zoom);
	}
}
