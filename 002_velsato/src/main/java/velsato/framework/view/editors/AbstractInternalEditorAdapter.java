package velsato.framework.view.editors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.framework.view.AbstractView;
import velsato.framework.view.AbstractViewAdapter;
import velsato.framework.view.editors.dialogs.NewContentDialog;
import velsato.editor.FormatInfo;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.editor.IEditorAdapter;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.IInternalEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Shell;

/**
 * Basisklasse für die Adapter interner Editoren.<br>
 * Sie verwaltet den bearbeiteten Inhalt, die Problemliste und das Projekt
 * und reicht Inhalt und Problemliste an den Editor weiter.
 */
public abstract class AbstractInternalEditorAdapter extends AbstractViewAdapter implements IEditorAdapter,IInternalEditor 
{
	public IEditableContent		m_editableContent;
	public List					problemList;
	public Project					project;
	public IEditorReference		m_editorReference;
	
	/**
	 * Hier übergeben wir den Editor einen Event
	 * @param actionCommand
	 */
	@Override
	public void fireEvent(int actionCommand)
	{
		// The event carries no info object.
		fireEvent(new EditorEvent(actionCommand,null));
	}

	/**
	 * Hier übergeben wir den Editor einen Event
	 * @param actionCommand - die Komando die ausgeführt wird
	 * @param info - das dem Ereignis beigefügte Objekt
	 */
	@Override
	public void fireEvent(int actionCommand, Object info)
	{
		fireEvent(new EditorEvent(actionCommand,info));
	}

	/**
	 *  (Nicht Java-Doc)
	 * @see IEditorAdapter#dispose()
	 */
	@Override
	public void dispose()
	{
		// Only the content and the listeners are dropped here. exit clears m_edit itself before
		// calling this.
		m_editableContent = null;
		m_listeners.clear();
	}

	/**
	 * @see IEditorAdapter.setProblemList()
	 * @param problemList
	 */
	public void setProblemList(List problemList)
	{
		this.problemList = problemList;
		// The list is kept so that open() can hand it to an editor that is created later.
		if (m_edit instanceof AbstractEditor)	((AbstractEditor)m_edit).setProblemList(problemList);
	}
	
	/**
	 * @see IEditorAdapter.addProblemList()
	 * @param problemList
	 */
	public void addProblemList(List problemList)
	{
		// The argument must not be null. After setProblemList, the entries are appended to the
		// very list that was passed there.
		if (this.problemList == null) this.problemList = new ArrayList();
		this.problemList.addAll(problemList);
		if (m_edit instanceof AbstractEditor) ((AbstractEditor)m_edit).addProblemList(problemList);
	}

	/**
	 * @see IEditorAdapter.getEditorReference
	 * @return IEditorReference
	 */
	public IEditorReference getEditorReference()
	{
		return m_editorReference;
	}

	/**
	 * @see IEditorAdapter.setEditorReference
	 * @param editor
	 */
	public void setEditorReference(IEditorReference editor)
	{
		m_editorReference = editor;
	}

	/**
	 * @see IEditorAdapter.setProject
	 * @param project - das Projekt welches geladen werden soll
	 */
	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * @see IEditorAdapter.createEmptyContent()
	 * @param parent - der Vorgänger
	 * @param formatInfo - das Formatdatei
	 * @param parentLayer - Eine Ebene in einem Projkektablum.
	 * @param b
	 * @param editableContent
	 * @param saveAsFile - die Datei die gespeichert werden soll.
	 * @return IEditableContent - der generierte Inhalt
	 */
	public IEditableContent createEmptyContent(Object parent,FormatInfo formatInfo,AbstractProjectLayer parentLayer,boolean b,IEditableContent editableContent,File saveAsFile)
	{
		NewContentDialog	newContentDialog;
		
		// Without format information no dialog is shown and null is returned.
		if (formatInfo == null) return null;
		// parent must be a Shell.
		newContentDialog = new NewContentDialog((Shell)parent,parentLayer,formatInfo,b,saveAsFile);
		return newContentDialog.getEditableContent();
	}

	/**
	 * @see IEditorAdapter.fileClosing()
	 * Meldet den Listenern, dass der Inhalt geschlossen werden soll.
	 * @param modified
	 * @return boolean - ob das Ereignis von einem Listener mit Meta-Flag 1 markiert wurde
	 */
	public boolean fileClosing(boolean modified)
	{
		EditorEvent editorEvent;
		
		// Meta flag 2 marks modified content. The editor closes only if a listener sets meta flag
		// 1.
		editorEvent = new EditorEvent(4,m_editableContent,(modified)?2:0);
		fireEvent(editorEvent);
		return editorEvent.isMeta(1);
	}

	/**
	 * (Nicht Java Doc)
	 * @see velsato.util.plugin.view.IView#open(Object)
	 */
	@Override
	public AbstractView open(Object frame) throws ViewException,UnsupportedContentException
	{
		// The menu and the parent adapter are set before openContent, so the editor can reach both
		// while it loads the content.
		m_edit = openInternal((IViewFrame)frame);
		
		if (m_menu != null) m_edit.setMenu(m_menu);		
		m_edit.setParentAdapter(this);
		if (m_editableContent != null)
		{
			((AbstractEditor)m_edit).openContent(m_editableContent,params);
			if (m_editableContent.isReadonly())
				((AbstractEditor)m_edit).showStatusMessage(ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors").getString("readonly"),ImageLoaderFactory.getImageLoader("velsato.framework.view.editors").getImageStream("readonly.gif"));
			if (problemList != null) ((AbstractEditor)m_edit).setProblemList(problemList);
		}
		return m_edit;
	}

	/**
	 * @see IEditorAdapter.setContent()
	 */
	public void setContent(IEditableContent editableContent) throws UnsupportedContentException
	{
		m_editableContent = editableContent;
		
		// Without an editor the content is only stored, and open() passes it on later.
		if (m_edit instanceof AbstractEditor)
		{
			((AbstractEditor)m_edit).openContent(editableContent,params);
			if (m_editableContent.isReadonly())
				((AbstractEditor)m_edit).showStatusMessage(ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors").getString("readonly"),ImageLoaderFactory.getImageLoader("velsato.framework.view.editors").getImageStream("readonly.gif"));
			if (problemList != null) ((AbstractEditor)m_edit).setProblemList(problemList);
		}
	}

	/**
	 * @see IEditorAdapter.save() 
	 */
	public void save()
	{
		if (m_edit instanceof AbstractEditor) ((AbstractEditor)m_edit).save();
	}

	/**
	 * @see IEditorAdapter.getEditableContent
	 * @return Der Editorinhalt - der geöffnete Inhalt
	 */
	public IEditableContent getContent()
	{
		// Content is reported only while an editor exists.
		if (m_edit != null) return m_editableContent;
		return null;
	}

	/**
	 *  (Nicht Java Doc)
	 * @see IEditorAdapter.exit() 
	 */
	@Override
	public boolean exit()
	{
		boolean result;
		
		if (m_edit != null)
		{
			if ((result = m_edit.exit()))
			{
				// m_edit is cleared before dispose. On a veto everything stays as it is and false
				// is returned.
				m_edit = null;
				dispose();
			}
			return result;
		}
		// Without an editor the content is dropped and closing is always allowed.
		m_editableContent = null;
		return true;
	}
}
