/*
 * Carries a change notification from a Project: the ProblemRegistry it concerns, an int kind code
 * and two optional strings. The only public constructor passes null for both strings through the
 * chained private constructors. toString prints all four fields, with absent ones shown as "null".
 */
package velsato.tools.PictureEdit;

import java.util.EventObject;

public final class ProjectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private ProblemRegistry project;
    private int kind;
    private String detail;
    private String extra;
    
    public ProjectEvent(final Project source, final ProblemRegistry project, final int n) {
        this(source, project, n, null);
    }
    
    private ProjectEvent(final Project source, final ProblemRegistry project, final int n, final String s) {
        this(source, project, n, s, null);
    }
    
    /**
     * The source Project is kept by EventObject and read back with getSource.
     */
    private ProjectEvent(final Project source, final ProblemRegistry project, final int kind, final String detail, final String extra) {
        super(source);
        this.project = project;
        this.kind = kind;
        this.detail = detail;
        this.extra = extra;
    }
    
    public final String toString() {
        return "ProjectEvent " + this.project + " " + this.kind + " " + this.detail + " " + this.extra;
    }
}
