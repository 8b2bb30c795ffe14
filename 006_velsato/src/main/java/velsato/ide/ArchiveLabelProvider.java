/*
 * Chooses tree icons and labels for the elements of a project's "archive" layer. setProject must
 * run before any FileContent element is shown, because it fetches the ArchiveProjectLayer that all
 * class and file checks ask. For a class file, a base icon is picked first (interface, main class,
 * main-method class or plain class). A warning overlay is added when the class is unreferenced,
 * and an abstract overlay when it is abstract but not an interface. Labels for class files drop
 * the ".class" suffix, and everything else is handled by the superclass.
 */
package velsato.ide;

import velsato.framework.frame.navigators.AbstractNavigator;
import velsato.util.file.File;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.Image;

/**
 * @see velsato.ide.ProjectTreeLabelProvider
 *
 */
public final class ArchiveLabelProvider extends ProjectTreeLabelProvider
{
    /**
     * Das <code>ArchiveProjectLayer</code> dieses <code>ArchiveLabelProvider</code>.
     */
    private ArchiveProjectLayer archiveLayer;

    /** Das Resource-Bundle mit Packagespezifischen Texten. */
    private static final ResourceBundle bundle2 = ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.domain.archive");

    /**
     * Konstruktor.
     * 
     * @param aNavigator Das Projektbaum dieses <code>ArchiveLabelProvider</code>
     *                   , zu dem die Labelelemente (Icons + Text) generiert werden sollen.
     */
    public ArchiveLabelProvider(AbstractNavigator aNavigator)
    {
        super(aNavigator);
    }
    
    /** 
    * @see velsato.ide.ProjectTreeLabelProvider#setProject
    */
    @Override
    public final void setProject(Project aProject)
    {
        super.setProject(aProject);
        // Looks the layer up under the key "archive" and casts it, so a project whose layer under
        // that key is not an ArchiveProjectLayer fails here with a ClassCastException.
        this.archiveLayer = (ArchiveProjectLayer)aProject.getProjectLayer("archive");
    }
    
    /**
     * @see ProjectTreeLabelProvider#getImage(Object)
     */
    @Override
    public final Image getImage(Object anElement)
    {
        // Layer nodes themselves are shown without an icon.
        if(anElement instanceof AbstractProjectLayer)
        {
            return null;
        }
        
        if(anElement instanceof String)
        {
            // The localized "no.entries" placeholder gets no icon; any other string node gets the
            // archive icon.
            if(anElement.equals(bundle2.getString("no.entries")))
            {
                return null;
            }
            return getIcon("*ARCHIVE*");
        }
        
        if(anElement instanceof FileContent)
        {
            
            File file = ((FileContent)anElement).getFile();

            // archiveLayer is only set by setProject, so this and every later layer query require
            // that call to have happened.
            if(archiveLayer.isClass(file))
            {
                String iconId;
                boolean isInterface;
                
                // The assignment keeps the interface flag for the abstract checks further down, so
                // interfaces never get the abstract overlay.
                if(isInterface = archiveLayer.isInterface(file))
                {
                    iconId = "*INTERFACE*";
                }
                else
                {
                    iconId = null;
                    // The main-class check needs a current project; without one, only the
                    // main-method check can give a special icon.
                    if((project != null) && archiveLayer.isMainClass(file))
                    {
                        iconId = "*MAINCLASS*";
                    }
                    else if(archiveLayer.hasMainMethod(file))
                    {
                        iconId = "*MAINMETHODCLASS*";
                    }
                    else
                    {
                        iconId = "*CLASS*";
                    }
                }
                
                boolean isAbstract = archiveLayer.isAbstract(file);
                
                // For unreferenced classes the warning overlay is merged onto the base icon, and
                // the abstract case is then layered on top.
                if(!archiveLayer.isReferenced(file))
                {
                    Image image = getMergedIcon("*WARNING*", iconId, 16384, 16 * 64);
                    
                    if(isAbstract && !isInterface)
                    {
                        // This replaces the first merged image and uses the concatenated base key
                        // "*WARNING*" + iconId, for example "*WARNING**CLASS*" for a plain
                        // abstract class.
                        image = getMergedIcon("*ABSTRACT*", "*WARNING*" + iconId, 131072, 16 * 8);
                    }
                    return image;
                }
                
                if(isAbstract && !isInterface)
                {
                    return getMergedIcon("*ABSTRACT*", iconId, 131072, 16 * 8);
                }
                
                return getIcon(iconId);
            }
            
            // Non-class files that the layer reports as absent get the missing overlay on the
            // binary icon.
            if(!archiveLayer.exists(file))
            {
                return getMergedIcon("*MISSING*", "*BINARY*", 16384, 16 * 64);
            }
            
            
            return getIcon("*BINARY*");
            
        }
        else if(anElement instanceof java.io.File)
        {
            // The java.io.File whose string form equals the localized "file.system" text gets the
            // folder icon; every other java.io.File gets the package icon.
            if(anElement.toString().equals(bundle2.getString("file.system")))
            {
                return getIcon("*FOLDER*"); 
            }
            
            return getIcon("*PACKAGE*"); 
        }
        else
        {
            // Any element type not matched above falls back to the binary icon.
            return getIcon("*BINARY*");
        }
    }
    
    /** 
     * @see ProjectTreeLabelProvider#getTextInternal(Object)
     */
    @Override
    public final String getTextInternal(Object anElement)
    {
        if(anElement instanceof FileContent)
        {
            File file = ((FileContent)anElement).getFile();

            if(archiveLayer.isClass(file))
            {
                String name = file.getName();
                // Strips the last six characters, so "Foo.class" (9 characters) becomes "Foo".
                return name.substring(0, name.length() - 6); //.class
            }
        }
        else if(anElement instanceof java.io.File)
        {
            return anElement.toString();
        }
        
        // Non-class FileContent entries and all other element types take the superclass label.
        return super.getTextInternal(anElement);
    }
}
