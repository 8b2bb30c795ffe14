/*
 * Provides a Java editor view with a hideable side panel that shows the parsed class members of
 * the editor text, plus bracket matching and line commenting. Each edit restarts a countdown and
 * starts a RightPanelRefresher thread if none is running. reparseEditorText parses the whole text
 * with ContentUpdater and either feeds the member tree or, when problems are reported, passes them
 * to the line styler. Caret moves update the position label, select the enclosing member when
 * linking is on, and record a bracket offset that the paint listener outlines. Type-128 view
 * events carrying a member move the caret to it, and type-512 events keep tree visibility and
 * colour settings in step.
 */
package velsato.ide;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ContentUpdater;
import velsato.editor.JavaClassItem;
import velsato.editor.JavaFileContent;
import velsato.editor.LineLocated;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;
import velsato.util.display.Point;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.plugin.view.property.BooleanProperty;
import velsato.util.plugin.view.property.ColorProperty;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Relies on inherited state (editorWidget, m_frame, the property stores, the resource bundle and
 * the image loader) being ready before its own field initializers and constructor body run.
 */
public final class JavaMembersView extends LineSource implements IViewListener {
   
    private ClassTreeView membersTree;

    private ActionItem showTreeAction;
    
    /**
     * Last non-null parse result. A later null parse leaves it unchanged, and it is replaced even
     * when the new parse reports problems.
     */
    private JavaFileContent parsedUnit;
    
    /**
     * Zero-based line of the last caret move that synced the tree; -1 makes the first caret move
     * always sync.
     */
    private int lastLine = -1;

    /**
     * Field initializers run after the LineSource constructor returns, so m_imageLoader must be
     * set by then; all three images are disposed in cleanup.
     */
    private Image linkImage = this.m_imageLoader.getImage("link_to_editor.gif");

    private Image collapseImage = this.m_imageLoader.getImage("collapse_all.gif");
    
    private Image expandImage = this.m_imageLoader.getImage("expand_all.gif");

    /**
     * Controls both directions of linking: caret moves select tree nodes, and type-128 events move
     * the caret. It is persisted under link.tree.to.editor.
     */
    boolean linkToEditor;

    Thread updateThread;

    /**
     * Package-visible, like updateThread, and reset to 10 on every text modification.
     */
    int updateCountdown = 10;

    /**
     * Offset of the bracket outlined by the paint listener, or -1 for none.
     */
    private int matchOffset = -1;

    public JavaMembersView(IViewFrame parent, IProperties properties) {
        super(parent, properties);
        // The member panel starts hidden; setTreeVisible near the end of the constructor then
        // applies the stored show.java.tree setting.
        m_frame.setRightVisible(false);
        m_frame.setHorizontalWeights(80, 20);
        CTabFolder tabFolder = new CTabFolder((Composite) m_frame.getRight(),
                SWT.SINGLE | SWT.CLOSE | SWT.TOP);
        tabFolder.setBorderVisible(true);
        tabFolder.setSimple(true);
        Display d = Display.getDefault();
        tabFolder.setSelectionBackground(new Color[] {
                d.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
                d.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT) }, new int[] { 100 },
                true);
        tabFolder.setSelectionForeground(d.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
        CTabItem tabItem0 = new CTabItem(tabFolder, SWT.NONE);
        tabItem0.setText(this.m_resourceBundle.getString("java.members", 3));
        Composite composite0 = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        composite0.setLayout(layout);
        tabItem0.setControl(composite0);
        ToolBar classToolBar = new ToolBar(composite0, SWT.FLAT);
        classToolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // A check item, so its selection state is the link flag. It is seeded from the stored
        // property before the listener is attached, so the initial value is not written back.
        final ToolItem backlink = new ToolItem(classToolBar, SWT.CHECK);
        backlink.setImage(this.linkImage);
        backlink.setToolTipText(this.m_resourceBundle.getString("link.with.editor"));
        this.linkToEditor = this.m_properties.getBoolean("link.tree.to.editor", true);
        backlink.setSelection(this.linkToEditor);
        backlink.addSelectionListener(new SelectionAdapter() {

            public final void widgetSelected(SelectionEvent e) {
                setLinkToEditor(backlink.getSelection());
            }
        });
        // The first push button collapses the tree and the second expands it.
        ToolItem allExpand = new ToolItem(classToolBar, SWT.PUSH);
        allExpand.setToolTipText(this.m_resourceBundle.getString("collapse.all"));
        allExpand.setImage(this.collapseImage);
        allExpand.addSelectionListener(new SelectionAdapter() {

            public final void widgetSelected(SelectionEvent e) {
                collapseAllNodes();
            }
        });
        ToolItem allContract = new ToolItem(classToolBar, SWT.PUSH);
        allContract.setToolTipText(this.m_resourceBundle.getString("expand.all"));
        allContract.setImage(this.expandImage);
        allContract.addSelectionListener(new SelectionAdapter() {

            public final void widgetSelected(SelectionEvent e) {
                expandAllNodes();
            }
        });
        this.membersTree = new ClassTreeView(composite0, SWT.BORDER);
        this.membersTree.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.setSelection(tabItem0);
        this.membersTree.m_editorListener = this;
        this.editorWidget.addExtendedModifyListener(new ExtendedModifyListener() {

            public final void modifyText(ExtendedModifyEvent arg0) {
                // Each edit restarts the countdown, and a new refresher thread is started only
                // when none is alive, so a burst of typing shares one thread.
                updateCountdown = 10;
                if (updateThread == null || !updateThread.isAlive()) {
                    updateThread = new RightPanelRefresher(JavaMembersView.this);
                    updateThread.start();
                }
            }
        });
        // outline the bracket matching the one next to the caret
        this.editorWidget.addPaintListener(new PaintListener() {

            public final void paintControl(PaintEvent e) {
                if (matchOffset >= 0) {
                    try {
                        // getTextBounds with equal start and end gives the box of the single
                        // character at matchOffset. If that offset is no longer valid, either
                        // exception clears matchOffset so later paints draw nothing.
                        Rectangle r = editorWidget.getTextBounds(matchOffset, matchOffset);
                        e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
                        e.gc.drawRectangle(r);
                    }
                    catch (SWTException swte) {
                        matchOffset = -1;
                    }
                    catch (IllegalArgumentException iae) {
                        matchOffset = -1;
                    }
                }
            }
        });
        // showTreeAction is assigned only in createMenu, so that must have run before this point.
        // The action stays enabled only while the panel is hidden.
        setTreeVisible(this.viewProperties.getBoolean("show.java.tree", false));
        this.showTreeAction.setEnabled(!this.m_frame.isRightVisible());
        tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

            public final void close(CTabFolderEvent e) {
                // Vetoing the close keeps the tab item alive; the panel is hidden instead, and the
                // change is broadcast as a 512 event carrying the property key.
                e.doit = false;
                setTreeVisible(false);
                JavaMembersView.this.fireEvent(512, "show.java.tree");
            }
        });
    }

    @Override
    public final ImageLoader createImageLoader() {
        return ImageLoaderFactory.getImageLoader("velsato.ide.editors.javaeditor");
    }

    @Override
    public final ResourceBundle createResourceBundle() {
        return ResourceBundleFactory.getResourceBundle("velsato.ide.editors.javaeditor");
    }

    void reparseEditorText() {
        if (this.editorWidget.isDisposed()) {
            return;
        }
        // The whole editor text is parsed on each call; a null result leaves the previous
        // parsedUnit and tree untouched.
        StringReader reader = new StringReader(this.editorWidget.getText());
        ContentUpdater parser = new ContentUpdater();
        JavaFileContent parsed = parser.parse(reader);
        reader.close();
        if (parsed != null) {
            this.parsedUnit = parsed;
            List lineInfoList = this.parsedUnit.getProblems();
            // The tree only receives a problem-free parse, so it keeps the last good structure
            // while errors exist. parsedUnit is still replaced, so caret linking uses the newest
            // parse.
            if (lineInfoList == null || lineInfoList.isEmpty()) {
                this.membersTree.setInput(this.parsedUnit);
            }
            else {
                // Problems are shown through the line styler, which may not exist yet; the redraw
                // makes the new line styles visible.
                if (this.lineStyleAdapter != null) {
                    this.lineStyleAdapter.setLines(lineInfoList);
                    this.editorWidget.redraw();
                }
            }
        }
    }

    private void collapseAllNodes() {
        this.membersTree.collapseAll();
    }

    private void expandAllNodes() {
        this.membersTree.expandAll();
    }

    private void setLinkToEditor(boolean linkIt) {
        this.linkToEditor = linkIt;
        this.m_properties.putBoolean("link.tree.to.editor", this.linkToEditor);
    }

    /**
     * Finds the first top-level class whose location contains the caret line and passes it to
     * revealNodeAt. Locations are compared 1-based, with x as the first line and y as an exclusive
     * end, hence the +1. For example, a class with x=3 and y=40 contains editor line index 9,
     * which is checked as l=10.
     */
    private void selectMemberAtLine(int line) {
        if (this.linkToEditor && this.parsedUnit != null) {
            int l = line + 1;
            JavaClassItem classes[] = this.parsedUnit.getClasses();
            JavaClassItem classes1[] = classes;
            int j = classes.length;
            for (int i = 0; i < j; i++) {
                JavaClassItem classInfo = classes1[i];
                Point point = classInfo.getLocation();
                if (l >= point.x && l < point.y) {
                    revealNodeAt(l, classInfo);
                    return;
                }
            }
        }
    }

    /**
     * Descends through nested classes whose range contains the line and selects the innermost
     * member found. If no child contains the line, the class node itself is selected. Every child
     * must implement LineLocated, or the cast throws ClassCastException.
     */
    private void revealNodeAt(int line, JavaClassItem parent) {
        IEditableContentChild children[] = parent.getChildren();
        IEditableContentChild children1[] = children;
        IEditableContentChild children2[] = children;
        int j = children.length;
        for (int i = 0; i < j; i++) {
            IEditableContentChild child = children2[i];
            LineLocated region = (LineLocated) child;
            Point location = region.getLocation();
            if (line >= location.x && line < location.y) {
                if (region instanceof JavaClassItem) {
                    revealNodeAt(line, (JavaClassItem) region);
                }
                else {
                    this.membersTree.select(region);
                }
                return;
            }
        }
        this.membersTree.select(parent);
    }

    @Override
    public final void setProblemList(List problems) {
        if (problems != null) {
            if (this.problemList == null) {
                this.problemList = new ArrayList(problems);
            }
            else {
                this.problemList.clear();
                for (Iterator it = problems.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (!this.problemList.contains(obj)) {
                        this.problemList.add(obj);
                    }
                }
            }
            updateProblemMarkers();
            // Reparsing happens only while the panel is shown and linking is on; otherwise the
            // tree is rebuilt when the panel is next shown.
            if (this.linkToEditor && this.m_frame.isRightVisible()) {
                reparseEditorText();
            }
        }
        else {
            if (this.linkToEditor && this.m_frame.isRightVisible()) {
                reparseEditorText();
            }
            clearProblemMarkers();
        }
    }

    @Override
    public final void onCaretMoved() {
        if (this.m_parentAdapter != null) {
            int offset = this.editorWidget.getCaretOffset();
            int lineNumber = this.editorWidget.getLineAtOffset(offset);
            int lineOffset = this.editorWidget.getOffsetAtLine(lineNumber);
            // Both numbers are shown 1-based: a caret at offset 57 on line index 3, which starts
            // at offset 50, displays "4 : 8".
            this.positionLabel.setText((lineNumber + 1) + " : " + (offset - lineOffset + 1));
            // Comparing with lastLine skips the tree search while the caret stays on one line.
            if (this.linkToEditor && lineNumber != this.lastLine) {
                selectMemberAtLine(lineNumber);
                this.lastLine = lineNumber;
            }
        }
        // Bracket matching runs even without a parent adapter. At offset 0 there is no preceding
        // character, so the outline is left as it was.
        int pos = this.editorWidget.getCaretOffset();
        if (pos > 0) {
            String chars = this.editorWidget.getTextRange(pos - 1, 1);
            int match = -1;
            if (isOpeningBracket(chars)) {
                match = findMatchingForward(chars, pos);
            }
            else if (isClosingBracket(chars)) {
                // The search starts at pos - 2 because pos - 1 holds the closing bracket itself.
                match = findMatchingBackward(chars, pos - 2);
            }
            // A found match always repaints so the outline moves; losing a match repaints only
            // when an outline was showing.
            if (match >= 0) {
                this.matchOffset = match;
                this.editorWidget.redraw();
            }
            else if (this.matchOffset >= 0) {
                this.matchOffset = -1;
                this.editorWidget.redraw();
            }
        }
    }

    /**
     * Angle brackets count as well, so comparison operators and generics take part in matching.
     */
    private static boolean isOpeningBracket(String s) {
        if ("({[<".indexOf(s) >= 0) {
            return true;
        }
        return false;
    }

    private static boolean isClosingBracket(String s) {
        if (")}]>".indexOf(s) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Pairs characters by their position in the two strings, so "{" at index 1 maps to "}" and
     * back.
     */
    private static String matchingBracket(String s) {
        int ind = "({[<".indexOf(s);
        if (ind >= 0) {
            return "" + ")}]>".charAt(ind);
        }
        ind = ")}]>".indexOf(s);
        if (ind >= 0) {
            return "" + "({[<".charAt(ind);
        }
        return null;
    }

    /**
     * Walks left from offset looking for the counterpart of the closing bracket held in open.
     * Another copy of that same bracket starts a recursive search, and its result becomes the new
     * position, which skips the nested pair. For "(a(b))" with the caret after the last ")", the
     * search starts at 4 and finds ")". It recurses from 3 to the "(" at 2, then continues from 1
     * and returns 0. -1 means the start of the text was reached with no match.
     */
    private int findMatchingBackward(String open, int offset) {
        while (offset >= 0) {
            if (offset >= 0) {
                String c = this.editorWidget.getTextRange(offset, 1);
                if (c.equals(open)) {
                    offset = findMatchingBackward(open, offset - 1);
                    if (offset < 0) {
                        return offset;
                    }
                }
                else if (c.equals(matchingBracket(open))) {
                    return offset;
                }
                offset--;
            }
        }
        return -1;
    }

    /**
     * Mirror of findMatchingBackward moving right. For "(a(b))" with the caret after the first
     * "(", it starts at 1, recurses at the "(" at 2 to the ")" at 4, and stops at the ")" at 5.
     * Reading past the end makes getTextRange throw, which becomes -1.
     */
    private int findMatchingForward(String open, int offset) {
        try {
            String c;
            while (true) {
                c = this.editorWidget.getTextRange(offset, 1);
                if (c.equals(open)) {
                    offset = findMatchingForward(open, offset + 1);
                    if (offset < 0) {
                        break;
                    }
                }
                else if (c.equals(matchingBracket(open))) {
                    break;
                }
                offset++;
            }
            return offset;
        }
        catch (IllegalArgumentException iae) {
            // ran past the end of the text
            return -1;
        }
    }

    /**
     * The top visible line is saved before the frame changes layout and restored afterwards, so
     * the editor does not scroll. Showing reparses first so the tree is current, and it disables
     * the show action. The setting is stored even when visibility did not change.
     */
    private void setTreeVisible(boolean visible) {
        boolean isVisible = this.m_frame.isRightVisible();
        this.topIndex = this.editorWidget.getTopIndex();
        if (!isVisible && visible) {
            reparseEditorText();
            this.showTreeAction.setEnabled(false);
            this.showTreeAction.setToolTipText("");
            this.m_frame.setRightVisible(true);
        }
        else if (isVisible && !visible) {
            this.showTreeAction.setEnabled(true);
            this.showTreeAction.setToolTipText(this.m_resourceBundle.getString("show.java.tree"));
            this.m_frame.setRightVisible(false);
        }
        this.viewProperties.putBoolean("show.java.tree", visible);
        restoreTopIndex(this.topIndex);
    }

    @Override
    public final void openContent(IEditableContent content, ViewEvent evt) {
        // After the base class loads the content, the tree is rebuilt only if the panel is
        // visible.
        super.openContent(content, evt);
        if (this.m_content != null && this.m_frame.isRightVisible()) {
            reparseEditorText();
        }
    }

    @Override
    public final IProperties createProperties() {
        return new DeveloperSettings("velsato.ide.editors.JavaEdit");
    }

    @Override
    public final LineStyleAdapter createEditorAdapter() {
        return new JavaLineStyler(this.viewProperties, this.editorWidget);
    }

    /**
     * Adds or removes "//" at column 0 of every line the selection touches, then restores the
     * selection adjusted for the characters inserted or removed. A line with whitespace before its
     * "//" counts as uncommented and gets another prefix.
     */
    public final void toggleLineComment() {
        this.editorWidget.setRedraw(false);
        org.eclipse.swt.graphics.Point sel = this.editorWidget.getSelectionRange();
        int myStartIndex = sel.x;
        int myLength = sel.y;
        boolean singleCommentLine = false;
        // A caret past the selection start decides two things: which end the caret returns to, and
        // whether the character at start + length is used to find the end line.
        if (this.editorWidget.getCaretOffset() > myStartIndex) {
            singleCommentLine = true;
        }
        if (myLength >= 0) {
            int startLine = this.editorWidget.getLineAtOffset(sel.x);
            int endLine = this.editorWidget
                    .getLineAtOffset(myLength == 0 || singleCommentLine ? myStartIndex
                            + myLength : myStartIndex + myLength - 1);
            for (int i = startLine; i <= endLine; i++) {
                int startIndex = this.editorWidget.getOffsetAtLine(i);
                String line = this.editorWidget.getContent().getLine(i);
                if (line.startsWith("//")) {
                    // Removal: a line starting before start - 1 shifts the start left by 2, and a
                    // line at or after the start shortens the length by 2. A line starting exactly
                    // at start - 1 moves the start onto that line and shortens the length by 1.
                    if (startIndex < myStartIndex - 1) {
                        myStartIndex -= 2;
                    }
                    else if (startIndex >= myStartIndex) {
                        myLength -= 2;
                    }
                    else {
                        myStartIndex -= myStartIndex - startIndex;
                        myLength--;
                    }
                    this.editorWidget.replaceTextRange(startIndex, 2, "");
                }
                else {
                    // Insertion: a line starting at or after the selection start lengthens the
                    // selection by 2; otherwise the start moves right by 2.
                    if (startIndex >= myStartIndex) {
                        myLength += 2;
                    }
                    else {
                        myStartIndex += 2;
                    }
                    this.editorWidget.replaceTextRange(startIndex, 0, "//");
                }
            }
            // The negative length restores a selection whose caret sits at its start. An invalid
            // adjusted range leaves the selection as the edits left it.
            try {
                if (singleCommentLine) {
                    this.editorWidget.setSelectionRange(myStartIndex, myLength);
                }
                else {
                    this.editorWidget.setSelectionRange(myStartIndex + myLength, -myLength);
                }
            }
            catch (IllegalArgumentException iae) {
            }
        }
        // Redraw was suspended so the per-line edits appear as one update.
        this.editorWidget.setRedraw(true);
    }

    @Override
    public final void onViewEvent(ViewEvent eventType) {
        super.onViewEvent(eventType);
        if (eventType != null) {
            switch (eventType.getType()) {
            // Type 128 carries a member element. When linking is on, the editor scrolls to its
            // 1-based index and selects the first occurrence of the member's name on that line. If
            // the name is absent, the caret goes to the line start with an empty selection.
            case 128:
                
                if (eventType.getObject() == null || this.editorWidget == null
                        || this.editorWidget.isDisposed()) {
                    break;
                }
                Object delegate = eventType.getObject();
                int lineIndex = -1;
                String name = null;
                if (delegate instanceof JavaClassItem) {
                    JavaClassItem ci = (JavaClassItem) delegate;
                    lineIndex = ci.getIndex() - 1;
                    name = ci.getName();
                    
                }
                else if (delegate instanceof LineLocated) {
                    LineLocated ci = (LineLocated) delegate;
                    lineIndex = ci.getIndex() - 1;
                    name = ci.getName();
                }
                if (lineIndex >= 0 && this.linkToEditor) {
                    revealLine(lineIndex);
                    try {
                        int startIndex = this.editorWidget.getOffsetAtLine(lineIndex);
                        int endIndex = -1;
                        try {
                            // The last line has no following line, so the fallback end is the last
                            // character of the text.
                            endIndex = this.editorWidget.getOffsetAtLine(lineIndex + 1);
                        }
                        catch (Exception e) {
                            endIndex = this.editorWidget.getCharCount() - 1;
                        }
                        String line = this.editorWidget.getText(startIndex, endIndex);
                        int offset = line.indexOf(name);
                        int length = offset >= 0 ? name.length() : 0;
                        offset = Math.max(offset, 0);
                        this.editorWidget.setCaretOffset(startIndex + offset);
                        this.editorWidget.setSelectionRange(startIndex + offset, length);
                        // Calling onCaretMoved updates the position label, lastLine and bracket
                        // outline for the new caret.
                        onCaretMoved();
                    }
                    catch (Exception namee) {
                    }
                }
                break;
            // Type 512 carries a property key. Any java.editor…color key refreshes the styling,
            // and show.java.tree re-reads the stored flag, which this view writes before firing
            // that event.
            case 512:
                if (eventType.getObject() instanceof String) {
                    String option = (String) eventType.getObject();
                    if (option.startsWith("java.editor") && option.endsWith("color")) {
                        refreshEditorColors();
                    }
                    else if ("show.java.tree".equals(eventType.getObject())) {
                        setTreeVisible(this.viewProperties.getBoolean("show.java.tree",
                                false));
                    }
                }
                break;
            }
        }
    }

    private void refreshEditorColors() {
        // Used for every colour property change and for matching 512 events; it restyles from line
        // index 0 and repaints.
        this.lineStyleAdapter.refresh();
        this.lineStyleAdapter.setLineIndex(0);
        this.editorWidget.redraw();
    }

    @Override
    public final void createPropertyItems() {
        super.createPropertyItems();
        // Each property runs its own update and then fires a 512 event with its ID; every colour
        // ID below passes the prefix and suffix test in onViewEvent.
        addPropertyItem(new BooleanProperty("show.java.tree", null,
                this.viewProperties, "java_members.gif") {

            @Override
            public final void run() {
                setTreeVisible(getValue().booleanValue());
                JavaMembersView.this.fireEvent(512, getID());
            }
        });
        ColorProperty editorDefaultColor = new ColorProperty("java.editor.default.color",
                "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        // Defaults are given as RGB component triples.
        editorDefaultColor.setDefaultValue(new velsato.util.display.Color(0, 0, 0));
        addPropertyItem(editorDefaultColor);
        ColorProperty editorKeyColor = new ColorProperty("java.editor.key.color", "colors",
                this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorKeyColor.setDefaultValue(new velsato.util.display.Color(127, 0, 85));
        addPropertyItem(editorKeyColor);
        ColorProperty editorStringColor = new ColorProperty("java.editor.string.color",
                "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorStringColor.setDefaultValue(new velsato.util.display.Color(42, 0, 255));
        addPropertyItem(editorStringColor);
        ColorProperty editorCommentColor = new ColorProperty("java.editor.comment.color",
                "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorCommentColor.setDefaultValue(new velsato.util.display.Color(63, 190, 60));
        addPropertyItem(editorCommentColor);
        ColorProperty editorBlockCommentColor = new ColorProperty(
                "java.editor.blockcomment.color", "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorBlockCommentColor
                .setDefaultValue(new velsato.util.display.Color(63, 190, 60));
        addPropertyItem(editorBlockCommentColor);
        ColorProperty editorJavadocCommentColor = new ColorProperty(
                "java.editor.javadoccomment.color", "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorJavadocCommentColor.setDefaultValue(new velsato.util.display.Color(63, 95,
                191));
        addPropertyItem(editorJavadocCommentColor);
        ColorProperty editorDocKeyColor = new ColorProperty("java.editor.dockey.color",
                "colors", this.viewProperties) {

            @Override
            public final void run() {
                refreshEditorColors();
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        editorDocKeyColor.setDefaultValue(new velsato.util.display.Color(100, 180, 255));
        addPropertyItem(editorDocKeyColor);
    }

    @Override
    public final void createMenu() {
        super.createMenu();
        // Toggle comment goes into the edit menu, which must already exist, since the lookup
        // result is cast and used without a null check.
        ActionItem actionItem = new ActionItem("menu.toggle.comment", "Ctrl+/", null) {

            @Override
            public final void run() {
                toggleLineComment();
            }
        };
        // Kept in a field because setTreeVisible enables it while the tree is hidden and disables
        // it while the tree is shown.
        this.showTreeAction = new ActionItem("show.java.tree", 0, "java_members.gif") {
            @Override
            public final void run() {
                setTreeVisible(true);
                JavaMembersView.this.fireEvent(512, getID());
            }
        };
        this.showTreeAction.addLocation(4);
        actionItem.addLocation(1);
        ((IViewMenu) findActionItem("menu.edit")).addAction(actionItem);
        IViewMenu viewMenu = (IViewMenu) findActionItem("menu.view");
        // A view menu is created and registered when none was found.
        if (viewMenu == null) {
            viewMenu = new ViewMenu("menu.view");
            addEditorMenu(viewMenu);
        }
        viewMenu.addAction(this.showTreeAction);
        addEditorMenu(viewMenu);
    }

    @Override
    public final void cleanup() {
        super.cleanup();
        // Releases the images loaded in the field initializers.
        if (this.linkImage != null) {
            this.linkImage.dispose();
        }
        if (this.collapseImage != null) {
            this.collapseImage.dispose();
        }
        if (this.expandImage != null) {
            this.expandImage.dispose();
        }
    }
}
