package velsato.ide;

import velsato.editor.JavaClassItem;

import java.util.List;

import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page for choosing the main class of a project and the arguments
 * passed to its main method.
 */
public final class MainClassPage extends PreferencePage {
	/**
	 * The bundle and the image loader are static and shared by all pages, while each page loads
	 * and later disposes its own two images.
	 */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.project.dialogs");
	
	// The project for which the settings will be applied
	private Project project;

	// The image for the main method classes
	private Image mainClassIcon = imageLoader.getImage("mainmethodclass.gif");
	private Image errorIcon = imageLoader.getImage("error_icon.gif");
	
	// The index of the currently selected main class
	private int mainClassIndex = -1;
	private JavaClassItem selectedMainClass = null;

	// The arguments for the main method
	private String originalArgs;
	/**
	 * Stays null until the arguments text is edited, because the listener that sets it is added
	 * after the initial text is filled in.
	 */
	private String mainArgs;

	// indicate whether a classes layer is found
	private boolean classesLayerFound;
	
	// true if any changes were made/configuration is not yet saved
	private boolean dirty = false;

	// the table of available main classes
	private Table classTable;
	
	// the text field for the main method's arguments
	private Text argsText;
	
	public MainClassPage(Project project) {
		super(bundle.getString("project.main.class"));
		this.project = project;
	}
	
	public final Control createContents(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 6;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		
		// create class table and arguments text field
		classTable = new Table(panel, SWT.CHECK | SWT.BORDER | SWT.HIDE_SELECTION);
	    TableColumn column = new TableColumn(classTable, SWT.LEFT);
	    TableColumn secondColumn = new TableColumn(classTable, SWT.LEFT);
		Label argsLabel = new Label(panel, SWT.LEFT);
		argsLabel.setText(bundle.getString("menu.main.class.args"));
		argsText = new Text(panel, SWT.SINGLE | SWT.BORDER);
	    
		// attach the table to the page
		FormData data = new FormData();
	    data.left = new FormAttachment(0,0);
	    data.top = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,0);
	    data.bottom = new FormAttachment(argsLabel,-6);
	    classTable.setLayoutData(data);
	    
	    // attach the arguments label to the page
	    data = new FormData();
	    data.left = new FormAttachment(0,0);
	    data.bottom = new FormAttachment(argsText,0);
	    argsLabel.setLayoutData(data);
	    
	    // attach the arguments text field to the page
	    data = new FormData();
	    data.left = new FormAttachment(0,0);
	    data.right = new FormAttachment(100,0);
	    data.bottom = new FormAttachment(100,0);
	    argsText.setLayoutData(data);
		
		// determine the table contents
		// for each class create a table item with the respective class
		// as data and class name as text
	    originalArgs = project.getMainClassArguments();
	    // This runs before the modify listener is attached, so it neither sets mainArgs nor marks
	    // the page dirty.
	    if (originalArgs != null) {
	    	argsText.setText(originalArgs);
	    }
		// Null when the project has no "classes" layer. Then classesLayerFound stays false, and
		// performOk and performDefaults write nothing.
		ClassesProjectLayer projectLayer = (ClassesProjectLayer) project.getProjectLayer("classes");
	    if (projectLayer != null) {
	        List list = projectLayer.listAvailableMainClasses();
	    	for (int i = 0; i < list.size(); i++) {
			    JavaClassItem content = (JavaClassItem)list.get(i);
				String fqn = content.getQualifiedName();
				TableItem item = new TableItem(classTable, SWT.NONE);
				item.setImage(0, mainClassIcon);
				// Names keep '/' separators in the item data and in the comparison below. Only the
				// label uses dots, e.g. "a/b/Main" is shown as "a.b.Main".
				item.setText(fqn.replace('/', '.'));
				item.setData(content);
				item.setData("name", fqn);
				// One item is added per list entry in order, so i is also the table row index.
				if (fqn.equals(project.getMainClassName())) {
					mainClassIndex = i;
					selectedMainClass = content;
				}
			}
	    	if (mainClassIndex >= 0) {
	            selectItem(mainClassIndex);
			}
	        else if (list.size() == 0) {
	        	// no available main classes in the library
	        	classTable.setVisible(false);
	        	argsLabel.setVisible(false);
	        	argsText.setVisible(false);
	        	CLabel errorLabel = new CLabel(panel, SWT.LEFT);
	        	errorLabel.setText(bundle.getString("error.no.main.methods"));
	        	errorLabel.setImage(errorIcon);
	    	    data = new FormData();
	    	    data.left = new FormAttachment(0,0);
	    	    data.top = new FormAttachment(0,0);
	    	    errorLabel.setLayoutData(data);
	    		noDefaultAndApplyButton();
		        return panel;
	        }
	      classesLayerFound = true;
	    }

	    // pack the columns of the table
		column.pack();
	    secondColumn.pack();
		
	    // add the selection listener
	    classTable.addSelectionListener(new SelectionAdapter() {
			// Default selection, e.g. double-click or Enter, makes the chosen row the only checked
			// one.
			public void widgetDefaultSelected(SelectionEvent e) {
				// determine the selected class and make sure its the only one
				// selected
				int index = classTable.getSelectionIndex();
				if (index >= 0) {
					TableItem item = classTable.getItem(index);
					selectedMainClass = (JavaClassItem) item.getData();
				}
				else {
					selectedMainClass = null;
				}
				selectItem(index);
				updateDirty(index != mainClassIndex);
			}
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles are handled here, and plain row clicks are ignored.
				if (e.detail != SWT.CHECK) return;
				TableItem item = (TableItem) e.item;
				if (item.getChecked())
				{
					int selectionIndex = classTable.indexOf(item);
					TableItem selectedItem = classTable.getItem(selectionIndex);
					selectedMainClass = (JavaClassItem)selectedItem.getData();
					selectItem(selectionIndex);
					updateDirty(selectionIndex != mainClassIndex);
				}
				else {
					// uncheck the button is not allowed as there
					// must be one main class at any time
					int selectionIndex = classTable.indexOf(item);
					TableItem selectedItem = classTable.getItem(selectionIndex);
					selectedMainClass = (JavaClassItem)selectedItem.getData();
					selectItem(selectionIndex);
					updateDirty(selectionIndex != mainClassIndex);
				}
			}
	    });
	    
	    // add the modify listener to the arguments text field
	    argsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				mainArgs = argsText.getText();
				// When no arguments were saved, originalArgs is null, so any edit counts as a
				// change, even an empty one.
				updateDirty(!mainArgs.equals(originalArgs));
			}
		});
	    
		return panel;
	}
	
	/**
	 * Checks only the row at index. With -1 every row is unchecked.
	 */
	private void selectItem(int index) {
		TableItem[] tableItems = classTable.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			tableItems[i].setChecked(i == index);
		}
		classTable.setSelection(index);
	}
	
	// once set, the dirty flag stays set
	private boolean updateDirty(boolean changed) {
		dirty = dirty | changed;
		return dirty;
	}
	
	/**
	 * The default button is pressed. Reselects the initially configured main
	 * class, applies it to the project and resets the arguments text.
	 */
	@Override
	public final void performDefaults() {
		// Nothing is restored unless something changed and a classes layer exists.
		if (!dirty || !classesLayerFound) return;
		super.performDefaults();
		if (mainClassIndex >= 0) {
			selectItem(mainClassIndex);
			selectedMainClass = (JavaClassItem) classTable
					.getItem(mainClassIndex).getData();
		} else {
			selectItem(mainClassIndex);
			selectedMainClass = null;
		}
		String mainClassName = null;
		if (selectedMainClass != null) {
			mainClassName = selectedMainClass.getQualifiedName();
		}
		// apply data to project and update
		project.setMainClassName(mainClassName);
		project.setMainArguments(originalArgs);
		project.update(true);
		
		// reset the arguments text
		if (originalArgs != null) {
			argsText.setText(originalArgs);
		}
		else {
			argsText.setText("");
		}
		// setText above fires the modify listener, which sets mainArgs and may set dirty. This
		// line then puts mainArgs back to originalArgs, which may be null.
		mainArgs = originalArgs;
	}

	/**
	 * The OK button is pressed. The user has selected a main method and now
	 * wants to save the selection.
	 */
	@Override
	public final boolean performOk() {
		// With no change or no classes layer, the project is left untouched.
		if (!dirty || !classesLayerFound) return super.performOk();
		// save the selected main class and the arguments
		if (selectedMainClass != null) {
			project.setMainClassName(selectedMainClass.getQualifiedName());
			project.setSaveMain(true);
		} else {
			// With no selected class, an empty name is stored and saving of the main class is
			// turned off.
			project.setMainClassName("");
			project.setSaveMain(false);
		}
		// save the main method's arguments
		project.setMainArguments(mainArgs != null ? mainArgs : originalArgs);

		// Set flag changed and fire update event.
		project.setChanged(true);
		project.update(true);
		
		return super.performOk();
	}

	/**
	 * Dispose the page
	 *  
	 */
	@Override
	public final void dispose() {
		mainClassIcon.dispose();
		errorIcon.dispose();
		super.dispose();
	}
	
	/**
	 * Update the Apply button state.
	 */
	@Override
	public final void updateApplyButton() {
		super.updateApplyButton();
	}
}
