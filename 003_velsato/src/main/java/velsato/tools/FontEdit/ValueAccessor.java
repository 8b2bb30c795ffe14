package velsato.tools.FontEdit;

/**
 * INTERNAL - Accesor for values in a container.
 */
public interface ValueAccessor
{
    /**
     * Sets the ProjectEntry container the accessed value belongs to.
     */
    void setParent(ProjectEntry container);

    ProjectEntry getParent();
}
