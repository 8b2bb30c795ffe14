/*
 * Uploads an IDE project, a backup archive or a partition erase to a connected device, running the
 * device work on background threads while the calling thread keeps dispatching SWT events until a
 * shared one-element running flag is cleared. uploadProject saves open editors if the user asks,
 * sends backup projects to uploadBackup, stops on layer problems, asks for a main class when none
 * is set, then repeats uploadToDevice for as long as it returns 2. uploadToDevice finds the
 * device, reconciles its profile with the project's, picks a partition and starts an UploadThread,
 * which links, loads and reports the result. The fields cancelled, cachedDevice and savedProfile
 * carry state across these steps: uploadProject resets them, the retry loop reuses cachedDevice,
 * and savedProfile is put back onto the project when an upload ends. formatTarget clears a
 * partition either by erasing it or by filling it with 0xff bytes, and waitForDevice polls for a
 * partition to come back after a device reset.
 */
package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import velsato.editor.JavaFileContent;
import velsato.editor.ValidationException;
import velsato.editor.VelsaToException2;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.dialogs.MainClassSelector;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.linker.ErrorPosition;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.LinkerProblem;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.properties.IProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Uploader that loads programs to a device
 * 
 */
public final class ProjectUploader extends CommunicationManager
{
	/**
	 * Selected main class
	 */
	private boolean mainClassSelected;

	/**
	 * True when the user has cancelled the current operation
	 */
	private volatile boolean cancelled;

	/**
	 * Device chosen for the current upload
	 */
	private Device cachedDevice;

	/**
	 * saved profile for project
	 */
	private Profile savedProfile;

	/**
	 * Upload the given project to the target
	 * 
	 */
	public final boolean uploadProject( final Shell shell, final Project project, final INavigatorManager navigatorManager, final DestinationSpec dest, final int option ) throws ErrorCodeException, VelsaToException2
	{
		// Per-call state is reset first: a null cachedDevice makes the first uploadToDevice pass
		// run findDevice, and a null savedProfile means no profile swap is waiting to be undone.
		cancelled = false;
		savedProfile = null;
		cachedDevice = null;

		// The prompt appears only when a navigator is supplied; hasUnsavedChanges looks at the
		// project flag and at each open editor's content.
		if ( navigatorManager != null && hasUnsavedChanges( project, navigatorManager ) )
		{
			// CANCEL aborts with false, YES saves everything and waits for the build, and NO
			// leaves the switch so the last saved state is uploaded.
			switch ( navigatorManager.showMessage( strings.getString( "ask.project.save.all.upload" ), SWT.CANCEL | SWT.NO | SWT.YES | SWT.ICON_QUESTION ) )
			{
			case SWT.CANCEL:
				return ( false );
			case SWT.YES:
				// Each open editor of the project is saved first; the project itself is saved
				// afterwards only if it is still marked as changed.
				final List editors = navigatorManager.getOpenEditors( project );
				for ( final Iterator it = editors.iterator(); it.hasNext(); )
				{
					final IEditor ed = ( IEditor ) it.next();
					ed.save();
				}
				if ( project.hasChanged() )
				{
					navigatorManager.saveProject( project );
				}

				/*
				 * Wait for the project builder to become inactive.
				 */
				final Display buildDisplay = Display.getCurrent();
				// This blocks until the builder reports the project idle. On a display thread
				// Display.getCurrent() is non-null, so the loop keeps dispatching events; off the
				// display thread it polls every 100 ms instead.
				while ( project.getBuilder().isBuilding( project ) )
				{
					if ( buildDisplay != null && !buildDisplay.isDisposed() )
					{
						try
						{
							if ( !buildDisplay.readAndDispatch() )
							{
								buildDisplay.sleep();
							}
						}
						catch ( final Throwable t )
						{
						}
						// The continue skips the 100 ms sleep, because readAndDispatch or
						// display.sleep has already yielded.
						continue;
					}
					try
					{
						Thread.sleep( 100 );
					}
					catch ( final InterruptedException ie )
					{
					}
				}
			}
		}

		// A project layer registered as "archive" that reports isBackup is uploaded as one file
		// rather than being linked.
		ArchiveProjectLayer archiveLayer = ( ArchiveProjectLayer ) project.getProjectLayer( "archive" );

		if ( archiveLayer != null && archiveLayer.isBackup() )
		{

			/*
			 * Project contains a backup
			 * 
			 * Backup needs special upload
			 */
			if ( archiveLayer != null && archiveLayer.isBackup() )
			{
				// uploadBackup chooses the device and partition itself, and its result is returned
				// directly without going through the link loop below.
				return ( uploadBackup( shell, archiveLayer ) );
			}
			else
			{
				final MessageBox msg = new MessageBox( shell, SWT.ICON_ERROR );
				msg.setText( strings.getString( "headline.error" ) );
				msg.setMessage( strings.getString( "error.nothing.to.upload" ) );
				msg.open();
				return ( false );
			}
		}
		// ret holds the result of uploadToDevice: 1 success, 2 repeat after a profile change, 0
		// failure or cancel.
		int ret = 0;
		do
		{
			// Every layer is checked again on each pass, because a pass that returned 2 has
			// rebuilt the project under a different profile.
			for ( final Iterator it = project.listAllProjectLayers().iterator(); it.hasNext(); )
			{
				final AbstractProjectLayer pl = ( AbstractProjectLayer ) it.next();
				// Any layer with problems stops the upload. Before the exception is thrown, a
				// profile swapped in by uploadToDevice is restored so the project is not left on
				// the device's profile.
				if ( pl.hasProblems( ( File ) null, 1, null ) )
				{
					if ( savedProfile != null )
					{
						/*
						 * Set profiles to saved value
						 */
						project.setProfile( savedProfile );
						project.update( true );
					}

					throw ( new ErrorCodeException( strings.getString( "error.compile.errors" ), 1 ) );
				}
			}

			// Main-class selection applies only to projects that have a classes layer.
			ClassesProjectLayer classesLayer = ( ClassesProjectLayer ) project.getProjectLayer( ClassesProjectLayer.class );
			if ( classesLayer != null )
			{

				/*
				 * Set main class
				 */
				mainClassSelected = true;
				// No selection is needed when a main class is already set. Otherwise the entries
				// are scanned for any name ending in ".class", and the scan stops at the first
				// match.
				if ( classesLayer.getMainClass() == null )
				{
					boolean hasClass = false;
					for ( final Iterator it = classesLayer.getEntries().iterator(); it.hasNext(); )
					{
						final velsato.util.file.File file = ( velsato.util.file.File ) it.next();
						if ( file.getName().endsWith( ".class" ) )
						{
							hasClass = true;
							break;
						}
					}

					/*
					 * Only run the main class selector if there is at least one class
					 */
					if ( hasClass )
					{

						/*
						 * Select the main class on the display thread, afterwards wait until the project builder
						 * has finished.
						 */
						final Display d = Display.getDefault();
						// MainClassSelector opens UI, so it has to run on the display thread.
						// syncExec blocks this thread until the user answers, so mainClassSelected
						// is already updated when it is read below.
						if ( Thread.currentThread() != d.getThread() )
						{
							d.syncExec( new Runnable()
							{
								public void run()
								{
									if ( !MainClassSelector.selectMainClass( project ) )
									{
										mainClassSelected = false;
									}
								}
							} );
						}
						else
						{
							if ( !MainClassSelector.selectMainClass( project ) )
							{
								mainClassSelected = false;
							}
						}

						// If the user declines to choose, any saved profile is restored and false
						// is returned without uploading.
						if ( !mainClassSelected )
						{
							if ( savedProfile != null )
							{

								/*
								 * Set profiles to saved value
								 */
								project.setProfile( savedProfile );
								project.update( true );
							}

							return ( false );
						}

						/*
						 * While building isn't finished wait...
						 */
						while ( ProjectBuilder.getDefaultProjectBuilder().isBuilding( project ) )
						{
							// This waits on the default project builder, polling every 100 ms, and
							// does not dispatch display events.
							try
							{
								Thread.sleep( 100 );
							}
							catch ( final InterruptedException ie )
							{
							}
						}
					}
				}
			}
			// A result of 2 means uploadToDevice changed the profile and waited for the rebuild,
			// so the do-while runs validation and main-class checks again. cachedDevice keeps the
			// same device for that pass.
			ret = uploadToDevice( shell, project, dest, option, navigatorManager );

			/*
			 * Try again?
			 */
		} while ( ret == 2 );

		// On success UploadThread has already restored the profile itself, so this restore covers
		// only the failure and cancel results.
		if ( savedProfile != null && ret != 1 )
		{

			/*
			 * Set profiles to saved value
			 */
			project.setProfile( savedProfile );
			project.update( true );
		}

		// Only result 1 counts as success.
		if ( ret == 1 )
		{
			return ( true );
		}
		else
		{
			return ( false );
		}
	}

	/**
	 * Returns true if the project or any file contained in the project has been changed.
	 * 
	 */
	private static boolean hasUnsavedChanges( final Project project, final INavigatorManager navigatorManager )
	{
		// A null project has nothing to save.
		if ( project == null )
		{
			return ( false );
		}
		if ( project.hasChanged() )
		{
			return ( true );
		}
		else
		{
			// navigatorManager has to be non-null here; uploadProject checks this before calling.
			final List editors = navigatorManager.getOpenEditors( project );
			for ( final Iterator it = editors.iterator(); it.hasNext(); )
			{
				final IEditor ed = ( IEditor ) it.next();
				// Editors with no content are skipped rather than counted as modified.
				if ( ed.getContent() != null && navigatorManager.isModified( ed.getContent(), project ) )
				{
					return ( true );
				}
			}
		}
		return ( false );
	}

	/**
	 * Uploads the given file to the given destination
	 * 
	 */
	private boolean uploadFile( final Shell shell, final File file, final ArchiveSource dest, final boolean showMessages )
	{
		// With no destination, false is returned and nothing is loaded. Every other path returns
		// true, even when loading fails, because failures are reported through showError and fired
		// events.
		if ( dest == null )
		{
			return ( false );
		}

		IProgressBar progressBar;

		InputStream in;

		/*
		 * Replace the current progress window by an upload window
		 */
		progressBar = ProgressBarManager.getCurrentProgressBar();
		// The upload window is created only when a progress bar is already current, and it
		// replaces that bar. With no current bar the load runs without UI, and this method returns
		// without waiting for it.
		if ( progressBar != null )
		{
			progressBar.close();

			/*
			 * Open progress window
			 */
			progressBar = new ProgressWindow( shell, SWT.CANCEL );
			ProgressBarManager.setCurrentProgressBar( progressBar );
			progressBar.setText( strings.getString( "uploading" ) );
			progressBar.setProgress( 0 );

			in = imageLoader.getInputStream( "upload_anim.gif" );
			if ( in != null )
			{
				final Display display = Display.getDefault();
				final AnimatedImage final_image = new AnimatedImage( display, in );

				( ( ProgressWindow ) progressBar ).setImage( final_image );
			}
			( ( ProgressWindow ) progressBar ).addSelectionListener( new SelectionAdapter()
			{
				public final void widgetSelected( final SelectionEvent e )
				{
					// Cancel sets the volatile flag, which other threads such as waitForDevice
					// read, and then resets the destination.
					cancelled = true;
					dest.reset();
				}
			} );
			progressBar.open();
		}
		final IProgressBar final_progressBar = progressBar;

		final ModelListener listener = new ModelListener()
		{
			// A value of -1 means no event has arrived yet. The first event fixes the bar's range
			// from targetIndex, the total byte count, and sourceIndex.
			private int totalKb = -1;

			public final void onChange( final ValueChangeEvent event )
			{
				if ( final_progressBar != null )
				{
					if ( totalKb == -1 )
					{
						final int totalBytes = event.targetIndex;
						final_progressBar.setMaximum( totalBytes );
						// The total is rounded down here, so 1536 bytes shows as 1KB; the listener
						// in uploadToDevice rounds up instead.
						totalKb = totalBytes / 1024;
						final_progressBar.setMinimum( event.sourceIndex );
					}
					final int completeBytes = event.count;
					final_progressBar.setProgress( completeBytes );
					final int completeKb = completeBytes / 1024;
					// For example, count 3072 against targetIndex 10240 shows "3KB of 10KB", with
					// the localized words in between.
					final_progressBar.setText( strings.getString( "uploading" ) + " " + completeKb + "KB " + strings.getString( "of" ) + " " + totalKb + "KB" );
				}
			}
		};
		dest.addListener( listener );

		// A one-element array lets the anonymous thread clear the flag that the event loop below
		// polls.
		final boolean[] running = new boolean[ 1 ];
		running[ 0 ] = true;

		/*
		 * start uploading in a different thread
		 */
		final Thread thread = new Thread()
		{
			public final void run()
			{
				fireEvent( 1 );
				try
				{
					// The file is read into a single buffer and passed to dest.load in one call.
					final FileInputStream stream = new FileInputStream( file );
					try
					{
						final byte[] data = new byte[ stream.available() ];
						stream.read( data );
						dest.load( data );
					}
					finally
					{
						stream.close();
					}
					// The device of the destination model is reset after loading only when
					// showMessages is set; uploadBackup passes true.
					if ( showMessages )
					{
						resetDevice( dest.getModel() );
					}
					fireEvent( 6 );
				}
				catch ( final DownloadInterruptedException e )
				{
					if ( final_progressBar != null )
					{
						final_progressBar.close();
					}
					showError( strings.getString( "process.interrupted" ) );
					fireEvent( 18 );
				}
				catch ( final Exception e )
				{
					if ( final_progressBar != null )
					{
						final_progressBar.close();
					}
					showError( e.getMessage() );
					fireEvent( 10 );
				}

				// The listener is removed on every outcome, so later events on this destination do
				// not update this window.
				dest.removeListener( listener );

				if ( final_progressBar != null )
				{
					final_progressBar.close();
				}
				// The bar is closed before the flag is cleared, so the waiting loop ends with the
				// window already closed.
				running[ 0 ] = false;
			}
		};

		/*
		 * start upload
		 */
		thread.start();

		if ( progressBar != null )
		{
			final Display display = Display.getDefault();
			// The calling thread keeps dispatching events so the progress window and its cancel
			// button stay responsive. Throwables from event handlers are swallowed so that they
			// cannot end the wait early.
			while ( running[ 0 ] && !display.isDisposed() )
			{
				try
				{
					if ( !display.readAndDispatch() )
					{
						display.sleep();
					}
				}
				catch ( final Throwable t )
				{
				}
			}
		}

		return ( true );
	}

	/**
	 * Upload a backup project layer to a device
	 * 
	 */
	private boolean uploadBackup( final Shell shell, final ArchiveProjectLayer backupLayer )
	{
		// The flag is cleared so a cancel left over from an earlier operation does not affect this
		// upload.
		cancelled = false;

		/*
		 * Get source backup file
		 */
		final velsato.util.file.File source = backupLayer.getBackupFile();
		// A missing backup file ends the method with false before any device is chosen.
		if ( source == null || !source.exists() )
		{
			return ( false );
		}

		final Device target;

		/*
		 * Choose the target device
		 */
		if ( ( target = chooseDevice() ) == null )
		{
			return ( false );
		}
		// With complete false, a single candidate partition is taken without showing a dialog.
		ProjectSession destination = selectPartition( shell, target, ProgressBarManager.getCurrentProgressBar(), false );
		if ( destination == null )
		{
			return ( false );
		}
		// Passing true makes uploadFile reset the device after a successful load.
		return ( uploadFile( shell, source, destination, true ) );
	}
	
	
	
	/**
	 * Formats or erases a partition after the user has confirmed that all data will be deleted
	 * 
	 */
	public final boolean formatTarget(Shell shell,ProjectSession p,boolean format){
		// The current progress bar, if there is one, shows the format progress and is closed at
		// the end; no new window is created here.
		final IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
		ProjectSession target = null;
		
		// With no partition given, the user chooses a device and a partition. complete set to true
		// makes the dialog appear even when there is only one candidate.
		if (p ==null) {
		
			final Device device;

			if ((device = chooseDevice()) == null)
				return false;
				/*
				 * Select destination partition
				 */
			target = selectPartition(shell, device, progressBar, true);
			// A partition that supports neither erase nor load cannot be cleared, so false is
			// returned.
			if (target == null || ((!target.supportsErase())&&
					(!target.supportsLoad()))){
				return false;
			} else{
				// The requested mode falls back to whichever one the partition supports. For
				// example, format true on a load-only partition becomes a fill with 0xff, and
				// format false on an erase-only partition becomes an erase.
				if (format&&(!target.supportsErase())) format = false;
				else if ((!format)&& (!target.supportsLoad())) format = true;
			}
		} else target = p;
		if ( target == null )
		{
			return ( false );
		} else {
			// Declining the warning returns true without touching the partition.
			if (! confirmWarning(strings.getString("warning.all.data.will.be.deleted"))) return true;
						
			Display display = Display.getDefault();
			// Format true calls the partition's own format method; false overwrites the partition
			// through load with a buffer of 0xff bytes.
			if(format){
				final ProjectSession fotarget = target;
				if(progressBar!=null){
					// set some progress information on the progress window
					progressBar.setText(strings.getString("formatting")+" "+
										target.getName()+ "..." );
					// Erasing reports no byte counts, so the bar gets no range and its progress is
					// set to -1. The fill path starts at 0 and follows listener events instead.
					progressBar.setProgress(-1);
			
					//animate the image if it is a progress window
					InputStream in;
					if ((progressBar instanceof ProgressWindow) &&
							((in = imageLoader.getInputStream("bulldozer.gif"))!=null)){
						display = Display.getDefault();
						final AnimatedImage final_image = new AnimatedImage(display, in);
						((ProgressWindow)progressBar).setImage(final_image);
					}
					progressBar.open();	
				}
				// launch the progress window if necessary and do the format
				final boolean[] running = new boolean[1];
				running[0] = true;

				final Thread thread = new Thread() {
					public final void run() {
		
						try {
							fotarget.format();
							fireEvent(6);
						} catch (DeviceException e1) {
							// On a DeviceException the error is shown, and the cleanup after the
							// catch runs on both outcomes.
							if (progressBar != null) progressBar.close();
							showError(e1.getMessage());
							fireEvent(10);
						}
						
						if (progressBar != null) progressBar.close();
						// The current bar is cleared and the IDE configuration is reactivated both
						// here in the worker and again after the wait loop.
						ProgressBarManager.setCurrentProgressBar(null);
						Configuration configuration = IdeWindowRegistry.get();
						if (configuration != null) configuration.setActive( true );
						running[0] = false;
						}
			    };
				thread.start();
				// Without a progress bar the method returns true at once, while the erase may
				// still be running.
				if (progressBar != null) {
					while (running[0] && !display.isDisposed())
							try {
								if (!display.readAndDispatch()) display.sleep();
							} catch (Throwable t) {
								//ignore
							}
					progressBar.close();

				}
				ProgressBarManager.setCurrentProgressBar(null);
				Configuration configuration = IdeWindowRegistry.get();
				if (configuration != null) configuration.setActive( true );
				return true;
			} else {
			
				final ProjectSession fotarget = target;
				// The whole fill buffer is built in memory before loading, so its length is the
				// partition's getSize().
				byte[]data = new byte[target.getSize()];
				for (int i=0;i<data.length;i++)
					data[i] = (byte)0xff;
				if (progressBar!=null){
					progressBar.setText(strings.getString("formatting")+" "+
							target.getName()+ "..." );
					progressBar.setProgress(0);
					//animate the image if it is a progress window
					InputStream in;
					if ((progressBar instanceof ProgressWindow) &&
							((in = imageLoader.getInputStream("bulldozer.gif"))!=null)){
						display = Display.getDefault();
						final AnimatedImage final_image = new AnimatedImage(display, in);
						((ProgressWindow)progressBar).setImage(final_image);
					}
					progressBar.open();	
				}
				final ModelListener listener = new ModelListener()
				{
					// A value of -1 means no event yet; the first event sets the range from
					// targetIndex and sourceIndex.
					private int total = -1;

					public final void onChange( final ValueChangeEvent event )
					{
						if ( progressBar != null )
						{
							if ( total == -1 )
							{
								total = event.targetIndex;
								progressBar.setMaximum( total );
								progressBar.setMinimum( event.sourceIndex );
							}
							final int completed = event.count;
							progressBar.setProgress( completed );
							// The product is computed as a long so large partitions do not
							// overflow. For example, 30,000,000 × 100 = 3,000,000,000 is larger
							// than Integer.MAX_VALUE, while 100L × 30,000,000 / 60,000,000 gives
							// 50. The value is a percentage.
							final int kbCompleted = ( int ) ( 100L * completed / total );
							progressBar.setText( strings.getString( "formatting" ) + " " +  
									fotarget.getName() + "...  " + kbCompleted + "%" );
						}
					}
				};
				// The listener is attached before the thread starts, so the first progress event
				// is not missed.
				fotarget.addListener(listener);
				final boolean[] running = new boolean[1];
				running[0] = true;

				final Thread thread = new Thread()
				{
					public final void run()
					{
						fireEvent( 1 );
						try
						{
							fotarget.load( data );
							fireEvent( 6 );
						}
						catch ( final Exception e )
						{
							if ( progressBar != null )
							{
								progressBar.close();
							}
							showError( e.getMessage() );
							fireEvent( 10 );
						}						
						// The listener is detached after both success and failure.
						fotarget.removeListener(listener);
											
						if ( progressBar != null )
						{
							progressBar.close();
						}
						ProgressBarManager.setCurrentProgressBar( null );
						final Configuration configuration = IdeWindowRegistry.get();
						if ( configuration != null )
						{
							configuration.setActive( true );
						}
						running[ 0 ] = false;
					}
				};

				/*
				 * start upload
				 */
				thread.start();

				if ( progressBar != null )
				{
					// The display keeps dispatching events until the worker clears running, so the
					// bar stays live.
					while ( running[ 0 ] && !display.isDisposed() )
					{
						try
						{
							if ( !display.readAndDispatch() )
							{
								display.sleep();
							}
						}
						catch ( final Throwable t )
						{
						}
					}
				}

			}
			// The fill path returns true whatever the outcome; errors reach the user through
			// showError inside the worker.
			return true;
		}
		
		
		
		
	}

	
	
	/**
	 * Let the user select the partition he wants to upload to
	 * 
	 */
	private ProjectSession selectPartition( final Shell shell, final Device dev, final IProgressBar progressBar, final boolean complete )
	{
		final ProjectSession dest;

		// A device without a FileSystem service offers no partitions, so the bar is closed and
		// null is returned.
		final FileSystem fs = ( FileSystem ) dev.getService( FileSystem.class );
		if ( fs == null)
		{
			if ( progressBar != null )
			{
				progressBar.close();
			}
			return ( null );
		}

		// Only partitions whose types are in ProjectSession.supportedTypes are candidates.
		final List targetPartitions = fs.getPartitions( ProjectSession.supportedTypes );

		/*
		 * Possibly there are several partitions that can be uploaded to.
		 */
		boolean showSelectionDialog = false;
		if ( targetPartitions != null )
		{
			// The dialog is shown when there is more than one candidate, or exactly one and
			// complete is true. One candidate with complete false is taken directly, and zero or
			// null candidates give null.
			if ( targetPartitions.size() > 1 )
			{
				showSelectionDialog = true;
			}
			else if ( targetPartitions.size() == 1 && complete)
			{
				showSelectionDialog = true;
			}
		}

		if ( showSelectionDialog )
		{
			// The progress bar and the wait cursor are cleared before the modal dialog opens.
			final DeviceExplorerDialog dialog = new DeviceExplorerDialog( shell, properties );

			/*
			 * Close progress bar
			 */
			if ( progressBar != null )
			{
				progressBar.close();
			}
			if ( shell != null && !shell.isDisposed() )
			{
				shell.setCursor( null );
			}
			dest = dialog.select( fs, ProjectSession.supportedTypes, null, 4 );
		}
		else if ( targetPartitions != null && targetPartitions.size() == 1 )
		{
			dest = ( ProjectSession ) targetPartitions.get( 0 );
		}
		else
		{
			dest = null;
		}
		// The chosen name is stored under "partition" before the writable and system checks, so a
		// partition rejected below is still remembered.
		if ( dest != null && settings != null)
		{

			/*
			 * remember last destination
			 */
			settings.put( "partition", dest.getName() );
		}

		/*
		 * Close progress bar
		 */
		if ( progressBar != null )
		{
			// The bar and the cursor are cleared on every path that gets this far, including the
			// dialog path, which has already closed the bar.
			progressBar.close();
		}
		if ( shell != null && !shell.isDisposed() )
		{
			shell.setCursor( null );
		}
		if ( dest == null )
		{
			return ( null );
		}
		// A read-only partition is rejected with an error and null.
		if ( !dest.isWritable() )
		{
			shell.setCursor( null );
			showError( strings.getString( "message.target.not.writable" ) );
			return ( null );
		}
		// A system partition needs an explicit YES; NO returns null.
		if ( dest.isSecure() )
		{
			final MessageBox msg = new MessageBox( shell, SWT.YES | SWT.NO | SWT.ICON_WARNING );
			msg.setText( strings.getString( "headline.warning" ) );
			msg.setMessage( strings.getString( "message.target.is.system" ) );
			if ( msg.open() == SWT.NO )
			{
				return ( null );
			}
		}
		return ( dest );
	}

	/**
	 * Uploads the project to the chosen device. Returns 1 on success, 2 if the upload has to be repeated with a
	 * changed profile and 0 otherwise.
	 * 
	 */
	private int uploadToDevice( final Shell shell, final Project project, final DestinationSpec dest, final int option, final INavigatorManager navigatorManager ) throws ErrorCodeException
	{
		final Display display = Display.getDefault();
		IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
		// Without settings a fresh list is used. The list is passed to UploadThread, which stores
		// it through updateDestinationHistory.
		final List history = settings != null ? settings.getList( "destination.history", new ArrayList<>() ) : new ArrayList<>();
		ProjectSession selectedPartition = null;
		Device device;
		// On a retry pass after result 2 the device from the first pass is reused, so findDevice
		// and its prompts do not run again. selectedPartition then stays null, and the partition
		// is chosen again through selectPartition.
		if ( cachedDevice != null )
		{
			device = cachedDevice;
		}
		else
		{
			if ( dest != null )
			{
				// The requested destination is removed from the history before the lookup; a
				// successful upload puts the destination it used back at the front.
				history.remove( dest.toString() );
			}
			// findDevice can return a Device, or a ProjectSession whose device comes from its
			// storage provider. Anything else is treated as no device.
			final Object selection = findDevice( dest, shell );
			if ( selection instanceof Device )
			{
				device = ( Device ) selection;
			}
			else if ( selection instanceof ProjectSession )
			{
				selectedPartition = ( ProjectSession ) selection;
				device = selectedPartition.getStorage().getProvider();
			}
			else
			{
				device = null;
			}
			cachedDevice = device;
		}
		// With no device the bar is closed and 0 is returned.
		if ( device == null )
		{
			if ( progressBar != null )
			{
				progressBar.close();
			}
			return ( 0 );
		}
		final Profile profile = device.getProfile();
		// The wait cursor stays on while profiles are compared and rebuilt, and it is cleared
		// before each dialog or return.
		shell.setCursor( display.getSystemCursor( SWT.CURSOR_WAIT ) );
		if ( progressBar != null )
		{
			progressBar.setText( strings.getString( "please.wait" ) );
			progressBar.setProgress( -1 );
		}
		if ( profile != null )
		{
			if ( !project.getProfile().equals( profile ) )
			{
				// When the project profile is abstract and the device profile is a sub-profile of
				// it, the switch happens silently. The original profile is kept in savedProfile,
				// the device's name, build and revision go into the workspace "device" properties,
				// the project is rebuilt, and 2 makes uploadProject validate again.
				if ( project.getProfile().isAbstract() && profile.isSubProfileOf( project.getProfile() ) )
				{

					/*
					 * Switch to the concrete profile of the device and rebuild
					 */
					savedProfile = project.getProfile();
					final IProperties deviceProperties = project.getWorkspace().getProperties( "device" );
					deviceProperties.put( "name", profile.getName() );
					deviceProperties.put( "build", profile.getBuild() );
					deviceProperties.put( "revision", profile.getRevision() );
					project.setProfile( profile );
					project.update( true );
					// Events keep being dispatched until the rebuild finishes, so the builder's
					// display work can run.
					while ( project.getBuilder().isBuilding( project ) && !display.isDisposed() )
					{
						try
						{
							if ( !display.readAndDispatch() )
							{
								display.sleep();
							}
						}
						catch ( final Throwable t )
						{
						}
					}
					shell.setCursor( null );
					return ( 2 );
				}
				// The mismatch dialog appears if the device lacks any optional library of the
				// project, or if the profiles are not compatible. For example, a project needing
				// libraries A and B on a device offering only A triggers it.
				final List projectLibraries = project.getProfile().getOptionalLibraryName();
				final List deviceLibraries = profile.getOptionalLibraryName();
				if ( !deviceLibraries.containsAll( projectLibraries ) || !project.getProfile().isCompatible( profile ) )
				{
					final DeviceMismatchDialog dialog = new DeviceMismatchDialog( shell );
					final String message = strings.getString( "message.devices.not.equal" ).replaceFirst( "<device1>", profile.toString() )
							.replaceFirst( "<device2>", project.getProfile().toString() );
					final String warning = strings.getString( "message.continuing.may.result.in.error" );
					dialog.setMessage( message + "\n\n" + warning );
					shell.setCursor( null );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					// OK switches the project to the device profile without setting savedProfile,
					// so this change is kept after the upload, and then returns 2. CANCEL returns
					// 0. Any other result continues with the project profile unchanged.
					switch ( dialog.open() )
					{
					case SWT.OK:
						project.setProfile( profile );
						project.update( true );
						while ( project.getBuilder().isBuilding( project ) && !display.isDisposed() )
						{
							try
							{
								if ( !display.readAndDispatch() )
								{
									display.sleep();
								}
							}
							catch ( final Throwable t )
							{
							}
						}
						return ( 2 );
					case SWT.CANCEL:
						shell.setCursor( null );
						return ( 0 );
					default:
						break;
					}
				}
			}
			shell.setCursor( null );
			final ProjectSession[] target = new ProjectSession[ 1 ];
			// A partition already returned by findDevice is used as it is; otherwise the user
			// picks one through selectPartition.
			if ( selectedPartition == null )
			{
				target[ 0 ] = selectPartition( shell, device, progressBar, false );
			}
			else
			{
				target[ 0 ] = selectedPartition;
			}
			if ( target[ 0 ] == null )
			{
				return ( 0 );
			}
			// A holder array lets the cancel listener, which is registered before the thread
			// exists, interrupt the thread once it is assigned.
			final Thread[] uploadThread = new Thread[ 1 ];
			final AnimatedImage image;
			// The bar is replaced by a cancellable ProgressWindow showing the profile name, the
			// partition name and the device's display name.
			if ( progressBar != null )
			{
				progressBar.close();
				progressBar = new ProgressWindow( shell, SWT.CANCEL );
				ProgressBarManager.setCurrentProgressBar( progressBar );
				progressBar.setAlternativeText( device.getProfile().getProfileIdentifier().getName() + ", " + target[ 0 ].getName()
						+ " (" + device.getRequest().getDisplayName() + ")" );
				progressBar.setText( strings.getString( "please.wait" ) );
				progressBar.setProgress( -1 );
				final InputStream in = imageLoader.getInputStream( "upload_anim.gif" );
				if ( in != null )
				{
					image = new AnimatedImage( Display.getDefault(), in );
					( ( ProgressWindow ) progressBar ).setImage( image );
				}
				else
				{
					image = null;
				}
				( ( ProgressWindow ) progressBar ).addSelectionListener( new SelectionAdapter()
				{
					public final void widgetSelected( final SelectionEvent e )
					{
						// Cancel sets the flag, resets the current partition in the shared array,
						// and interrupts the upload thread if one has been started.
						cancelled = true;
						target[ 0 ].reset();
						if ( uploadThread[ 0 ] != null )
						{
							uploadThread[ 0 ].interrupt();
						}
					}
				} );
				progressBar.open();
			}
			else
			{
				image = null;
			}
			final IProgressBar uploadBar = progressBar;
			final ModelListener listener = new ModelListener()
			{
				private int totalKb = -1;

				public final void onChange( final ValueChangeEvent event )
				{
					if ( uploadBar != null )
					{
						if ( totalKb == -1 )
						{
							final int totalBytes = event.targetIndex;
							uploadBar.setMaximum( totalBytes );
							// The total is rounded up while the completed count is rounded down.
							// For example, at 1536 bytes of 1536 the text reads "1KB of 2KB".
							totalKb = ( totalBytes + 1023 ) / 1024;
							uploadBar.setMinimum( event.sourceIndex );
						}
						final int completeBytes = event.count;
						uploadBar.setProgress( completeBytes );
						final int completeKb = completeBytes / 1024;
						uploadBar.setText( strings.getString( "uploading" ) + " " + completeKb + "KB " + strings.getString( "of" ) + " "
								+ totalKb + "KB" );
					}
				}
			};
			final boolean[] running = { true };
			// The thread receives the partition array rather than the element, so a partition
			// replaced after a device reset is also seen by the cancel listener.
			uploadThread[ 0 ] = new UploadThread( target, option, project, profile, listener, device, history, uploadBar, navigatorManager, image, running );
			uploadThread[ 0 ].start();
			// Without a progress bar, 1 is returned while the upload is still running. With one,
			// the method waits for the thread to finish, whatever its outcome.
			if ( progressBar != null )
			{
				final Display uploadDisplay = Display.getDefault();
				while ( running[ 0 ] && !uploadDisplay.isDisposed() )
				{
					try
					{
						if ( !uploadDisplay.readAndDispatch() )
						{
							uploadDisplay.sleep();
						}
					}
					catch ( final Throwable t )
					{
					}
				}
			}
			// Here 1 means the upload was started and, when a bar exists, has finished; failures
			// inside the thread do not change it.
			return ( 1 );
		}
		// This is reached only when the device reports no profile, and it is shown to the user as
		// the connected device not being found.
		shell.setCursor( null );
		final String deviceName = device.toString();
		if ( progressBar != null )
		{
			progressBar.close();
		}
		showError( strings.getString( "error.connected.device.not.found" ).replaceAll( "<device>", deviceName ) );
		return ( 0 );
	}

	/**
	 * Waits for the device to reappear after a reset, checking 10 times in one second intervals. Returns the
	 * partition found again or null.
	 */
	public final ProjectSession waitForDevice( final ProjectSession oldPartition )
	{
		// The partition name and type are captured here, because the old partition object is only
		// used afterwards to rebuild the device request.
		final String partitionName = oldPartition.getName();
		final PartitionType type = oldPartition.getNode();

		try
		{
			// A fixed two-second pause comes before the first probe.
			Thread.sleep( 2000 );
		}
		catch ( final InterruptedException e )
		{
		}

		// The current bar, if any, counts attempts from 0 to 10.
		IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
		if ( progressBar != null )
		{
			progressBar.setText( strings.getString( "waiting.for.device" ) );
			progressBar.setMinimum( 0 );
			progressBar.setMaximum( 10 );
		}
		// There are at most ten outer attempts, and cancelled is checked before each one. If the
		// device never appears, the total wait is about 2 s plus 10 × 1 s. If the device is found
		// but has no matching partition, the next attempt follows without a sleep.
		for ( int i = 0; !cancelled && i < 10; i++ )
		{
			if ( progressBar != null )
			{
				progressBar.setProgress( i );
			}
			final Device newDevice;

			/*
			 * look for the device again
			 */
			if ( ( newDevice = DeviceFinder.findDevice( oldPartition.getModel().getRequest() ) ) != null && !cancelled )
			{
				final FileSystem fileSystem = ( FileSystem ) newDevice.getService( FileSystem.class );
				final List newPartitions;
				if ( type != null )
				{
					// When the old partition had a type, only partitions of that type are listed;
					// otherwise all of them are.
					newPartitions = fileSystem.getPartitions( Arrays.asList( new PartitionType[] { type } ) );
				}
				else
				{
					newPartitions = fileSystem.getPartitions();
				}
				if ( newPartitions != null && !cancelled )
				{
					for ( final Iterator it = newPartitions.iterator(); it.hasNext() && !cancelled; )
					{
						final ProjectSession partition = ( ProjectSession ) it.next();
						// Partitions are matched by name only. Once a match is found, the outer
						// loop is not resumed: the result is either the partition or null.
						if ( partitionName.equals( partition.getName() ) )
						{
							/*
							 * Found target partition
							 */

							/*
							 * Wait for successfull device driver detection
							 */
							if ( progressBar != null )
							{
								progressBar.setText( strings.getString( "validating.directory" ) );
								progressBar.setMaximum( 10 );
							}
							// Up to ten driver probes follow, each after a one-second sleep. A
							// successful findAll returns the partition, an exception counts as not
							// ready yet, and after ten failures null is returned.
							for ( int j = 0; !cancelled && j < 10; j++ )
							{
								if ( progressBar != null )
								{
									if ( progressBar != null )
									{
										progressBar.setProgress( j );
									}
								}
								try
								{
									Thread.sleep( 1000 );
								}
								catch ( final InterruptedException e )
								{
								}
								final DriverFinder newFinder = ( DriverFinder ) newDevice.getService( DriverFinder.class );
								if ( !cancelled && newFinder != null )
								{
									try
									{
										newFinder.findAll( partition );

										/*
										 * Found and initialized the target partition
										 */
										return ( partition );
									}
									catch ( final Exception e )
									{
									}
								}
							}

							/*
							 * Reconnect is not successful
							 */
							return ( null );
						}
						else
						{
							// A cancel between candidates stops the search at once.
							if ( cancelled )
							{

								/*
								 * Interrupt search
								 */
								return ( null );
							}
						}
					}
				}
			}
			else
			{
				if ( cancelled )
				{

					/*
					 * Interrupt search
					 */
					return ( null );
				}

				/*
				 * Wait and repeat
				 */
				try
				{
					// The next attempt starts after one second when the device was not found.
					Thread.sleep( 1000 );
				}
				catch ( final InterruptedException e )
				{
				}
			}
		}
		return ( null );
	}

	/**
	 * Updates the list of project destinations. The destination is added as first list element, an existing entry
	 * for it is removed and the list is cut to ten entries.
	 *  
	 */
	private void updateDestinationHistory( final List history, final ProjectSession destination )
	{
		// Without settings the history is neither changed nor stored.
		if ( settings != null )
		{
			// A null destination, as passed on failure paths, only trims and saves the list.
			if ( destination != null )
			{

				/*
				 * store current destination in destination history
				 */
				final Device ds = destination.getStorage().getProvider();
				try
				{
					// Each entry is the string form of a DestinationSpec built from the device
					// request, the partition name and the port name. If building it throws, the
					// list keeps its order but is still trimmed and saved.
					final DestinationSpec destSpec = new DestinationSpec( ds.getRequest().toString(), destination.getName(),
							ds.getPort().getName() );
					// An existing equal entry is moved to the front rather than duplicated. For
					// example, [B, A, C] with A becomes [A, B, C].
					if ( history.contains( destSpec.toString() ) )
					{
						history.remove( destSpec.toString() );
					}
					history.add( 0, destSpec.toString() );
				}
				catch ( final DriverMessageException | URISyntaxException | VelsaToException2 e )
				{
				}
			}

			/*
			 * Remove old destinations
			 */
			for ( int i = history.size() - 1; i >= 10; i-- )
			{
				history.remove( i );
			}

			settings.putList( "destination.history", history );
		}
	}

	/**
	 * Links the project and uploads it to the chosen partition in the background
	 * 
	 */
	public final class UploadThread extends Thread
	{
		/**
		 * This is the same one-element array held by the cancel listener in uploadToDevice; run
		 * may replace its element after a device reset.
		 */
		public final ProjectSession[] partition;
		/**
		 * Mode 0 clears the partition's existing children before linking, 1 adds to them, and any
		 * other value links nothing but still refreshes.
		 */
		public final int mode;
		public final Project project;
		public final Profile profile;
		public final ModelListener listener;
		public final Device device;
		public final List history;
		public final IProgressBar progressBar;
		public final INavigatorManager navigatorManager;
		public final AnimatedImage image;
		/**
		 * run clears this flag when it ends, which releases the event loop of uploadToDevice.
		 */
		public final boolean[] running;

		public UploadThread( final ProjectSession[] partition, final int mode, final Project project, final Profile profile, final ModelListener listener,
				final Device device, final List history, final IProgressBar progressBar, final INavigatorManager navigatorManager,
				final AnimatedImage image, final boolean[] running )
		{
			this.partition = partition;
			this.mode = mode;
			this.project = project;
			this.profile = profile;
			this.listener = listener;
			this.device = device;
			this.history = history;
			this.progressBar = progressBar;
			this.navigatorManager = navigatorManager;
			this.image = image;
			this.running = running;
		}

		@Override
		public final void run()
		{
			fireEvent( 1 );
			int retries = 0;
			// The loop body runs once; only the config-mode path continues it, and retries limits
			// that to a single retry.
			while ( true )
			{
				boolean failed = false;
				try
				{
					final List entries = partition[ 0 ].getChildren();
					switch ( mode )
					{
					case 0:
						// Clearing the children falls through into the mode 1 linking.
						entries.clear();
						// falls through
					case 1:
						{
							final String protocol = project.getProfile().getProtocol();
							final String name = project.getName();
							final IArchiveFilePool archiveFilePool = project.getArchiveFilePool();
							final String mainClassName = project.getMainClassName();
							final String mainClassArguments = project.getMainClassArguments();
							// The linker's parameters come from the "upload" list of the device
							// profile, while the protocol comes from the project profile.
							final ParameterList parameterList = profile.getLinkerOptions().getParameterList( "upload" );
							final LinkerEntry linker = LinkerFactory.getInstance().createLinker( protocol, name, archiveFilePool, mainClassName,
									mainClassArguments, partition[ 0 ], parameterList );
							linker.execute( false );
							ProjectSource[] archiveEntries = linker.getResults();
							// cancelled is checked between steps, so a cancel that arrives after
							// linking leaves the partition's children unchanged.
							if ( !cancelled )
							{
								archiveEntries = ParameterFilter.filterParameters( archiveEntries, partition[ 0 ], parameterList );
							}
							if ( !cancelled )
							{
								entries.addAll( Arrays.asList( archiveEntries ) );
							}
							break;
						}
					default:
						break;
					}
					if ( !cancelled )
					{
						partition[ 0 ].addListener( listener );
					}
					if ( !cancelled )
					{
						// refresh runs with the progress listener already attached.
						partition[ 0 ].refresh();
						// In mode 0 the device is reset afterwards unless the profile protocol
						// starts with "bft", compared case-insensitively.
						if ( mode == 0 && !profile.getProtocol().toLowerCase().startsWith( "bft" ) )
						{
							resetDevice( device );
						}
						// On success the partition is recorded at the front of the destination
						// history.
						updateDestinationHistory( history, partition[ 0 ] );
						fireEvent( 6 );
					}
				}
				catch ( final LinkerException e )
				{
					failed = true;
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					updateDestinationHistory( history, null );
					final List errors = e.getErrors();
					String locations = "";
					// Each problem that has a position is matched to a Java file content by class
					// name and contained class. Matches get an editor marker, and unmatched
					// problems are added to the message as "file line n".
					if ( null != errors )
					{
						final JavaProjectLayer javaLayer = ( JavaProjectLayer ) project.getProjectLayer( "java" );
						for ( final LinkerProblem problem : ( List<LinkerProblem> ) errors )
						{
							final ErrorPosition position = ( ErrorPosition ) problem.getPosition();
							if ( null == position )
							{
								continue;
							}
							// For example, "Foo.class" becomes "Foo"; every occurrence of ".class"
							// in the name is removed.
							final String className = problem.getFile().getName().replace( ".class", "" );
							final int lineNumber = position.getLineNumber();
							final IEditableContent[] contents = javaLayer.getEditableContents();
							boolean marked = false;
							for ( int i = 0; i < contents.length; i++ )
							{
								final IEditableContent content = contents[ i ];
								if ( content instanceof JavaFileContent && ( ( JavaFileContent ) content ).getName().equals( className )
										&& ( ( JavaFileContent ) content ).containsClass( position.m_className ) )
								{
									marked = true;
									final velsato.util.file.File file = ( ( JavaFileContent ) content ).getFile();
									final String message = problem.getMessage();
									// The marker is posted with asyncExec so this worker thread
									// does not wait for the display thread.
									Display.getDefault().asyncExec( new LinkerProblemMarker( this, javaLayer, file, content, message, lineNumber ) );
								}
							}
							if ( !marked )
							{
								locations = locations + problem.getFile().getName() + " line " + lineNumber + "\n";
							}
						}
						// With two unmatched problems, the message gains a blank line, a localized
						// header and two location lines.
						if ( locations.length() > 0 )
						{
							locations = "\n\n" + strings.getString( "linker.found.problems" ) + "\n" + locations;
						}
					}
					if ( e.getDetailMessage() != null )
					{
						showErrorWithDetail( e.getMessage() + locations, e.getDetailMessage() );
					}
					else
					{
						showError( e.getMessage() + locations );
					}
					fireErrorEvent( e );
				}
				catch ( final ConfigModeException e )
				{
					failed = true;
					if ( progressBar != null )
					{
						progressBar.close();
					}
					final String message = e.getMessage();
					// Only the first config-mode failure offers recovery: the user is asked to
					// switch modes, the device gets "reset" with "-b", and the loop waits for the
					// partition to come back. If it comes back, the listener moves to the new
					// partition and the loop repeats everything from linking.
					if ( retries == 0 )
					{
						if ( confirmWarning( message + "\n" + strings.getString( "set.device.to.config.mode" ) ) )
						{
							if ( progressBar != null )
							{
								progressBar.open();
								progressBar.setText( strings.getString( "resetting.device" ) );
							}
							// If the reset command fails, "retry.failed" is shown and the failure
							// cleanup below runs.
							if ( !sendCommand( partition[ 0 ].getModel(), "reset", new String[] { "-b" } ) )
							{
								if ( progressBar != null )
								{
									progressBar.close();
								}
								showError( strings.getString( "retry.failed" ) );
							}
							else
							{
								final ProjectSession newPartition = waitForDevice( partition[ 0 ] );
								// A cancel during the wait only closes the bar, without an error
								// message.
								if ( !cancelled )
								{
									if ( newPartition != null )
									{

										/*
										 * Retry with the partition found after the reset
										 */
										partition[ 0 ].removeListener( listener );
										partition[ 0 ] = newPartition;
										partition[ 0 ].addListener( listener );
										retries++;
										continue;
									}
									if ( progressBar != null )
									{
										progressBar.close();
									}
									showError( strings.getString( "retry.failed" ) );
								}
								else if ( progressBar != null )
								{
									progressBar.close();
								}
							}
						}
					}
					else
					{
						if ( progressBar != null )
						{
							progressBar.close();
						}
						showError( strings.getString( "retry.failed" ) + "\n" + message );
					}
					// Every path that does not retry detaches the listener, saves the history
					// without a new entry and fires an error event.
					partition[ 0 ].removeListener( listener );
					updateDestinationHistory( history, null );
					fireErrorEvent( e );
				}
				catch ( final DownloadInterruptedException e )
				{
					failed = true;
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					showError( strings.getString( "process.interrupted" ) );
					// Unlike the other failures, an interrupted upload still records the partition
					// in the history.
					updateDestinationHistory( history, partition[ 0 ] );
					fireEvent( 18 );
				}
				catch ( final IOException e )
				{
					failed = true;
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					showError( e.getLocalizedMessage() );
					updateDestinationHistory( history, null );
					fireErrorEvent( e );
				}
				catch ( final ValidationException | DetailedIdeException e )
				{
					failed = true;
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					showError( e.getLocalizedMessage() );
					updateDestinationHistory( history, null );
					fireErrorEvent( e );
				}
				catch ( final AbstractProjectException e )
				{
					failed = true;
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						progressBar.close();
					}
					showError( e.getLocalizedMessage() );
					updateDestinationHistory( history, null );
					fireErrorEvent( e );
				}
				// The saved profile is restored after each finished pass, whether it succeeded or
				// failed.
				if ( savedProfile != null )
				{

					/*
					 * Set profiles to saved value
					 */
					project.setProfile( savedProfile );
					project.update( true );
				}
				if ( !failed )
				{
					partition[ 0 ].removeListener( listener );
					if ( progressBar != null )
					{
						// After a successful, uncancelled upload the window shows success, the
						// animation is stopped on the display thread, and ready.gif is shown. An
						// InterruptOnSelectListener is registered for this thread, then the thread
						// sleeps three seconds; an interrupt ends that sleep early.
						if ( !cancelled )
						{
							progressBar.setText( strings.getString( "upload.successfull" ) );
							progressBar.setAlternativeText( "" );
							progressBar.setMaximum( 100 );
							progressBar.setProgress( 100 );
							if ( image != null )
							{
								Display.getDefault().syncExec( new Runnable()
								{
									public final void run()
									{
										image.stop();
									}
								} );
							}
							final ImageStream imageStream = imageLoader.getImageStream( "ready.gif", -1, -1 );
							if ( imageStream != null )
							{
								( ( ProgressWindow ) progressBar ).setImage( ( AnimatedImage ) null );
								( ( ProgressWindow ) progressBar ).setImage( imageStream );
							}
							final Thread thread = Thread.currentThread();
							( ( ProgressWindow ) progressBar ).addSelectionListener( new InterruptOnSelectListener( this, thread ) );
							try
							{
								Thread.sleep( 3000 );
							}
							catch ( final InterruptedException e )
							{
							}
						}
						progressBar.close();
					}
				}
				// This cleanup runs once per finished run: the current bar is cleared, the IDE
				// configuration is reactivated, and running is cleared last so the waiting caller
				// resumes only after the cleanup.
				ProgressBarManager.setCurrentProgressBar( null );
				final Configuration configuration = IdeWindowRegistry.get();
				if ( configuration != null )
				{
					configuration.setActive( true );
				}
				running[ 0 ] = false;
				return;
			}
		}
	}
}
