/*
 * Modal AWT dialog that loads the editor's preferences from Settings when it is constructed and
 * shows three checkboxes and an undo-count field. Closing the window disposes it without applying
 * anything. The OK button hides it, copies the checkbox states into the fields and saves. Fields
 * with no control (directories, window geometry, selections, instrument, beat, add string
 * position) are read and written through the same keys, with whatever values they hold at save
 * time. Layout is absolute: children are placed in content coordinates and shifted by the frame
 * insets once the peer exists.
 */
package velsato.tools.MelodyEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog to edit the options of the Melody Editor tool...
 */
public final class PreferencesDialog extends Dialog {
   /**
    * Each field is read from Settings, or gets its fallback, once per dialog instance, at
    * construction.
    */
   public boolean loadOnStartup = Settings.getBoolean("meled.load.on.startup", false);
   public boolean autoBackup = Settings.getBoolean("meled.auto.backup", true);
   public boolean showPopup = Settings.getBoolean("meled.show.popup", true);
   public String saveDir = Settings.getString("meled.save.dir", ".");
   public String openDir = Settings.getString("meled.open.dir", ".");
   public String importDir = Settings.getString("meled.import.dir", ".");
   public String projectPath = Settings.getString("meled.project.path", "");
   public int xPosition = Settings.getInt("meled.x.position", 0);
   public int yPosition = Settings.getInt("meled.y.position", 0);
   public int width = Settings.getInt("meled.width", 800);
   public int height = Settings.getInt("meled.height", 600);
   public int selectedNote = Settings.getInt("meled.selected.note", 0);
   public int selectedModifier = Settings.getInt("meled.selected.modifier", -1);
   public int selectedEsis = Settings.getInt("meled.selected.esis", -1);
   public int undos = Settings.getInt("meled.undos", 5);
   public int instrument = Settings.getInt("meled.instrument", 0);
   public int beat = Settings.getInt("meled.beat", 60);
   public int addStringPos = Settings.getInt("meled.add.string.pos", 0);
   public Button okButton = new Button(Messages.translate("ok"));
   public Checkbox loadProjectCheckbox =
      new Checkbox(Messages.translate("dialog.prefs.load.project"));
   public Checkbox autoBackupCheckbox =
      new Checkbox(Messages.translate("dialog.prefs.auto.backup"));
   public Checkbox showPopupCheckbox =
      new Checkbox(Messages.translate("dialog.prefs.show.popup"));
   public TextField undosField = new TextField();
   public Label undosLabel =
      new Label(Messages.translate("dialog.prefs.undos"));
   
   /**
    * Guards addNotify so the inset shift and resize happen only once, even if the peer is created
    * again.
    */
   public boolean insetsApplied = false;

///// Construction /////////////////////////////////////////////////////////

   public PreferencesDialog(Frame parent) {
      super(parent, /*modal:*/true);
      setTitle(Messages.translate("dialog.prefs.title"));
      setLayout(null);
      // The 320x160 size describes the content area; addNotify later grows it by the insets.
      setSize(320, 160);
      setVisible(false);
      
      add(okButton);
      // The button is anchored bottom-right relative to 320x160, landing at x 235, y 125.
      okButton.setBounds(getWidth() - 85, getHeight() - 35, 78, 27);
      add(loadProjectCheckbox);
      loadProjectCheckbox.setState(loadOnStartup);
      loadProjectCheckbox.setBounds(12, 12, 296, 24);
      add(autoBackupCheckbox);
      autoBackupCheckbox.setState(autoBackup);
      autoBackupCheckbox.setBounds(12, 36, 296, 24);
      add(showPopupCheckbox);
      showPopupCheckbox.setState(showPopup);
      showPopupCheckbox.setBounds(12, 60, 296, 24);
      add(undosField);
      undosField.setText(String.valueOf(undos));
      // The field sits below the separator that paint draws at y 90, keeping both in the same
      // content coordinates.
      undosField.setBounds(12, 100, 30, 20);
      add(undosLabel);
      undosLabel.setBounds(50, 100, 296, 20);
   
      addWindowListener(new WindowAdapter() {
         @Override
         public final void windowClosing(WindowEvent e) {
            Object o;
            // Only closing events from this dialog itself close it, and this path never applies
            // the checkbox states.
            if ((o = e.getSource()) == PreferencesDialog.this)
               close(false);
         }
      });
      ActionListener al = new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            Object o;
            if ((o = e.getSource()) == okButton)
               confirm();
         }
      };
      okButton.addActionListener(al);
      
      TextListener tl = new TextListener() {
         public final void textValueChanged(TextEvent e) {
            Object o;
            // Every edit of the undo field is validated at once, so after any edit undos lies in
            // 1..255.
            if ((o = e.getSource()) == undosField)
               applyUndos();
         }
      };
      undosField.addTextListener(tl);
   }

///// Painting /////////////////////////////////////////////////////////////

   @Override
   public final void paint(Graphics g) {
      Insets insets = getInsets();
      g.setColor(Color.lightGray);
      // Draws a sunken 3D rectangle one pixel high as a separator. Painting uses frame
      // coordinates, so it adds the insets that addNotify also applied to the children.
      g.draw3DRect(insets.left + 6, insets.top + 90,
                   getWidth() - insets.left - insets.right - 12, 1, false);
   }
   
///// Closing & saving /////////////////////////////////////////////////////

   public final void close(boolean apply) {
      // The undo count is not read here because applyUndos already copies each edit into undos.
      if (apply) {
         loadOnStartup = loadProjectCheckbox.getState();
         autoBackup = autoBackupCheckbox.getState();
         showPopup = showPopupCheckbox.getState();
         saveSettings();
      }
      try {
         // Any exception from dispose is ignored, so close returns normally whether or not
         // settings were applied.
         dispose();
      } catch (Exception ex) {
      }
   }
   
   public final void saveSettings() {
      // These keys match those read by the field initialisers, so a value saved here is what the
      // next dialog instance loads.
      Settings.setBoolean("meled.load.on.startup", loadOnStartup);
      Settings.setBoolean("meled.auto.backup", autoBackup);
      Settings.setBoolean("meled.show.popup", showPopup);
      Settings.setString("meled.save.dir", saveDir);
      Settings.setString("meled.open.dir", openDir);
      Settings.setString("meled.import.dir", importDir);
      Settings.setString("meled.project.path", projectPath);
      Settings.setInt("meled.x.position", xPosition);
      Settings.setInt("meled.y.position", yPosition);
      Settings.setInt("meled.width", width);
      Settings.setInt("meled.height", height);
      Settings.setInt("meled.selected.note", selectedNote);
      Settings.setInt("meled.selected.modifier", selectedModifier);
      Settings.setInt("meled.selected.esis", selectedEsis);
      Settings.setInt("meled.undos", undos);
      Settings.setInt("meled.instrument", instrument);
      Settings.setInt("meled.beat", beat);
      Settings.setInt("meled.add.string.pos", addStringPos);
      Settings.save();
   }
   
///// Add insets to self ///////////////////////////////////////////////////

   @Override
   public final void addNotify() {
      // The size is taken before the peer exists, while it still describes the intended content
      // area.
      Dimension d = getSize(); 
      super.addNotify();
      if (insetsApplied)
         return;

      // get the insets
      Insets insets = getInsets();        
     
      // change the size, so that the area remains the same
      setSize(insets.left + insets.right + d.width,
              insets.top + insets.bottom + d.height);

      // offset the children
      Component[] comp = getComponents();
      // Each child moves by the insets; with left 4 and top 23, the checkbox at (12,12) goes to
      // (16,35).
      for(int i = 0; i < comp.length; i++) {
         Point p;

         p = comp[i].getLocation();
         p.translate(insets.left, insets.top);
         comp[i].setLocation(p);
      }
      insetsApplied = true;
   }

///// Visibility ///////////////////////////////////////////////////////////

   @Override
   public final void setVisible(boolean b) {
      if (b) {
         // Centres the dialog over its parent; a 328x183 dialog over a parent at (100,50) sized
         // 800x600 goes to (336,258).
         Rectangle parent = getParent().getBounds();
         Rectangle r;
         setLocation(parent.x + (parent.width - (r = getBounds()).width) / 2,
                     parent.y + (parent.height - r.height) / 2);
         // Only this checkbox is re-synced from its field on each show, so an outside change to
         // showPopup appears while the other two checkboxes keep their last state.
         showPopupCheckbox.setState(showPopup);
      }
      super.setVisible(b);
   }
   
///// Validate the input ///////////////////////////////////////////////////
   
   public final void applyUndos() {
      // The last accepted count is remembered so non-numeric or empty text restores it, e.g.
      // typing "x" over "5" puts "5" back.
      String defaultString = String.valueOf(undos);
      String newString = undosField.getText();
      try {
         undos = Integer.parseInt(newString);
      } catch (NumberFormatException e) {
         undosField.setText(defaultString);
      }
      // Out-of-range values are clamped and the field rewritten, so 300 becomes 255 and 0 or any
      // negative number becomes 1.
      if (undos > 255) {
         undos = 255;
         undosField.setText(String.valueOf(undos));
      }
      if (undos < 1) {
         undos = 1;
         undosField.setText(String.valueOf(undos));
      }
   }
   
//// OK button clicked ///////////////////////////////////////////////////
   
   public final void confirm() {
      // The dialog is hidden first, then close(true) applies the checkbox states, saves every
      // preference and disposes.
      setVisible(false);
      close(true);
   }
}
