package velsato.editor;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * File content for a parsed Java source; class items are built lazily and rebuilt after setSource.
 */
public final class JavaFileContent extends FileContent implements Named {

	private static IImageStreamLoader imageLoader = ImageStreamLoaderFactory
			.getImageStreamLoader("velsato.util.domain.java");

	private JavaSource javaSource;

	private JavaClassItem[] classes;

	private ContentUpdater updater;

	private List problems = new ArrayList();

	public JavaFileContent(ContentUpdater updater, JavaSource source,
			File file) {
		super();
		m_file = file;
		this.updater = updater;

		try {
			// retrieve format
			m_format = FileFormatRegistry.getByName("java");
			// get icon
			m_icon = m_format.getImageStream();
		} catch (ConfigurationException ex) {
			// format unavailable: no icon is set
		}

		setSource(source);
	}

	@Override
	public final String getDomain() {
		return "java";
	}

	/**
	 * set javaSource
	 */
	public final void setSource(JavaSource source) {
		// Resets the class items and problems so the next getClasses reflects the new source.
		javaSource = source;
		classes = null;
		problems.clear();
	}

	/** The syntax errors of the source (the editor's line styler marks them). */
	public List getProblems() { return problems; }
	/** Whether the source declares the class of that qualified name. */
	public boolean containsClass(String qualifiedName) {
		JavaClassItem[] items = getClasses();
		for (int i = 0; i < items.length; i++)
			if (items[i].getQualifiedName().equals(qualifiedName)) return true;
		return false;
	}

	/**
	 * Sets the file to read only
	 * 
	 * @param readonly
	 *            flag that selects read mode
	 */
	@Override
	public final void setReadonly(boolean readonly) {
		m_file.setReadonly(readonly);
	}

	/**
	 * Returns true if file is read only
	 * 
	 * @return true if file is read only
	 */
	@Override
	public final boolean isReadonly() {
		return m_file.isReadonly();
	}

	public final void setParentLayer(AbstractProjectLayer layer) {
		m_parentLayer = layer;
	}

	/**
	 * get package statement of this source
	 */
	public final String getPackageName() {
		if (javaSource != null) {
			// The default package has no package statement and gives null.
			return javaSource.getPackage() != null ? javaSource.getPackage().getName() : null;
		}
		// Without a source the package is the empty string.
		return "";
	}

	/**
	 * Create all contained classes
	 */
	public final JavaClassItem[] getClasses() {
		// A null source gives an empty array, which is cached like any other result.
		if (classes == null) {
			JavaClass[] sourceClasses;

			if (javaSource != null) {
				sourceClasses = javaSource.getClasses();
			} else {
				sourceClasses = new JavaClass[0];
			}

			classes = new JavaClassItem[sourceClasses.length];
			for (int idx = 0; idx < sourceClasses.length; idx++) {
				classes[idx] = new JavaClassItem(updater, sourceClasses[idx],
						this, m_file);
			}
		}
		return classes;
	}

	/**
	 * Check whether two file contents describe the same file
	 * 
	 * @param other
	 *            the file content to compare with
	 * 
	 * @return true if both contents describe the same file
	 */
	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (other instanceof JavaFileContent) {
			JavaFileContent otherContent = (JavaFileContent) other;

			// both files must be known
			if ((this.getFile() == null) || (otherContent.getFile() == null)) {
				return false;
			}

			try {
				return ((getFile().getCanonicalPath()).equals(otherContent
						.getFile().getCanonicalPath()));
			} catch (IOException ioex) {
				return ((this.getFile().getAbsolutePath())
						.equals(otherContent.getFile().getAbsolutePath()));
			}
		}
		return super.equals(other);
	}

	/**
	 * Return the contained classes
	 * 
	 */
	@Override
	public final IEditableContentChild[] getChildren() {
		return getClasses();
	}

	/**
	 * Return the status image
	 * 
	 */
	@Override
	public final ImageStream getIcon() {
		if (imageLoader == null) {
			return null;
		}
		// Always the "source.gif" stream, independent of the icon taken from the format; null
		// without a loader.
		return imageLoader.getImageStream("source.gif");
	}

	@Override
	public final int getLayerIndex() {
		return 0;
	}

	@Override
	public final String getName() {
		return super.getName();
	}

	/**
	 * store a syntax error as problem for marking the error line
	 */
	public final void reportError(Exception ex) {
		// If no position can be derived from the exception, no problem is recorded.
		try {
			CompilerProblemPosition pos = new CompilerProblemPosition(ex);

			// create problem
			CompileProblem problem = new CompileProblem();
			problem.setError();
			problem.setFile(m_file);
			problem.setMessage("Syntax Error in line "
					+ pos.getLineNumber() + ", column "
					+ pos.column);
			problem.setPosition(pos);

			// add to list
			problems.add(problem);
		} catch (Exception unresolved) {
		}
	}

	/**
	 * Update this file content.
	 * 
	 * @exception AbstractDetailedException
	 */
	@Override
	public final void update() throws AbstractDetailedException {
		try {
			// Cleared first so only errors from this run remain. A failure is recorded as a
			// problem, then rethrown.
			problems.clear();
			updater.update(this);
		} catch (Exception ex) {
			reportError(ex);
			throw new DetailedFailure(ex);
		}
	}

	@Override
	public final boolean hasChildren() {

		// True whenever a source is set, even if it declares no classes.
		if (javaSource != null)
			return true;
		else
			return false;
	}

	@Override
	public final String getDisplayText() {
		return getName();
	}

}
