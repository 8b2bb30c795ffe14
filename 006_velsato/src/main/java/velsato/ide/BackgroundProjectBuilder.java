package velsato.ide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import velsato.util.display.IWorkingMonitor;
import velsato.util.display.ProgressBarManager;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IBuildCommand;
import velsato.util.project.IBuilder;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectException;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The BackgroundProjectBuilder performs project update and build processes within a
 * thread of its own, which uses the ProgressBarManager to display its progress.
 * Further update / build requests will be queued, and processed step by step.
 */
public final class BackgroundProjectBuilder implements IBuilder, IProjectListener {

  /** logger */
  private static final Log log = 
    LogFactory.getLog( "velsato.framework.builder.ide.Project" );

  /** A ResourceBundle for internationalization */
  private static final ResourceBundle messages = 
    ResourceBundleFactory.getResourceBundle( "velsato.framework.builder.ide" );

  /** Stores the update / build process queue */
  private PriorityQueue buildQueue = new PriorityQueue( 
    20, new Comparator() {
      // The queue is ordered by layer via compareByLayer. poll() returns the key that compares
      // lowest.
      private int compareKeys( final ProjectLayerKey key1, final ProjectLayerKey key2 ) {
        return key1.compareByLayer( key2 );
      }
      public int compare( final Object o1, final Object o2 ) {
        return compareKeys( ( ProjectLayerKey )o1, ( ProjectLayerKey )o2 );
      }
    } );

  /** Thread that actually performs the project builds */
  private Thread updaterThread;

  /**
   * Flag indidcating thar the updater thread is running.
   */
  private Boolean building = Boolean.valueOf( false );

  /**
   * A list of warnings which have occured while building the projects.
   */
  private List warnings = new Vector();

  /** 
   * A list of registered builder listeners.
   */
  private List pending = new ArrayList();

  /** 
   * Maps each Project to the number of associates ProjectLayer build
   * requests. A project is "building" as long it has an entry in this map.
   * Within the map, the number of pending ProjectLayers is stored.
   */
  private HashMap buildCounts = new HashMap();

  /**
   * The current status text.
   */
  private String statusText = null;

  /**
   * Registers a project: the builder listens to all of its layers.
   * 
   * @param project the project to be registered
   */
  public final void registerProject( final Project project ) {
    // Only layers present at registration are listened to. Layers added later are not.
    final List l = project.listAllProjectLayers();
    final Iterator i = l.iterator();
    while( i.hasNext() ) {
      final AbstractProjectLayer ptp = ( AbstractProjectLayer )i.next();
      ptp.addProjectListener( this );
    }
  }

  /**
   * Adds an update request for a given ProjectLayer object.
   *
   * @param project the object that triggered the update
   * @param ptp the layer that has to be updated
   * @param building 0 forces an update, any other value requests a normal update
   */
  public final void addBuildProcess( final Project project, 
    			                          final AbstractProjectLayer ptp, 
			                                int building ) {
    // A building value of 0 forces the update. Any other value queues a normal one.
    enqueue( new ProjectLayerKey( project, ptp, 
      building == 0 ? BuildLevel.LEVEL_FORCE_UPDATE
			                  : BuildLevel.LEVEL_UPDATE ) );
  }

  /**
   * Appends an update request to the updates queue.
   * If not already active, the updater thread will then be started.
   *
   * @param key the layer key to enqueue
   */
  private void enqueue( final ProjectLayerKey key ) {
    // A key equal to one already queued is merged into that entry rather than queued again. Build
    // counts, the start event and the thread start happen only for new entries.
    log.debug( "push " + key );

    // Check if we already have an entry for the key we want to push
    final boolean found;
    synchronized( buildQueue ) {
      found = this.buildQueue.contains( key );

      // Merge if found
      if( found ) {
        Iterator it = buildQueue.iterator();
        while( it.hasNext() ) {
          ProjectLayerKey entry = ( ProjectLayerKey )it.next();
          if( entry.equals( key ) ) {
            log.debug( "merge1 - " + key );
            log.debug( "merge2 - " + entry );
            entry.mergeFrom( key );
            log.debug( "result - " + entry );
            break;
          }
        }
      } else {
        // If the project had no pending tasks yet, notify that it starts building
        final int sum = incrementBuildCount( key.project );
        // A count of 1 means this is the project's first pending entry, so event id 0 announces
        // that the project starts building.
        if( sum == 1 ) {
          fireBuildEvent( 0, key );
        }

        this.buildQueue.add( key );

        // update the text on the progressbar    
        updateStatus();

        // Finally ensure the updater thread is active:
        startUpdaterThread();
      }
    }
  }

  /**
   * Returns wether this builder is busy or not.
   */
  public final boolean isBuilding( final Project project ) {
    // A null project asks whether any project is building.
    synchronized( this.buildCounts ) {
      if( project == null ) {
        return !this.buildCounts.isEmpty();
      } else {
        return this.buildCounts.containsKey( project );
      }
    }
  }

  /**
   * Stars the updater thread, if not already running.
   */
  private void startUpdaterThread() {
    // Only one updater thread runs at a time. Later requests are picked up by the running thread's
    // loop.
    synchronized( buildQueue ) {
      if( !building.booleanValue() ) {
        building = Boolean.valueOf( true );
        this.updaterThread = new Thread( "Builder - Thread" ) {
          public void run() {
            log.debug( "Starting updater thread..." );
            ProjectLayerKey key;
            // The thread drains the queue and then ends. Keys queued afterwards start a new thread
            // through enqueue.
            while( true ) {
              synchronized( buildQueue ) {
                key = ( ProjectLayerKey )buildQueue.poll();
                if( key == null ) {
                  building = Boolean.valueOf( false );
                  break;
                }
              }

              log.debug( "start update - " + key );

              final Project project = key.project;

              //update the text on the progressbar    
              statusText = messages.getString( "updating" ) + " " + project.getName();
              updateStatus();
              try {
                // doBuild counts the project down on normal completion. When it throws, the
                // catch below does so instead, so a failing layer still frees its slot.
                doBuild( key );
              } catch( final Throwable e ) {
                log.error( "Error while updating project " + project.getName(), e );
                if( e.getMessage() != null ) {
                  // Throwables without a message are logged but not shown to the user.
                  warnings.add( e.getMessage() );
                }
                // we need to decrement the build count!
                decrementBuildCount( key.project );
              }
            }

            // Thread is ready, so we should stop the prgress bar as well:
            statusText = (String)null;

            log.debug( "Updater thread ready." );

            // Collected warnings are shown once the queue is drained, then cleared. Without a
            // monitor they stay in the list for the next run.
            final IWorkingMonitor monitor = ProgressBarManager.getCurrentWorkingMonitor();
            if( monitor != null ) {
              monitor.stopWorkingMonitor();
              if( !warnings.isEmpty() ) {
                String[] messages = new String[ warnings.size() ];
                for( int i = 0; i < messages.length; i++ ) {
                  messages[ i ] = warnings.get( i ).toString();
                }
                warnings.clear();
                monitor.showMessages( messages );
              }
            }
          }
        };
        this.updaterThread.setPriority( Thread.NORM_PRIORITY );
        this.updaterThread.start();
      }
    }
  }

  /**
   * Updates the status of the progressbar.
   */
  private void updateStatus() {
    // The number of other projects comes from buildCounts, not from the queue length. For example,
    // with 3 projects pending the status reads "(2 more)".
    final IWorkingMonitor monitor = ProgressBarManager.getCurrentWorkingMonitor();
    if( monitor != null && this.statusText != null ) {
      // If there is more than one project in the queue, show how much more
      final int more;
      synchronized( this.buildCounts ) {
        more = this.buildCounts.size() - 1;
      }
      if( more > 0 ) {
        monitor.startWorkingMonitor( this.statusText + " (" + more
                           + " " + messages.getString( "more" ) + ")" );
      } else {
        monitor.startWorkingMonitor( this.statusText );
      }
    }
  }

  /**
   * Performs an update / build process.
   */
  private synchronized void doBuild( final ProjectLayerKey key ) {
    // Synchronized on the builder, so at most one layer is built at a time.
    if( key == null ) {
      return;
    }
    synchronized( key ) {

      log.debug( "doBuild - " + key );

      final Project project = key.project;
      final AbstractProjectLayer ptp = key.layer;
      fireBuildEvent( 2, key );
      try {
        //update, build or command - the decision is up to the specified layer.
        if( key.revision.compareTo( BuildLevel.LEVEL_BUILD ) < 0 ) {
          log.debug( "  update" );
          this.statusText = messages.getString( "updating" )
                            + " " + project.getName();
          updateStatus();
          ptp.update( key.revision.compareTo( BuildLevel.LEVEL_UPDATE ) > 0 );
        } else {
          // A layer without a build command runs nothing, but it is still counted down and
          // reported below.
          final IBuildCommand buildCommand = ptp.getBuildCommand();
          if( buildCommand != null ) {
            this.statusText = messages.getString( "compile" )
                              + " " + project.getName();
            updateStatus();
            log.debug( "  command.run()" );
            buildCommand.run();
          }
        }
      } catch( final ProjectException e ) {
        // Only ProjectException is turned into a project event here. Other throwables reach the
        // updater thread's catch.
        log.debug( e );
        project.fireProjectEvent( new ProjectEvent( project, ptp, e ) );
      }

      // Event ids fired in this class: 0 when a project gets its first pending entry, 2 before a
      // layer runs, 4 after it, and 1 when the project is done.
      final int count = decrementBuildCount( key.project );
      log.debug( "ready - " + key );
      this.fireBuildEvent( 4, key );

      // Notifies the listeners on the real termination of the build process
      if( count < 1 && key.layer.getSucceedingLayerDomain() == null ) {
        fireBuildEvent( 1, key );
      }
    }
  }

  /**
   * Updates the build counts for the given project and returns the new
   * buildcount value.
   * @param project to increment
   * @return the modified value. Always positive.
   */
  private int incrementBuildCount( final Project project ) {
    // A project is present in buildCounts only while its count is above zero.
    synchronized( this.buildCounts ) {
      Integer modified = ( Integer )this.buildCounts.get( project );
      if( modified == null ) {
        modified = new Integer( 0 );
      }
      modified = new Integer( modified.intValue() + 1 );
      this.buildCounts.put( project, modified );
      return modified.intValue();
    }
  }

  /**
   * Updates the build counts for the given project and returns the new
   * buildcount value.
   * @param project to decrement
   * @return the modified value, or 0 if the project had no entry.
   */
  private int decrementBuildCount( final Project project ) {
    // A project without an entry yields 0 and leaves the map unchanged.
    synchronized( this.buildCounts ) {
      Integer modified = ( Integer )this.buildCounts.get( project );
      if( modified == null ) {
        return 0;
      }
      modified = new Integer( modified.intValue() - 1 );
      if( modified.intValue() > 0 ) {
        this.buildCounts.put( project, modified );
      } else {
        this.buildCounts.remove( project );
      }
      return modified.intValue();
    }
  }

  /**
   * Receives notification about project layer events.
   * Triggers an update to all layers depending upon ProjectLayers
   * that have been changed (Interface IProjectListener).
   *
   * @param evt the project event
   */
  public final void onProjectEvent( final ProjectEvent evt ) {
    // handle only events for AbstractProjectLayer
    final AbstractProjectLayer ptp = evt.getAgentLayer();
    if( ptp == null ) {
      return;
    }
    final int type = evt.getType();
    final Project project = ptp.getParentProject();

    // Type 1 marks the project as changed and then falls through to the type 2 case. Both types
    // queue a build of the layer; all other types are ignored.
    switch( type ) {
      case 1:
        // notify Project of changes
        project.setChanged( true );
      case 2:
        break;
      default:
        return;
    }

    log.debug( evt );

    final ProjectLayerKey key = new ProjectLayerKey( project, ptp, BuildLevel.LEVEL_BUILD );
    enqueue( key );
  }

  /**
   * Creates a build event for the given key and iterates the registered
   * listeners.
   * 
   * @param id the event type
   * @param key the key of the layer for which the event was fired
   */
  private void fireBuildEvent( final int id, final ProjectLayerKey key ) {
    // Compared by identity: 0 for a forced update, 1 for everything else.
    final int flags = key.revision == BuildLevel.LEVEL_FORCE_UPDATE
                          ? 0
          			              : 1;
    final ProjectBuildEvent e =
      new ProjectBuildEvent( this, key.project, id, flags, key.layer.getDomain() );
    final Iterator i = this.pending.iterator();
    while( i.hasNext() ) {
      i.next();
    }
  }
}
