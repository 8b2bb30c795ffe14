/*
 * A properties dialog for a ProjectSession. create() fills the dialog's own PreferenceManager with
 * a root node showing a PartitionPropertiesPage and, under it, one FilePropertiesPage node per
 * child ProjectSource. It then lets PreferenceDialog build the window. Child nodes use the source
 * name as both id and label, which is what selectNode() looks up. If listing the children fails,
 * the nodes added so far remain and the root node is always present.
 */
package velsato.ide;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

public final class PartitionPropertiesDialog extends PreferenceDialog {

  private ProjectSession partitions;

  // image loader and message bundle of the device browser
  private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader( "velsato.ide.devicebrowser" ); //$NON-NLS-1$
  private static ResourceBundle messages = ResourceBundleFactory.getResourceBundle( "velsato.ide.devicebrowser" ); //$NON-NLS-1$

  
  
  public PartitionPropertiesDialog( final Shell parentShell,
                                    final ProjectSession partitions )
  {
    super( parentShell, new PreferenceManager() );
    this.partitions = partitions;
    // Keeps each page at least 400x300.
    setMinimumPageSize( 400, 300 );
  }

  public void selectNode( final ProjectSource archive ) {
    // The name is the id given to that source's node in create(), so this selects the matching
    // file page.
    setSelectedNode( archive.getName() );
  }

  public void create() {
    PreferenceManager preferenceManager = getPreferenceManager();
    // The root node is added even when the session has no children.
    PreferenceNode deviceNode = new PreferenceNode( "partition", //$NON-NLS-1$
                                                    messages.getString( "partition.info" ), //$NON-NLS-1$
                                                    imageLoader.getImageDescriptor( "chip.gif" ), //$NON-NLS-1$
                                                    PartitionPropertiesPage.class.getCanonicalName() );
    deviceNode.setPage( new PartitionPropertiesPage( partitions ) );
    preferenceManager.addToRoot( deviceNode );
    try {
      List archives = partitions.getChildren();
      // A null or empty child list adds no file nodes.
      if( archives != null && !archives.isEmpty() ) {
        Iterator it = archives.iterator();
        while( it.hasNext() ) {
          ProjectSource archive = ( ProjectSource )it.next();
          PreferenceNode tempNode = new PreferenceNode( archive.getName(),
                                                        archive.getName(),
                                                        imageLoader.getImageDescriptor( "archive.gif" ), //$NON-NLS-1$
                                                        FilePropertiesPage.class.getCanonicalName() );
          tempNode.setPage( new FilePropertiesPage( archive ) );
          deviceNode.add( tempNode );
        }
      }
    } catch( IOException | ValidationException e ) {
      // ignore
    } catch( AbstractProjectException e ) {
      // ignore
    }
    // Called only after every node is in the manager, since PreferenceDialog builds its tree from
    // the manager here.
    super.create();
    getShell().setText( messages.getString( "properties" ) );
  }

  public boolean close() {
    // clear the remembered page selection before closing
    setSelectedNodePreference( null );
    return super.close();
  }
  
}
