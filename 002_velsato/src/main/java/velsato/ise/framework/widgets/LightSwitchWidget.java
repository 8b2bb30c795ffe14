/*
 * Implements a two-state switch drawn as one of two pictures. Each mouse press flips selected,
 * tells every registered SelectionListener, then queues a redraw so the paint listener shows the
 * matching picture. Listeners are held in a plain list and called in the order they were added.
 */
package velsato.ise.framework.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class LightSwitchWidget extends Composite {
	
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.framework.widgets");
	
	/**
	 * True shows the on picture. It is flipped by mouse presses and set directly by setSelection.
	 */
	private boolean selected;
	private List selectionListeners = new ArrayList();
	private Image onImage;
	private Image offImage;

	public LightSwitchWidget(Composite parent) {
		super(parent, SWT.NONE);
		
		offImage = imageLoader.getImage("control_switch_off.png");
		onImage = imageLoader.getImage("control_switch_on.png");
		
		this.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				// dispose images
				if (onImage != null && !onImage.isDisposed()) {
					onImage.dispose();
				}
				if (offImage != null && !offImage.isDisposed()) {
					offImage.dispose();
				}
			}
		});
		
		this.addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent e) {
				if (selected) {
					e.gc.drawImage(onImage, 0, 0);
				} else {
					e.gc.drawImage(offImage, 0, 0);
				}
			}
		});
		
		this.addMouseListener(new MouseAdapter() {
			// Any mouse button toggles the switch. The flag changes before listeners run, so
			// getSelection inside widgetSelected already returns the new state.
			public void mouseDown(MouseEvent evt) {
				selected = !selected;
				Event evt2 = new Event();
				evt2.item = LightSwitchWidget.this;
				evt2.widget = LightSwitchWidget.this;
				SelectionEvent e = new SelectionEvent(evt2);
				notifySelectionListeners(e);
				// The redraw runs later on the display thread and is skipped if the widget was
				// disposed in between.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!LightSwitchWidget.this.isDisposed()) {
							LightSwitchWidget.this.redraw();
						}
					}
				});
			}
		});
	}
	
	public void addSelectionListener(SelectionListener s) {
		// An already registered listener is not added again, so it is called once per toggle.
		if (!selectionListeners.contains(s)) {
			selectionListeners.add(s);
		}
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The preferred size is a fixed 60 by 80, whatever the hints.
		return new Point(60, 80);
	}

	private void notifySelectionListeners(SelectionEvent e) {
		e.widget = this;
		e.item = this;
		Iterator iter = selectionListeners.iterator();
		while (iter.hasNext()) {
			SelectionListener listener = (SelectionListener)iter.next();
			listener.widgetSelected(e);
		}
	}
	
	public boolean getSelection() {
		return selected;
	}

	public void removeSelectionListener(SelectionListener s) {
		selectionListeners.remove(s);
	}
	
	public void setSelection(boolean selection) {
		// This only stores the state and fires no listeners; with no redraw call, the picture
		// changes at the next paint.
		this.selected = selection;
	}
}
