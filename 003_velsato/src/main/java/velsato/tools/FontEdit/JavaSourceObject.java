/*
 * Represents a Java source file in the "java" domain, delegating its read-only flag to the
 * inherited sourceFile. update() reloads the object through the compiler and keeps a list of
 * problems: the list is cleared before each load, and a load failure is turned into a syntax-error
 * problem with its line and column before being rethrown. setOwner links the object to a Document
 * and also clears the problems, and hasChildren reports whether an owner is set. Two instances are
 * equal when their files resolve to the same path.
 */
package velsato.tools.FontEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public final class JavaSourceObject extends SourceObject {
    /**
     * Resolved once at class load; getIcon copes with a null loader by returning no icon.
     */
    private static IImageStreamLoader iconLoader = ImageStreamLoaderFactory
            .getImageStreamLoader("velsato.util.domain.java");

    private FileLoader compiler;

    private List problems = new ArrayList();

    private Document owner;

    /**
     * Get the domain
     */
    @Override
    public final String getDomain() {
        return "java";
    }

    public final void setOwner(Document document) {
        owner = document;
        // Switching owner discards any problems collected under the previous owner.
        problems.clear();
    }

    /**
     * Set the object to readonly.
     * 
     * @param readonly
     */
    @Override
    public final void setReadonly(boolean readonly) {
        sourceFile.setReadonly(readonly);
    }

    /**
     * Is the object set to readonly.
     */
    @Override
    public final boolean isReadonly() {
        return sourceFile.isReadonly();
    }

    /**
     * Compares two objects.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof JavaSourceObject) {
            JavaSourceObject jo2 = (JavaSourceObject) object;
            boolean eq = false;
            // If either side has no file, eq stays false, so two distinct file-less objects are
            // never equal.
            if (getFile() != null && jo2.getFile() != null) {
                try {
                    // Canonical paths resolve ".." and links, so "src/../A.java" and "A.java"
                    // compare equal.
                    String path1 = getFile().getCanonicalPath();
                    String path2 = jo2.getFile().getCanonicalPath();
                    eq = path1.equals(path2);
                } catch (IOException ex) {
                    // use absolute paths if canon fails
                    String path1 = getFile().getAbsolutePath();
                    // Absolute paths only prefix the working directory and keep "..", so this
                    // fallback can miss matches that canonical paths would find.
                    String path2 = jo2.getFile().getAbsolutePath();
                    eq = path1.equals(path2);
                }
            }
            return eq;
        }
        // Objects of other types are handled by the superclass comparison.
        return super.equals(object);
    }

    /**
     * Get the Icon for the Component.
     */
    @Override
    public final ImageStream getIcon() {
        if (iconLoader == null) {
            return null;
        } else {
            return iconLoader.getImageStream("source.gif");
        }
    }

    /**
     * Get the name of the object.
     */
    @Override
    public final String getName() {
        return super.getName();
    }

    private void reportSyntaxError(Exception ex) {
        try {
            // Any failure while building the problem is swallowed, so update() still rethrows the
            // original load exception.
            SyntaxErrorPosition pex = new SyntaxErrorPosition(ex);
            CompileProblem problem = new CompileProblem();
            problem.setError();
            problem.setFile(sourceFile);
            problem.setMessage("Syntax Error in line " + pex.getLineNumber()
                    + ", column " + pex.column);
            problem.setPosition(pex);
            problems.add(problem);
        } catch (Exception fex2) {
        }
    }

    /**
     * Loads the Java object again. A failure is recorded as a syntax problem
     * and rethrown.
     * 
     * @throws AbstractDetailedException
     *            Thrown if loading the object fails.
     */
    @Override
    public final void update() throws AbstractDetailedException {
        try {
            // Clearing first means the list reflects only the current load attempt.
            problems.clear();
            compiler.load(this);
        } catch (Exception e) {
            // The problem is recorded before rethrowing, so it remains in the list even though the
            // caller receives a FontEditException4.
            reportSyntaxError(e);
            throw new FontEditException4(e);
        }

    }

    /**
     * Does this Component have Children?
     */
    @Override
    public final boolean hasChildren() {
        if (owner != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the Text to be displayed.
     */
    @Override
    public final String getDisplayText() {
        return getName();
    }

}
