/*
 * Builds a non-blocking search-and-replace window whose text fields, checkboxes and buttons
 * forward to a shared LineSource model, which holds the phrases and options and performs the
 * search and replacement. Typing pushes each phrase into the model at once. One selection listener
 * dispatches the buttons to find, replace, replace-and-find, replace-all or close. The public
 * found flag records whether the last find succeeded and, together with a non-empty replacement,
 * decides whether the single-replace buttons are enabled.
 */
package velsato.ide;

import velsato.util.display.swt.ImageFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modeless dialog to interactively accept a search specification, and then
 * replace or find the first item matching the specification.  Indicates
 * when no item is found that matches.
 */
public final class SearchDialog extends Window {

    private Text phraseText, replaceText; 
    private Label statusLabel;
    private Button searchButton, replaceButton, replaceFindButton, replaceAllButton, closeButton, caseSensitiveButton, matchWordButton;

    private LineSource searchModel;
    /**
     * found is written only by find. The replace-text listener reads it, so editing the
     * replacement cannot enable single replace before a match has been located.
     */
    public boolean found = false;
    
    /**
     * Constructor for SearchDialog.
     * @param parentShell the parent shell, or null to create a top-level
     *    shell
     */
    public SearchDialog(Shell parentShell, LineSource model) {

        super(parentShell);

        // searchModel must be assigned before create(), because create() builds the contents, and
        // the listeners and initial field values read the model.
        searchModel = model;

        setShellStyle(SWT.DIALOG_TRIM);
        // With blocking off, open() returns at once and the dialog stays modeless next to the
        // editor.
        setBlockOnOpen(false);
        create();

        Shell shell = getShell();
        shell.setText(GlobalResources.getString("dialog.search.title"));
        shell.setImage(ImageFactory.getImage("search.gif"));
        
        // Called after create() so the shell size computed from the contents is fitted to the
        // display.
        constrainShellSize();
        
        // Each time the shell becomes visible, the model's parent adapter is notified through
        // activated().
        shell.addListener(SWT.Show, new Listener() {
        	public final void handleEvent(Event e) {
        		searchModel.getParentAdapter().activated();        		
        	}
        });
    }

    /**
     * Called by create() from the constructor. It stacks the text fields, the options group and
     * the button grid, places a status line and a Close button below them, wires the listeners,
     * and returns the parent composite.
     */
    public final Control createContents(Composite parent) {

        // Use a form layout to make use of relative positions
        FormLayout formLayout      = new FormLayout();
        formLayout.marginWidth     = 12;
        formLayout.marginHeight    = 6;
        parent.setLayout(formLayout);

        // Create the text fields
        Composite textFields = new Composite(parent, SWT.NONE);
        textFields.setLayout(new GridLayout(2, false));
        Label phraseLabel = new Label(textFields, SWT.NONE);
        phraseLabel.setText(GlobalResources.getString("dialog.search.phrase"));
        phraseText = new Text(textFields, SWT.BORDER | SWT.SINGLE);
        phraseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label replaceLabel = new Label(textFields, SWT.NONE);
        replaceLabel.setText(GlobalResources.getString("dialog.search.replace.phrase"));
        replaceText = new Text(textFields, SWT.BORDER | SWT.SINGLE);
        replaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Any edit puts the search button back from its next-match label to the plain search
        // label, stores the phrase in the model, and disables searching while the phrase is empty.
        phraseText.addModifyListener(new ModifyListener() {
            public final void modifyText(ModifyEvent e) {
                searchButton.setText(GlobalResources.getString("dialog.search"));
                String phraseContent = phraseText.getText();
                searchModel.setSearchPhrase(phraseContent);
                searchButton.setEnabled((phraseContent != null) && (phraseContent.length() > 0));
                
            }
        });
        
        phraseText.addTraverseListener(new TraverseListener() {
            public final void keyTraversed(TraverseEvent e) {
                // Character code 13 is carriage return, so pressing Enter in the phrase field runs
                // find directly.
                if (e.character == 13) {
                    find(); 
                }
               
            }
        });

        // Replace actions are only possible with a replacement text
        replaceText.addModifyListener(new ModifyListener() {
            public final void modifyText(ModifyEvent e) {
                String replaceContent = replaceText.getText();
                searchModel.setReplacePhrase(replaceContent);
                // Replace-all needs only a non-empty replacement, while single replace and
                // replace-and-find also need a current match (found).
                if ((replaceContent != null) && (replaceContent.length() != 0)) {
                    replaceAllButton.setEnabled(true);
                    replaceButton.setEnabled(found);
                    replaceFindButton.setEnabled(found);
                    return;
                }
                replaceAllButton.setEnabled(false);
                replaceButton.setEnabled(false);
                replaceFindButton.setEnabled(false);
            }
        });
        
        // Create the options
        Group option = new Group(parent, SWT.SHADOW_ETCHED_IN);
        option.setText(GlobalResources.getString("dialog.search.options"));
        option.setLayout(new GridLayout(1, true));
        caseSensitiveButton = new Button(option, SWT.CHECK);
        // Both checkboxes start from the model's current options, so settings carry over between
        // openings of the dialog.
        caseSensitiveButton.setSelection(searchModel.isCaseSensitive());
        caseSensitiveButton.setText(GlobalResources.getString("dialog.search.casesensitive"));
        matchWordButton = new Button(option, SWT.CHECK);
        matchWordButton.setSelection(searchModel.isMatchWord());
        matchWordButton.setText(GlobalResources.getString("dialog.search.matchword"));

        // Create the buttons
        Composite buttons = new Composite(parent, SWT.None);
        // Two equal columns place the four action buttons in two rows of two.
        buttons.setLayout(new GridLayout(2, true));
        searchButton           = new Button(buttons, SWT.PUSH);
        searchButton.setText(GlobalResources.getString("dialog.search"));
        searchButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        replaceFindButton      = new Button(buttons, SWT.PUSH);
        replaceFindButton.setText(GlobalResources.getString("dialog.search.replace.find"));
        replaceFindButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        replaceFindButton.setEnabled(false);
        replaceButton   = new Button(buttons, SWT.PUSH);
        replaceButton.setText(GlobalResources.getString("dialog.search.replace"));
        replaceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        replaceButton.setEnabled(false);
        replaceAllButton   = new Button(buttons, SWT.PUSH);
        replaceAllButton.setText(GlobalResources.getString("dialog.search.replace.all"));
        replaceAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        replaceAllButton.setEnabled(false);

        // initialize the fields
        String phrase = searchModel.getSearchPhrase();
        // The fields are filled only after every button exists, because setText fires the modify
        // listeners above and they enable or disable those buttons. A non-empty stored replacement
        // enables replace-all here, while single replace stays off because found is still false.
        if (phrase != null) {
            phraseText.setText(phrase);
            phraseText.selectAll();
        }
        String replace = searchModel.getReplacePhrase();
        if (replace != null) {
            replaceText.setText(replace);
        }

        FormData layoutData = new FormData();
        // Each block spans the full width and is attached 6 pixels below the block before it.
        layoutData.left  = new FormAttachment(0, 0);
        layoutData.top    = new FormAttachment(0, 0);
        layoutData.right = new FormAttachment(100, 0);
        textFields.setLayoutData(layoutData);
        
        FormData layoutData2 = new FormData();
        layoutData2.left  = new FormAttachment(0, 0);
        layoutData2.top    = new FormAttachment(textFields, 6);
        layoutData2.right = new FormAttachment(100, 0);
        option.setLayoutData(layoutData2);
        
        FormData layoutData3 = new FormData();
        layoutData3.left  = new FormAttachment(0, 0);
        layoutData3.top    = new FormAttachment(option, 6);
        layoutData3.right = new FormAttachment(100, 0);
        buttons.setLayoutData(layoutData3);

        statusLabel = new Label(parent, SWT.LEFT);
        closeButton   = new Button(parent, SWT.PUSH);
        closeButton.setText(GlobalResources.getString("close"));
        FormData statuslayoutData = new FormData();
        statuslayoutData.left    = new FormAttachment(0, 0);
        statuslayoutData.top     = new FormAttachment(buttons, 6);
        // The status label ends 6 pixels left of the Close button, so both share the bottom row
        // with Close aligned right.
        statuslayoutData.right  = new FormAttachment(closeButton, -6);
        statusLabel.setLayoutData(statuslayoutData);
        FormData closelayoutData = new FormData();
        closelayoutData.right   = new FormAttachment(100, 0);
        closelayoutData.top     = new FormAttachment(buttons, 6);
        closeButton.setLayoutData(closelayoutData);

        // A single listener tells the widgets apart by event source; the checkboxes write their
        // state straight into the model.
        SelectionAdapter listener = new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                Object source = e.getSource();
                if (source == searchButton) {
                    find();
                    return;
                }
                if (source == replaceButton) {
                    // Replace only performs the model's replacement; status text and button states
                    // stay as they were.
                    hasMatch();
                    return;
                }
                if (source == replaceAllButton) {
                    showReplaceCount();
                    return;
                }
                if (source == replaceFindButton) {
                    findNext();
                    return;
                }
                if (source == caseSensitiveButton) {
                    searchModel.setCaseSensitive(caseSensitiveButton.getSelection());
                    return;                    
                }
                if (source == matchWordButton) {
                    searchModel.setMatchWord(matchWordButton.getSelection());
                    return;                    
                }
                if (source == closeButton) {
                    close();
                    return;                    
                }
            }
        };
        
        closeButton.addSelectionListener(listener);
        searchButton.addSelectionListener(listener);
        replaceButton.addSelectionListener(listener);
        replaceFindButton.addSelectionListener(listener);
        replaceAllButton.addSelectionListener(listener);
        caseSensitiveButton.addSelectionListener(listener);
        matchWordButton.addSelectionListener(listener);

        return parent;
    }
    
    /**
     * Calls search(false) on the model. On failure it shows not-found, restores the search label,
     * disables single replace and clears found. On success it relabels the button as next and
     * enables all three replace buttons only when the replacement read at the start is non-empty.
     */
    private final boolean find()
    {
        String replace = searchModel.getReplacePhrase();
    
        if (!searchModel.search(false)) {
            statusLabel.setText(GlobalResources.getString("dialog.search.string.not.found"));
            searchButton.setText(GlobalResources.getString("dialog.search"));
            replaceButton.setEnabled(false);
            replaceFindButton.setEnabled(false);
            found = false;
            return (false);
        }
    
        // setup for next position
        searchButton.setText(GlobalResources.getString("dialog.search.next"));
        statusLabel.setText("");
        replaceButton.setEnabled((replace != null) && (replace.length() > 0));
        replaceFindButton.setEnabled((replace != null) && (replace.length() > 0));
        replaceAllButton.setEnabled((replace != null) && (replace.length() > 0));
        found = true;
        return (true);
    }

    /**
     * Returns the model's replace result; neither caller in this class uses it.
     */
    private final boolean hasMatch()
    {
        return (searchModel.replace());
    }
    
    /**
     * Replaces the current match, then searches again, so find resets found and the button states
     * for the next match.
     */
    private final void findNext() {
        hasMatch();
        find();
    }
    
    private final void showReplaceCount()
    {
        // With 3 replacements, the first "<count>" in the message becomes "3"; with 0, the
        // not-found message is shown instead.
        int replaced = searchModel.replaceAll();
        if (replaced > 0) {
            statusLabel.setText(GlobalResources.getString("dialog.search.replaced.items").replaceFirst("<count>", String.valueOf(replaced)));            
        }
        else {
            statusLabel.setText(GlobalResources.getString("dialog.search.string.not.found"));
        }
    }
}
