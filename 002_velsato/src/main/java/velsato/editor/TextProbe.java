/*
 * Shows the current signal in a small SWT panel: a dark header label holds the signal's localized
 * name, and a label below it lists the signal's info entries. Signals and network state messages
 * arrive through consumeSignal and consumeError, and each label update is posted with
 * Display.asyncExec. That update is skipped if the label is not created yet or is disposed. While
 * the last stored message reports an error, its text stays shown and signals are ignored. After
 * writing info lines, the panel asks heightListener to grow enough to fit them.
 */
package velsato.editor;

import java.util.Iterator;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.SignalInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TextProbe implements IGraphicsContainer, ISignalConsumer {
	/**
	 * Supplies the localized signal names, the info entry labels and the no.signal text.
	 */
	private static ResourceBundle bundle = ResourceBundleFactory
			.getResourceBundle("velsato.ise.core.desktop.probe");

	private CLabel infoLabel;
	private CLabel nameLabel;
	/**
	 * A later message without an error clears the block on signal display.
	 */
	private NetStateMessage lastMessage;
	/**
	 * Must be set before a signal with info entries arrives, since the info update calls
	 * expandHeight on it.
	 */
	public Probe heightListener;

	public void dispose() {
	}

	public void init() {
	}

	public Point getSize() {
		return new Point(200,23);
	}

	/**
	 * Creates both labels; until this runs, every queued update finds them null and does nothing.
	 */
	public Control getContents(Composite contentPane) {
		Composite tmp = new Composite(contentPane, SWT.NONE);
		tmp.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
		tmp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		GridLayout layout = new GridLayout(1,true);
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.verticalSpacing = 1;
		layout.horizontalSpacing = 0;
		tmp.setLayout(layout);
		nameLabel = new CLabel(tmp, SWT.LEFT);
		nameLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		nameLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridData layData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layData.heightHint = 20;
		layData.widthHint = 200;
		nameLabel.setLayoutData(layData);
		infoLabel = new CLabel(tmp, SWT.LEFT);
		infoLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		layData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoLabel.setLayoutData(layData);
		return tmp;
	}

	public void setWorkspaceProperties(Properties props) {
	}

	public String getName() {
		return "TextProbe";
	}

	/**
	 * An entry named "Level" with info "5" yields two spaces, the bundle text for "level", ": 5"
	 * and a newline; a null signal yields an empty string.
	 */
	private static String formatInfo(ISignal signal) {
		String info = "";
		if (signal != null) {
			Iterator it = signal.getInfo().iterator();
			while (it.hasNext()) {
				SignalInfo i = (SignalInfo) it.next();
				info += "  " + bundle.getString(i.name.toLowerCase()) + ": ";
				info += i.info + "\n";
			}
		}
		return info;
	}

	private static String describeSignal(ISignal signal) {
		String decription = bundle.getString("no.signal");
		if (signal != null) {
			// A signal named "Carrier Lost" is looked up under the key "carrier.lost".
			String signalKey = signal.getName().replaceAll(" ", ".");
			decription = bundle.getString(signalKey.toLowerCase());
		}
		return decription;
	}

	public void consumeError(NetStateMessage error) {
		lastMessage = error;
		// Messages without an error are stored but leave the labels untouched.
		if (lastMessage.hasError()) {
			final String message = lastMessage.getMessage();
			final String reason = lastMessage.getReason();
			Display.getDefault().asyncExec(new Runnable() {
				public final void run() {
					if (nameLabel!=null&&nameLabel.isDisposed()==false)					
						nameLabel.setText(message);
					if (infoLabel!=null&&infoLabel.isDisposed()==false)	
						infoLabel.setText(reason);
				}
			});
		}
	}
	public void consumeSignal(final ISignal signal) {
		if (lastMessage != null && lastMessage.hasError()) {
			return;
		}
		final String description = describeSignal(signal);
		Display.getDefault().asyncExec(new Runnable() {
			public final void run() {
				if (nameLabel!=null&&nameLabel.isDisposed()==false)	
					nameLabel.setText(description);
			}
		});
		
		final String infoText;
		if((infoText = formatInfo(signal)) != null) {			
			Display.getDefault().asyncExec(new Runnable() {
				public final void run() {
					if (infoLabel!=null&&infoLabel.isDisposed()==false) {
						infoLabel.setText(infoText);
						if(signal != null && signal.getInfo() != null) { 
							// Requested height is 3 plus two 20-pixel rows plus one text line per
							// entry, for example 3 entries at 15 pixels give 3+20+20+45 = 88.
							int numberOfLines = signal.getInfo().size();
							if(numberOfLines>0) {
								GC gc = new GC(infoLabel);
								// Measures a sample with tall and descending glyphs to get the
								// height of one text line.
								int hight = gc.textExtent("jT#MÜ").y;
								heightListener.expandHeight(3+20+20+numberOfLines*hight);
								// The GC holds a native resource, so it is released right after
								// measuring.
								gc.dispose();
							}
						}													
					}
				}
			});
		}
	}
}
