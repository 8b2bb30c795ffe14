/*
 * Opens the editor for a problem chosen in a problem list. The selected problem arrives as
 * event.data. The listener looks up the layer recorded for that problem and the project's
 * EditorTabManager, then finds the editable content for the problem's file. It builds the editor
 * properties key from the content's project-relative directory and name, and opens the editor
 * through the IdeManager. The editor then receives the whole problem list and the problem's
 * position. If any lookup gives null, the handler ends without opening anything.
 */
package velsato.ide;

import java.util.HashMap;
import java.util.List;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.AbstractProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Oeffnet beim Auswaehlen eines Problems den zugehoerigen Editor.
 *
 */
public final class ProblemSelectionListener extends SelectionAdapter
{
   /**
    * Maps each problem to the project layer that holds its file. The caller fills it; this class
    * only reads it.
    */
   public final HashMap layerByProblem;
   public final IdeManager ideManager;
   public final Project project;
   public final List problemList;

   /**
    * Konstruktor.
    */
   public ProblemSelectionListener(IdeManager PIdeManager, Project PProject, HashMap PProblemLayerMap, List PList)
   {
      super();
      ideManager = PIdeManager;
      project = PProject;
      layerByProblem = PProblemLayerMap;
      problemList = PList;
   }

   /**
    * Oeffnet den Editor zum ausgewaehlten Problem, uebergibt ihm die
    * Problemliste und springt zur Position des Problems.
    *
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public final void widgetSelected(SelectionEvent event)
   {
      // Selections whose data is not an AbstractProblem are ignored.
      if (event.data instanceof AbstractProblem)
      {
         AbstractProblem problem = (AbstractProblem)event.data;
         File file = problem.getFile();
         // No editor is opened when the project has no EditorTabManager or the problem has no
         // layer.
         EditorTabManager etm = (EditorTabManager)IdeManager.getProjectStates(ideManager).get(project);
         AbstractProjectLayer layer = (AbstractProjectLayer)layerByProblem.get(problem);
         
         if ((etm != null) && (layer != null))
         {
            IEditableContent ec = layer.getContent(file);
            if (ec != null)
            {
               // Editor settings are read from the workspace properties named after the layer's
               // domain in lower case, under the "editors" group.
               IProperties gp = project.getWorkspace().getProperties(layer.getDomain().toLowerCase());
               IProperties ep = gp.getProperties("editors");

               String name = ec.getName();
               String dir;
               
               // For FileContent, the directory comes from the content's own file, relative to the
               // project path.
               if (ec instanceof FileContent)
               {
            	   FileContent fc = (FileContent)ec;
            	   File targetFile = fc.getFile();
                   dir = FileUtils.getRelativeDirectory(new java.io.File(project.getPath()), targetFile);
               }
               else
               {
            	   // For other content, backslashes become slashes, and the format suffix is added
            	   // when the name does not already end with it (ignoring case). Example: "Main"
            	   // with suffix "java" becomes "Main.java", while "MAIN.JAVA" stays unchanged.
            	   String path = ec.getAbsolutePath().replace('\\', '/');

                   String fsuff=((ec.getFormat() == null) ? null: ec.getFormat().getSuffix());
   				   if ((fsuff != null) && !name.toLowerCase().endsWith(fsuff.toLowerCase()))
   				   {
   					   name= name + "." + fsuff;
   				   }

                   dir = FileUtils.getRelativeDirectory(new java.io.File(project.getPath()),
                                  new java.io.File(path)
                                 );
               }
               // The properties key is dir/name with forward slashes, so the same file gives the
               // same key on every platform.
               IProperties p = ep.getProperties((new java.io.File(
                                                                 dir,
                                                                 name
                                                                ).getPath()).
                                 replace('\\', '/'), null
                                );

               IEditor editor = ideManager.openEditor(ec, null, project, p, layer.getDomain());
               if (editor != null)
               {
                  // The editor receives the full problem list, not only the selected problem.
                  editor.addProblemList(problemList);
                  IProblemPosition position = problem.getPosition();
                  if (position != null)
                  {
                     // Sent only when the problem has a position. The view event carries that
                     // position to the editor.
                     editor.onViewEvent(new ViewEvent(128, position));
                  }
               }
            } /* End of if () */
         }
      } /* End of if () */
   }
} /* End of class ProblemSelectionListener */
/* ------------------------------------------------------------- End --- */
