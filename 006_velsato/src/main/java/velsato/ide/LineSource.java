package velsato.ide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.editors.AbstractEditor;
import velsato.framework.view.editors.IEditMenuMethods;
import velsato.framework.view.editors.IFileMenuMethods;
import velsato.framework.view.editors.PositionItem;
import velsato.util.plugin.compiler.CompileProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.plugin.view.property.BooleanProperty;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The IDE's text editor: a StyledText with a line number ruler, undo and redo of the recorded
 * edits, find and replace (SearchDialog), go to line (LineNumberDialog), indentation of the
 * selected lines with Tab and Shift-Tab, and problem markers drawn by the line style adapter
 * that a subclass supplies (the Java editor's JavaLineStyler).
 */
public class LineSource extends AbstractEditor implements IEditMenuMethods, IFileMenuMethods
{
	/*
	 * The fields below are set by createPropertyItems, createStatusBar and createMenu, which the
	 * AbstractView constructor calls before the field initializers of this class run: they have
	 * no initializers.
	 */

	/** The view's own settings (line numbers, colors, ...), made by createProperties. */
	public IProperties viewProperties;

	/** Position of the caret in the status bar. */
	public PositionItem positionLabel;

	/** Copy action of the tool bar, enabled while text is selected. */
	public IViewAction toolbarCopyItem;

	/** Action that works on the selection (delete), enabled once text was selected. */
	public IViewAction selectionItem;

	/** Find and replace; offered while the selection, if any, lies on one line. */
	public ActionItem searchAction;

	public StyledText editorWidget;

	public LineNumberCanvas lineNumberRuler;

	/** Styles the lines and marks the problems; null in the plain text editor. */
	public LineStyleAdapter lineStyleAdapter;

	/** The problems shown by the line style adapter. */
	public List problemList;

	/** Top line saved by a subclass around a relayout. */
	public int topIndex;

	/** Top line at the last paint; -1 until the text was painted. */
	public int lastTopIndex;

	/** Selection size at the last selection event. */
	public int lastSelectionCount;

	/** Set while the editor changes the text itself, so the change is not recorded as an edit. */
	public boolean ignoreNextModify;

	/** Recorded edits; the first editIndex of them are applied, the rest can be redone. */
	private List edits;

	private int editIndex;

	private String searchPhrase;

	private String replacePhrase;

	private boolean caseSensitive;

	private boolean matchWord;

	public LineSource(IViewFrame frame, IProperties properties)
	{
		super(frame, properties, null);
		lastTopIndex = -1;
		edits = new ArrayList();

		frame.setRightVisible(false);
		Composite composite = new Composite((Composite)frame.getLeft(), SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		lineNumberRuler = new LineNumberCanvas(this, composite, SWT.NONE);
		lineNumberRuler.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		editorWidget = new StyledText(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		editorWidget.setLayoutData(new GridData(GridData.FILL_BOTH));
		editorWidget.setFont(JFaceResources.getTextFont());
		lineNumberRuler.setFont(editorWidget.getFont());

		lineStyleAdapter = createEditorAdapter();
		if (lineStyleAdapter != null)
		{
			editorWidget.addLineStyleListener(lineStyleAdapter);
			editorWidget.addLineBackgroundListener(lineStyleAdapter);
		}
		editorWidget.addExtendedModifyListener(new TextModifyListener(this));
		editorWidget.addSelectionListener(new SelectionStateListener(this));
		editorWidget.addPaintListener(new TopIndexTracker(this));
		editorWidget.addListener(SWT.Resize, new TopIndexRestorer(this));
		editorWidget.addTraverseListener(new TraverseTabListener(this));
		lineNumberRuler.addListener(SWT.MouseDown, new FocusRestorer(this));
		editorWidget.addCaretListener(new CaretListener()
		{
			public final void caretMoved(CaretEvent event)
			{
				onCaretMoved();
			}
		});
		editorWidget.setMenu(getPopupMenu());
		updateActions();
	}

	/** The settings of the view, kept per editor type. */
	public IProperties createProperties()
	{
		return new DeveloperSettings("velsato.ide.editors.TextEdit");
	}

	/** The line styler of the text; the plain text editor has none. */
	public LineStyleAdapter createEditorAdapter()
	{
		return null;
	}

	@Override
	public ImageLoader createImageLoader()
	{
		return ImageLoaderFactory.getImageLoader("velsato.ide.editors.texteditor");
	}

	@Override
	public ResourceBundle createResourceBundle()
	{
		return ResourceBundleFactory.getResourceBundle("velsato.ide.editors.texteditor");
	}

	@Override
	public void createPropertyItems()
	{
		viewProperties = createProperties();
		addPropertyItem(new BooleanProperty("show.line.numbers", viewProperties)
		{
			@Override
			public final void run()
			{
				// The ruler reads the setting in computeSize, so a relayout shows or hides it.
				lineNumberRuler.getParent().layout(true);
				LineSource.this.fireEvent(512, getID());
			}
		});
	}

	@Override
	public void createStatusBar()
	{
		addStatusContributionItem(positionLabel = new PositionItem(100));
	}

	@Override
	public void createMenu()
	{
		IViewMenu editMenu = (IViewMenu)findActionItem(IEditMenuMethods.ID);
		toolbarCopyItem = findActionItem(IEditMenuMethods.ITEM_COPY);
		selectionItem = findActionItem(IEditMenuMethods.ITEM_DELETE);
		searchAction = new ActionItem("menu.find", "Ctrl+F", null)
		{
			@Override
			public final void run()
			{
				openSearchDialog();
			}
		};
		searchAction.addLocation(1);
		ActionItem gotoLineAction = new ActionItem("menu.goto.line", "Ctrl+L", null)
		{
			@Override
			public final void run()
			{
				int line = new LineNumberDialog(editorWidget.getShell(), LineSource.this).getLineNumber();
				// 0 means the dialog was cancelled.
				if (line > 0)
				{
					revealLine(line - 1);
					editorWidget.setCaretOffset(editorWidget.getOffsetAtLine(line - 1));
					onCaretMoved();
				}
			}
		};
		gotoLineAction.addLocation(1);
		editMenu.addAction(searchAction);
		editMenu.addAction(gotoLineAction);
	}

	/** Opens find and replace, with the selected text, if any, as the phrase. */
	private void openSearchDialog()
	{
		if (editorWidget.getSelectionCount() > 0)
		{
			searchPhrase = editorWidget.getSelectionText();
		}
		new SearchDialog(editorWidget.getShell(), this).open();
	}

	// ------------------------------------------------------------------ content

	@Override
	public void openContent(IEditableContent content, ViewEvent event)
	{
		StringBuffer text = new StringBuffer();
		try
		{
			InputStream in = content.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			try
			{
				char[] buffer = new char[2048];
				int read;
				while ((read = reader.read(buffer)) > 0)
				{
					text.append(buffer, 0, read);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException ex)
		{
			// On a read error the content is not attached, so the text left as it is can't be
			// saved into it.
			ex.printStackTrace();
			return;
		}
		// Loading is no edit: m_content is attached only afterwards, so the file is not marked
		// modified, and the history starts empty.
		m_content = null;
		ignoreNextModify = true;
		editorWidget.setText(text.toString());
		ignoreNextModify = false;
		edits.clear();
		editIndex = 0;
		m_content = content;
		editorWidget.setEditable(!content.isReadonly());
		m_content.resetExternallyChanged();
		m_content.setModified(false);
		IViewAction save = findActionItem(IFileMenuMethods.ITEM_SAVE);
		if (save != null)
		{
			save.setEnabled(false);
		}
		if (lineStyleAdapter != null)
		{
			lineStyleAdapter.setLineIndex(0);
		}
		updateActions();
		onCaretMoved();
	}

	@Override
	public boolean save()
	{
		if (!super.save() || m_content == null) return false;
		try
		{
			OutputStream out = m_content.getOutputStream();
			try
			{
				out.write(editorWidget.getText().getBytes());
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}
		setFileSaved();
		return true;
	}

	public boolean update()
	{
		if (m_content == null) return true;
		// A file changed on disk is reloaded when the user agrees; otherwise the text is kept and
		// marked modified, so the next save writes it over the outside change.
		if (m_content.hasExternallyChanged())
		{
			m_content.resetExternallyChanged();
			if (m_parentAdapter != null)
			{
				String message = m_content + ":\n" + GlobalResources.getString(m_content.isModified(true)
						? "warning.file.has.been.changed.and.discard" : "warning.file.has.been.changed");
				if (m_parentAdapter.showQuestion(message, SWT.YES | SWT.NO) == SWT.YES)
				{
					openContent(m_content, null);
					return true;
				}
				setFileModified();
			}
		}
		editorWidget.setFocus();
		return true;
	}

	public void print()
	{
		PrinterData data = new PrintDialog(editorWidget.getShell()).open();
		if (data != null)
		{
			Printer printer = new Printer(data);
			editorWidget.print(printer).run();
			printer.dispose();
		}
	}

	public void cleanup()
	{
		if (m_popupMenu != null) m_popupMenu.dispose();
		if (lineStyleAdapter != null) lineStyleAdapter.clearCache();
	}

	// ------------------------------------------------------------------ problems

	public void setProblemList(List problems)
	{
		problemList = problems;
		updateProblemMarkers();
	}

	public void addProblemList(List problems)
	{
		if (problems == null) return;
		if (problemList == null)
		{
			problemList = new ArrayList(problems);
		}
		else
		{
			problemList.addAll(problems);
		}
		updateProblemMarkers();
	}

	/** Marks the lines of problemList. */
	public void updateProblemMarkers()
	{
		if (lineStyleAdapter != null && !editorWidget.isDisposed())
		{
			lineStyleAdapter.setLines(problemList);
			editorWidget.redraw();
		}
	}

	public void clearProblemMarkers()
	{
		problemList = null;
		updateProblemMarkers();
	}

	/**
	 * Type 128 carries a problem position (ProblemSelectionListener): the caret goes to its line,
	 * or its range is selected.
	 */
	public void onViewEvent(ViewEvent event)
	{
		if (event == null || event.getType() != 128 || editorWidget.isDisposed()) return;
		Object position = event.getObject();
		if (position instanceof ProblemLineNumber)
		{
			// Problem lines are 1-based.
			int line = ((ProblemLineNumber)position).getLineNumber() - 1;
			if (line < 0 || line >= editorWidget.getLineCount()) return;
			revealLine(line);
			int offset = editorWidget.getOffsetAtLine(line);
			if (position instanceof CompileProblemPosition)
			{
				CompileProblemPosition range = (CompileProblemPosition)position;
				if (range.getEnd() > range.getBegin())
				{
					// The end is inclusive.
					editorWidget.setSelectionRange(range.getBegin(), range.getEnd() - range.getBegin() + 1);
					onCaretMoved();
					return;
				}
			}
			editorWidget.setCaretOffset(offset);
			onCaretMoved();
		}
	}

	// ------------------------------------------------------------------ caret and lines

	/** Shows the caret's line and column (1-based) in the status bar. */
	public void onCaretMoved()
	{
		if (m_parentAdapter != null)
		{
			int offset = editorWidget.getCaretOffset();
			int line = editorWidget.getLineAtOffset(offset);
			positionLabel.setText((line + 1) + " : " + (offset - editorWidget.getOffsetAtLine(line) + 1));
		}
	}

	public int getLineCount()
	{
		return editorWidget.getLineCount();
	}

	/** Scrolls the line (0-based) into the middle of the view unless it is visible already. */
	public void revealLine(int line)
	{
		int top = editorWidget.getTopIndex();
		int visible = editorWidget.getClientArea().height / editorWidget.getLineHeight();
		if (line < top || line >= top + visible)
		{
			restoreTopIndex(Math.max(0, line - visible / 2));
		}
	}

	public void restoreTopIndex(int index)
	{
		editorWidget.setTopIndex(index);
		lastTopIndex = editorWidget.getTopIndex();
		lineNumberRuler.redraw();
	}

	/**
	 * Tab indents the selected lines, Shift-Tab outdents them (or the caret's line). Returns
	 * false for a Tab without a selection over several lines, which then types a tab.
	 */
	public boolean indentLines(boolean outdent)
	{
		Point selection = editorWidget.getSelection();
		int first = editorWidget.getLineAtOffset(selection.x);
		int last = editorWidget.getLineAtOffset(selection.y);
		// A selection that ends at the start of a line does not take that line.
		if (last > first && editorWidget.getOffsetAtLine(last) == selection.y)
		{
			last--;
		}
		if (!outdent && first == last) return false;
		for (int i = first; i <= last; i++)
		{
			int offset = editorWidget.getOffsetAtLine(i);
			if (!outdent)
			{
				editorWidget.replaceTextRange(offset, 0, "\t");
			}
			else
			{
				String line = editorWidget.getLine(i);
				int remove = 0;
				if (line.startsWith("\t"))
				{
					remove = 1;
				}
				else
				{
					// As many leading blanks as a tab is wide.
					while (remove < line.length() && remove < editorWidget.getTabs() && line.charAt(remove) == ' ')
					{
						remove++;
					}
				}
				if (remove > 0) editorWidget.replaceTextRange(offset, remove, "");
			}
		}
		int start = editorWidget.getOffsetAtLine(first);
		int end = (last + 1 < editorWidget.getLineCount()) ? editorWidget.getOffsetAtLine(last + 1) : editorWidget.getCharCount();
		editorWidget.setSelection(start, end);
		return true;
	}

	// ------------------------------------------------------------------ edits

	/** Records an edit; edits undone before are dropped. */
	public void recordEdit(EditRecord record)
	{
		while (edits.size() > editIndex)
		{
			edits.remove(edits.size() - 1);
		}
		edits.add(record);
		editIndex++;
	}

	public void undo()
	{
		if (editIndex == 0) return;
		EditRecord record = (EditRecord)edits.get(--editIndex);
		apply(record.start, record.text.length(), record.replacedText, record.topIndex);
	}

	public void redo()
	{
		if (editIndex >= edits.size()) return;
		EditRecord record = (EditRecord)edits.get(editIndex++);
		apply(record.start, record.replacedText.length(), record.text, record.topIndex);
	}

	private void apply(int start, int length, String text, int top)
	{
		ignoreNextModify = true;
		editorWidget.replaceTextRange(start, length, text);
		ignoreNextModify = false;
		editorWidget.setCaretOffset(start + text.length());
		editorWidget.setTopIndex(top);
		updateActions();
	}

	/** Enables the edit actions that apply now. */
	public void updateActions()
	{
		setEnabledActionItem(IEditMenuMethods.ITEM_UNDO, editIndex > 0);
		setEnabledActionItem(IEditMenuMethods.ITEM_REDO, editIndex < edits.size());
		setEnabledActionItem(IEditMenuMethods.ITEM_PASTE, editorWidget.getEditable());
	}

	public void cut()
	{
		editorWidget.cut();
	}

	public void copy()
	{
		editorWidget.copy();
	}

	public void paste()
	{
		editorWidget.paste();
	}

	public void delete()
	{
		editorWidget.invokeAction(ST.DELETE_NEXT);
	}

	/** The text editor offers no properties; the edit menu's item stays disabled. */
	public void properties()
	{
	}

	// ------------------------------------------------------------------ find and replace

	public void setSearchPhrase(String phrase)
	{
		searchPhrase = phrase;
	}

	public String getSearchPhrase()
	{
		return searchPhrase;
	}

	public void setReplacePhrase(String phrase)
	{
		replacePhrase = phrase;
	}

	public String getReplacePhrase()
	{
		return replacePhrase;
	}

	public void setCaseSensitive(boolean flag)
	{
		caseSensitive = flag;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setMatchWord(boolean flag)
	{
		matchWord = flag;
	}

	public boolean isMatchWord()
	{
		return matchWord;
	}

	/**
	 * Selects the next match after the selection (or the previous one before it, backwards),
	 * wrapping around the end of the text.
	 */
	public boolean search(boolean backwards)
	{
		if (searchPhrase == null || searchPhrase.length() == 0) return false;
		Point selection = editorWidget.getSelection();
		int match = find(editorWidget.getText(), backwards ? selection.x - 1 : selection.y, backwards);
		if (match < 0)
		{
			match = find(editorWidget.getText(), backwards ? editorWidget.getCharCount() : 0, backwards);
		}
		if (match < 0) return false;
		editorWidget.setSelection(match, match + searchPhrase.length());
		onCaretMoved();
		return true;
	}

	/** Replaces the selection if it is a match. */
	public boolean replace()
	{
		Point selection = editorWidget.getSelection();
		if (searchPhrase == null || replacePhrase == null || selection.y - selection.x != searchPhrase.length()) return false;
		String text = editorWidget.getText();
		if (!matches(text, selection.x)) return false;
		editorWidget.replaceTextRange(selection.x, selection.y - selection.x, replacePhrase);
		editorWidget.setSelection(selection.x, selection.x + replacePhrase.length());
		return true;
	}

	/** Replaces every match and returns how many there were. */
	public int replaceAll()
	{
		if (searchPhrase == null || searchPhrase.length() == 0 || replacePhrase == null) return 0;
		int count = 0;
		int from = 0;
		int match;
		while ((match = find(editorWidget.getText(), from, false)) >= 0)
		{
			editorWidget.replaceTextRange(match, searchPhrase.length(), replacePhrase);
			from = match + replacePhrase.length();
			count++;
		}
		return count;
	}

	/** Offset of the first match at or after from (at or before, backwards), or -1. */
	private int find(String text, int from, boolean backwards)
	{
		int last = text.length() - searchPhrase.length();
		if (backwards)
		{
			for (int i = Math.min(from, last); i >= 0; i--)
			{
				if (matches(text, i)) return i;
			}
		}
		else
		{
			for (int i = Math.max(from, 0); i <= last; i++)
			{
				if (matches(text, i)) return i;
			}
		}
		return -1;
	}

	private boolean matches(String text, int offset)
	{
		if (!text.regionMatches(!caseSensitive, offset, searchPhrase, 0, searchPhrase.length())) return false;
		if (matchWord)
		{
			int end = offset + searchPhrase.length();
			if (offset > 0 && Character.isJavaIdentifierPart(text.charAt(offset - 1))) return false;
			if (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ accessors of the listeners

	public static ActionItem getSingleLineAction(LineSource editor)
	{
		return editor.searchAction;
	}

	public static IEditableContent getFileInput(LineSource editor)
	{
		return editor.m_content;
	}

	public static IEditableContent getDocument(LineSource editor)
	{
		return editor.m_content;
	}

	public static LineNumberCanvas getLineNumberRuler(LineSource editor)
	{
		return editor.lineNumberRuler;
	}
}
