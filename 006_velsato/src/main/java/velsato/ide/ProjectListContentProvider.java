package velsato.ide;

import java.util.List;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider that provides the open projects for a viewer, or a
 * message if no project is open.
 *
 */
public final class ProjectListContentProvider implements IStructuredContentProvider
{
    private static final ResourceBundle bundle =
            ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");

    /** message returned as the only element if no open projects exist */
    public String noProjectsMessage = bundle.getString("message.no.open.projects");

    // // // // // // // // // Method(s) from/implementing parent(s) // // // // // // //

    /**
     * Get the elements of the viewer
     *
     * @param inputElement the store for all opened Projects. If the list is empty,
     * a no projects message is returned; if the input is no List, no elements are returned
     */
    public Object[] getElements(Object inputElement)
    {
        // Any input that is not a List yields no elements at all, not even the no-projects
        // message.
        if (inputElement instanceof List)
        {
            if (((List)inputElement).size() > 0)
            {
                return ((List)inputElement).toArray();
            }
            else
            {
                // An empty list still yields one element, the message String, so the viewer's
                // label provider must handle a String as well as the list's elements.
                return new Object[] {noProjectsMessage};
            }
        }
        return new Object[0];
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // no further treatment required
    }

    public void dispose()
    {
        // no further treatment required
    }

}
