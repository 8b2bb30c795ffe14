/*
 * Blocking go-to-line dialog. getLineNumber opens it and returns the chosen line, or 0 if it was
 * not confirmed. As the user types, the text field is checked against minLine..maxLine. A valid
 * value enables OK and is stored in selectedLine. Any other value disables OK, sets selectedLine
 * to 0 and may show a message. Enter with a valid value, or OK, closes the dialog with SWT.OK.
 * Every other way of closing leaves the preset SWT.CANCEL.
 */
package velsato.ide;

import velsato.util.display.swt.ImageFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class LineNumberDialog extends Window {

  private Text lineField;
  private Button okButton;
  private Button cancelButton;
  private Label rangeLabel;
  
  /**
   * minLine..maxLine is the range that is accepted, both ends included.
   */
  public int minLine = 1;
  public int maxLine;
  /**
   * 0 means no valid entry has been made yet.
   */
  public int selectedLine;

  
  
  public LineNumberDialog( final Shell shell, 
                           final LineSource model )
  {
    super( shell );
    // The upper bound is taken once, from the model's line count at construction.
    maxLine = model.getLineCount();
    // The return code is preset so that closing with the title-bar button counts as cancel.
    setReturnCode( SWT.CANCEL );
    setShellStyle( SWT.TITLE | SWT.CLOSE | SWT.BORDER );
    // open blocks until the dialog closes, so getLineNumber can read the result right after it.
    setBlockOnOpen( true );
    create();
    Shell dialogShell = getShell();     
    dialogShell.setText( GlobalResources.getString( "menu.goto.line" ) ); //$NON-NLS-1$
    dialogShell.setImage( ImageFactory.getImage( "search.gif" ) ); //$NON-NLS-1$
    constrainShellSize();
  }

  public int getLineNumber() {
    int result = 0;
    // For example, with 120 lines, typing 42 and pressing OK returns 42, while Cancel returns 0.
    if( open() == SWT.OK ) {
      result = selectedLine;
    }
    return result;
  }

  public Control createContents( Composite parent ) {
    FormLayout layout = new FormLayout();
    layout.marginWidth = 12;
    layout.marginHeight = 6;
    parent.setLayout( layout );
    final Composite infoComposite = new Composite( parent, SWT.NONE );
    Composite buttonComposite = new Composite( parent, 8388608 );
    FormLayout layout2 = new FormLayout();
    layout2.marginWidth = 0;
    layout2.marginHeight = 0;
    infoComposite.setLayout( layout2 );
    FormData formData = new FormData();
    formData.left = new FormAttachment( 0, 0 );
    formData.top = new FormAttachment( 0, 0 );
    formData.right = new FormAttachment( 100, 0 );
    formData.bottom = new FormAttachment( buttonComposite, -6 );
    infoComposite.setLayoutData( formData );
    Label instruction = new Label( infoComposite, SWT.NONE  );
    // The instruction shows the range, such as "(1..120)".
    instruction.setText( GlobalResources.getString( "dialog.goto.line.instruction" ) + " (1.." + maxLine + ")" );  //$NON-NLS-1$ //$NON-NLS-2$
    formData = new FormData();
    formData.left = new FormAttachment( 0, 0 );
    formData.top = new FormAttachment( 0, 0 );
    formData.right = new FormAttachment( 100, 0 );
    instruction.setLayoutData( formData );
    lineField = new Text( infoComposite, SWT.SINGLE | SWT.BORDER );
    formData = new FormData();
    formData.left = new FormAttachment( 0, 0 );
    formData.top = new FormAttachment( instruction, 6 );
    formData.right = new FormAttachment( 100, 0 );
    lineField.setLayoutData( formData );
    rangeLabel = new Label( infoComposite, SWT.NONE );
    formData = new FormData();
    formData.left = new FormAttachment( 0, 0 );
    formData.top = new FormAttachment( lineField, 6 );
    rangeLabel.setLayoutData( formData );
    lineField.addModifyListener( new ModifyListener() {
      public void modifyText( final ModifyEvent event ) {
        String text = lineField.getText();
        if( text != null ) {
          try {
            int lineNumber = Integer.parseInt( text );
            // Out of range, for example "130" with maxLine 120, or "-5": disable OK, clear the
            // choice and show the range message.
            if( lineNumber < minLine || lineNumber > maxLine ) {
              okButton.setEnabled( false );
              selectedLine = 0;
              rangeLabel.setText( GlobalResources.getString( "error.number.of.of.range" ) ); //$NON-NLS-1$
              infoComposite.layout();
              return;
            }
            okButton.setEnabled( true );
            // Valid values fall through to clear the message.
            selectedLine = lineNumber;
          } catch( NumberFormatException e ) {
            okButton.setEnabled( false );
            selectedLine = 0;
            // An empty field is not an error. OK stays disabled, but the message is cleared
            // instead of showing "invalid".
            if( text.length() > 0 ) {
              rangeLabel.setText( GlobalResources.getString( "error.invalid.entry" ) ); //$NON-NLS-1$
              infoComposite.layout();
              return;
            }
          }
          rangeLabel.setText( "" );  //$NON-NLS-1$
          // Re-layout so the label resizes to its new text.
          infoComposite.layout();
        }
      }
    } );
    lineField.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent e ) {
        // Enter is accepted only after the last change passed validation.
        if( e.keyCode == SWT.CR && selectedLine != 0 ) {
          setReturnCode( SWT.OK );
          close();
        }
      }
    } );
    SelectionAdapter selectionListener = new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent event ) {
        Object source = event.getSource();
        if( source == okButton ) {
          setReturnCode( SWT.OK );
          close();
        } else if( source == cancelButton ) {
          setReturnCode( SWT.CANCEL );
          close();
        }
      }
    };
    GridLayout gridLayout = new GridLayout( 2, true );
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    buttonComposite.setLayout( gridLayout );
    formData = new FormData();
    formData.right = new FormAttachment( 100, 0 );
    formData.bottom = new FormAttachment( 100, 0 );
    buttonComposite.setLayoutData( formData );
    okButton = new Button( buttonComposite, SWT.PUSH );
    okButton.setText( GlobalResources.getString( "ok" ) ); //$NON-NLS-1$
    okButton.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    okButton.addSelectionListener( selectionListener );
    // Starts disabled because the field starts empty.
    okButton.setEnabled( false );
    cancelButton = new Button( buttonComposite, SWT.PUSH );
    cancelButton.setText( GlobalResources.getString( "cancel" ) ); //$NON-NLS-1$
    cancelButton.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    cancelButton.addSelectionListener( selectionListener );
    return parent;
  }
  
}
