package velsato.ide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;

import velsato.framework.view.editors.AbstractEditor;
import velsato.framework.view.editors.IFileMenuMethods;
import velsato.framework.view.editors.PositionItem;
import velsato.framework.view.editors.SizeItem;
import velsato.framework.widgets.inputfields.HexEditor;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This is an editor for hex files.
 * It is responsible for opening the hex file and saving it if the text has
 * been changed (e.g. by the user).
 * 
 */
public final class HexFileEditor
	extends AbstractEditor
	implements IFileMenuMethods{
	public HexEditor    hexEditor;
	public PositionItem positionItem;
	public SizeItem     sizeItem;
	public String       pendingText;

	public HexFileEditor(
			IViewFrame viewFrame,
			IProperties properties){
		super(viewFrame, properties, null);

		// Only the left pane of the frame is used, and it holds the hex editor.
		viewFrame.setRightVisible(false);

		// Developer settings are used when no properties are passed in.
		if (m_properties == null)
			m_properties = new DeveloperSettings(
					"velsato.ide.editors.HexEdit");
		Composite composite = (Composite) viewFrame.getLeft();
		hexEditor = new HexEditor(composite, SWT.BORDER);
		// When the widget is activated it takes keyboard focus, so typing goes straight into the
		// hex editor.
		hexEditor.addListener(
			SWT.Activate,
			new Listener(){
				public final void handleEvent(Event e) {
					hexEditor.setFocus();
				}
			});
		
		// the editor has always to listen to modifications of the
		// text to save it, if it was changed
		hexEditor.addVerifyListener(new VerifyListener() {

			// Edits made before any content is opened do not mark a file modified.
			public final void verifyText(VerifyEvent verifyEvent) {
				if(getContent(HexFileEditor.this) != null)
					setFileModified();
			}
		});

		EditorInputListener listener = new EditorInputListener();
		hexEditor.addKeyListener(listener);
		hexEditor.addSelectionListener(listener);
		hexEditor.addMouseListener(listener);
	}

	/**
	 * Every input that may move the caret refreshes the position display: key presses, mouse
	 * presses and selections.
	 */
	private final class EditorInputListener
		implements SelectionListener, MouseListener, KeyListener{
		public final void widgetDefaultSelected(SelectionEvent e) {
			refreshPosition(HexFileEditor.this);
		}

		public final void widgetSelected(SelectionEvent e) {
			refreshPosition(HexFileEditor.this);
		}

		public final void mouseDoubleClick(MouseEvent e) {
		}

		public final void mouseDown(MouseEvent e) {
			refreshPosition(HexFileEditor.this);
		}

		public final void mouseUp(MouseEvent e) {
		}

		public final void keyPressed(KeyEvent e) {
			refreshPosition(HexFileEditor.this);
		}

		public final void keyReleased(KeyEvent e) {
		}
	}

	public final void createStatusBar() {
		addStatusContributionItem(
				positionItem = new PositionItem(100));
		addStatusContributionItem(
				sizeItem = new SizeItem());
	}

	public final void cleanup() {
		if(m_popupMenu != null)
			m_popupMenu.dispose();
	}

	/**
	 * Opens a hex file and displays it in the hex editor.
	 * The file is set to be unmodified afterwards.
	 * 
	 */
	public final void openContent(
			final IEditableContent content,
			ViewEvent viewEvent){
		final String text;
		try{
			InputStream inputStream =
				content.getInputStream();
			try{
				Reader inputReader =
					new InputStreamReader(inputStream, "ISO-8859-1");
				BufferedReader reader =
					new BufferedReader(inputReader);
				// The file is read in chunks of 2048 characters until read returns -1. Each byte is
				// one character (ISO-8859-1), the same charset save encodes with.
				char[] buffer = new char[2048];
				int bytesRead;
				StringBuffer stringBuffer = new StringBuffer();
				while((bytesRead = reader.read(buffer)) > 0)
					stringBuffer.append(buffer, 0, bytesRead);
				text = new String(stringBuffer);
			}finally{
				inputStream.close();
			}
		}catch(IOException ex){
			// On a read error the new content is not attached, so the editor text, which is not
			// its text, can't be saved into it; the editor and its state are left unchanged.
			ex.printStackTrace();
			return;
		}
		// The syncExec call waits, so the text is in the widget before the state is reset below.
		// The content therefore ends up unmodified even if setting the text reported a change.
		Display display = hexEditor.getDisplay();
		
		// set the text in the UI thread and wait until it is done
		display.syncExec(
			new Runnable(){
				public final void run(){
					hexEditor.setText(text);
					try{
						// An IllegalArgumentException while refreshing the position is ignored, so
						// the text still loads.
						refreshPosition(HexFileEditor.this);
					}catch(IllegalArgumentException ex){
					}
				}
			});
		m_content = content;
		m_content.resetExternallyChanged();
		findActionItem("menu.save").setEnabled(false);
		m_content.setModified(false);
	}

	public final void setParentAdapter(IViewAdapter parentAdapter) {
		super.setParentAdapter(parentAdapter);
		updatePosition();
		updateSize();
	}

	/**
	 * Attempts to save the file.
	 * @see AbstractEditor#save
	 * 
	 */
	public final boolean save(){
		// Nothing is written if the base class refuses to save.
		if(!super.save()) return false;
		Display display = hexEditor.getDisplay();
		display.syncExec(
			new Runnable(){
				public final void run(){
					// The text is read on the UI thread into a field, because the Runnable cannot
					// assign to a local. The field is reset to null after writing, whether the
					// write succeeds or fails.
					pendingText = hexEditor.getText();
				}
			});
		try{
			OutputStream outputStream =
				m_content.getOutputStream();
			try{
				// One byte per character (ISO-8859-1), as openContent decodes the file.
				outputStream.write(pendingText.getBytes("ISO-8859-1"));
			}finally{
				outputStream.close();
			}
		}catch(IOException ex){
			ex.printStackTrace();
			pendingText = null;
			return false;
		}
		pendingText = null;
		setFileSaved();
		return true;
	}

	public final boolean update(){
		if(m_content == null) return true;
		// When the file changed on disk, the user is asked whether to reload it. The wording
		// differs when unsaved edits would be discarded. With no parent adapter, only the flag is
		// reset.
		if(m_content.hasExternallyChanged()){
			m_content.resetExternallyChanged();
			if(m_parentAdapter != null){
				String message =
					m_content + ":\n" +
					(m_content.isModified(true) ?
							GlobalResources.getString(
								"warning.file.has.been.changed.and.discard") :
							GlobalResources.getString(
								"warning.file.has.been.changed"));
				int result = m_parentAdapter.showQuestion(
						message, SWT.YES | SWT.NO);
				if(result == SWT.YES){
					openContent(m_content, null);
					setFileUnModified();
					return true;
				}else{
					// When the user declines, the editor text is kept and marked modified, so a
					// later save writes it over the external change.
					setFileModified();
				}
			}
		}
		hexEditor.setFocus();
		return true;
	}

	private void updateSize() {
		if(m_parentAdapter != null)
			sizeItem.setSize(hexEditor.getBytes().length);
	}

	private void updatePosition() {
		if(m_parentAdapter != null){
			int editIndex = hexEditor.getEditIndex();
			// Shows the edit index in hex and in decimal. For example, index 255 gives "0xff,
			// 255".
			positionItem.setText(
					"0x" + Integer.toHexString(editIndex) + ", " +
					editIndex);
		}
	}

	public final void createMenu(){
		findActionItem("menu.print").setEnabled(false);
	}

	public final void setProblemList(java.util.List list) {
	}

	public final void addProblemList(java.util.List list) {
	}

	public final void
		onViewEvent(ViewEvent event)
	{
		
	}

	public final void print(){
	}

	public static IEditableContent getContent(HexFileEditor editor){
		return editor.m_content;
	}

	public static void refreshPosition(HexFileEditor editor){
		editor.updatePosition();
	}
}
