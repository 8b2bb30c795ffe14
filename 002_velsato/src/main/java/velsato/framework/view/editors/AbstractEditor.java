package velsato.framework.view.editors;

import java.util.List;

import velsato.framework.view.AbstractView;
import velsato.util.plugin.editor.IEditorAdapter;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Dies ist der Basiseditor fuer die ganze Anwendung. Er verfügt über eine
 * Problemliste, einen Link zu dem Project in welchem die Datei liegt die
 * bearbeitet wird, sowie Methoden zum Speichern der Datei.
 */
public abstract class AbstractEditor extends AbstractView
{
	/**
	 * Das Projekt, in dem die bearbeitete Datei liegt.
	 */
	public Project	m_project;

	/**
	 * Der Inhalt der gerade eingelesen wurde und auch wieder gespeichert werden müsste.
	 */
	public IEditableContent m_content;
	
	/**
	 * Konstruktor
	 * @param frame
	 * @param config
	 * @param project
	 */
	public AbstractEditor(IViewFrame frame, IProperties config,Project project)
	{
		super(frame,config);
		m_project = project;
	}
	
	/**
	 * Zusätzlich zu den Menüpunkten der Basisklasse {@link AbstractView} werden hier
	 * das Dateimenü und das Editormenü eingebunden, sofern die Implementation
	 * {@link IFileMenuMethods} bzw. {@link IEditMenuMethods} implementiert.
	 */
	@Override
	public void createMenuInternal()
	{
		super.createMenuInternal();
		//Hier wird das Editor Menü eingebunden.
		if (this instanceof IEditMenuMethods)
		{
			// Both menus go in at index 0, so the file menu, inserted second, ends up ahead of the
			// edit menu. Swapping these two blocks swaps the menu order.
			insertEditorMenu(new EditMenu((IEditMenuMethods)this), 0);
		}
		//Hier wird das Datei Menü eingebunden.
		if (this instanceof IFileMenuMethods)
		{
			insertEditorMenu(new FileMenu((IFileMenuMethods)this), 0);
		}

	}
	
	/**
	 * Schliesst alle ggf. geöffneten resourcen.
	 */
	@Override
	public abstract void cleanup();
	
	/**
	 * @return Das Projekt des Editors
	 */
	public Project getProject() {return m_project;}
	
	
	/**
	 * Setzt die Fehler- und Problemliste.
	 * 
	 * @param problemList Liste mit Fehler bzw. Problembehandlungshinweisen.
	 */
	public abstract void setProblemList(List problemList);
	 
	/**
	 * Anhängen weitere Fehler und Problemliste
	 * 
	 * @param problemList zusätzliche Liste mit Fehler bzw.
	 *                    Problembehandlungshinweisen.
	 */
	public abstract void addProblemList(List problemList);
	
	/**
	 * Markiert den Inhalt als geändert und aktiviert den Speichern-Menüpunkt.
	 */
	public void setFileModified()
	{
		IViewAction action;
		// Read-only or missing content is never marked modified, and the save action is left as it
		// was.
		if(m_content != null && !m_content.isReadonly())
		{
			m_content.setModified(true);
			// Event codes differ per method: 65536 here, 131072 for unmodified, and 393216 (131072
			// + 262144) for saved.
			fireEvent(65536,m_content);
			if ((action = findActionItem("menu.save")) != null)
				action.setEnabled(true);
		}
	}
	
	/**
	 * Reset des Modifiziert Flag und des externallyChanged Flag.
	 */
	public void setFileUnModified()
	{
		IViewAction action;
		// Unlike setFileModified, m_content must not be null here.
		m_content.setModified(false);
		m_content.resetExternallyChanged();
		fireEvent(131072,m_content);
		if ((action = findActionItem("menu.save")) != null)
			action.setEnabled(false);
	}

	/**
	 * Setzen des Inhaltes nach Anwenden seiner Speicherfunktion.
	 * d.h. Reset des Modifiziert Flag.
	 */
	public void setFileSaved()
	{
		IViewAction action;
		try
		{
			// A failing layer update is swallowed, so the flags below are still reset and the
			// saved event still fires.
			m_content.getParentLayer().update(true);
		}
		catch (Exception e)
		{
		}
		m_content.setModified(false);
		m_content.resetExternallyChanged();
		fireEvent(393216,m_content);
		if ((action = findActionItem("menu.save")) != null)
			action.setEnabled(false);
	}
	
	/**
	 * Öffnet den übergebenen Inhalt im Editor.
	 */
	public abstract void openContent(IEditableContent editableContent,ViewEvent params) throws UnsupportedContentException;

	/**
	 * Schreibgeschützte Inhalte werden nicht gespeichert, stattdessen wird ein Hinweis angezeigt.
	 */
	public boolean save()
	{
		if(m_content!= null && m_content.isReadonly())
		{
			// syncExec blocks the calling thread until the dialog is closed, so false is only
			// returned afterwards. m_frame must be a Composite.
			Display.getDefault().syncExec(new Runnable()
		    {
		        public final void run()
		        {
		            MessageDialog.openError(((Composite)m_frame).getShell(),
		            		m_resourceBundle.getString("headline.hint"),
		            		m_resourceBundle.getString("file.is.readonly"));
		        }
		    });
			return false;
		}
		// True means saving may go on. This also applies when there is no content at all.
		return true;
	}

	/**
	 *  (Nicht Java Doc)
	 * @see velsato.util.plugin.view.IView#exit()
	 */
	@Override
	public boolean exit()
	{
		IEditorAdapter		editorAdapter;
		
		if (m_parentAdapter instanceof IEditorAdapter)
		{
			editorAdapter = (IEditorAdapter)m_parentAdapter;
			// The adapter may veto closing. Missing content is reported as unmodified.
			if (!editorAdapter.fileClosing((m_content!=null)?m_content.isModified(false):false)) return false;
		}
		if(m_content!=null)
		{
			m_content.resetExternallyChanged();
		}
		// The frame is disposed only after the adapter has agreed to close.
		m_frame.dispose();
		return true;
	}

	
	/**
	 * @return ob der Inhalt geändert wurde
	 */
	public boolean hasChanged()
	{
		// m_content must not be null here. exit passes false to isModified, while this method
		// passes true.
		return m_content.isModified(true);
	}

	/**
	 * @return der bearbeitete Inhalt
	 */
	public IEditableContent getContent()
	{
		return m_content;
	}
}
