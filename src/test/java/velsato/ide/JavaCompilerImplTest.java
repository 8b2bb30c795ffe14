/*
 * Creates a project with a stub profile whose file sits in a temporary folder, and writes sources
 * under src/demo there. The first test gets the compiler from CompilerFactoryImpl by the content
 * domain "java" and checks the class files it reports. The second test builds JavaCompilerImpl
 * directly and compiles a source with a type error. It checks the problem recorded for that
 * source, including line and character range, and that no files result.
 */
package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.util.List;

import velsato.editor.ProfileStub;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompileProblemPosition;
import velsato.util.plugin.compiler.ICompiler;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDE's "java" compiler: class files made from the sources, javac's errors as the sources'
 * problems.
 */
public class JavaCompilerImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Project project;

	@Before
	public void createProject() {
		project = new Project();
		project.setProfile(new ProfileStub("test", "board", "1"));
		project.setFile(new File(folder.getRoot().getPath(), "demo.jcp"));
	}

	/**
	 * Writes the text to src/demo/<name> below the temporary root, matching the demo package of
	 * the sources, and wraps that file as editable content.
	 */
	private IEditableContent source(String name, String text) throws Exception {
		java.io.File dir = new java.io.File(folder.getRoot(), "src/demo");
		dir.mkdirs();
		FileWriter writer = new FileWriter(new java.io.File(dir, name));
		writer.write(text);
		writer.close();
		return new FileContent(new File(dir.getPath(), name), null);
	}

	@Test
	public void sourcesBecomeClassFilesMadeFromThem() throws Exception {
		// The anonymous subclass overrides only getDomain, so the factory chooses the compiler by
		// the domain "java".
		ICompiler compiler = CompilerFactoryImpl.getInstance().getCompiler(new FileContent(new File("A.java"), null) {
			public String getDomain() {
				return "java";
			}
		});
		IEditableContent demo = source("Demo.java", "package demo;\npublic class Demo { class Inner {} }\n");
		assertTrue(compiler.compile(new IEditableContent[] { demo }, project, "src", "bin"));
		List classes = compiler.getResultingFiles();
		// Demo and its inner class Inner give two class files.
		assertEquals(2, classes.size());
		File made = (File) classes.get(0);
		// Backslashes are turned into slashes so the check also holds for Windows paths.
		assertTrue(made.getPath().replace('\\', '/').contains("bin/demo/Demo"));
		// Each class file records the source it was made from as its dependency.
		assertEquals(((FileContent) demo).getFile(), made.getDepends());
		assertTrue(compiler.getProblems().isEmpty());
	}

	@Test
	public void javacErrorsAreTheProblemsOfTheirSource() throws Exception {
		ICompiler compiler = new JavaCompilerImpl();
		IEditableContent bad = source("Bad.java", "package demo;\npublic class Bad {\n  int x = \"text\";\n}\n");
		assertFalse(compiler.compile(new IEditableContent[] { bad }, project, "src", "bin"));
		// Problems are keyed by the source file they belong to.
		List problems = (List) compiler.getProblems().get(((FileContent) bad).getFile());
		assertEquals(1, problems.size());
		IProblem problem = (IProblem) problems.get(0);
		assertEquals(IProblem.TYPE_ERROR, problem.getType());
		CompileProblemPosition position = (CompileProblemPosition) problem.getPosition();
		// The bad initializer is on the third line, counting from 1.
		assertEquals(3, position.getLineNumber());
		// getEnd is inclusive, so substring needs end + 1; the range must cover the string literal
		// with its quotes.
		assertEquals("\"text\"", "package demo;\npublic class Bad {\n  int x = \"text\";\n}\n"
				.substring(position.getBegin(), position.getEnd() + 1));
		assertTrue(compiler.getResultingFiles().isEmpty());
	}
}
