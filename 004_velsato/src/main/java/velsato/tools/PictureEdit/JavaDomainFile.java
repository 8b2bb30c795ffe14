/*
 * Represents a Java source file whose problem list is refreshed through a resolver: update clears
 * the list, asks the resolver to process this file, and on failure records a syntax-error problem
 * before rethrowing. The compilation unit passed in becomes the parent, and setting it also clears
 * the list. Domain and icon are fixed for all Java files instead of coming from a file format.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * Represents a Java source file in the project.
 */
public final class JavaDomainFile extends FileWrapper 
{
    /**
     * Obtained once in the static initializer; getIcon returns null when no loader was obtained.
     */
    static private IImageStreamLoader iconLoader;

    private CompilationUnit parent2;        // buffer the parent Compilation unit
    private ResourceResolver compiler; // correspondending compiler (to update error messages)
    private List problems = new ArrayList(); // problems found during the last update
    
    /** static initializer: load resources */
    static {
        iconLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");
    }

    /**
     * The compiler is kept to update the file; the source becomes the parent.
     */
    public JavaDomainFile(ResourceResolver compiler, CompilationUnit source, File f) {
        // FileWrapper's no-argument constructor runs, so no format lookup is done and the icon
        // comes only from getIcon.
        file = f;
        this.compiler = compiler;
        setParent(source);
    }

    final public String getDomain() 
    {
        return "java";
    }
    
    public final void setParent(CompilationUnit p) {
        parent2 = p;
        problems.clear();
    }
    
    public final void setReadonly(boolean ro) {
        file.setReadonly(ro);
    }
    
    public final boolean isReadonly() {
        return file.isReadonly();
    }

  
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
            
        if (obj instanceof JavaDomainFile) {
            JavaDomainFile f = (JavaDomainFile)obj;
            
            // Two Java files are compared by canonical path, falling back to absolute path; any
            // other object goes through FileWrapper's comparison.
            if (getFile() == null || f.getFile() == null)
                return false;
            try {
                return getFile().getCanonicalPath().equals(f.getFile().getCanonicalPath());
            } catch(IOException e) {
                return getFile().getAbsolutePath().equals(f.getFile().getAbsolutePath());
            }
        } else
            return super.equals(obj);
    }
    
    public final ImageStream getIcon() {
       if (iconLoader == null)
           return null;
       else
           return iconLoader.getImageStream("source.gif");
    }
    
    public final String getName() {
        return super.getName();
    }
    
    
    private void reportError(Exception e) {
        try {
            // The message is built from the exception's position; if building the entry throws, no
            // problem is recorded and update still rethrows the original exception.
            ProblemPosition pos = new ProblemPosition(e);
            CompileProblem prob = new CompileProblem();
       
            prob.setError();
            prob.setFile(file);
            prob.setMessage("Syntax Error in line " + pos.getLineNumber() + ", column " + pos.column);
            prob.setPosition(pos);
        
            problems.add(prob);
        } catch(Exception e2) {
        }
    }

    public final void update() throws AbstractDetailedException 
    {
        try {
            // Cleared first so the list holds only this run's results; after a failure it holds at
            // most the one syntax error added by reportError.
            problems.clear();      
            compiler.resolveInto(this);
        } catch(Exception e) {
            reportError(e);
            throw new DetailedEditorException(e);
        }
        
    }
    
    public final boolean hasChildren() {
        if (parent2 != null)
            return true;
        else
            return false;
    }

    public final String getDisplayText() {
        return getName();
    }
}
