package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;

/**
 * Project properties page listing the project's own exclusion filters: the workspace setting
 * "&lt;domain&gt;/filefilters" (key "exclude") that each project layer adds to the global filters
 * when it takes in the files of a directory.
 */
public final class ExclusionFiltersPage extends GlobalExclusionFiltersPage {

   public Project project;

   public ExclusionFiltersPage(Project project) {
      super();
      this.project = project;
   }

   /**
    * The filters of all layers of the project, each once.
    */
   @Override
   public final List loadFilters() {
      List filters = new ArrayList();
      for (Iterator it = project.listAllProjectLayers().iterator(); it.hasNext();) {
         List layerFilters = getLayerFilters((AbstractProjectLayer) it.next()).getList("exclude", new ArrayList());
         for (Iterator f = layerFilters.iterator(); f.hasNext();) {
            Object filter = f.next();
            if (!filters.contains(filter)) {
               filters.add(filter);
            }
         }
      }
      return filters;
   }

   /**
    * The edited filters apply to every layer of the project.
    */
   @Override
   public final void storeFilters(List filters) {
      for (Iterator it = project.listAllProjectLayers().iterator(); it.hasNext();) {
         getLayerFilters((AbstractProjectLayer) it.next()).putList("exclude", filters);
      }
   }

   private velsato.util.properties.IProperties getLayerFilters(AbstractProjectLayer layer) {
      return project.getWorkspace().getProperties(layer.getDomain() + "/filefilters");
   }
}
