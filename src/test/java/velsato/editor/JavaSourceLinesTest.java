package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

/**
 * The lines of the members of a parsed source (the Java editor's outline follows the caret by
 * them); a syntax error becomes a problem of the source.
 */
public class JavaSourceLinesTest {

	@Test
	public void aMemberCoversTheLinesUpToItsNextSibling() {
		JavaFileContent source = new ContentUpdater().parse(new StringReader("package demo;\n" // 1
				+ "public class Demo {\n" // 2
				+ "  int count;\n" // 3
				+ "  void run() {\n" // 4
				+ "    count++;\n" // 5
				+ "  }\n" // 6
				+ "  class Inner {\n" // 7
				+ "    void stop() {}\n" // 8
				+ "  }\n" // 9
				+ "}\n"));
		JavaClassItem demo = source.getClasses()[0];
		assertEquals(2, demo.getLocation().x);
		assertEquals(Integer.MAX_VALUE, demo.getLocation().y);
		// nested classes, then methods, then fields
		LineLocated inner = (LineLocated) demo.getChildren()[0];
		LineLocated run = (LineLocated) demo.getChildren()[1];
		LineLocated count = (LineLocated) demo.getChildren()[2];
		assertEquals(7, inner.getLocation().x);
		assertEquals(4, run.getLocation().x);
		assertEquals(7, run.getLocation().y);
		assertEquals(3, count.getLocation().x);
		assertEquals(4, count.getLocation().y);
		assertTrue(source.getProblems().isEmpty());
	}

	@Test
	public void aSyntaxErrorIsAProblemOfTheSource() {
		JavaFileContent source = new ContentUpdater().parse(new StringReader("class Bad {\n  int = ;\n}\n"));
		assertEquals(0, source.getClasses().length);
		assertEquals(1, source.getProblems().size());
	}
}
