/*
 * Extends the SWT CTabFolder into an IDE tab panel that reports which tab is visible, can maximize
 * its parent, and hides its PanelOwner parent when it has no tabs. Constructor style bits choose
 * optional behavior: bit 1 wires maximize, restore, close and double-click to IDE.toggleMaximized,
 * and bit 2 adds collapse-all and expand-all buttons that forward to the listener from
 * setExpandListener. showItem, shown and hidden send tabShown and tabHidden to the listener from
 * setTabVisibleStateChangeListener, using m_lastSelection as the remembered visible tab. redraw
 * keeps the back and next buttons and the parent's visibility in step with the tab count.
 */
package velsato.ide;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class TabFolderPanel extends CTabFolder {
   private final IDE m_ide;
   public static final int TYPE_MENU_NONE = 0;
   public static final int TYPE_MAXIMIZE = 1;
   public static final int TYPE_MENU_TREE = 2;
   private ToolItem expandButton;
   private ToolItem collapseButton;
   private ToolItem backButton;
   private ToolItem nextButton;
   private Composite toolBar;
   private ToolBar toolBarPrevNext;
   private ToolBar toolBarExpand;
   /**
    * Starts at -1 so the first redraw always sees a changed count and runs the parent hide/show
    * check.
    */
   private int lastItemCount = -1;
   public NavigatorLifecycleListener m_expandListener;
   public TabVisibleStateListener m_tabVisibleStateChangeListener;
   /**
    * Tab last passed to showItem; shown and hidden replay events for it, and showItem compares
    * against it to skip repeated selections.
    */
   private CTabItem m_lastSelection;

   public TabFolderPanel(final IDE ide, PanelOwner owner, int style) {
      super(owner, 8390784);
      this.m_ide = ide;
      this.setSimple(false);
      this.setBorderVisible(true);
      // Bit 1 is TYPE_MAXIMIZE; bit 2, TYPE_MENU_TREE, is tested further down for the expand
      // toolbar.
      if((style & 1) == 1) {
         this.setMaximizeVisible(true);
         this.addCTabFolder2Listener(new CTabFolder2Adapter() {
            public final void close(CTabFolderEvent ev) {
               // The close event arrives while the closing tab is still counted, so a count of 1
               // means the last tab is going and the maximized state is toggled with a null
               // composite.
               if(TabFolderPanel.this.getItemCount() == 1) {
                  ide.toggleMaximized((Composite)null);
               }

            }

            public final void restore(CTabFolderEvent ev) {
               // Ignored on an empty folder; the folder's parent, not the folder, is the composite
               // passed for maximizing or restoring.
               if(TabFolderPanel.this.getItemCount() > 0) {
                  ide.toggleMaximized(TabFolderPanel.this.getParent());
               }

            }

            public final void maximize(CTabFolderEvent ev) {
               if(TabFolderPanel.this.getItemCount() > 0) {
                  ide.toggleMaximized(TabFolderPanel.this.getParent());
               }

            }
         });
         this.addMouseListener(new MouseAdapter() {
            public final void mouseDoubleClick(MouseEvent arg0) {
               if(TabFolderPanel.this.getItemCount() > 0) {
                  ide.toggleMaximized(TabFolderPanel.this.getParent());
               }

            }
         });
      }

      this.toolBar = new Composite(this, 0);
      // Two columns with no margins or spacing place the prev/next toolbar and, when present, the
      // expand toolbar side by side in the top-right slot set at the end of the constructor.
      GridLayout gl_toolBar = new GridLayout(2, false);
      gl_toolBar.marginWidth = 0;
      gl_toolBar.marginHeight = 0;
      gl_toolBar.marginLeft = 0;
      gl_toolBar.marginTop = 0;
      gl_toolBar.marginRight = 0;
      gl_toolBar.marginBottom = 0;
      gl_toolBar.horizontalSpacing = 0;
      gl_toolBar.verticalSpacing = 0;
      this.toolBar.setLayout(gl_toolBar);
      this.toolBarPrevNext = new ToolBar(this.toolBar, 8388864);
      // Stays hidden until redraw finds more than one tab.
      this.toolBarPrevNext.setVisible(false);
      if((style & 2) == 2) {
         this.toolBarExpand = new ToolBar(this.toolBar, 8388864);
         this.collapseButton = new ToolItem(this.toolBarExpand, 8);
         this.collapseButton.setToolTipText(IDE.resourceBundle.getString("collapse.all"));
         this.collapseButton.setImage(IDE.collapseAll);
         this.collapseButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
               // Both tree buttons do nothing until setExpandListener has supplied a listener.
               if(TabFolderPanel.this.m_expandListener != null) {
                  TabFolderPanel.this.m_expandListener.collapseAll();
               }

            }
         });
         this.expandButton = new ToolItem(this.toolBarExpand, 8);
         this.expandButton.setToolTipText(IDE.resourceBundle.getString("expand.all"));
         this.expandButton.setImage(IDE.expandAll);
         this.expandButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
               if(TabFolderPanel.this.m_expandListener != null) {
                  TabFolderPanel.this.m_expandListener.expandAll();
               }

            }
         });
      }

      this.backButton = new ToolItem(this.toolBarPrevNext, 8);
      this.backButton.setImage(IDE.arrowLeft);
      this.backButton.setHotImage(IDE.arrowLeftHighlight);
      this.backButton.addSelectionListener(new SelectionAdapter() {
         public final void widgetSelected(SelectionEvent e) {
            int selection = TabFolderPanel.this.getSelectionIndex();
            // Stops at the first tab; redraw also disables this button while selection is 0.
            if(selection > 0) {
               TabFolderPanel.this.setSelection(selection - 1);
            }

         }
      });
      this.nextButton = new ToolItem(this.toolBarPrevNext, 8);
      this.nextButton.setImage(IDE.arrowRight);
      this.nextButton.setHotImage(IDE.arrowRightHighlight);
      this.nextButton.addSelectionListener(new SelectionAdapter() {
         public final void widgetSelected(SelectionEvent e) {
            int selection = TabFolderPanel.this.getSelectionIndex();
            if(selection < TabFolderPanel.this.getItemCount()) {
               TabFolderPanel.this.setSelection(selection + 1);
            }

         }
      });
      this.addListener(26, this.m_ide.activationListener);
      this.addListener(27, this.m_ide.activationListener);
      this.setTopRight(this.toolBar);
   }

   public final void shown() {
      // Re-sends tabShown for the remembered tab when the whole panel is shown again; skipped if
      // no tab was shown yet, no listener is set, or that tab was disposed.
      if(this.m_lastSelection != null && this.m_tabVisibleStateChangeListener != null && !this.m_lastSelection.isDisposed()) {
         this.m_tabVisibleStateChangeListener.tabShown(new TabEvent(this, this.m_lastSelection));
      }

   }

   public final void hidden() {
      if(this.m_lastSelection != null && this.m_tabVisibleStateChangeListener != null && !this.m_lastSelection.isDisposed()) {
         this.m_tabVisibleStateChangeListener.tabHidden(new TabEvent(this, this.m_lastSelection));
      }

   }

   @Override
   public final void showItem(CTabItem item) {
      super.showItem(item);
      // Sends events only on a real change: the previous tab gets tabHidden, unless disposed,
      // before the new one gets tabShown. m_lastSelection is updated even without a listener, so a
      // listener set later starts from the right tab.
      if(this.m_lastSelection != item && this.m_tabVisibleStateChangeListener != null) {
         if(this.m_lastSelection != null && !this.m_lastSelection.isDisposed()) {
            this.m_tabVisibleStateChangeListener.tabHidden(new TabEvent(this, this.m_lastSelection));
         }

         if(item != null) {
            this.m_tabVisibleStateChangeListener.tabShown(new TabEvent(this, item));
         }
      }

      this.m_lastSelection = item;
   }

   public final void setTabVisibleStateChangeListener(TabVisibleStateListener listener) {
      this.m_tabVisibleStateChangeListener = listener;
   }

   public final void setExpandListener(NavigatorLifecycleListener listener) {
      this.m_expandListener = listener;
   }

   @Override
   public final void redraw() {
      int count = this.getItemCount();
      // Parent visibility is re-evaluated only when the tab count changes; with hideIfEmpty,
      // dropping to 0 hides the parent and rising above 0 shows it, and both paths return without
      // painting.
      if(count != this.lastItemCount) {
         this.lastItemCount = count;
         PanelOwner parent = (PanelOwner)this.getParent();
         if(parent.hideIfEmpty) {
            if(count == 0 && !parent.hidden) {
               parent.hide();
               return;
            }

            if(count > 0 && parent.hidden) {
               parent.show();
               return;
            }
         }
      }

      // Painting and button updates are skipped while the folder is not visible.
      if(!this.isVisible()) {
         return;
      }

      super.redraw();
      if(this.toolBarPrevNext != null && !this.toolBarPrevNext.isDisposed()) {
         // Example: with three tabs and tab 0 selected, back is disabled and next enabled;
         // selecting tab 2 enables back and disables next. With one tab or none the toolbar is
         // hidden.
         this.toolBarPrevNext.setVisible(count > 1);
         if(count > 1) {
            int selection = this.getSelectionIndex();
            this.backButton.setEnabled(selection > 0);
            this.nextButton.setEnabled(selection < count - 1);
         }
      }

   }
}
