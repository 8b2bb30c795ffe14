/*
 * Supplies the image and texts for each project row in a JFace table. Column 0 shows an icon and
 * the project name, column 1 the first line or sentence of the description, and column 2 the
 * author. The icon is chosen from the project's layers and their problem state. All icons are
 * static, loaded once when the class is initialised, so every row and every provider share the
 * same Image instances.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import velsato.util.description.Description;
import velsato.util.display.swt.ImageFactory;
import velsato.util.file.File;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public final class ProjectLabelProvider implements ITableLabelProvider
{
	/* static fields */
	private final static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.project.dialogs");
	
	public static final Image javaIcon = imageLoader.getImage("java_project.gif");
	public static final Image classesIcon = imageLoader.getImage("classes_project.gif");
	public static final Image archiveIcon = imageLoader.getImage("archive_project.gif");
	public static final Image visualModelIcon = imageLoader.getImage("visualmodel_project.gif");
	public static final Image simulationIcon = imageLoader.getImage("simulation_project.gif");
	
	public static final ImageDescriptor compileErrorDescriptor = imageLoader.getImageDescriptor("compile_error.gif");
	public static final ImageDescriptor compileWarningDescriptor = imageLoader.getImageDescriptor("compile_warning.gif");
	
	/**
	 * Error and warning variants are built once from the marker descriptor's image data and the
	 * base icon's data, placed with SWT.LEFT and SWT.BOTTOM.
	 */
	public static final Image javaErrorIcon = ImageFactory.copyInto(compileErrorDescriptor.getImageData(),
			javaIcon.getImageData(), SWT.LEFT, SWT.BOTTOM);
	public static final Image javaWarningIcon = ImageFactory.copyInto(compileWarningDescriptor.getImageData(),
			javaIcon.getImageData(), SWT.LEFT, SWT.BOTTOM);
	public static final Image visualModelErrorIcon = ImageFactory.copyInto(compileErrorDescriptor.getImageData(),
			visualModelIcon.getImageData(), SWT.LEFT, SWT.BOTTOM);
	public static final Image simulationErrorIcon = ImageFactory.copyInto(compileErrorDescriptor.getImageData(),
			simulationIcon.getImageData(), SWT.LEFT, SWT.BOTTOM);
	public static final Image emptyIcon = imageLoader.getImage("empty.gif");
	
	/* fields */
		
	public List listeners = new ArrayList();

	/* constructor */
	
	public ProjectLabelProvider()
	{
	}
	
	/* methods */
	
	public final Image getColumnImage(Object element, int columnIndex)
	{
		/* images only make sense for the first column */
		
        if (columnIndex > 0)
        	return null;
		
		// Any element that is not a Project gets emptyIcon.
		if (element instanceof Project)
		{
		    Project project = (Project)element;

		    AbstractProjectLayer java = project.getProjectLayer("java");

		    // The checks run in a fixed order: simulation layer, then layout layer, then the java
		    // layer's problems, then the layer type. For example, a project with simulation and
		    // java layers whose java code has errors still shows the plain simulationIcon.
		    if(project.hasProjectLayer("simulation"))
		    {
		        // The null file with kind 1 selects the error icons in this method, and kind 2
		        // selects the warning icon.
		        if(project.getProjectLayer("simulation").hasProblems((File)null,1,null))
		            return simulationErrorIcon;
		        else
		            return simulationIcon;
		    }
		    else if(project.hasProjectLayer("layout"))
		    {
		        // Layout projects take their error state from the java layer and show no warning
		        // variant.
		        if(java != null && java.hasProblems((File)null,1,null))
		            return visualModelErrorIcon;
		        else
		            return visualModelIcon;
		    }
    
		    if(java != null)
		    {
		        if(java.hasProblems((File)null,1,null))
		            return javaErrorIcon;
		        else if(java.hasProblems((File)null,2,null))
		            return javaWarningIcon;
		    }
		    
		    // A java project without problems gets javaIcon, a classes project gets classesIcon,
		    // and anything else gets archiveIcon.
		    return project.hasProjectLayer("java") ? javaIcon : 
		        (project.hasProjectLayer("classes") ? classesIcon : archiveIcon);
		}
		return emptyIcon;
	}
	
	public final String getColumnText(Object element, int columnIndex)
	{
		if (element instanceof Project)
		{
			Project project = (Project)element;
            
			ProjectInfo info = project.getProjectInfo();
			
			switch (columnIndex)
			{
                /* get name for first column */
                
                case 0:
                    return project.getName();
                case 1:
                    if (info != null)
                    {
                        Description desc = info.getDescriptionMap();
                        
                        if (desc != null)
                        {
                            String descriptionString = desc.get();
                            if (descriptionString != null)
                            {
                                // Splitting on CR, LF and '.' keeps only the first line or
                                // sentence, so "Reads sensors. Version 2" gives "Reads sensors". A
                                // description made only of delimiters, such as "...", has no token
                                // and is returned whole.
                                StringTokenizer strTok = new StringTokenizer(descriptionString, "\r\n.");
                                if (strTok.hasMoreTokens())
                                    return strTok.nextToken();
                                return descriptionString;
                            }        
                        }
                    }
                    // A missing info, description or text leaves the switch and falls through to
                    // the empty string at the end.
                    break;
                case 2:
                    if (info != null)
                    {
                        String name = info.getAuthorName();
                        if (name != null)
                            return name;
                    }
			}
		}
		else if (element != null)
		{
            // Non-project elements are labelled by their toString, and only in column 0.
            switch (columnIndex)
            {
                case 0:
                    return element.toString();
            }
		}
		// An empty string rather than null is returned for unused columns and missing data, so
		// every cell has text.
		return "";		
	}

	public final void addListener(ILabelProviderListener listener)
	{	
		listeners.add(listener);
	}
	
	public final void dispose()
	{
		//	nothing
	}
	
	/**
	 * Returning false means no property change alone makes the viewer relabel an element.
	 */
	public final boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public final void removeListener(ILabelProviderListener listener)
	{
		listeners.remove(listener);
	}
}
