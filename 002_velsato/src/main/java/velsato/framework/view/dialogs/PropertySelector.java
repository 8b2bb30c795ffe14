/*
 * Builds a tab folder of view properties, one tab per group name, with a row of icon, text and
 * value editor for each property. mapProperties runs first: it groups the list and saves each
 * property's string value, and restoreOldValues() later writes those saved values back. For each
 * row, createTabItem attaches two listeners. One writes every editor change straight into the
 * property. The other enables or disables the row's widgets when the property reports being
 * enabled or disabled. Property listeners and loaded icons are kept in maps so that the dispose
 * listener can unregister the listeners and free the images.
 */
package velsato.framework.view.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.property.IViewProperty;
import velsato.util.plugin.view.property.IViewPropertyListener;
import velsato.util.plugin.view.property.ViewPropertyEvent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

//_____________________________________________________________________________
/**
 * This class provides a widget that shows the given view properties, grouped
 * by their group name into tabs. Each property is shown with its icon, its
 * text and an editor for its value. The values the properties had on creation
 * are remembered and can be restored with restoreOldValues().
 */
//_____________________________________________________________________________

public class PropertySelector extends Composite {

    //_________________________________________________________________________
    // constants
    //_________________________________________________________________________

    /**
     * The image loader
     */
    public static ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.framework.view.dialogs");

    /**
     * The resource bundle for this class.
     */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.view.dialogs");

    //_________________________________________________________________________
    // member data

    /**
     * The tab folder holding one tab per property group
     */
    private CTabFolder m_propertyContainer;
    private CLabel m_errorLabel;
    private Image m_errorIcon;
    private List m_propertyItemList;

    /**
     * Maps a group name to the list of properties in that group, in list order.
     */
    private HashMap m_propertiesMap = new HashMap();
    /**
     * Maps each property to the listener registered on it, so the listener can be removed on
     * dispose.
     */
    private HashMap m_listenerMap = new HashMap();
    /**
     * Maps each property to its string value at construction; restoreOldValues() reads these
     * values.
     */
    private HashMap m_oldValues = new HashMap();
    /**
     * Maps an image stream name to the Image loaded for it; this widget owns these images and
     * disposes them.
     */
    private HashMap m_iconCache = new HashMap();
    
    //_________________________________________________________________________
    /**
     * The constructor. Builds one tab for each group of the given properties.
     * 
     * @param parent the parent widget
     * @param style a style bit mask
     * @param propertyItemList the properties to show
     */
    public PropertySelector(Composite parent, int style, List propertyItemList) {
        super(parent, style);
        
        m_propertyItemList = propertyItemList;

        // The grid has two columns, and the error label and tab folder each span both, so they
        // stack vertically.
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 2;
        this.setLayout(layout);

        m_errorLabel = new CLabel(this, 0);

        // A new 12x12 Image scaled from the system error icon. Only this copy is disposed later,
        // never the system image itself.
        m_errorIcon = new Image(Display.getDefault(), getDisplay()
                .getSystemImage(SWT.ICON_ERROR).getImageData().scaledTo(12, 12));
        m_errorLabel.setImage(m_errorIcon);
        m_errorLabel.setVisible(false);

        GridData errordata = new GridData(GridData.FILL_HORIZONTAL
                | GridData.HORIZONTAL_ALIGN_BEGINNING);
        errordata.horizontalSpan = 2;
        errordata.widthHint = 350;
        m_errorLabel.setLayoutData(errordata);

        // Unregisters each property listener so the properties stop calling into disposed widgets,
        // then frees both kinds of image this widget created.
        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                for (Iterator iter = m_listenerMap.keySet().iterator(); iter
                        .hasNext();) {
                    IViewProperty property = (IViewProperty) iter.next();
                    property
                            .removePropertyListener((IViewPropertyListener) m_listenerMap
                                    .get(property));
                }
                
                m_errorIcon.dispose();

                for (Iterator iter = m_iconCache.values().iterator(); iter
                        .hasNext();) {
                    ((Image) iter.next()).dispose();
                }
            }
        });

        m_propertyContainer = new CTabFolder(this, 3072);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        m_propertyContainer.setLayoutData(gridData);

        m_propertyContainer.addListener(SWT.Activate, new Listener() {
            public final void handleEvent(Event e) {
                setActivated(true, m_propertyContainer);
            }
        });

        m_propertyContainer.addListener(SWT.Deactivate, new Listener() {
            public final void handleEvent(Event e) {
                setActivated(false, m_propertyContainer);
            }
        });

        // This call also fills m_oldValues, so it must run before any editor can change a value.
        HashMap properties = mapProperties();

        // Tabs are created in HashMap key order, not list order. The only exception is the
        // "common" group, which createTabItem inserts at index 0.
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            String group = (String) iter.next();
            this.createTabItem(m_propertyContainer, group,
                    (List) properties.get(group));
        }

        // Selects the leftmost tab, which is the "common" group whenever that group exists.
        m_propertyContainer.setSelection(0);
    }

    /**
     * Writes each saved string back with setStringValue. Values always return to their state at
     * construction, not to any later state.
     */
    public void restoreOldValues() {
        for(Iterator<IViewProperty> it = m_oldValues.keySet().iterator(); it.hasNext();) {
            IViewProperty property = it.next();
            property.setStringValue((String)m_oldValues.get(property));
        }
    }
    
    /**
     * Groups properties by group name while saving their values. For example, A("x"), B("y"),
     * C("x") yields {"x":[A,C], "y":[B]}. The field itself is returned.
     */
    private HashMap mapProperties() {

        for (Iterator iter = m_propertyItemList.iterator(); iter.hasNext();) {

            IViewProperty property = (IViewProperty) iter.next();
            String groupName = property.getGroupName();
            m_oldValues.put(property, property.getStringValue());
            
            List properties = ((List) m_propertiesMap.get(groupName));

            if (properties == null) {
                properties = new ArrayList();
                m_propertiesMap.put(groupName, properties);
            }

            properties.add(property);
        }

        return m_propertiesMap;
    }

    /**
     * Colors the selected tab with the title-bar gradient while the folder is active, and with the
     * inactive title colors otherwise. The percent 100 stretches the gradient across the whole
     * tab, and true makes it vertical.
     */
    private void setActivated(boolean activated, CTabFolder folder) {
        Display display = Display.getDefault();

        if (activated) {
            folder.setSelectionBackground(new Color[] {
                    display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
                    display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT) },
                    new int[] { 100 }, true);

            folder.setSelectionForeground(display
                    .getSystemColor(SWT.COLOR_TITLE_FOREGROUND));

        } else {
            folder
                    .setSelectionBackground(new Color[] {
                            display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
                            display
                                    .getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT) },
                            new int[] { 100 }, true);

            folder.setSelectionForeground(display
                    .getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        }
    }

    /**
     * Returns a cached image by stream name, so two streams with the same name share one 16x16
     * image. It returns null for a null stream.
     */
    private Image getImage(ImageStream imageStream) {

        if (imageStream == null) {
            return null;
        }

        Image image = (Image) m_iconCache.get(imageStream.getName());

        if (image == null) {
            // A null result is not cached, so loading is tried again on the next request.
            image = m_imageLoader.getImage(imageStream, 16, 16);

            if (image != null) {
                m_iconCache.put(imageStream.getName(), image);
            }
        }

        return image;
    }

    private CTabItem createTabItem(CTabFolder parent, String group,
            List propertyItems) {
        CTabItem tabItem;

        // Group names are compared against the localized "common" text. That group is inserted at
        // index 0 (SWT.NONE), which places it first.
        if (group.equals(m_resourceBundle.getString("common"))) {
            tabItem = new CTabItem(parent, SWT.NONE, SWT.NONE);
        } else {
            tabItem = new CTabItem(parent, SWT.NONE);
        }

        // The page is created as a child of the folder and shown through setControl.
        final Composite container = new Composite(parent, SWT.NONE);
        tabItem.setControl(container);
        tabItem.setText(group);

        // Three columns, one row per property: icon, text, editor.
        final GridLayout layout = new GridLayout(3, false);
        layout.marginLeft = 6;
        layout.marginRight = 6;
        layout.marginTop = 6;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 6;
        layout.horizontalSpacing = 3;
        container.setLayout(layout);

        for (Iterator iter = propertyItems.iterator(); iter.hasNext();) {
            final IViewProperty propertyItem = (IViewProperty) iter.next();
            String name = propertyItem.getText();

            final Label iconLabel = new Label(container, SWT.NONE);
            GridData iconData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
            // The icon cell is fixed at 16x16, so the text column lines up even when getImage
            // returns null.
            iconData.heightHint = 16;
            iconData.widthHint = 16;
            iconLabel.setLayoutData(iconData);
            iconLabel.setImage(getImage(propertyItem.getIcon()));

            final Label label = new Label(container, SWT.NONE);
            label.setText(name);
            label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

            IDataType dataType = propertyItem.getDataType();
            GridData dataData = new GridData(GridData.GRAB_HORIZONTAL
                    | GridData.VERTICAL_ALIGN_BEGINNING);

            DataTypeEditorVisitor editorFactory = new DataTypeEditorVisitor(
                    container, SWT.NONE);

            AbstractPrimitiveValue value = (AbstractPrimitiveValue) dataType
                    .createValue();
            // If setValue throws, the stack trace is printed and the value keeps whatever
            // createValue gave it; an editor is still built for it.
            try {
                value.setValue(propertyItem.getValue());
            } catch (DataTypeException e) {
                e.printStackTrace();
            }

            // The value dispatches to the visitor, which builds an editor for its type inside
            // container; getEditor may return null.
            value.accept(editorFactory);

            final IDataTypeEditor editor = editorFactory.getEditor();
            final Control inputField = (Control) editor;

            // set dimension and layout datas
            if (inputField != null) {

                // Uses the editor's preferred width (SWT.DEFAULT is -1) as its width hint.
                dataData.widthHint = inputField.computeSize(-1, -1).x;

                // Every property gets a listener that writes editor changes straight back to
                // the property; properties disabled at this point start with disabled controls.
                value.addDataTypeListener(new IDataTypeListener() {
                    public final void onDataTypeEvent(DataTypeEvent e)
                            throws DataTypeException {
                        // type 1: the value has changed
                        if (e.getType() == 1) {
                            propertyItem.setValue(value.getValue());
                        }
                    }
                });
                if (!propertyItem.isEnabled()) {
                    inputField.setEnabled(false);
                    iconLabel.setEnabled(false);
                    label.setEnabled(false);
                }

            } else {
                // this label is a placeholder for the input field to avoid
                // problems with grid layout
                Label emptyLabel = new Label(container, SWT.NONE);
                // The three-column grid needs a third cell in every row; without one, the next
                // property's icon would fill this row's editor column.
                emptyLabel.setText("XXX");
            }

            // set indent to the right so that spacing will be between input
            // field and label, not iconLabel and label
            dataData.horizontalIndent = 20;

            if (inputField != null) {
                inputField.setLayoutData(dataData);
            }

            IViewPropertyListener listener = new IViewPropertyListener() {
                public final void onPropertyEvent(ViewPropertyEvent e) {
                    
                    // Events that arrive after this selector is disposed are ignored, so no
                    // disposed widget is touched.
                    if (isDisposed()) {
                        return;
                    }
                    
                    // type 1: property enabled, type 2: property disabled
                    switch (e.getType()) {
                    case 1:
                        iconLabel.setEnabled(true);
                        label.setEnabled(true);
                        if (inputField != null) {
                            inputField.setEnabled(true);
                        }
                        break;

                    case 2:
                        iconLabel.setEnabled(false);
                        label.setEnabled(false);
                        if (inputField != null) {
                            inputField.setEnabled(false);
                        }
                        break;
                        
                    default:
                        ;
                    }
                }
            };

            // The listener is recorded under its property so the dispose listener can remove
            // exactly this instance.
            propertyItem.addPropertyListener(listener);
            m_listenerMap.put(propertyItem, listener);
        }

        return tabItem;
    }
}
