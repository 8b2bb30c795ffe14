/*
 * Chooses icons and label text for the entries of a project tree showing the simulation project
 * layer. Two icon ids are added to the inherited mappedIDs table when the class loads. setProject
 * must run before getImage, because the simulation layer it fetches is used to find the main
 * simulation and to look up problems. getImage picks a base icon by entry type and overlays a
 * missing, error or warning marker. getTextInternal builds labels, marking modified contents with
 * an asterisk and showing files relative to the project file.
 */
package velsato.ide;

import java.io.File;

import velsato.framework.frame.navigators.AbstractNavigator;
import velsato.util.component.XMLEditableContentChild;
import velsato.util.file.FileUtils;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.Image;

public final class SimulationLabelProvider extends ProjectTreeLabelProvider {

  /**
   * The resource bundle used by this class.
   */
  private final static ResourceBundle resources =
  ResourceBundleFactory.getResourceBundle(
  "velsato.ide.navigators.domain.simulation"
  );

  static {
    // Registers the simulation ids in the inherited icon map so getIcon and getMergedIcon can
    // resolve them.
    mappedIDs.put("*SIMULATION*", "simulation_icon.gif");
    mappedIDs.put(
    "*MAINSIMULATION*", "mainsimulation_icon.gif"
    );
  }

  private AbstractProjectLayer projectLayer;

  public SimulationLabelProvider(AbstractNavigator navigator) {
    super(navigator);
  }

  // Public methods.

  @Override
  public final void setProject(Project project) {
    super.setProject(project);
    // Cached for getImage; only the layer named simulation is consulted.
    projectLayer = project.getProjectLayer("simulation");
  }

  @Override
  public final Image getImage(Object obj) {
    IEditableContent ecnt;

    if (obj instanceof AbstractProjectLayer) {
      return null;
    }
    // The no.entries placeholder text gets no image; every other string node is shown as a folder.
    if ((obj instanceof String)) {
      if (!obj.equals(resources.getString("no.entries")))
        return getIcon("*FOLDER*");
      return null;
    }
    if ((obj instanceof IEditableContent)) {
      ecnt = (IEditableContent) obj;
      if ("simulation".equals(ecnt.getDomain())) {
        // A content counts as the main simulation only if this exact object, compared by
        // reference, is in the layer and its name equals the project's main class name.
        IEditableContent aecnt[] = projectLayer.getEditableContents();
        String id = "*SIMULATION*";
        IEditableContent aen[];
        int k = (aen = aecnt).length;
        for (int j = 0; j < k; j++) {
          IEditableContent cnt = aen[j];
          if ("simulation".equals(cnt.getDomain()) && ecnt == cnt) {
            if (cnt.getName().equals(project.getMainClassName())) {
              id = "*MAINSIMULATION*";
            }
          }
        }

        // Markers are checked in the order missing, then problems of kind 1 with the error marker,
        // then kind 2 with the warning marker, so an empty content shows only the missing marker
        // even when it has problems.
        if (ecnt.isEmpty()) {
          return getMergedIcon(
                 "*MISSING*", id, 16384, 1024
                 );
        }
        if (projectLayer.getProblems(ecnt, 1, null) != null) {
          return getMergedIcon(
                 "*ERROR*", id, 16384, 1024
                 );
        }
        if (projectLayer.getProblems(ecnt, 2, null) != null) {
          return getMergedIcon(
                 "*WARNING*", id, 16384, 1024
                 );
        }
        return getIcon(id);
      }
      // Contents of other domains get their icon from the inherited lookup.
      return getImageByEditableContent(ecnt);
    }
    if ((obj instanceof File)) {
      File f = (File) obj;

      // Folders follow the same error-before-warning order, without the missing check.
      if (projectLayer.hasProblems(f, 1, null)) {
        return getMergedIcon(
               "*ERROR*", "*FOLDER*",
               16384, 1024
               );
      }
      if (projectLayer.hasProblems(f, 2, null)) {
        return getMergedIcon(
               "*WARNING*", "*FOLDER*",
               16384, 1024
               );
      }
      return getIcon("*FOLDER*");
    }
    if ((obj instanceof IEditableContentChild)) {
      return super.getImage(obj);
    }
    // Any object matching none of the types above falls back to the binary icon.
    return getIcon("*BINARY*");
  }

  @Override
  public final String getColumnText(Object obj, int index) {
    switch (index) {
      case 0:

        return getText(obj);

      case 1:

        // Column 1 shows an ID only for XML children; other objects and other column indexes fall
        // through to the superclass.
        if ((obj instanceof XMLEditableContentChild)) {
          return ((XMLEditableContentChild) obj).getID();
        }
        break;
    }
    return super.getColumnText(obj, index);
  }

  @Override
  public final String getTextInternal(Object obj) {
    IEditableContent ecnt;
    String s;

    if ((obj instanceof IEditableContent)) {
      ecnt = (IEditableContent) obj;
      s = ecnt.getName();
      if (s != null) {
        // Appends an asterisk to modified contents, so a content named run with unsaved changes
        // reads run*; a null name yields an empty label.
        if (ecnt.isModified(true)) {
          return s + "*";
        }
        return s;
      }
      return "";
    }
    if ((obj instanceof IEditableContentChild)) {
      return ((IEditableContentChild) obj).getDisplayText();
    }
    // The layer itself is labelled root.
    if ((obj instanceof AbstractProjectLayer)) {
      return "root";
    }
    if ((obj instanceof String)) {
      return obj.toString();
    }
    if ((obj instanceof File)) {
      File file = (File) obj;
      File resDirFile = project.getFile();
      // The project file's own directory shows as "." plus the separator. Files below it show as
      // relative paths, with '/' replaced by the separator from velsato.util.file.File.
      if (file.getPath().equals(resDirFile.getParent())) {
        return "." + velsato.util.file.File.separatorChar;
      }
      if (FileUtils.isParentOf(resDirFile, file)) {
        return FileUtils.getRelativeDirectory(project.getFile(), file).replace(
               '/', velsato.util.file.File.separatorChar
               );
      }
      return obj.toString();

    }
    else {
      return "";
    }
  }
}
