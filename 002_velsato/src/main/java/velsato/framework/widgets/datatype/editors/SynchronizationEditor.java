/*
 * Edits a group of values through a read-only combo box that lists each distinct localized value
 * of the group, with placeholder text shown while the group holds differing values. The
 * constructor builds an outer composite whose stack layout shows one inner container at a time.
 * init must run after m_value is set, because it reads the group's unique values to fill the
 * combo. Picking an entry writes the mapped value back to the group and, for a homogeneous group,
 * stacks a freshly built type-specific editor on top. updateEditorOnValueChangesInternal later
 * re-syncs the combo items with the group's current unique values.
 */
package velsato.framework.widgets.datatype.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.values.GroupValue;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SynchronizationEditor extends AbstractEditor {
	
	private static final ResourceBundle m_dataTypeResourceBundle = 
		ResourceBundleFactory.getResourceBundle("velsato.util.datatype");
	/**
	 * Placeholder set as the combo text only; it is never added as a selectable item.
	 */
	private static final String UNSPECIFIED_VALUE_STRING =
		"<" + m_dataTypeResourceBundle.getString("non.synchronized.data") + ">";
	private CCombo m_combo;
	private StackLayout m_stackLayout;
	private Composite m_unsynchEditorContainer;
	private Composite m_editorOuterContainer;

	public SynchronizationEditor(Composite parent, int style) {
		super(parent, style);

		setBackground(parent.getBackground());
		// set layout
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setLayoutData(data);

		m_stackLayout = new StackLayout();
		m_editorOuterContainer = new Composite(this, SWT.NONE);
		m_editorOuterContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_stackLayout = new StackLayout();
		m_editorOuterContainer.setLayout(m_stackLayout);
		// The combo lives in this first container, which stays the top control until a selection
		// on a homogeneous group replaces it.
		m_unsynchEditorContainer = createEditorContainer(m_editorOuterContainer);
		m_stackLayout.topControl = m_unsynchEditorContainer;
	}

	private Composite createEditorContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		return container;
	}

	public void disposeResources() {
	};

	public void init() {
		// create combo box
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		data.widthHint = 100;
		m_combo = new CCombo(m_unsynchEditorContainer, SWT.BORDER //
				| SWT.READ_ONLY);
		m_combo.setLayoutData(data);
		m_combo.setBackground(m_normalColor);

		// get the unique values
		GroupValue gvalue = (GroupValue) m_value;
		List<?> list = gvalue.getUniqueValues();
		for (Object object : list) {
			// get the localized name of the value
			String key = m_value.toString(object);
			// Values that render as null or empty text get a localized "empty" label in angle
			// brackets, so they still have a visible entry.
			if (key == null || key.length() == 0) {
				key = "<" + m_resourceBundle.getString("empty") + ">";
			}
			ResourceBundle rbundle = m_value.getDataType().getResourceBundle();
			String name;
			// Without a data-type bundle, the shared datatype bundle names the key; otherwise the
			// data-type bundle is asked first, with the shared lookup as its fallback.
			if (rbundle == null) {
				// use default localization
				name = m_dataTypeResourceBundle.getString(key, 2);
			} else {
				// get localization from data type specific resource bundle
				name = rbundle.getString(key, m_dataTypeResourceBundle
						.getString(key, 2));
			}
			List<String> items = Arrays.asList(m_combo.getItems());
			// Entries are keyed by display name, so two values that localize to the same text
			// collapse into one item, and setData maps that name to the first value that produced
			// it.
			if (!items.contains(name)) {
				m_combo.add(name);
				m_combo.setData(name, object);
			}
		}
		// insert [unspecified]
		m_combo.setText(UNSPECIFIED_VALUE_STRING);
		m_combo.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				// The selected text is the key for the value stored by setData in init or in the
				// update method.
				String key = m_combo.getText();
				Object description = m_combo.getData(key);
				try {
					// try to set the value to this combo text
					m_value.setValue(description);
					// now create a new editor if datatype is homogeneous
					GroupValue groupValue = (GroupValue) m_value;
					// For a homogeneous group, a new container holding the editor built by the
					// visitor goes on top of the stack and hides the combo; both layouts are
					// redone so the new control gets sized.
					if (groupValue.isHomogeneous()) {
						Composite editorContainer = createEditorContainer(m_editorOuterContainer);
						DataTypeEditorVisitor editorVisitor = new DataTypeEditorVisitor(
								editorContainer, SWT.NONE);
						groupValue.accept(editorVisitor);
						m_stackLayout.topControl = editorContainer;
						m_editorOuterContainer.layout();
						SynchronizationEditor.this.layout();
					}
				} catch (DataTypeException t) {
					// A rejected value only turns the combo to the error color and shows the
					// exception message as its tooltip.
					m_combo.setBackground(m_errorColor);
					m_combo.setToolTipText(t.getMessage());
				}

			}
		});
		m_editorOuterContainer.layout();
		layout();
	}

	@Override
	public void updateEditorOnValueChangesInternal() {
		// update combo box
		if (m_combo == null || m_combo.isDisposed())
			return;
		// Mutable copy of the current items; each name still produced by the group is struck from
		// it, so whatever remains afterwards is stale.
		List<String> containedValues = new ArrayList<String>(Arrays.asList(m_combo.getItems()));
		GroupValue groupValue = (GroupValue) m_value;
		List<?> uniqueValues = groupValue.getUniqueValues();
		for (Iterator<?> iter = uniqueValues.iterator(); iter.hasNext();) {
			Object description = iter.next();
			String key = m_value.toString(description);
			if (key == null || key.length() == 0) {
				key = "<" + m_resourceBundle.getString("empty") + ">";
			}
			ResourceBundle rbundle = m_value.getDataType().getResourceBundle();
			String name;
			if (rbundle == null) {
				name = m_dataTypeResourceBundle.getString(key, 2);
			} else {
				name = rbundle.getString(key, m_dataTypeResourceBundle
						.getString(key, 2));
			}
			// Example: items [A, B] and unique values naming [B, C] give this: C is added, B is
			// struck from the copy, and A is left over and removed below, leaving [B, C].
			if (!containedValues.contains(name)) {
				m_combo.add(name);
				m_combo.setData(name, description);
			} else {
				containedValues.remove(name);
			}
		}
		//throw out rest
		for (String desc : containedValues){
			// Clearing the data entry drops the name-to-value mapping along with the item.
			m_combo.remove(desc);
			m_combo.setData(desc, null);
		}
	}
}
