/*
 * Presents a modal AWT dialog for seven on/off preferences and the number of undo steps. It also
 * holds a larger set of editor settings as public fields, loaded from FontEditSettings when the
 * dialog is built. Showing the dialog packs it, centres it on its parent and resets each checkbox
 * from its field. The OK button copies the checkbox states into the fields, then savePreferences
 * writes every field back and saves. Closing the window only disposes the dialog. The undo count
 * is parsed and clamped on each text change, apart from the OK step.
 */
package velsato.tools.FontEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Preferences dialog. Allows to edit program settings.
 */
public final class PreferencesDialog extends Dialog
{

    // Components 
    public Button okButton = new Button( "    " + FontEditResources.getMessage( "ok" ) + "    " );
    /**
     * Each checkbox mirrors one boolean field. Adding a box needs matching lines in the
     * constructor, setVisible, closeDialog and savePreferences so that the box and its field stay
     * paired.
     */
    public Checkbox showFirstLettersBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.show.first.letters" ) );
    public Checkbox loadProjectBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.load.project" ) );
    public Checkbox autoBackupBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.auto.backup" ) );
    public Checkbox hideItemsBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.hide.items" ) );
    public Checkbox showUnicodeBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.show.unicode" ) );
    public Checkbox showPopupBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.show.popup" ) );
    public Checkbox showBaselineBox = new Checkbox( FontEditResources.getMessage( "dialog.prefs.show.baseline" ) );
    /**
     * Its edited value reaches undos through validateUndos, not through closeDialog.
     */
    public TextField undosField = new TextField();
    public Label undosLabel = new Label( FontEditResources.getMessage( "dialog.prefs.undos.per.letter" ) );
    /**
     * Laid out in the constructor as a GridLayout of seven rows, one per checkbox.
     */
    public Container settingsPanel = new Container();

    // Data
    public boolean showFirstLetters = FontEditSettings.getBoolean( "fonted.show.first.letters", false ); // NOI18N
    /**
     * Every data field is read from FontEditSettings when the dialog is built, with the second argument
     * as the fallback. savePreferences writes each one back under the same key.
     */
    public boolean loadOnStartup = FontEditSettings.getBoolean( "fonted.load.on.startup", false ); // NOI18N
    public boolean autoBackup = FontEditSettings.getBoolean( "fonted.auto.backup", true ); // NOI18N
    public boolean hideItems = FontEditSettings.getBoolean( "fonted.hide.items", true ); // NOI18N
    public boolean allUnicode = FontEditSettings.getBoolean( "fonted.all.unicode", false ); // NOI18N
    public boolean showPopup = FontEditSettings.getBoolean( "fonted.show.popup", true ); // NOI18N
    public boolean showBaseline = FontEditSettings.getBoolean( "fonted.show.baseline",
            true ); // NOI18N
    public String saveDir = FontEditSettings.getString( "fonted.save.dir", "." ); // NOI18N
    public String openDir = FontEditSettings.getString( "fonted.open.dir", "." ); // NOI18N
    /**
     * The temporary directory falls back to the user.dir system property, the process's working
     * directory, instead of ".".
     */
    public String tmpDir = FontEditSettings.getString( "fonted.tmp.dir", System
            .getProperty( "user.dir" ) ); // NOI18N
    public String importDir = FontEditSettings.getString( "fonted.import.dir", "." ); // NOI18N
    public String exportDir = FontEditSettings.getString( "fonted.export.dir", "." ); // NOI18N
    public String projectName = FontEditSettings.getString( "fonted.project.name", "" ); // NOI18N
    public int xPosition = FontEditSettings.getInt( "fonted.x.position", 0 ); // NOI18N
    public int yPosition = FontEditSettings.getInt( "fonted.y.position", 0 ); // NOI18N
    public int xTablePosition = FontEditSettings.getInt( "fonted.x.table.position", -1 ); // NOI18N
    public int yTablePosition = FontEditSettings.getInt( "fonted.y.table.position", -1 ); // NOI18N
    public boolean fontTableVisible = FontEditSettings.getBoolean( 
            "fonted.fonttable.visible", false ); // NOI18N
    public int width = FontEditSettings.getInt( "fonted.width", 800 ); // NOI18N
    public int height = FontEditSettings.getInt( "fonted.height", 600 ); // NOI18N
    public int zoom = FontEditSettings.getInt( "fonted.zoom", 1 ); // NOI18N
    public int selectedLetter = FontEditSettings.getInt( "fonted.selected.letter", -1 ); // NOI18N
    public int letterShift = FontEditSettings.getInt( "fonted.lettershift", 0 ); // NOI18N
    /**
     * Clamped to 1..255 only when edited through the dialog; the value loaded here is shown as
     * read.
     */
    public int undos = FontEditSettings.getInt( "fonted.undos", 5 ); // NOI18N
    public int toolPanelSelected = FontEditSettings.getInt(
            "fonted.toolpanel.selected", 0 ); // NOI18N
    public int toolPanelBrush = FontEditSettings.getInt( "fonted.toolpanel.brush", 1 ); // NOI18N
    public boolean toolPanelColor = FontEditSettings.getBoolean(
            "fonted.toolpanel.color", true ); // NOI18N

    /**
     * PreferencesDialog constructor.
     * 
     * @param parent Parent Frame
     */
    public PreferencesDialog( Frame parent )
    {
        // The true argument makes the dialog modal, so setVisible(true) blocks its caller until
        // the dialog is hidden or disposed.
        super( parent, true );
        setTitle( FontEditResources.getMessage( "dialog.prefs.title" ) ); // NOI18N
        Container buttonsPanel = new Container();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout( gb );
        setResizable( false );

        // Settings panel, undo field and label, buttons (GridBagLayout)
        gbc.fill = gbc.HORIZONTAL;
        // REMAINDER ends the row, so the settings panel takes a whole row of its own.
        gbc.gridwidth = gbc.REMAINDER;
        gbc.insets = new Insets( 12, 12, 0, 12 );

        gb.setConstraints( settingsPanel, gbc );
        add( settingsPanel );

        // RELATIVE makes the undo field the next-to-last cell, so the label added next fills the
        // rest of the same row.
        gbc.gridwidth = gbc.RELATIVE;
        gbc.insets = new Insets( 12, 12, 0, 12 );
        gb.setConstraints( undosField, gbc );
        add( undosField );
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        // The zero left inset keeps the label close to the field.
        gbc.insets = new Insets( 12, 0, 0, 12 );
        gb.setConstraints( undosLabel, gbc );
        add( undosLabel );
        // gridwidth is still REMAINDER, so the button panel takes its own last row and fills it
        // both ways.
        gbc.fill = gbc.BOTH;
        gbc.insets = new Insets( 12, 0, 0, 12 );

        gb.setConstraints( buttonsPanel, gbc );
        add( buttonsPanel );

        // Initializing Panels
        settingsPanel.setLayout( new GridLayout( 7, 1 ) );
        // Right alignment places the OK button at the panel's right edge.
        buttonsPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );

        // Calls the override below with false, which only forwards to Dialog; the dialog stays
        // hidden until a caller shows it.
        setVisible( false );

        // Buttons
        buttonsPanel.add( okButton );

        // Checkboxes
        settingsPanel.add( showFirstLettersBox );
        // Initial states come from the fields; setVisible(true) sets them again, so later changes
        // to the fields are shown.
        showFirstLettersBox.setState( showFirstLetters );
        settingsPanel.add( loadProjectBox );
        loadProjectBox.setState( loadOnStartup );
        settingsPanel.add( autoBackupBox );
        autoBackupBox.setState( autoBackup );
        settingsPanel.add( hideItemsBox );
        hideItemsBox.setState( hideItems );
        settingsPanel.add( showUnicodeBox );
        showUnicodeBox.setState( allUnicode );
        settingsPanel.add( showPopupBox );
        showPopupBox.setState( showPopup );
        settingsPanel.add( showBaselineBox );
        showBaselineBox.setState( showBaseline );

        // Undos
        undosField.setText( String.valueOf( undos ) );

        // Event handling
        addWindowListener( new WindowAdapter() {

            public void windowClosing( WindowEvent e )
            {
                Object source = e.getSource();
                // Closing this dialog counts as cancel: checkbox changes are dropped and nothing
                // is saved.
                if (source == PreferencesDialog.this) {
                    closeDialog( false ); // cancel
                }
            }
        } );

        // One listener dispatching by source; only okButton is handled.
        ActionListener buttonListener = new java.awt.event.ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                Object source = e.getSource();
                if (source == okButton) {
                    onOk();
                }
            }
        };
        okButton.addActionListener( buttonListener );

        // Validation runs on every text change, so undos follows the field while typing. If the
        // dialog is then closed without OK, the new value stays in memory but is not written to
        // settings.
        TextListener undosListener = new TextListener() {

            public void textValueChanged( TextEvent e )
            {
                Object source = e.getSource();
                if (source == undosField) {
                    validateUndos();
                }
            }
        };
        undosField.addTextListener( undosListener );
    }

    /**
     * Paints the drawing. All controls are painted by their default methods. A
     * delimiter line is painted by this method.
     * 
     * @param g Graphics
     */
    public final void paint( Graphics g )
    {
        getInsets();
        g.setColor( Color.lightGray );
        // Draws a one-pixel-high sunken line as wide as the settings panel, just below its bottom
        // edge, separating it from the undo row. The position is read from the panel's current
        // bounds.
        g.draw3DRect( settingsPanel.getX(), settingsPanel.getY()
                + settingsPanel.getHeight() + 1, settingsPanel.getWidth(), 1,
                false );
    }

    /**
     * ON Ok.
     */
    public final void onOk()
    {
        // Hides the dialog before the checkbox states are copied and saved.
        setVisible( false );
        closeDialog( true );
    }

    /**
     * CloseDialog.
     * 
     * @param okButton Button Ok
     */
    public final void closeDialog( boolean okButton )
    {
        // Only the OK path copies the checkboxes into the fields and saves; the cancel path goes
        // straight to dispose.
        if (okButton) {
            // ok Pressed
            showFirstLetters = showFirstLettersBox.getState();
            loadOnStartup = loadProjectBox.getState();
            autoBackup = autoBackupBox.getState();
            hideItems = hideItemsBox.getState();
            allUnicode = showUnicodeBox.getState();
            showPopup = showPopupBox.getState();
            showBaseline = showBaselineBox.getState();

            // Writes every field, including those the dialog doesn't show, so values other code
            // set on this instance are saved too.
            savePreferences();
        }
        try {
            // Any Exception from dispose is caught, so it never propagates out of closeDialog.
            dispose();
        } catch (Exception ex) {
            // ignore all exceptions here
        }
    }

    /**
     * Save preferences.
     */
    public final void savePreferences()
    {
        // Uses the same keys as the field initializers, so the next dialog built reads these
        // values back.
        FontEditSettings.setBoolean( "fonted.show.first.letters", showFirstLetters ); // NOI18N
        FontEditSettings.setBoolean( "fonted.load.on.startup", loadOnStartup ); // NOI18N
        FontEditSettings.setBoolean( "fonted.auto.backup", autoBackup ); // NOI18N
        FontEditSettings.setBoolean( "fonted.hide.items", hideItems ); // NOI18N
        FontEditSettings.setBoolean( "fonted.all.unicode", allUnicode ); // NOI18N
        FontEditSettings.setBoolean( "fonted.show.popup", showPopup ); // NOI18N
        FontEditSettings.setBoolean( "fonted.show.baseline", showBaseline ); // NOI18N
        FontEditSettings.setString( "fonted.save.dir", saveDir ); // NOI18N
        FontEditSettings.setString( "fonted.open.dir", openDir ); // NOI18N
        FontEditSettings.setString( "fonted.import.dir", importDir ); // NOI18N
        FontEditSettings.setString( "fonted.export.dir", exportDir ); // NOI18N
        FontEditSettings.setString( "fonted.project.name", projectName ); // NOI18N
        FontEditSettings.setString( "fonted.tmp.dir", tmpDir ); // NOI18N
        FontEditSettings.setInt( "fonted.x.position", xPosition ); // NOI18N
        FontEditSettings.setInt( "fonted.y.position", yPosition ); // NOI18N
        FontEditSettings.setInt( "fonted.x.table.position", xTablePosition ); // NOI18N
        FontEditSettings.setInt( "fonted.y.table.position", yTablePosition ); // NOI18N
        FontEditSettings.setInt( "fonted.width", width ); // NOI18N
        FontEditSettings.setInt( "fonted.height", height ); // NOI18N
        FontEditSettings.setInt( "fonted.zoom", zoom ); // NOI18N
        FontEditSettings.setInt( "fonted.selected.letter", selectedLetter ); // NOI18N
        FontEditSettings.setInt( "fonted.lettershift", letterShift ); // NOI18N
        FontEditSettings.setInt( "fonted.toolpanel.brush", toolPanelBrush ); // NOI18N
        FontEditSettings.setInt( "fonted.undos", undos ); // NOI18N
        FontEditSettings.setInt( "fonted.toolpanel.selected", toolPanelSelected ); // NOI18N
        FontEditSettings.setBoolean( "fonted.toolpanel.color", toolPanelColor ); // NOI18N
        FontEditSettings.setBoolean( "fonted.fonttable.visible", fontTableVisible ); // NOI18N

        FontEditSettings.save();
    }

    /**
     * If set to true, the dialog is packed and centred on its parent before
     * it becomes visible. Otherwise makes the dialog invisible.
     * 
     * @param b <code>boolean</code>.
     */
    public final void setVisible( boolean b )
    {
        if (b) {
            // pack runs first so that getBounds below returns the packed size used for centring.
            pack(); // include Objects' PreferredSize into laying out components.
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();
            // Centres on the parent. For parent bounds x=100 and width=800 with a dialog 300 wide,
            // x = 100 + (800 - 300) / 2 = 350; y is worked out the same way.
            setLocation( bounds.x + (bounds.width - abounds.width) / 2,
                    bounds.y + (bounds.height - abounds.height) / 2 );
            // Every box is refreshed from its field on each show.
            showFirstLettersBox.setState(showFirstLetters);
            loadProjectBox.setState(loadOnStartup);
            autoBackupBox.setState(autoBackup);
            hideItemsBox.setState(hideItems);
            showUnicodeBox.setState(allUnicode);
            showPopupBox.setState(showPopup);
            showBaselineBox.setState(showBaseline);
        }
        // Hiding only forwards to Dialog, without touching the boxes or fields.
        super.setVisible( b );
    }

    public final void validateUndos()
    {
        // Kept as text so that an invalid entry can be replaced by the previous value.
        String oldUndos = String.valueOf( undos );
        String newUndos = undosField.getText();
        try {
            // On unparsable text such as "" or "12a", undos keeps its old value and the field
            // shows it again; the range checks below still run on that value.
            undos = Integer.parseInt( newUndos );
        } catch (NumberFormatException e) {
            undosField.setText( oldUndos );
        }

        // Ensure range 1-255
        if (undos > 255) {
            // A value over 255, such as "300", becomes 255 and the field is rewritten to match.
            undos = 255;
            undosField.setText( String.valueOf( undos ) );
        }
        if (undos < 1) {
            // Zero or a negative entry such as "-7" becomes 1 and is written back to the field.
            undos = 1;
            undosField.setText( String.valueOf( undos ) );
        }
    }
}
