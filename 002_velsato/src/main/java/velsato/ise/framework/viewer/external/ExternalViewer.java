/*
 * Mirrors a simulated display onto a secondary monitor in its own borderless, maximized shell, and
 * forwards mouse input on that shell back to the device as touch signals. createContents builds a
 * settings panel with a monitor combo, four numeric editors for the viewport's x, y, width and
 * height, and four layout buttons. Choosing a monitor locks it through MonitorManager and opens
 * the shell, which sizes an off-screen buffer to the canvas and restores the saved viewport.
 * update() draws the display content into the buffer, scaled into the viewport, and schedules a
 * canvas repaint. The offset and size fields are shared by the editors, the buttons, the drawing
 * code and the touch mapping, and each is also saved to m_properties.
 */
package velsato.ise.framework.viewer.external;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.AbstractShellViewer;
import velsato.ise.framework.viewer.zoom.IDisplay;
import velsato.ise.framework.viewer.zoom.IKeyboard;
import velsato.ise.framework.viewer.zoom.ITouchPanel;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.LongDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class ExternalViewer extends AbstractShellViewer {

	/**
	 * Supplies the localized label and button texts for the settings panel.
	 */
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.framework.viewer.external");

	/**
	 * System colors belong to the display, so they are only looked up here and never disposed.
	 */
	private static final Color colorBlack = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	private static final Color colorRed = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	private static final Color colorWhite = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

	private Shell shell;
	private Canvas canvas;

	private Cursor blankCursor;
	private Combo monitorCombo;

	private IDisplay display;
	private int displayHeight;
	private int displayWidth;
	private Image buffer;
	private int canvasWidth;
	private int canvasHeight;

	private IKeyboard keyboard;

	private ITouchPanel touchPanel;
	private int touchPanelHeight;
	private int touchPanelWidth;

	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;

	private AbstractPrimitiveValue xValue;
	private AbstractPrimitiveValue yValue;
	private AbstractPrimitiveValue widthValue;
	private AbstractPrimitiveValue heightValue;

	/**
	 * The monitor this viewer has locked, or null when no external shell is open; dispose and
	 * selectMonitor release it.
	 */
	private Monitor lockedMonitor;

	public ExternalViewer(IDisplay display, IKeyboard keyboard, SimulationContext context) {
		super("External Viewer", context);

		this.display = display;
		displayWidth = display.getDisplayWidth();
		displayHeight = display.getDisplayHeight();

		this.keyboard = keyboard;

		if (display instanceof ITouchPanel) {
			touchPanel = (ITouchPanel) display;
			touchPanelWidth = touchPanel.getTouchPanelWidth();
			touchPanelHeight = touchPanel.getTouchPanelHeight();
		}

		// Restores the saved monitor choice, falling back to "NONE". This needs monitorCombo to
		// have been built by createContents before this point.
		String monitor = m_properties.get("monitor", "NONE");

		int index;

		// A saved name the combo no longer lists, such as MONITOR_1 after a monitor is unplugged,
		// resets the stored property to "NONE".
		if ((index=monitorCombo.indexOf(monitor))>-1)
		{
			monitorCombo.select(index);
			selectMonitor(monitor);
		}
		else
		{
			m_properties.put("monitor", "NONE");
		}
	}

	@Override
	public void dispose() {
		// Closes the shell and releases the monitor lock before freeing the buffer, so the canvas
		// is gone before the image it paints is disposed.
		closeShell();
		MonitorManager.unlockMonitor(lockedMonitor);

		if (buffer != null && !buffer.isDisposed()) {
			buffer.dispose();
		}

		super.dispose();
	}

	@Override
	public Control createContents(Shell parent) {
		parent.setLayout(new FillLayout());

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		// Only non-primary monitors are offered, indexed in the order getMonitors returns them.
		Monitor[] monitors = Display.getCurrent().getMonitors();
		List<Monitor> monitorList = new ArrayList<Monitor>();

		for (Monitor monitor : monitors) {
			if (!monitor.equals(Display.getCurrent().getPrimaryMonitor())) {
				monitorList.add(monitor);
			}
		}

		Label monitorLabel = new Label(composite, SWT.NONE);
		monitorLabel.setText(resourceBundle.getString("monitor") + ":");

		int monitorCount = monitorList.size();

		monitorCombo = new Combo(composite, SWT.NONE);
		monitorCombo.add("NONE");
		monitorCombo.select(0);

		// Each entry is named MONITOR_i, and the Monitor object is stored under that name so
		// selectMonitor can look it up from the chosen text.
		for (int i = 0; i < monitorCount; i++) {
			String monitorName = "MONITOR_" + i;
			monitorCombo.add(monitorName);
			monitorCombo.setData(monitorName, monitorList.get(i));
		}

		monitorCombo.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				String monitorName = monitorCombo.getItem(monitorCombo.getSelectionIndex());
				selectMonitor(monitorName);
			}
		});

		// One long data type is shared by the four editors, and each createValue() yields its own
		// value object.
		LongDataType dataType = new LongDataType("p", "p", 0);
		DataTypeEditorVisitor visitor = new DataTypeEditorVisitor(composite, 4);

		Label xLabel = new Label(composite, SWT.NONE);
		xLabel.setText(resourceBundle.getString("x") + ":");

		xValue = dataType.createValue();
		xValue.accept(visitor);

		((Composite) visitor.getEditor()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		xValue.addDataTypeListener(new IDataTypeListener() {
			public final void onDataTypeEvent(DataTypeEvent event)
					throws DataTypeException {
				// The typed value is saved to the properties before clamping, so the property
				// keeps the raw entry while offsetX is limited to the range 0 to canvasWidth -
				// viewWidth.
				offsetX = ((Long) xValue.getValue()).intValue();
				m_properties.putInt("x", offsetX);

				if (offsetX < 0) {
					offsetX = 0;
				}

				if (offsetX > canvasWidth - viewWidth) {
					offsetX = canvasWidth - viewWidth;
				}

				applyValues();
				update();
			}
		});

		Label yLabel = new Label(composite, SWT.NONE);
		yLabel.setText(resourceBundle.getString("y") + ":");

		yValue = dataType.createValue();
		yValue.accept(visitor);

		((Composite) visitor.getEditor()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		yValue.addDataTypeListener(new IDataTypeListener() {
			public final void onDataTypeEvent(DataTypeEvent event)
					throws DataTypeException {
				// Same clamping as x, on the vertical axis: offsetY stays within 0 to canvasHeight
				// - viewHeight.
				offsetY = ((Long) yValue.getValue()).intValue();
				m_properties.putInt("y", offsetY);

				if (offsetY < 0) {
					offsetY = 0;
				}

				if (offsetY > canvasHeight - viewHeight) {
					offsetY = canvasHeight - viewHeight;
				}

				applyValues();
				update();
			}
		});

		Label widthLabel = new Label(composite, SWT.NONE);
		widthLabel.setText(resourceBundle.getString("width") + ":");

		widthValue = dataType.createValue();
		widthValue.accept(visitor);

		((Composite) visitor.getEditor()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		widthValue.addDataTypeListener(new IDataTypeListener() {
			public final void onDataTypeEvent(DataTypeEvent event)
					throws DataTypeException {
				// Width is clamped to at least 1 and to the space right of the offset. For
				// example, with a canvas 800 wide and offsetX 300, an entry of 600 becomes 500.
				viewWidth = ((Long) widthValue.getValue()).intValue();
				m_properties.putInt("width", viewWidth);

				if (viewWidth < 1) {
					viewWidth = 1;
				}

				if (viewWidth > canvasWidth - offsetX) {
					viewWidth = canvasWidth - offsetX;
				}

				applyValues();
				update();
			}
		});

		Label heightLabel = new Label(composite, SWT.NONE);
		heightLabel.setText(resourceBundle.getString("height") + ":");

		heightValue = dataType.createValue();
		heightValue.accept(visitor);

		((Composite) visitor.getEditor()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		heightValue.addDataTypeListener(new IDataTypeListener() {
			public final void onDataTypeEvent(DataTypeEvent event)
					throws DataTypeException {
				// Height is clamped to at least 1 and to the space below offsetY, mirroring the
				// width listener.
				viewHeight = ((Long) heightValue.getValue()).intValue();
				m_properties.putInt("height", viewHeight);

				if (viewHeight < 1) {
					viewHeight = 1;
				}

				if (viewHeight > canvasHeight - offsetY) {
					viewHeight = canvasHeight - offsetY;
				}

				applyValues();
				update();
			}
		});

		// Each button changes the viewport fields, then pushes them back into the editors and
		// redraws.
		Button maxButton = new Button(composite, SWT.NONE);
		maxButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		maxButton.setText(resourceBundle.getString("size.max"));
		maxButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				maximizeView();
				applyValues();
				update();
			}

		});

		Button originalButton = new Button(composite, SWT.NONE);
		originalButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		originalButton.setText(resourceBundle.getString("size.original"));
		originalButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				fitToDisplay();
				applyValues();
				update();
			}

		});

		Button centerHorizontalButton = new Button(composite, SWT.NONE);
		centerHorizontalButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		centerHorizontalButton.setText(resourceBundle.getString("center.horizontal"));
		centerHorizontalButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				centerHorizontal();
				applyValues();
				update();
			}

		});

		Button centerVerticalButton = new Button(composite, SWT.NONE);
		centerVerticalButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		centerVerticalButton.setText(resourceBundle.getString("center.vertical"));
		centerVerticalButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				centerVertical();
				applyValues();
				update();
			}

		});

		// Loads the current field values, initially all zero, into the freshly created editors.
		applyValues();

		return composite;
	}

	/**
	 * Copies the viewport fields into the four editors so they show the clamped or computed
	 * values. A DataTypeException is ignored, which leaves the remaining editors unchanged.
	 */
	private void applyValues() {
		try {
			xValue.setValue(offsetX);
			yValue.setValue(offsetY);
			widthValue.setValue(viewWidth);
			heightValue.setValue(viewHeight);
		} catch (DataTypeException e) {
		}
	}

	private void selectMonitor(String monitorName) {
		// The choice is stored even when the monitor proves busy below, so it is retried on the
		// next construction.
		m_properties.put("monitor", monitorName);

		// Any previous shell and lock are released first, so switching monitors never leaves two
		// shells open or two monitors locked.
		closeShell();
		MonitorManager.unlockMonitor(lockedMonitor);
		lockedMonitor = null;
		monitorCombo.setBackground(colorWhite);

		if (!monitorName.equals("NONE")) {
			Monitor monitor = (Monitor) monitorCombo.getData(monitorName);

			// A monitor already locked by another viewer is flagged with a red combo background,
			// and no shell is opened.
			if (MonitorManager.isUsedMonitor(monitor)) {
				monitorCombo.setBackground(colorRed);
				return;
			}

			MonitorManager.lockMonitor(monitor);
			lockedMonitor = monitor;
			openShell(monitor.getBounds());
		}
	}

	private void closeShell() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}

		if (blankCursor != null && !blankCursor.isDisposed()) {
			blankCursor.dispose();
		}
	}

	private void openShell(Rectangle bounds) {
		shell = new Shell(Display.getCurrent(), SWT.NONE);
		shell.setBounds(bounds);
		// Bounds place the shell on the chosen monitor; maximizing then fills that monitor.
		shell.setMaximized(true);
		shell.setText("External Display");

		shell.setLayout(new FillLayout());

		// NO_BACKGROUND skips the background erase, since the paint listener covers the area with
		// the buffer.
		canvas = new Canvas(shell, SWT.NO_BACKGROUND);
		canvas.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		// 1x1 cursor image that hides the mouse pointer on the external display
		blankCursor = new Cursor(Display.getCurrent(), new ImageData(1, 1, 8, new PaletteData(0, 0, 0)), 0, 0);
		canvas.setCursor(blankCursor);

		canvas.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent e) {
				try {
					// The buffer already holds the scaled and offset view, so it is copied 1:1 at
					// the origin. Any drawing exception is ignored.
					e.gc.drawImage(buffer, 0, 0);
				} catch (Exception e2) {
				}
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			public final void mouseDown(MouseEvent e) {
				// Only the left button starts a touch, but releasing any button sends value 0.
				if (e.button == 1) {
					sendTouchSignal(e.x, e.y, 1);
				}
			}

			public final void mouseUp(MouseEvent e) {
				sendTouchSignal(e.x, e.y, 0);
			}
		});

		canvas.addMouseMoveListener(new MouseMoveListener() {
			public final void mouseMove(MouseEvent e) {
				// Mouse moves count as touches only while the left button is held, producing a
				// stream of value-1 signals as a drag.
				if ((e.stateMask & SWT.BUTTON1)!=0) {
					sendTouchSignal(e.x, e.y, 1);
				}
			}
		});

		// The shell is opened before createBuffer and loadPosition so the canvas has been laid out
		// at monitor size when they read canvas.getSize().
		shell.open();

		createBuffer();

		loadPosition();

		if (keyboard != null) {
			canvas.addKeyListener(keyboard.getKeyListener());
		}
	}

	private void sendTouchSignal(int x, int y, int value) {
		if (touchPanel != null) {
			float touchX;
			float touchY;

			// Maps the canvas point into the viewport as a fraction clamped to 0..1. For example,
			// offsetX 100, viewWidth 400 and x 300 give 0.5, and a click left of the viewport
			// gives 0.
			touchX = ((float) x - offsetX) / viewWidth;
			touchY = ((float) y - offsetY) / viewHeight;

			touchX = Math.max(touchX, 0);
			touchY = Math.max(touchY, 0);
			touchX = Math.min(touchX, 1);
			touchY = Math.min(touchY, 1);

			// The fraction is multiplied by displayWidth / touchPanelWidth. With a display 320
			// wide and a touch panel 160 wide, 0.5 becomes 1.0.
			float scaleFactorX = (float) displayWidth / touchPanelWidth;
			float scaleFactorY = (float) displayHeight / touchPanelHeight;

			TouchSignal touchSignal = new TouchSignal(StopWatch.getElapsedTime(), touchX
					* scaleFactorX, touchY * scaleFactorY, value);

			touchPanel.sendSignal(touchSignal);
		}
	}

	@Override
	public void update() {
		// The buffer is refreshed only when display content exists and is live. The repaint below
		// is scheduled either way.
		if (display != null && !(display.getDisplayContent() == null)
				&& !display.getDisplayContent().isDisposed()) {
			if (buffer != null && !buffer.isDisposed()) {
				GC gc = new GC(buffer);

				gc.setForeground(colorBlack);
				gc.setBackground(colorBlack);
				// Clearing to black first leaves the area outside the viewport as a black border.
				gc.fillRectangle(buffer.getBounds());

				// Scales the whole display image, displayWidth by displayHeight, into the viewport
				// rectangle at the current offset.
				gc.drawImage(display.getDisplayContent(), 0, 0, displayWidth, displayHeight, offsetX, offsetY, viewWidth, viewHeight);

				gc.dispose();
			}
		}

		// asyncExec queues the redraw on the UI thread, so update() can be called from other
		// threads.
		Display.getDefault().asyncExec(new Runnable() {
			public final void run() {
				if (canvas != null && !canvas.isDisposed()) {
					canvas.redraw();
				}
			}
		});
	}

	/**
	 * Recreates the buffer at the current canvas size and records that size as the clamping bounds
	 * used by the editor listeners.
	 */
	private void createBuffer() {
		Point p = canvas.getSize();

		if (buffer != null && !buffer.isDisposed()) {
			buffer.dispose();
		}

		canvasWidth = p.x;
		canvasHeight = p.y;

		buffer = new Image(Display.getDefault(), canvasWidth, canvasHeight);
	}

	private void loadPosition() {
		Point p = canvas.getSize();

		// Saved x, y, width and height are read back. Missing width or height defaults to the full
		// canvas, and saved values are not clamped here.
		offsetX = m_properties.getInt("x", 0);
		offsetY = m_properties.getInt("y", 0);
		viewWidth = m_properties.getInt("width", p.x);
		viewHeight = m_properties.getInt("height", p.y);
		applyValues();
	}

	/**
	 * Shows the display at native size unless the canvas is smaller, then centers it. For example,
	 * a 1920x1080 canvas and a 320x240 display give a 320x240 view at offset (800, 420).
	 */
	private void fitToDisplay() {
		Point canvasSize = canvas.getSize();

		viewWidth = Math.min(canvasSize.x, displayWidth);
		viewHeight = Math.min(canvasSize.y, displayHeight);

		centerView();
	}

	/**
	 * Fills the whole canvas, which can stretch the display's aspect ratio.
	 */
	private void maximizeView() {
		Point p = canvas.getSize();

		offsetX = 0;
		offsetY = 0;
		viewWidth = p.x;
		viewHeight = p.y;
	}

	private void centerHorizontal() {
		// Integer division rounds toward zero, and a view wider than the canvas gives a negative
		// offset.
		offsetX = (canvas.getSize().x - viewWidth) / 2;
	}

	private void centerVertical() {
		offsetY = (canvas.getSize().y - viewHeight) / 2;
	}

	/**
	 * Horizontal centering runs before vertical; the two are independent, so the order doesn't
	 * change the result.
	 */
	private void centerView() {
		centerHorizontal();
		centerVertical();
	}
}
