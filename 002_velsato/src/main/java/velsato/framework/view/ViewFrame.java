/*
 * Lays out an SWT composite as a vertical sash: the top part is a horizontal sash holding left and
 * right panes, and a bottom pane sits below it. A pane is hidden by maximizing its sibling rather
 * than by disposing it, so the is-visible methods read the state back from getMaximizedControl.
 * Each public setter and weight getter checks whether it is running on the display thread.
 * Otherwise it runs the work through Display.syncExec, so a caller on another thread blocks until
 * the UI thread has applied the change.
 */
package velsato.framework.view;

import velsato.util.plugin.view.IViewFrame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * View frame consists of three parts: left, right and bottom.
 */
public class ViewFrame extends Composite implements IViewFrame {
	private SashForm m_mainFrame;
	private SashForm m_topFrame;
	private Composite m_left;
	private Composite m_right;
	private Composite m_bottom;

	
	public ViewFrame(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// The horizontal sash is created inside the vertical one before the bottom pane, so the
		// top area is the first child and index 0 in the vertical weights.
		m_mainFrame = new SashForm(this, SWT.VERTICAL);
		m_topFrame = new SashForm(m_mainFrame, SWT.HORIZONTAL);
		m_left = new Composite(m_topFrame, SWT.NONE);
		m_left.setLayout(new FillLayout());
		m_right = new Composite(m_topFrame, SWT.NONE);
		m_right.setLayout(new FillLayout());
		m_bottom = new Composite(m_mainFrame, SWT.NONE);
		m_bottom.setLayout(new FillLayout());
		// Starts with an 80 to 20 split in both directions. SashForm treats weights as
		// proportions, so the left pane gets four fifths of the top width and the top area gets
		// four fifths of the height.
		setHorizontalWeights(80, 20);
		setVerticalWeights(80, 20);
	}

	
	/**
	 * @see IViewFrame#getLeft()
	 */
	public Object getLeft() {
		return m_left;
	}

	/**
	 * @see IViewFrame#getRight()
	 */
	public Object getRight() {
		return m_right;
	}

	/**
	 * @see IViewFrame#setRightVisible(boolean)
	 */
	public void setRightVisible(final boolean visible) {
		if (Thread.currentThread() == getDisplay().getThread())
			setRightVisibleInternal(visible);
		else
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					setRightVisibleInternal(visible);
				}
			});
	}
	
	/**
	 * Hiding maximizes the left pane, which collapses the right one. Showing clears the maximized
	 * control so both panes share the sash again, and the visibility checks skip calls that would
	 * change nothing.
	 */
	private void setRightVisibleInternal(boolean visible) {
		if (visible) {
			if (!isRightVisible())
				m_topFrame.setMaximizedControl(null);
		} else {
			if (isRightVisible())
				m_topFrame.setMaximizedControl(m_left);
		}
	}

	/**
	 * @see IViewFrame#getBottom()
	 */
	public Object getBottom() {
		return m_bottom;
	}

	/**
	 * @see IViewFrame#setBottomVisible(boolean)
	 */
	public void setBottomVisible(final boolean visible) {
		if (Thread.currentThread() == getDisplay().getThread())
			setBottomVisibleInternal(visible);
		else 
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					setBottomVisibleInternal(visible);
				}
			});
	}
	
	private void setBottomVisibleInternal(boolean visible) {
		// Returns quietly when the vertical sash is missing or already disposed, so a call that
		// arrives after teardown does nothing.
		if (m_mainFrame == null || m_mainFrame.isDisposed())
			return;
		if (visible) {
			if (!isBottomVisible())
				m_mainFrame.setMaximizedControl(null);
		} else {
			if (isBottomVisible())
				m_mainFrame.setMaximizedControl(m_topFrame);
		}
	}
	
	/**
	 * @see IViewFrame#isRightVisible()
	 */
	public boolean isRightVisible() {
		if (m_topFrame.getMaximizedControl() == null)
			return true;
		else
			return false;
	}

	/**
	 * @see IViewFrame#isBottomVisible()
	 */
	public boolean isBottomVisible() {
		if (m_mainFrame.getMaximizedControl() == null)
			return true;
		else
			return false;
	}

	/**
	 * @see IViewFrame#setHorizontalWeights(int, int)
	 */
	public void setHorizontalWeights(final int leftWeigth, final int rightWeigth) {
		if (Thread.currentThread() == getDisplay().getThread())
			setHorizontalWeightsInternal(leftWeigth, rightWeigth);
		else 
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					setHorizontalWeightsInternal(leftWeigth, rightWeigth);
				}
			});
	}
	
	private void setHorizontalWeightsInternal(int leftWeigth, int rightWeigth) {
		m_topFrame.setWeights(new int[] {leftWeigth, rightWeigth});
	}
	
	
	/**
	 * @see IViewFrame#setVerticalWeights(int, int)
	 */
	public void setVerticalWeights(final int topWeigth, final int bottomWeigth) {
		if (Thread.currentThread() == getDisplay().getThread())
			setVerticalWeightsInternal(topWeigth, bottomWeigth);
		else 
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					setVerticalWeightsInternal(topWeigth, bottomWeigth);
				}
			});
	}
	
	private void setVerticalWeightsInternal(int topWeigth, int bottomWeigth) {
		m_mainFrame.setWeights(new int[] {topWeigth, bottomWeigth});		
	}

	/**
	 * @see IViewFrame#getHorizontalWeights()
	 */
	public int[] getHorizontalWeights() {
		final int[] result = new int[2];
		// On the display thread this returns the sash's own array. From another thread, syncExec
		// blocks until run has copied the first two weights into result, so the returned array is
		// filled. This path expects exactly two weights.
		if (Thread.currentThread() == getDisplay().getThread()) {
			return m_topFrame.getWeights();
		}
		else
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					int[] weights = m_topFrame.getWeights();
					result[0] = weights[0];
					result[1] = weights[1];
				}
			});
		
		return result;
	}

	/**
	 * @see IViewFrame#getVerticalWeights()
	 */
	public int[] getVerticalWeights() {
		final int[] result = new int[2];
		if (Thread.currentThread() == getDisplay().getThread())
			return m_mainFrame.getWeights();
		else
			getDisplay().syncExec(new Runnable() {
				public final void run() {
					int[] weights = m_mainFrame.getWeights();
					result[0] = weights[0];
					result[1] = weights[1];
				}
			});
		
		return result;
	}
}
