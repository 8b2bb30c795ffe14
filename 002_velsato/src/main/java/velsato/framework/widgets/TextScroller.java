package velsato.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** Widget for scrolling through text */
public class TextScroller extends Canvas {

	/** Delay between two scroll steps in milliseconds */
	public int						speed = 100;
	/** An additional startup time */
	public int						startUpTime;
	/** Indicates if the scroller is running */
	public boolean					running;
	/** The text of the scroller. null if no text is defined */
	private String					m_text;
	/** The current scroll index */
	public int						scrollIndex;
	/** The text size */
	public Point					textSize;
	
	public TextScroller(Composite parent, int style) {
		// Every paint fills its own buffer, so background erasing is skipped.
		super(parent, style | SWT.NO_BACKGROUND);
		addPaintListener(new PaintListener() {
			@Override
			public final void paintControl(PaintEvent e) {
				onPaint(e);
			} 
		});
	}

	/**
	 * Set the text to the scroller
	 * @param text
	 */
	public void setText(String text) {
		checkWidget();
		m_text = text;	
		if(text == null)
			return;
		GC gc = new GC(getDisplay());
		textSize = gc.textExtent(text);
		gc.dispose();
	}
	
	/**
	 * Sets an startup offset
	 * @param ms Startup offset in milliseconds
	 */
	public void setStartupTime(int ms) {
		startUpTime = ms;
	}

	private void onPaint(PaintEvent e) {
		if(m_text != null) {
			// Start scroll thread
			if(!running) {
				running = true;
				new Thread() {
					@Override
					public final void run() {
						// Pre sleep
						int sleep = startUpTime;
						while(sleep > 0 && !isDisposed()) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
							// The startup time is consumed in 100 ms steps, so 250 sleeps 300.
							sleep -= 100;
						}
						
						// Loop
						while(!isDisposed()) {
							// Redraw				
						    getDisplay().syncExec(new Runnable(){
									public final void run(){
										// The widget can be disposed between the loop check and
										// this run on the UI thread.
										if(!isDisposed())
											redraw();
									}
							});
							
							// Sleep
							try {
								// The speed is reread every step, so changes apply at the next
								// step.
								Thread.sleep(speed);
							} catch (Exception e) {
							}
						}					
					}
				}.start();
			}
			
			// Create image on graphics buffer
			Image buffImage = new Image(getDisplay(), e.gc.getClipping());
			GC gc = new GC(buffImage);
			gc.setFont(getFont()); 
			gc.setBackground(getBackground()); 
			gc.fillRectangle(buffImage.getBounds());
			
			// Paint current text
			int h = getSize().y;
			// Text starts at the bottom edge and rises one pixel per paint. For example, with h =
			// 100 and a text height of 40, it is drawn at y = 100 at index 0 and has fully left
			// the top by index 140, so it wraps at 141.
			gc.drawText(m_text, 0, h - scrollIndex, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT | SWT.DRAW_TAB);
			
			// Draw and dispose buffer image
			gc.dispose();
			e.gc.drawImage(buffImage, 0, 0);
			buffImage.dispose();
		    
		    // Increase scroll index
		    scrollIndex++;
			
			// Reset scroll index
			if(scrollIndex > h + textSize.y)
				scrollIndex = 0;
		}
	}
}
