/*
 * Builds the SWT widgets that show extended editor action items inside a parent composite.
 * createEditorItem makes a grid composite with an optional label, then picks one helper by the
 * item's type; that helper adds a single control. Each helper applies an optional "widthHint" from
 * the item's data and sets the control's starting state from the item. It routes user input back
 * to the item: it updates the item's value or selection where there is one, then calls
 * fireRunEvent and run. Each helper also registers an action listener that moves events onto the
 * display thread. Those events enable or disable the composite through setCompositeEnabled, or
 * reload the control from the item.
 */
package velsato.framework.view.editors;

import velsato.framework.view.editors.action.AnimationActionItem;
import velsato.framework.view.editors.action.ChoiceActionItem;
import velsato.framework.view.editors.action.ControlActionItem;
import velsato.framework.view.editors.action.IExtendedEditorActionItem;
import velsato.framework.view.editors.action.NumberChooserActionItem;
import velsato.framework.view.editors.action.TextActionItem;
import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.AnimationLabel;
import velsato.util.display.Rectangle;
import velsato.util.plugin.view.IActionListener;
import velsato.util.plugin.view.ViewActionEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import java.util.Arrays;

/**
 * Factory creating the widgets which show extended editor action items.
 */
public class ExtendedEditorItemFactory {

	/**
	 * Creates an action item for specific properties
	 * 
	 * @param parent 	Composite where action item should be displayed
	 * @param item 		Item to be displayed
	 * @return			Widget where the item is displayed.
	 */
	public static Composite createEditorItem(Composite parent, IExtendedEditorActionItem item){
		// The composite returned to the caller; the label and the control are created as its
		// children, so setCompositeEnabled on it reaches both.
		Composite itemComposite = new Composite(parent, SWT.NONE);

		// A non-null text key selects a two-column grid with the label left of the control;
		// otherwise one column holds only the control. Both branches zero all margins and vertical
		// spacing and leave 3 pixels between columns.
		if(item.getText() != null){
			GridLayout layout = new GridLayout(2, false);
			layout.marginBottom = 0;
			layout.marginHeight = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 3;
			itemComposite.setLayout(layout);

			/* Show label for property */
			Label label = new Label(itemComposite, SWT.NONE);
			// The item's text is a key into its resource bundle, and the label shows the looked-up
			// string rather than the key itself.
			label.setText(item.getResourceBundle().getString(item.getText()));
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		}else{
			GridLayout layout = new GridLayout(1, false);
			layout.marginBottom = 0;
			layout.marginHeight = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 3;
			itemComposite.setLayout(layout);
		}

		/* create the widget matching the item type */
		if(item instanceof NumberChooserActionItem){
			createNumberChooser(itemComposite, (NumberChooserActionItem)item);
		}else if(item instanceof ChoiceActionItem){
			createChoice(itemComposite, (ChoiceActionItem)item);
		}else if(item instanceof TextActionItem){
			createTextField(itemComposite, (TextActionItem)item);
		}else if(item instanceof AnimationActionItem){
			createAnimationActionField(itemComposite, (AnimationActionItem)item);
		}else if(item instanceof ControlActionItem){
			createCompositeActionField(itemComposite, (ControlActionItem)item);
		}

		return itemComposite;

	}

	/**
	 * The item builds its own control here; when it returns null, the composite still gets its
	 * enabled state and action listener but no layout data or mouse handling.
	 */
	private static void createCompositeActionField(final Composite extToolBar,
			final ControlActionItem item) {
		Control control = item.createControl(extToolBar);
		if(control != null){
			/*
			 * set up layout data
			 */
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			// The hint is read from the item's data under "widthHint" and cast to Integer; without
			// it the GridData keeps its default width.
			Integer widthHint = (Integer)item.getData("widthHint");
			if(widthHint != null){
				data.widthHint = widthHint;
			}
			control.setLayoutData(data);

			/*
			 * set up listeners;
			 */
			control.addMouseListener(new MouseAdapter() {
				// A mouse press fires the item's run event to its listeners first and then runs
				// the item.
				public void mouseDown(MouseEvent e) {
					item.fireRunEvent();
					item.run();
			}
			});
		}

		// Only the starting enabled state is set here; later changes arrive as action events of
		// type 1 or 2.
		extToolBar.setEnabled(item.isEnabled());
		item.addActionListener(new IActionListener(){
			// Events may come from any thread: on the display thread they are handled at once,
			// otherwise syncExec blocks the sender until the UI thread has handled them.
			public void onActionEvent(final ViewActionEvent event) {
				/*
				 * we need to check it's the correct thread
				 */
				if (Thread.currentThread() == Display.getDefault()
						.getThread()) {
					onActionEventInternal(event);
				}else{
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							onActionEventInternal(event);
						}
					});
				}
			}

			private void onActionEventInternal(ViewActionEvent event) {
				// Events that arrive after the composite is disposed are dropped, since touching a
				// disposed widget throws.
				if (extToolBar.isDisposed()) {
					return;
				}
				// Type 1 enables and type 2 disables the composite and its children; types 4, 8
				// and 16 change nothing for this control, and any other type is ignored.
				switch(event.getType()){
				case 1:
					setCompositeEnabled(extToolBar, true);
					break;
				case 2:
					setCompositeEnabled(extToolBar, false);
					break;
					case 4:
						/* nothing special for the moment */
						break;
					case 8:
						break;
					case 16:
						break;
							
	}
			}
		});
	}

	private static void createAnimationActionField(final Composite extToolBar,
			final AnimationActionItem item) {
		// This label is the widget that the listener below checks for disposal and refreshes.
		final AnimationLabel m_animationField = new AnimationLabel(
				extToolBar, 8);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Integer widthHint = (Integer) item
				.getData("widthHint");
		if (widthHint != null) {
			data.widthHint = widthHint;
		}
		m_animationField.setLayoutData(data);

		// Falls back to the system widget background when the item has no color of its own.
		m_animationField.setBackground(item.getBackgroundColor() != null ? 
				item.getBackgroundColor(): Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));


		// Shows the item's current animated image as the starting picture.
		m_animationField.setImage(item.getAnimatedImage());
		m_animationField.setBackground(item.getBackgroundColor());
		m_animationField.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				item.fireRunEvent();
				item.run();
			}
		});

		extToolBar.setEnabled(item.isEnabled());

		item.addActionListener(new IActionListener() {
			public void onActionEvent(final ViewActionEvent event) {
				/*
				 * we need to check it's the correct thread
				 */
				if (Thread.currentThread() == Display.getDefault().getThread()) {
					onActionEventInternal(event);
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							onActionEventInternal(event);
						}
					});
				}
			}

			private void onActionEventInternal(final ViewActionEvent event) {
				/*
				 * we have to check if the widget has been disposed.
				 */
				if (!m_animationField.isDisposed()) {
					switch (event.getType()) {
					case 1:
						setCompositeEnabled(extToolBar, true);
						break;
					case 2:
						setCompositeEnabled(extToolBar, false);
						break;
					case 4:
						/* nothing special for the moment */
						break;
					case 8:
						break;
					case 16:
						// Type 16 reads the animated image from the item again, so the label
						// follows image changes made on the item.
						AnimatedImage animatedImage = item.getAnimatedImage();
						m_animationField.setImage(animatedImage);
						break;
					}
				}
			}
		});

	}

	private static void createTextField(final Composite extToolBar,
			final TextActionItem item) {
		// A bordered, centered label acts as a read-only text field that shows the item's info
		// text and reacts to clicks.
		final Label m_textField = new Label(extToolBar, SWT.BORDER
				| SWT.READ_ONLY);

		/*
		 * set up layout data
		 */
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Integer widthHint = (Integer) item
				.getData("widthHint");
		if (widthHint != null) {
			data.widthHint = widthHint;
		}
		m_textField.setLayoutData(data);
		m_textField.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		m_textField.setAlignment(SWT.CENTER);

		/*
		 * set up state
		 */
		String infoText = item.getInfoText();
		// A null info text shows as an empty string, both here and on refresh.
		m_textField.setText(infoText == null ? "" : infoText);

		/*
		 * set up listeners;
		 */
		m_textField.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				/*
				 * map the field's position to the active shell
				 */
				Point relativePoint = Display.getCurrent().map(m_textField,
						Display.getCurrent().getActiveShell(), 0, 0);
				// Before it runs, the item learns where the label sits. The label's origin is
				// mapped into the active shell's coordinates and paired with the label's own width
				// and height. For example, an origin that maps to (120, 30), with a label 80 by 20
				// pixels, gives Rectangle(120, 30, 80, 20).
				item.setPosition(new Rectangle(relativePoint.x, relativePoint.y,
						m_textField.getBounds().width, m_textField.getBounds().height ));
				item.fireRunEvent();
				item.run();
			}
		});

		extToolBar.setEnabled(item.isEnabled());

		item.addActionListener(new IActionListener() {
			public void onActionEvent(final ViewActionEvent event) {
				/*
				 * we need to check it's the correct thread
				 */
				if (Thread.currentThread() == Display.getDefault().getThread()) {
					onActionEventInternal(event);
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							onActionEventInternal(event);
						}
					});
				}
			}

			private void onActionEventInternal(final ViewActionEvent event) {
				/*
				 * we have to check if the label has been disposed.
				 */
				if (!m_textField.isDisposed()) {
					switch (event.getType()) {
					case 1:
						setCompositeEnabled(extToolBar, true);
						break;
					case 2:
						setCompositeEnabled(extToolBar, false);
						break;
					case 4:
						/* nothing special for the moment */
						break;
					case 8:
						break;
					case 16:
						// Type 16 reloads the info text from the item, with the same null-to-empty
						// rule as at creation.
						String currentText = item.getInfoText();
						m_textField.setText(currentText == null ? "" : currentText);
						break;
					}
				}
			}
		});
	}

	private static void createNumberChooser(final Composite extToolBar,
			final NumberChooserActionItem item) {
		final Spinner m_numberField = new Spinner(extToolBar, SWT.BORDER
				| SWT.READ_ONLY);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Integer widthHint = (Integer) item
				.getData("widthHint");
		if (widthHint != null) {
			data.widthHint = widthHint;
		}
		m_numberField.setLayoutData(data);
		m_numberField.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));

		// The spinner gets its minimum and maximum from the item here. The item's range is also
		// kept by the selection listener below. An unset increment (0) stays at the spinner's 1,
		// since setValues ignores all values when the increment is below 1.
		m_numberField.setValues(item.getValue(), item.getMinimum(), item.getMaximum(),
				m_numberField.getDigits(), Math.max(1, item.getIncrement()), m_numberField.getPageIncrement());

		m_numberField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection is clamped again to the item's current minimum and maximum, which
				// may differ from those given to setValues. With a range of 0 to 10, a selection
				// of 12 becomes 10 in both the spinner and the item. The value is stored in the
				// item before the run event fires, so listeners read the new number.
				int currentInt = m_numberField.getSelection();

				/*
				 * we have to check for valid intervals.
				 */
				if (currentInt < item.getMinimum()) {
					currentInt = item.getMinimum();
					m_numberField.setSelection(currentInt);
				} else if (currentInt > item.getMaximum()) {
					currentInt = item.getMaximum();
					m_numberField.setSelection(currentInt);
				}
				item.setValue(currentInt);
				item.fireRunEvent();
				item.run();

			}
		});

		extToolBar.setEnabled(item.isEnabled());

		item.addActionListener(new IActionListener() {
			public void onActionEvent(final ViewActionEvent event) {
				/*
				 * we need to check it's the correct thread
				 */
				if (Thread.currentThread() == Display.getDefault().getThread()) {
					onActionEventInternal(event);
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							onActionEventInternal(event);
						}
					});
				}
			}

			private void onActionEventInternal(final ViewActionEvent event) {
				/*
				 * we have to check if the spinner has been disposed.
				 */
				if (!m_numberField.isDisposed()) {
					switch (event.getType()) {
					case 1:
						setCompositeEnabled(extToolBar, true);
						break;
					case 2:
						setCompositeEnabled(extToolBar, false);
						break;
					case 4:
						/* nothing special for the moment */
						break;
					case 8:
						break;
					case 16:
						// Type 16 copies the item's value into the spinner only when the two
						// differ.
						int currentInt = item.getValue();
						if (m_numberField.getSelection() != currentInt) {
							m_numberField.setSelection(currentInt);
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Sets the state on the composite and on each direct child; deeper descendants are not visited
	 * one by one.
	 */
	private static void setCompositeEnabled(Composite composite,
			boolean enabled) {
		Control[] children = composite.getChildren();
		composite.setEnabled(enabled);
		for( int i = 0; i < children.length; i++ ) {
			children[i].setEnabled(enabled);
		}
	}

	private static void createChoice(final Composite extToolBar,
			final ChoiceActionItem item) {
		// The read-only combo limits input to the item's own entries.
		final Combo m_choice = new Combo(extToolBar, SWT.BORDER
				| SWT.READ_ONLY);

		/*
		 * set up layout data
		 */
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Integer widthHint = (Integer) item
				.getData("widthHint");
		if (widthHint != null) {
			data.widthHint = widthHint;
		}
		m_choice.setLayoutData(data);

		/*
		 * set up state and listeners;
		 */
		m_choice.setItems(item.getItems());
		// The starting selection comes from the item; Combo.select ignores an index that is out of
		// range, which leaves nothing selected.
		m_choice.select(item.getSelectionIndex());
		m_choice.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives -1 when nothing is selected, and that value is passed to
				// the item as is.
				int selectionIndex = m_choice.getSelectionIndex();
				item.setSelection(selectionIndex);
				item.fireRunEvent();
				item.run();
			}
		});

		extToolBar.setEnabled(item.isEnabled());

		item.addActionListener(new IActionListener() {
			public void onActionEvent(final ViewActionEvent event) {
				/*
				 * we need to check it's the correct thread
				 */
				if (Thread.currentThread() == Display.getDefault().getThread()) {
					onActionEventInternal(event);
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							onActionEventInternal(event);
						}
					});
				}
			}

			private void onActionEventInternal(final ViewActionEvent event) {
				/*
				 * we have to check if the combo has been disposed.
				 */
				if (!m_choice.isDisposed()) {
					switch (event.getType()) {
					case 1:
						setCompositeEnabled(extToolBar, true);
						break;
					case 2:
						setCompositeEnabled(extToolBar, false);
						break;
					case 4:
						/* nothing special for the moment */
						break;
					case 8:
						break;
					case 16:
						// Rebuilding only on a difference keeps the combo unchanged when neither
						// the index nor the entry array moved.
						int currentIndex = item.getSelectionIndex();
						// The items are reloaded when the selected index or the items changed.
						if (m_choice.getSelectionIndex() != currentIndex
								|| !Arrays.equals(m_choice.getItems(), item.getItems())) {
							// Replacing the items drops the combo's selection, so the item's index
							// has to be applied right after.
							m_choice.setItems(item.getItems());
							m_choice.select(currentIndex);
						}
						break;
					}
				}
			}
		});
	}

}
