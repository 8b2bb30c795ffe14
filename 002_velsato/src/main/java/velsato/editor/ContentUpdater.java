package velsato.editor;

import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import velsato.util.file.File;

/**
 * Parses the Java sources of a project layer into JavaFileContent objects and keeps them up to
 * date. Every class item built from a parsed source registers itself here, keyed by its qualified
 * name.
 */
public final class ContentUpdater {

	private final HashMap classes = new HashMap();

	/**
	 * Parses a source file. A file that cannot be read gives null; a syntax error gives a content
	 * without source that carries the error as a problem.
	 */
	public JavaFileContent parse(File file) {
		JavaFileContent content;
		try {
			content = new JavaFileContent(this, read(file), file);
		} catch (IOException ex) {
			return null;
		} catch (RuntimeException ex) {
			// qdox reports syntax errors as ParseException, a RuntimeException
			content = new JavaFileContent(this, null, file);
			content.reportError(ex);
		}
		return content;
	}

	/**
	 * Parses the file of the content again and replaces its source; a syntax error leaves the
	 * content without source and is thrown to the caller.
	 */
	public void update(JavaFileContent content) throws IOException {
		content.setSource(null);
		content.setSource(read(content.getFile()));
	}

	/**
	 * Parses a source text (the editor's); a syntax error gives a content without source that carries it
	 * as a problem.
	 */
	public JavaFileContent parse(Reader reader) {
		JavaFileContent content;
		try {
			content = new JavaFileContent(this, new JavaDocBuilder().addSource(reader), null);
		} catch (RuntimeException ex) {
			content = new JavaFileContent(this, null, null);
			content.reportError(ex);
		}
		return content;
	}

	/**
	 * Registers a class item under its qualified name; a later item of the same name replaces it.
	 */
	public void addClass(JavaClassItem item) {
		classes.put(item.getQualifiedName(), item);
	}

	private static JavaSource read(java.io.File file) throws IOException {
		Reader reader = new FileReader(file);
		try {
			return new JavaDocBuilder().addSource(reader, file.getPath());
		} finally {
			reader.close();
		}
	}
}
