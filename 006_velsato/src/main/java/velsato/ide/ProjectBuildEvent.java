package velsato.ide;

import java.util.EventObject;

import velsato.util.project.Project;

/**
 * Event about a change of a project.
 * Only the source of the event is kept.
 */
public final class ProjectBuildEvent extends EventObject
{
    public static final long serialVersionUID = 123123123123123L;

    /**
     * Constructor.
     * <p>
     * This constructor creates an instance of <code>ProjectBuildEvent</code>;
     * the project details passed are not stored.
     * 
     * @param source    source of this event    
     */
    public ProjectBuildEvent(Object source, Project project, int add, int delete, String saveTime)
    {
        // Listeners can read only getSource(); the project, the counts and the save time never
        // reach them through this event.
        super(source);
    }
}
