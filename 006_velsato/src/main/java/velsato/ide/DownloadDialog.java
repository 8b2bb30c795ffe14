/*
 * Downloads a session's data into a local file on a worker thread, optionally replacing the
 * current progress bar with a cancellable progress window. A listener on the session turns byte
 * counts into progress and "KB of KB" text. The worker writes the file unless cancelled and fires
 * one event at start and one per outcome. With a progress bar, the calling thread keeps the SWT
 * event loop running until the worker clears a shared flag; without one, the method returns as
 * soon as the thread starts.
 */
package velsato.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The DownloadDialog downloads data through a <code>ProjectSession</code> into a local file.
 * If a progress bar is present, it is replaced by a progress window that shows the current
 * state of the download in KB relative to the total size and allows to cancel the download.
 * 
 * The download runs in a separate thread; events are fired when it starts, when it is done,
 * when it was interrupted and when it failed.
 */
public final class DownloadDialog extends AbstractResourceDialog 
{

 
    /** 
     * Resource bundle for GUI text. 
     */
    private static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle(
    "velsato.ide.devicebrowser.dialogs");
   
    public static ResourceBundle getResourceBundle() { return bundle; }
	
    
    /**
   * Download data using the ProjectSession <code>session</code> into <code>localFile</code>.
   * A progress window is shown if a current progress bar is set.
   *
   * @param shell      parent shell of the progress window
   * @param session    session performing the download
   * @param localFile  file the downloaded data is written to
   */
    public void downloadFile(final Shell shell, final ProjectSession session, 
    final File  localFile) {
        // Whether a progress bar is current decides both whether a window is shown and whether
        // this method waits for the download.
        IProgressBar currentBar = ProgressBarManager.getCurrentProgressBar();
        // One-element arrays let the anonymous classes and the worker thread change values that
        // the locals, which must be final when captured, cannot.
        final boolean[] canceld = { false };

        final IProgressBar[] window = { null };
        if (currentBar != null) {
            currentBar.close();
            
            // syncExec builds the window on the UI thread and blocks until it is done, so
            // window[0] is set before it is read below.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    IProgressBar _progressBar = new ProgressWindow(shell, 256);
                    ProgressBarManager.setCurrentProgressBar(_progressBar);
                    window[0] = _progressBar;
                    _progressBar.setText(bundle.getString("downloading"));
                   
                    // If the animation resource is missing, the window opens without an image.
                    InputStream stream = imageLoader.getInputStream("download_anim.gif");
                    
                    if (stream != null) {
                        AnimatedImage image = new AnimatedImage(Display.getDefault(), stream);
                        ((ProgressWindow)_progressBar).setImage(image);
                    }
                }
            });
            
            currentBar = window[0];
            ((ProgressWindow)currentBar).addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The flag makes the worker skip writing the file even if readData still
                    // returns data.
                    canceld[0]=true;
                    session.reset();
                }
            });
            currentBar.open();

        }
            
            
            
            
            
        final IProgressBar progressBar = currentBar;
        final ModelListener listener = new ModelListener() {
          // A value of -1 means the range is not set yet; the first change event sets the maximum
          // and minimum once.
          int totalKb = -1;

                public void onChange(ValueChangeEvent event) 
                {
                    if (progressBar != null) {
                        if (totalKb == -1) {
                            int maximum = event.targetIndex;
                            progressBar.setMaximum(maximum);
                            // The total rounds up to whole KB, while the current count below
                            // rounds down; for 2049 bytes the total is (2049+1023)/1024 = 3 KB,
                            // but a count of 2048 shows 2 KB.
                            int newMaximum = (maximum + 1023) / 1024;
                            totalKb = newMaximum;                            
                            progressBar.setMinimum(event.sourceIndex);
                        }
                    
                        int count = event.count;
                        progressBar.setProgress(count);
                        int kb = count / 1024;
                        progressBar.setText(
                            bundle.getString("downloading") + " " + 
                                kb + "KB " + bundle.getString("of") + " " + totalKb + "KB"
                        );
                    }                  
                }
        };
  
        // The listener is added before the worker starts reading, and every path through the
        // worker removes it again.
        session.addListener(listener);
  
        final boolean[] downloading = { true } ;
            
        Thread work_thread = new Thread() {
            
            public void run() {
                fireEvent(1);

                try {
                    // readData blocks the worker until the whole download is done, interrupted or
                    // failed.
                    byte[] data = session.readData(true);
                    session.removeListener(listener);
                    // A cancelled download leaves localFile untouched.
                    if(!canceld[0]){
                    	FileOutputStream fos = new FileOutputStream(localFile);                       
                        // The finally block closes the stream even when the write fails; that
                        // failure reaches the generic catch below.
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                    if (progressBar != null) {
                        progressBar.close();
                    }
                    fireEvent(6);		
                } catch(DownloadInterruptedException e) {
                    session.removeListener(listener);
                   
                    if (progressBar != null) {
                        progressBar.close();	
                        
                    }
                    // An interruption shows a message of its own, and other failures show the
                    // exception text; each fires a different event.
                    showError(bundle.getString("process.interrupted"));
                    fireEvent(18);
                } catch(Exception ex) {
                                
                    session.removeListener(listener);

                    if (progressBar != null) {
                        progressBar.close();
                    }
                    showError(ex.getMessage());
                    fireEvent(10);
                }

                // Every path reaches this point, and clearing the flag ends the UI loop in the
                // calling thread.
                downloading[0] = false;
                if (progressBar != null) {
                    progressBar.close();
                }
            }
        };
        work_thread.start(); 
      
        if (progressBar != null) {
	  
            Display display = Display.getDefault();
            
            // Dispatching events keeps the window painted and its cancel button working, and the
            // thread sleeps when no events are pending; errors thrown while dispatching are
            // ignored so that the loop keeps running.
            while (downloading[0] && !display.isDisposed()) {
              
                try {
                    if (!display.readAndDispatch())
                        display.sleep();
                }
                catch (Throwable e) { }                
            } 

        }
  
    }
}
