/*
 * Runs one build step of a project. The contents of a layer are grouped by the compiler that the
 * project's factory assigns to each one, and every compiler is run once over its group with the
 * profile's options. Problems are attached to the source layer, and the produced files become the
 * entries of the succeeding layer. Nothing is compiled, and null is returned, when the layer is
 * null, there is no succeeding domain, or the profile is missing or a ProfileStub.
 */
package velsato.util.plugin.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ProfileStub;
import velsato.util.file.File;
import velsato.util.profile.Profile;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manager which controls the compilation process.
 *
 */
public class CompilerManager {

  private static final Log logger = LogFactory
      .getLog("velsato.util.plugin.compiler.CompilerManager");

  /**
   * Compiles the content of the given <code>AbstractProjectLayer</code>
   * into the succeeding layer of its parent <code>Project</code>.
   *
   * @param layer the <code>AbstractProjectLayer</code>
   * @return the generated entries or <code>null</code>
   * @throws ProjectException
   */
  public List compile(AbstractProjectLayer layer) throws ProjectException {
    if (layer != null) {
      Project p = layer.getParentProject();
      logger.debug("Compiling: "+p.getName());

      // Problems from an earlier run are dropped first, so the layer ends up holding only what
      // addProblems reports in this run.
      layer.clearProblems();

      ICompilerFactory compilerFactory = p.getCompilerFactory();
      String targetDomain = layer.getSucceedingLayerDomain();

      if (targetDomain == null) {
        return null;
      }
      AbstractProjectLayer target = p.getProjectLayer(targetDomain);

      IEditableContent[] cont = layer.getEditableContents();

      // A compiler returned for several contents collects all of them in one list. Iteration
      // follows HashMap order, so the order in which compilers run is not fixed.
      HashMap contentPerCompiler = new HashMap();
      for(int i = 0; i < cont.length; i++){
        ICompiler currentCompiler = compilerFactory.getCompiler(cont[i]);
        List list;
        if ((list = (List)contentPerCompiler.get(currentCompiler)) == null) {
          contentPerCompiler.put(currentCompiler, list = new ArrayList());
        }
        list.add(cont[i]);
      }

      Profile profile = p.getProfile();
      List resultingFiles = new ArrayList();
      if (profile != null && !(profile instanceof ProfileStub)){
        //only a real profile provides the compiler options

        AbstractCompilerOption[] options = profile.getCompilerOptions();

        Iterator it = contentPerCompiler.keySet().iterator();
        while(it.hasNext()){
          ICompiler currentCompiler = (ICompiler) it.next();
          logger.debug(" compiler: "+currentCompiler.getClass());
          currentCompiler.setOptions(options);

          List tmp = (List) contentPerCompiler.get(currentCompiler);
          IEditableContent[] m = new IEditableContent[tmp.size()];
          tmp.toArray(m);

          String layerDirectory;
          // Layers at index 2 or higher use a project-relative tmp folder named after the domain,
          // e.g. domain x at index 3 gives tmp/x. Lower layers use their default directory.
          if (layer.getIndex() >= 2){
          	layerDirectory = "tmp/" + layer.getDomain();
          } else {
          	layerDirectory = layer.getDefaultDirectory();
          }

          String targetDirectory;
          if (target.getIndex() >= 2) {
            targetDirectory = "tmp/"
                + target.getDomain();
          } else {
            targetDirectory = target.getDefaultDirectory();
          }
          currentCompiler.compile(m, p, layerDirectory, targetDirectory);
          HashMap problems = currentCompiler.getProblems();
          logger.debug(" addProblems... "+problems);
          layer.addProblems(problems);

          List tmp2 = currentCompiler.getResultingFiles();
          if (tmp2 != null) {
            resultingFiles.addAll(tmp2);
          }
        }
        // A temporary entry that no compiler produced in this run is deleted, unless its
        // getDepends equals the file itself. Non-temporary entries are left alone.
        List existingFileList = target.getEntries();
        if (existingFileList != null) {
          for (int i = 0; i < existingFileList.size(); i++) {
            File existingFile = (File) existingFileList.get(i);
            if (existingFile.isTemporary()) {
              if (!resultingFiles.contains(existingFile)){
                if(!existingFile.equals(existingFile.getDepends())){
                  existingFile.delete();
                }
              }
            }
          }
        }
        logger.debug(" replaceFiles in "+target.getDomain());
        // The target entries are replaced before the event fires, so listeners already see the new
        // file list.
        target.replaceFiles(resultingFiles);
        logger.debug(" fireProjectEvent");
        p.fireProjectEvent(new ProjectEvent(p, layer, 128));
        logger.debug("Compiling done: "+p.getName());
        return resultingFiles;
      } else {
        logger.debug("No profile to compile: "+p.getName());
      }
    }
    return null;
  }
}
