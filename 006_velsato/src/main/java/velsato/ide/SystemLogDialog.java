package velsato.ide;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import velsato.framework.view.AbstractView;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;
import velsato.util.file.File;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to view and save the contents of the system log.
 *
 */
public final class SystemLogDialog extends AbstractView
{
    // Save action of the file menu
    private ActionItem saveAction;
    
    // Text widget showing the log
    public Text logText;
    
    /**
     * The raw bytes are kept so that saveLog writes exactly what was received, not the re-encoded
     * display text.
     */
    private byte[] logData;
    
    /**
     * Constructs a <code>SystemLogDialog</code>.
     *
     * @param aViewFrame a view frame
     * @param aProperties view properties
     */
    public SystemLogDialog(IViewFrame aViewFrame, IProperties aProperties)
    {
        super(aViewFrame, aProperties);
        
        // Only the left pane of the frame is used.
        aViewFrame.setRightVisible(false);        

        logText = new Text((Composite)aViewFrame.getLeft(), SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.READ_ONLY);
        
        logText.addListener(SWT.Activate, new Listener()
        {
            public final void handleEvent(Event event)
            {
                logText.setFocus();
            }
        });
    }
    

    /** 
     * This stub will not provide any specific cleanup actions. 
     */
    @Override
    public final void cleanup()
    {
    }


    /**
     * Sets the log buffer.
     *
     * @param aData bytes of log buffer
     */
    public final void setLogData(byte[] aData)
    {
        logData = aData;
                
        // Decoded with the platform default charset. aData must not be null; logData is already
        // assigned before this line can throw.
        final String text = new String(aData); 
        
        Display display = logText.getDisplay();
        // syncExec runs the update on the UI thread and blocks the caller until it finishes, so
        // setLogData may be called from any thread.
        display.syncExec(new Runnable()
        {
            public final void run()
            {
                logText.setText(text);
            }
        });
    }

    
    /**
     * Saves the log buffer to a file.
     */
    public final void saveLog()
    {
        // Nothing is saved before setLogData has been called.
        if(logData == null)
        {
            return;
        }

        FileDialog dialog = new FileDialog(((Composite)m_frame).getShell(), SWT.SAVE);
        
        // The last file name and folder are remembered in the view properties. The defaults are
        // "system.log" and ".".
        dialog.setFileName(m_properties.get("file.name", "system.log"));
        dialog.setFilterPath(m_properties.get("file.path", "."));
        
        // Returns null when the dialog is cancelled.
        String fileName = dialog.open();
        
        if(fileName != null)
        {
            File file = new File(fileName);

            // The name and folder are remembered before writing, so they are kept even if the
            // write fails.
            m_properties.put("file.name", file.getName());
            // getParent() can be null for a bare file name.
            m_properties.put("file.path", file.getParent());
        
            try
            {
                // Write failures end the save silently; the user gets no message.
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    out.write(logData);
                }
                finally
                {
                    out.close();
                }
            }
            catch(FileNotFoundException ex)
            {
                return;
            }
            catch(IOException ex)
            {
                return;
            }
            
        }
    }

    
    /** 
     * @see velsato.framework.view.AbstractView#createMenu()
     */
    @Override
    public final void createMenu()
    {
        saveAction = new ActionItem("menu.save", "Ctrl+S", "file_save.gif")
        {
            @Override
            public final void run()
            {
                saveLog();
            }
        };
        
        saveAction.addLocation(4);
        
        ViewMenu menu = new ViewMenu("menu.file");
        menu.addAction(saveAction);
        
        addEditorMenu(menu);
    }

    
    /**
     * Stub - this class does not provide any reactions on view events.
     *
     * @see velsato.framework.view.AbstractView#onViewEvent(ViewEvent)
     */
    @Override
    public final void onViewEvent(ViewEvent aViewEvent)
    {
    }

    
    /** 
     * Loads the image loader depending on the properties file 
     * <code>velsato.ide.devicebrowser.dialogs.syslog.properties</code>.
     *
     * @return an <code>ImageLoader</code> already associated with the properties file
     * 
     * @see AbstractView#createImageLoader()
     */
    @Override
    public final ImageLoader createImageLoader()
    {
        // Images and texts use the same base name.
        return ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser.dialogs.syslog");
    }


    /** 
     * Loads the resource bundle depending on the locale and the properties file 
     * <code>velsato.ide.devicebrowser.dialogs.syslog.properties</code>.
     *
     * @return a <code>ResourceBundle</code> instance already associated with the properties file
     */
    @Override
    public final ResourceBundle createResourceBundle()
    {
        return ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser.dialogs.syslog");
    }


    /**
     * Stub.
     *
     * @see AbstractView#createStatusBar()
     */
    @Override
    public final void createStatusBar()
    {
    }


    /**
     * Cleanup and dispose the view frame.
     *
     * @return <code>true</code> if the view can be closed
     */
    @Override
    public final boolean exit()
    {
        // Closing is never refused; the frame is disposed first.
        m_frame.dispose();
        return true;
    }


    /**
     * Stub.
     *
     * @return <code>true</code>
     */
    @Override
    public final boolean update()
    {
        return true;
    }

}
