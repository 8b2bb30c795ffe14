/*
 * A preference page that edits one list of exclusion filter strings in a single-column table with
 * Add and Remove buttons. The filters list mirrors the table rows: createContents loads it through
 * loadFilters, syncFilters rebuilds it after every in-place edit or removal, and performOk
 * compares it with a fresh load so that storeFilters runs only on a real change. One selection
 * listener serves the table and both buttons and dispatches on the event source. A shared
 * TableEditor places a Text over a row for in-place editing.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.file.FileUtils;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class GlobalExclusionFiltersPage extends PreferencePage {
   private static final ResourceBundle bundle =
      ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
   private Table filterTable;
   private TableEditor tableEditor;
   private TableColumn column;
   private Button addButton;
   private Button removeButton;
   private SelectionAdapter selectionListener;
   /**
    * Holds the last width applied to the column, so resizes that leave the client width unchanged
    * skip setWidth.
    */
   private int columnWidth;
   /**
    * Holds the row texts in table order. It is null until createContents runs, and performOk
    * relies on that.
    */
   private List filters;
   /**
    * Set true only when performOk wrote changed filters; nothing shown resets it.
    */
   public boolean modified;

   public GlobalExclusionFiltersPage() {
      super(bundle.getString("exclusion.filters.title"));
   }

   public final Control createContents(Composite parent) {
      Composite container = new Composite(parent, 0);
      GridLayout layout;
      (layout = new GridLayout(2, false)).marginHeight = 6;
      layout.marginWidth = 6;
      layout.verticalSpacing = 6;
      layout.horizontalSpacing = 12;
      container.setLayout(layout);
      Label infoLabel;
      (infoLabel = new Label(container, 0)).setText(bundle.getString("exclusion.filters.info"));
      GridData labelData;
      (labelData = new GridData(768)).horizontalSpan = 2;
      infoLabel.setLayoutData(labelData);
      this.filterTable = new Table(container, 67588);
      GridData tableData = new GridData(1808);
      this.filterTable.setLayoutData(tableData);
      // One editor is reused for every row, and disposeEditor drops its previous Text before a new
      // one is attached.
      this.tableEditor = new TableEditor(this.filterTable);
      this.tableEditor.horizontalAlignment = 16384;
      this.tableEditor.grabHorizontal = true;
      this.tableEditor.grabVertical = true;
      this.selectionListener = new SelectionAdapter() {
         // Default selection on a row opens that row for editing. Plain selection of the table
         // does nothing.
         public final void widgetDefaultSelected(SelectionEvent event) {
            Object source;
            if ((source = event.getSource()) == GlobalExclusionFiltersPage.this.filterTable) {
               GlobalExclusionFiltersPage.this.editItem(GlobalExclusionFiltersPage.this.filterTable.indexOf((TableItem)event.item));
            }
         }

         public final void widgetSelected(SelectionEvent event) {
            Object source;
            if ((source = event.getSource()) == GlobalExclusionFiltersPage.this.filterTable) {
               return;
            } else if (source == GlobalExclusionFiltersPage.this.addButton) {
               // Add creates a blank row and opens its editor at once. If the row is left empty,
               // the commit removes it again.
               GlobalExclusionFiltersPage.this.addItem(null);
            } else {
               if (source == GlobalExclusionFiltersPage.this.removeButton) {
                  GlobalExclusionFiltersPage.this.removeSelected();
               }

            }
         }
      };
      this.filterTable.addSelectionListener(this.selectionListener);
      this.filterTable.setHeaderVisible(false);
      this.column = new TableColumn(this.filterTable, 16384);
      Composite buttonPanel = new Composite(container, 0);
      buttonPanel.setLayoutData(new GridData(2));
      GridLayout buttonLayout;
      (buttonLayout = new GridLayout(1, true)).marginTop = 0;
      buttonLayout.marginBottom = 0;
      buttonLayout.verticalSpacing = 0;
      buttonLayout.marginHeight = 0;
      buttonLayout.marginWidth = 0;
      buttonPanel.setLayout(buttonLayout);
      this.addButton = new Button(buttonPanel, 8);
      this.addButton.setText(bundle.getString("add"));
      this.addButton.setLayoutData(new GridData(768));
      this.addButton.addSelectionListener(this.selectionListener);
      this.removeButton = new Button(buttonPanel, 8);
      this.removeButton.setText(bundle.getString("remove"));
      this.removeButton.setLayoutData(new GridData(768));
      this.removeButton.addSelectionListener(this.selectionListener);
      // Keeps the single column as wide as the table's client area, so the header-less table shows
      // one full-width column.
      this.filterTable.addControlListener(new ControlAdapter() {
         public final void controlResized(ControlEvent event) {
            GlobalExclusionFiltersPage.this.resizeColumn();
         }
      });
      // addItem with non-null text only adds and selects the row, so loading opens no editor and
      // needs no syncFilters.
      this.filters = loadFilters();
      Iterator iterator = this.filters.iterator();

      while(iterator.hasNext()) {
         String filter = (String)iterator.next();
         this.addItem(filter);
      }

      return container;
   }

   private void resizeColumn() {
      int width;
      // A resize that changes only the height leaves the width equal to columnWidth and does
      // nothing.
      if ((width = this.filterTable.getClientArea().width) != this.columnWidth) {
         this.column.setWidth(width);
         this.columnWidth = width;
      }

   }

   @Override
   public final void performDefaults() {
      if (!this.filterTable.isDisposed()) {
         this.filters = loadFilters();
         this.filterTable.removeAll();
         Iterator iterator = this.filters.iterator();

         while(iterator.hasNext()) {
            String filter = (String)iterator.next();
            this.addItem(filter);
         }
      }

      super.performDefaults();
      this.setValid(true);
   }

   @Override
   public final boolean performOk() {
      List globalFilters = loadFilters();
      // filters is null when createContents never ran. Settings are written only when the list
      // differs from a fresh read of the stored filters.
      if (this.filters != null && !this.filters.equals(globalFilters)) {
         storeFilters(this.filters);
         this.modified = true;
      }

      return super.performOk();
   }

   /**
    * The stored filters, as a list the page may change: the global ones here.
    */
   public List loadFilters() {
      return new ArrayList(FileUtils.getGlobalExclusionFilters());
   }

   /**
    * Stores the edited filters: the global ones here.
    */
   public void storeFilters(List filters) {
      // Writes the list under the key exclude. performOk calls this only when the list differs
      // from the stored one.
      new DeveloperSettings("velsato.util.filefilters").putList("exclude", filters);
   }

   private void disposeEditor() {
      Control editor;
      // Both editing and committing call this, so it must tolerate an editor that is missing or
      // already disposed.
      if ((editor = this.tableEditor.getEditor()) != null && !editor.isDisposed()) {
         editor.dispose();
      }

   }

   /**
    * Opens a Text over the given row after closing any editor still open. The row keeps its old
    * text until commitEdit copies the new value.
    */
   private void editItem(int index) {
      this.disposeEditor();
      TableItem item;
      if ((item = this.filterTable.getItem(index)) == null) {
         return;
      } else {
         Text text = new Text(this.filterTable, 4);
         String originalText = item.getText();
         text.setText(originalText);
         text.setFocus();
         // The editor height is the Text's preferred height, which may exceed the row height.
         this.tableEditor.minimumHeight = text.computeSize(-1, -1).y;
         Rectangle bounds = item.getBounds(0);
         // Gives half the height difference, because the subtraction happens before the shift. An
         // editor of 24 over a row of 18 gives 3, so a row at y 1 would overflow the top, and the
         // editor is aligned to the top instead of centered.
         int offset = this.tableEditor.minimumHeight - bounds.height >> 1;
         // keep the editor inside the visible client area
         if (bounds.y - offset < 0) {
            this.tableEditor.verticalAlignment = 128;
         } else if (bounds.y + bounds.height + offset > this.filterTable.getClientArea().height) {
            this.tableEditor.verticalAlignment = 1024;
         } else {
            this.tableEditor.verticalAlignment = 16777216;
         }

         this.tableEditor.setEditor(text, item, 0);
         // Besides key traversal, this event also commits the current text.
         text.addListener(27, new Listener() {
            public final void handleEvent(Event event) {
               GlobalExclusionFiltersPage.this.commitEdit(item, text);
            }
         });
         text.addTraverseListener(new TraverseListener() {
            public final void keyTraversed(TraverseEvent event) {
               switch(event.detail) {
               // Restores the original text and falls through to the commit, so this traversal
               // keeps the old value. On a new blank row that empty value removes the row.
               case 2:
                  text.setText(originalText);
               case 4:
               case 8:
               case 16:
                  GlobalExclusionFiltersPage.this.commitEdit(item, text);
                  break;
               default:
                  break;
               }

            }
         });
      }
   }

   private void commitEdit(TableItem item, Text text) {
      String value;
      // A non-empty value replaces the row text. An empty value deletes the row, so clearing a row
      // is how it is removed in place.
      if ((value = text.getText()) != null && value.length() > 0) {
         item.setText(value);
         this.disposeEditor();
      } else {
         this.disposeEditor();
         int index;
         this.filterTable.remove(index = this.filterTable.indexOf(item));
         // After a removal the same index stays selected, or the new last row when the removed row
         // was last. Removing index 2 of 3 rows selects index 1.
         if (index >= this.filterTable.getItemCount()) {
            this.filterTable.setSelection(this.filterTable.getItemCount() - 1);
         } else {
            this.filterTable.setSelection(index);
         }
      }

      this.syncFilters();
   }

   private void syncFilters() {
      // Rebuilds the list from all rows instead of patching it, so its order and count match the
      // table.
      this.filters.clear();
      TableItem[] items = this.filterTable.getItems();
      int count = items.length;

      for(int i = 0; i < count; ++i) {
         TableItem item = items[i];
         this.filters.add(item.getText());
      }

   }

   private void addItem(String filter) {
      TableItem item = new TableItem(this.filterTable, 0);
      if (filter != null) {
         item.setText(filter);
      }

      // Selects the new row. A null filter then opens the editor on it, and the row stays blank
      // until committed.
      this.filterTable.setSelection(new TableItem[]{item});
      int index = this.filterTable.indexOf(item);
      if (filter == null) {
         this.editItem(index);
      }

   }

   private void removeSelected() {
      int index;
      // Does nothing when no row is selected. Otherwise the selection moves as in commitEdit and
      // the list is resynced.
      if ((index = this.filterTable.getSelectionIndex()) >= 0) {
         this.filterTable.remove(index);
         if (index >= this.filterTable.getItemCount()) {
            this.filterTable.setSelection(this.filterTable.getItemCount() - 1);
         } else {
            this.filterTable.setSelection(index);
         }

         this.syncFilters();
      }

   }
}
