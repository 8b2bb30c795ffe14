/*
 * AWT dialog that loads picture-editor preferences from an AppProperties store into public fields,
 * shows them as checkboxes and count fields, and writes every field back on saveSettings. The
 * count fields are applied on each text change and clamped, while checkbox states are only copied
 * into fields when saveSettings runs. addProject, removeProject and clearProjects persist the
 * project list at once, and each also calls saveSettings, which writes the current checkbox states
 * too. OK runs confirm (save, hide, dispose), while closing the window disposes without saving.
 */
package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public final class PreferencesDialog extends Dialog
{
  /**
   * Backing store; the setters and saveSettings write to it, and saveFile persists it.
   */
  public AppProperties settings;

  public boolean loadProjectOnStartup;
  public boolean autoBackup;
  public boolean showGrid;
  public boolean animate;
  public boolean hideOnStartup;
  /**
   * Window geometry read from the store and written back by saveSettings; nothing in this dialog
   * changes it.
   */
  public int positionX;
  public int positionY;
  public int width;
  public int height;
  public int undoCount;
  public int backupCount;
  public String saveDir;
  public String openDir;
  public String exportDir;
  /**
   * Project file names as read from the store; addProject and removeProject keep out null and
   * duplicates.
   */
  public Vector projectList;

  public Font font;
  public Button okButton;
  public Checkbox showGridCheckbox;
  public Checkbox loadProjectCheckbox;
  public Checkbox autoBackupCheckbox;
  public Label backupCountLabel;
  public Label backupCountSuffixLabel;
  public Checkbox animateCheckbox;
  public Label undoCountLabel;
  public TextField backupCountField;
  public TextField undoCountField;
  public Container settingsPanel;

  public PreferencesDialog(Frame owner, AppProperties store, boolean showProjectCheckbox)
  {
    // The second argument is Dialog's modal flag, so the dialog is modal exactly when the project
    // checkbox is enabled below.
    super(owner, showProjectCheckbox);
    font = new Font(null, Font.PLAIN, 12);
    okButton = new Button(PictureEditMessages.getString("ok"));
    showGridCheckbox = new Checkbox(PictureEditMessages.getString("dialog.prefs.showgrid"));
    loadProjectCheckbox = new Checkbox();
    loadProjectCheckbox = new Checkbox(PictureEditMessages.getString("dialog.prefs.load.project"));
    autoBackupCheckbox = new Checkbox(PictureEditMessages.getString("dialog.prefs.auto.backup"));
    backupCountField = new TextField();
    backupCountLabel = new Label(PictureEditMessages.getString("dialog.prefs.backup.count1"));
    backupCountSuffixLabel = new Label(PictureEditMessages.getString("dialog.prefs.backup.count2"));
    animateCheckbox = new Checkbox(PictureEditMessages.getString("dialog.prefs.animate"));
    undoCountField = new TextField();
    undoCountLabel = new Label(PictureEditMessages.getString("dialog.prefs.undos.per.image"));
    settingsPanel = new Container();
    setResizable(false);
    this.settings = store;
    // Defaults apply when a key is absent, such as an undo count of 5, a backup count of 10 and a
    // size of 800x600.
    loadProjectOnStartup = store.getBoolean("piced.load.on.startup", true);
    autoBackup = store.getBoolean("piced.auto.backup", true);
    showGrid = store.getBoolean("piced.show.grid", false);
    animate = store.getBoolean("piced.animate", false);
    hideOnStartup = store.getBoolean("piced.hide.on.startup", false);
    positionX = store.getInt("piced.x.position", 0);
    positionY = store.getInt("piced.y.position", 0);
    width = store.getInt("piced.width", 800);
    height = store.getInt("piced.height", 600);
    undoCount = store.getInt("piced.undos", 5);
    backupCount = store.getInt("piced.backup.count", 10);
    saveDir = store.getStringOrDefault("piced.save.dir", ".\\");
    openDir = store.getStringOrDefault("piced.open.dir", ".\\");
    exportDir = store.getStringOrDefault("piced.export.dir", ".\\");
    projectList = store.getStringList("piced.project.list");
    setFont(font);
    Container buttonRow;
    GridBagLayout layout;
    GridBagConstraints c;
    
    buttonRow = new Container();
    layout = new GridBagLayout();
    c = new GridBagConstraints();
    setLayout(layout);
    setResizable(false);
    c.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row for each component added with c, so settingsPanel and buttonRow stack
    // vertically.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    c.insets = new Insets(12, 12, 0, 12);
    layout.setConstraints(settingsPanel, c);
    add(settingsPanel);
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(12, 0, 0, 12);
    layout.setConstraints(buttonRow, c);
    add(buttonRow);
    // The six rows match the six components added below (three checkboxes, the undo row, the
    // auto-backup checkbox and the backup row); a seventh component would make GridLayout add a
    // column.
    GridLayout settingsLayout = new GridLayout(6, 1);
    settingsPanel.setLayout(settingsLayout);
    settingsLayout.setHgap(0);
    settingsLayout.setVgap(4);
    buttonRow.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonRow.add(okButton);

    // Settings
    setVisible(false);
    setTitle(PictureEditMessages.getString("dialog.prefs.title"));
    showGridCheckbox.setState(showGrid);
    settingsPanel.add(showGridCheckbox);
    loadProjectCheckbox.setState(loadProjectOnStartup);
    // The checkbox is shown but disabled when showProjectCheckbox is false, and saveSettings still
    // saves its state.
    loadProjectCheckbox.setEnabled(showProjectCheckbox);
    settingsPanel.add(loadProjectCheckbox);
    animateCheckbox.setState(animate);
    settingsPanel.add(animateCheckbox);

    // undos
    Container undoRow = new Container();
    FlowLayout undoRowLayout = new FlowLayout(FlowLayout.LEFT);
    undoRowLayout.setVgap(0);
    undoRowLayout.setHgap(0);
    undoRow.setLayout(undoRowLayout);
    undoRow.add(undoCountLabel);
    undoRow.add(undoCountField);
    settingsPanel.add(undoRow);
    undoCountField.setText(String.valueOf(undoCount));
    autoBackupCheckbox.setState(autoBackup);
    settingsPanel.add(autoBackupCheckbox);

    // Backups
    Container backupRow = new Container();
    FlowLayout backupRowLayout = new FlowLayout(FlowLayout.LEFT);
    backupRowLayout.setVgap(0);
    backupRow.setLayout(backupRowLayout);
    backupRow.add(backupCountLabel);
    backupRow.add(backupCountField);
    backupCountField.setText(String.valueOf(backupCount));
    backupRow.add(backupCountSuffixLabel);
    // The backup count controls start enabled only when automatic backup is on; the item listener
    // below keeps them in step with the checkbox.
    backupCountLabel.setEnabled(autoBackup);
    backupCountField.setEnabled(autoBackup);
    backupCountSuffixLabel.setEnabled(autoBackup);
    settingsPanel.add(backupRow);

    // window admin
    this.addWindowListener(new WindowAdapter() 
    {
      @Override
      public final void windowClosing(WindowEvent e) 
      {
        // Closing only disposes: checkbox changes are not saved, though count changes already sit
        // in the fields for the next saveSettings.
        if (e.getSource() == PreferencesDialog.this) 
        {
          PreferencesDialog.this.close();
        }
      }
    });
    ActionListener actionListener;

    actionListener = new ActionListener ()
    {
      public final void actionPerformed(ActionEvent e)
      {
        if (e.getSource() == PreferencesDialog.this.okButton)
        {
          PreferencesDialog.this.confirm();
        }
      }
    };
    okButton.addActionListener(actionListener);
    TextListener textListener;

    textListener = new TextListener() 
    {
      public final void textValueChanged(TextEvent e)
      {
        // Each edit reparses the field, so typed counts take effect before OK is pressed.
        if (e.getSource() == PreferencesDialog.this.undoCountField)
        {
          PreferencesDialog.this.applyUndoCount();
        }
        else
        {
          if (e.getSource() == PreferencesDialog.this.backupCountField)
          {
            PreferencesDialog.this.applyBackupCount();
          }
        }
      }
    };
    this.undoCountField.addTextListener(textListener);
    this.backupCountField.addTextListener(textListener);
    ItemListener itemListener;

    itemListener = new ItemListener() 
    {
      public final void itemStateChanged(ItemEvent e)
      {
        if (e.getSource() == PreferencesDialog.this.autoBackupCheckbox)
        {
          boolean value;
          
          value = PreferencesDialog.this.autoBackupCheckbox.getState();
          PreferencesDialog.this.backupCountLabel.setEnabled(value);
          PreferencesDialog.this.backupCountField.setEnabled(value);
          PreferencesDialog.this.backupCountSuffixLabel.setEnabled(value);
        }
      }
    };
    this.autoBackupCheckbox.addItemListener(itemListener);
  }
  public final void setHideOnStartup(boolean newHideOnStartup)
  {
    hideOnStartup = newHideOnStartup;
    // hideOnStartup is persisted only here, because saveSettings does not write it.
    settings.setBoolean("piced.hide.on.startup", hideOnStartup);
    // saveSettings also copies the current checkbox states and writes every other setting.
    saveSettings();
  }
  public final void removeProject(String fileName)
  {
    if (fileName == null)
    {
      return;
    }
    if (!projectList.contains(fileName))
    {
      return;
    }
    projectList.removeElement(fileName);
    // The whole list is rewritten as an array value on each change.
    settings.setArray("piced.project.list", projectList.toArray());
    saveSettings();
  }
  public final void addProject(String fileName)
  {
    if (fileName == null)
    {
      return;
    }
    if (projectList.contains(fileName))
    {
      return;
    }
    projectList.add(fileName);
    settings.setArray("piced.project.list", projectList.toArray());
    saveSettings();
  }
  public final void clearProjects()
  {
    projectList.removeAllElements();
    // Clearing stores an empty string under the list key instead of an empty array.
    settings.setString("piced.project.list", "");
    saveSettings();
  }
  public final String[] getProjects()
  {
    String[] value;
    
    // Returns null, not an empty array, when there are no projects.
    if (projectList == null || projectList.size() == 0)
    {
      return null;
    }
    value = new String[projectList.size()];
    projectList.copyInto(value);
    return value;
  }
  public final void saveSettings()
  {
    // Checkbox states are read first, so the fields and the store match what the dialog shows.
    loadProjectOnStartup = loadProjectCheckbox.getState();
    autoBackup = autoBackupCheckbox.getState();
    showGrid = showGridCheckbox.getState();
    animate = animateCheckbox.getState();
    settings.setBoolean("piced.load.on.startup", loadProjectOnStartup);
    settings.setBoolean("piced.auto.backup", autoBackup);
    settings.setBoolean("piced.show.grid", showGrid);
    settings.setBoolean("piced.animate", animate);
    settings.setInt("piced.x.position", positionX);
    settings.setInt("piced.y.position", positionY);
    settings.setInt("piced.width", width);
    settings.setInt("piced.height", height);
    settings.setInt("piced.undos", undoCount);
    settings.setInt("piced.backup.count", backupCount);
    settings.setString("piced.save.dir", saveDir);
    settings.setString("piced.open.dir", openDir);
    settings.setString("piced.export.dir", exportDir);
    // Persists the store once, after all values are set.
    settings.saveFile();
  }
  @Override
  public final void setVisible(boolean b)
  {
    Rectangle bounds;
    Rectangle position;

    if (b)
    {
      // Refreshes the count fields from the current counts, so a reopened dialog shows the clamped
      // values.
      backupCountField.setText(String.valueOf(backupCount));
      undoCountField.setText(String.valueOf(undoCount));
      pack();
      bounds = getParent().getBounds();
      position = getBounds();
      // Centers the dialog on its parent after pack has fixed its size: a parent at (100,50) sized
      // 800x600 with a 300x200 dialog gives the location (350,250).
      setLocation(bounds.x + (bounds.width - position.width) / 2, bounds.y + (bounds.height - position.height) / 2);
    }
    super.setVisible(b);
  }
  public final void close()
  {
    // Errors from dispose are swallowed, so close never throws.
    try
    {
      dispose();
      return;
    }
    catch (Exception e)
    {
      return;
    }
  }
  public final void applyBackupCount()
  {
    String str = backupCountField.getText();
    // An entry that doesn't parse, such as an empty field during editing, leaves backupCount at
    // its previous value.
    try
    {
      backupCount = Integer.parseInt(str);
    }
    catch (NumberFormatException numberformatexception)
    {}
    // Clamps the value to 1..30 and rewrites the field, so typing 45 shows 30 and typing 0 shows
    // 1. Any text event from the rewrite reparses an in-range value and changes nothing further.
    if (backupCount > 30)
    {
      backupCount = 30;
      backupCountField.setText(String.valueOf(backupCount));
    }
    if (backupCount < 1)
    {
      backupCount = 1;
      backupCountField.setText(String.valueOf(backupCount));
    }
  }
  public final void applyUndoCount()
  {
    String str = undoCountField.getText();
    try
    {
      undoCount = Integer.parseInt(str);
    }
    catch (NumberFormatException numberformatexception)
    {}
    // Same clamping as for backups, with the range 1..255.
    if (undoCount > 255)
    {
      undoCount = 255;
      undoCountField.setText(String.valueOf(undoCount));
    }
    if (undoCount < 1)
    {
      undoCount = 1;
      undoCountField.setText(String.valueOf(undoCount));
    }
  }
  public final void confirm()
  {
    // Unlike closing the window, OK persists the settings before disposing.
    saveSettings();
    setVisible(false);
    close();
  }
}
