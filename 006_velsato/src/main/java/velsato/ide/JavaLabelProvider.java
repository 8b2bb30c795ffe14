/*
 * Supplies the icons and labels that the project tree shows for Java-domain elements. getImage
 * dispatches on the element's runtime type: the project layer, plain strings, Java source files,
 * line-located members, directories and packages. For sources, members and folders it asks the
 * Java project layer about main classes, missing files and problems, and merges error, warning or
 * missing overlays onto a base icon key. Brightened icons for invisible files are built once and
 * stored in iconCache. setProject must run before getImage, because most branches use the project
 * layer it stores.
 */
package velsato.ide;

import velsato.editor.FieldNode;
import velsato.editor.JavaClassItem;
import velsato.editor.JavaFileContent;
import velsato.editor.JavaMethodItem;
import velsato.editor.LineLocated;

import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.navigators.AbstractNavigator;
import velsato.framework.frame.navigators.JavaPackage;
import velsato.util.display.ImageStream;
import velsato.util.display.Point;
import velsato.util.display.swt.ImageFactory;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.plugin.compiler.CompileProblemPosition;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.Image;

/**
 * This class is a label provider for the domain java.
 */
public final class JavaLabelProvider extends ProjectTreeLabelProvider {

    private static final ResourceBundle resources = 
        ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.domain.java");
    
	/**
	 * Stays null until setProject runs; the source and folder branches of getImage dereference it.
	 */
	private JavaProjectLayer projectLayer; 
    
    public JavaLabelProvider(AbstractNavigator navigator) {
        super(navigator);
    }

    @Override
    public final void setProject(Project project) {
        super.setProject(project);
        // The layer registered under "java" must be a JavaProjectLayer, or this cast throws
        // ClassCastException.
        this.projectLayer=(JavaProjectLayer)project.getProjectLayer("java");
    }
    
    @Override
    public final Image getImage(Object element) {
        if (element instanceof AbstractProjectLayer) {
        	return null;
        } else if (element instanceof String) {
            // The "no.entries" placeholder gets no icon. Every other string is drawn as a folder.
            if (element.equals(resources.getString("no.entries"))) {
				return null;
            } else { 
				return getIcon("*FOLDER*");
            }
        } else if (element instanceof JavaFileContent) {
            String pk;
            // The main class is tested first, so it keeps the main-source icon even though it also
            // has a main method.
            JavaFileContent mainClazz= projectLayer.getMainClass();
            if (mainClazz!=null  && element.equals(mainClazz)) {
                pk="*JAVA_MAIN_SOURCE*";
            } else if (projectLayer.hasMainMethod((JavaFileContent)element)) {
                pk="*JAVA_MAIN_METHOD_SOURCE*";
            } else {
                pk="*JAVA_SOURCE*";
            }
            
        	File file=((JavaFileContent)element).getFile();
            // Precedence is invisible, then missing, then type-1 problems (error overlay), then
            // type-2 problems (warning overlay). An invisible file therefore never shows a problem
            // overlay.
            if (!file.isVisible()) {
                Image image= getIcon(pk);
                String key="*INVISIBLE*"+pk;                
                Image invisibleImage= getIcon(key);
                // The brightened variant is created once per base key. It is stored under the
                // "*INVISIBLE*"-prefixed key so it stays separate from the normal icon.
                if (invisibleImage==null) {
                    invisibleImage = ImageFactory.createBrightenedImage(image.getImageData(),128);
                    iconCache.put(key,invisibleImage);
                }
                return invisibleImage;
            } else if (!file.exists()) {
                return getMergedIcon("*MISSING*",pk,16384,1024);
            } if (projectLayer.hasProblems(file,1,null)) {
                return getMergedIcon("*ERROR*",pk,16384,1024);
            } if (projectLayer.hasProblems(file,2,null)) {
                return getMergedIcon("*WARNING*",pk,16384,1024);
            } else {
                return getIcon(pk);
            } 
            
        } else if (element instanceof LineLocated) {
            JavaFileContent source= ((LineLocated)element).getSource();
    		// Problems for the member's whole source file are fetched. Each one is then matched
    		// against this member's own line span.
    		List problems= projectLayer.getProblems(
			    source,3,
			    CompileProblem.class);
    		if (problems != null && !problems.isEmpty()) {
                String key=null;
    		    for (Iterator i=problems.iterator();i.hasNext();) {
    		        IProblem problem=(IProblem)i.next();
        		    IProblemPosition position=problem.getPosition();
        		    if (position instanceof CompileProblemPosition){
        		        int line=((CompileProblemPosition)position).getLineNumber();        		        
        		        Point lines= ((LineLocated)element).getLocation();
        		        if (lines!=null && lines.x<=line && lines.y>=line) {
        		            ImageStream stream=((IEditableContentChild)element).getIcon();
        		            if (stream!=null) {
                                // A matching type-1 problem returns the error overlay at once. Any
                                // other match only records the icon name, and the loop goes on, so
                                // a later error still wins over an earlier warning.
                                if (problem.getType()==1) {
                                    return getMergedIcon("*ERROR*",stream.getName(),
                                    	16384,1024);
        		            	} else {
        		            	    key=stream.getName();
        		            	}
        		            }
        		        }
        		    }
    		    }
    		    // If only warnings matched, the warning overlay is shown. If nothing matched,
    		    // control falls through to the generic handling below.
    		    if (key!=null) {
                    return getMergedIcon("*WARNING*",key,
                    	16384,1024);
        		}
    		}
    		
    		
        } 
        // LineLocated elements with no matching problem also arrive here.
        if (element instanceof IEditableContent) {
            return getImageByEditableContent((IEditableContent)element);
        }
        if (element instanceof java.io.File) {
            String pk="*FOLDER*";
            // A package is replaced by its complete file before the problem checks, so those
            // checks run on the package directory.
            if (element instanceof JavaPackage) {
                if (((JavaPackage)element).containsOnlyResources()) {
                    pk="*EMPTYPACKAGE*";
                } else {
                    pk="*PACKAGE*";
                }
                element= ((JavaPackage)element).getCompleteFile();
            } else if (projectLayer.isSourceDirectory((java.io.File)element)) {
                pk="*SOURCEFOLDER*";
            }            
            
            // Errors take precedence. Missing files inside the folder get the same warning overlay
            // as type-2 problems.
            if (projectLayer.hasProblems((java.io.File)element,1,null)) {
                return getMergedIcon("*ERROR*",pk,16384,1024);
            } else if (projectLayer.containsMissingFiles((java.io.File)element)) {                
                return getMergedIcon("*WARNING*",pk,16384,1024);
            } else  if (projectLayer.hasProblems((java.io.File)element,2,null)) {
                return getMergedIcon("*WARNING*",pk,16384,1024);
            } else {
                return getIcon(pk);
            }            
        } else if (element instanceof IEditableContentChild) {
            // Children that are not IEditableContent use the base provider. Any remaining type
            // falls back to the binary icon.
            return super.getImage(element);
        } else  {
    		return getIcon("*BINARY*");
        }
    }
	
	@Override
	public final String getTextInternal(Object element) {
		if (element instanceof JavaPackage) {
			return ((JavaPackage)element).getName();
		} else if (element instanceof JavaClassItem) {
			return ((JavaClassItem)element).getName();
		} else if (element instanceof JavaMethodItem) {
			// Method labels come from getSignature with all three flags false.
			return ((JavaMethodItem)element).getSignature(false,false,false);
		} else if (element instanceof String) {
			return (String)element;
		} else if (element instanceof FieldNode) {
			return ((FieldNode)element).getCallSignature();
		}
		return super.getTextInternal(element);
	}
}
