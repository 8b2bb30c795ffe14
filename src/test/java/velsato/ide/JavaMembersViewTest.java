/*
 * Opens a JavaMembersView in a shell and puts SOURCE into its text widget. It parses the same
 * source with ContentUpdater and sends view events of type 128 carrying a parsed member. The view
 * must then select the member's name and place the caret on that member's line.
 */
package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import velsato.editor.ContentUpdater;
import velsato.editor.JavaClassItem;
import velsato.framework.view.ViewFrameComposite;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Java editor: a member chosen in its outline puts the caret on the member's name.
 */
public class JavaMembersViewTest {

	private static final String SOURCE = "package demo;\n"
			+ "public class Demo {\n"
			+ "  int count;\n"
			+ "  void run() {\n"
			+ "    count++;\n"
			+ "  }\n"
			+ "  class Inner {\n"
			+ "    void stop() {}\n"
			+ "  }\n"
			+ "}\n";

	private Shell shell;
	private JavaMembersView view;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		ViewFrameComposite frame = new ViewFrameComposite(shell, SWT.NONE);
		view = new JavaMembersView((IViewFrame) frame.getEditorFrame(), new DefaultProperties());
		view.editorWidget.setText(SOURCE);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void aMemberChosenInTheOutlineIsSelectedInTheText() {
		JavaClassItem demo = new ContentUpdater().parse(new StringReader(SOURCE)).getClasses()[0];
		// nested classes come first, then methods, then fields
		Object stop = ((JavaClassItem) demo.getChildren()[0]).getChildren()[0];
		view.onViewEvent(new ViewEvent(128, stop));
		assertEquals("stop", view.editorWidget.getSelectionText());
		assertEquals(7, view.editorWidget.getLineAtOffset(view.editorWidget.getCaretOffset()));

		// After Inner and run, index 2 is the field count.
		view.onViewEvent(new ViewEvent(128, demo.getChildren()[2]));
		assertEquals("count", view.editorWidget.getSelectionText());
		assertEquals(2, view.editorWidget.getLineAtOffset(view.editorWidget.getCaretOffset()));
	}
}
