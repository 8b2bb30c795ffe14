package velsato.ide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.dialogs.DeviceDialog;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives device search and selection for the IDE, shows error and warning dialogs on the UI
 * thread, and notifies CommunicationListeners of status changes.
 */
public class CommunicationManager 
{
	/* static fields */
	public static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm");
	public static final ResourceBundle strings = ResourceBundleFactory.getResourceBundle("velsato.ide.comm");
	
	/* fields */
	public IProperties properties;
	public IProperties settings;
	public boolean verbose = false;
	
	/* Constructor */
	
	public CommunicationManager()
	{
	}
	
	/* listeners */
	
	public HashSet listeners = new HashSet();
	
	public final void addListener(CommunicationListener l)
	{
		listeners.add(l);
	}
	
	public final void removeListener(CommunicationListener l)
	{
		listeners.remove(l);
	}
	
	public final void fireEvent(int type)
	{
		StatusEvent ev = new StatusEvent(this, type);
		
		// Iterates over a copy so a listener may add or remove listeners while being notified
		// without causing a ConcurrentModificationException.
		Iterator it = new HashSet(listeners).iterator();
		while (it.hasNext())
			((CommunicationListener)it.next()).onCommunicationEvent(ev);		
	}
	
	public final void fireErrorEvent(Throwable error)
	{
		// Error events use type 10 and carry the throwable for the listeners.
		StatusEvent ev = new StatusEvent(this, 10, error);
		
		Iterator it = new HashSet(listeners).iterator();
		while (it.hasNext())
			((CommunicationListener)it.next()).onCommunicationEvent(ev);
	}
	
	public final Device chooseDevice()
	{
		IProgressBar progress = ProgressBarManager.getCurrentProgressBar();
		
		/* show the wait cursor */
		
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        // This cursor is created here, so every exit path resets the shell cursor first and then
        // disposes it.
        Cursor cursor = new Cursor(display, SWT.CURSOR_WAIT);
        shell.setCursor(cursor);
        
		List devices;
		try
		{
			devices = searchDevices();
		} catch (DeviceException e)
		{
			if (progress != null)
				progress.close();
			
	        shell.setCursor(null);
			cursor.dispose();

			showError(e.getMessage());
			
			return null;
		}
		if (progress != null)
			progress.close();

        shell.setCursor(null);
		cursor.dispose();
			
		// A null list and an empty list both mean no device is connected.
		if (devices == null || devices.size() == 0)
		{
			showError(strings.getString("message.no.device.connected"));
		    return null;
		}			
		
		/* select port */
		
		DeviceDialog dlg = new DeviceDialog(shell, properties);
		
		Device device;
		try
		{
			/* get the selected datacontainer */
			device = (Device)dlg.selectDevice(devices, null);
		} catch (Exception e)		// error in connection
		{
			// Some exceptions carry no message; toString still gives at least the class name.
			if (e.getMessage() != null)
				showError(e.getMessage());
			else
				showError(e.toString());
			return null;
		}
		
		return device;
	}
	
	/**
	 * Returns a ProjectSession, a Device, or null if nothing was chosen or an error was shown.
	 * The port in destSpec is tried first, and a full search runs only if that fails.
	 */
	public final Object findDevice(DestinationSpec destSpec, Shell shell)
	{
		IProgressBar progress = ProgressBarManager.getCurrentProgressBar();
		
		/* show the wait cursor */
		
        shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		
        // Stays null while the device is found on the given port; the full search is then put off
        // until the user asks to change the device.
        List devices = null;
        Device device = null;
        
        String partName = null;
        DeviceRequest target = null;
        if (destSpec != null)
        {
        	partName = destSpec.host;
        	target = destSpec.target;
        }
        try
		{
        	/* first seek for the device on the port defined in the specification */
        	
        	if (target != null)
        	{
        		/* show progessbar and label with device information */ 
        		
        		if (progress != null)
        		{
        			progress.open();
        			try
        			{
        				progress.setImage(new ImageStream("device_search.gif", 0, null));
        			} catch (ImageNotFoundException e)
        			{
        			}
        			if (verbose) System.out.println("Searching for devices...");
        			progress.setText(strings.getString("searching.for") + " " + target.getProfile().getName() + ", " + target.getDisplayName());
        		}
	        	device = DeviceFinder.findDevice(target);
        	}
        	
        	/* if it couldn't be found or there is no device specification, start a device search */
        	
        	if (device == null)
        		devices = searchDevices();
		} catch (DeviceException e)
		{
			if (progress != null)
				progress.close();
			
            shell.setCursor(null);

            showError(e.getMessage());
			
			return null;
		}
		// From here on there is either a device or a non-empty list to choose from.
		if (device == null && (devices == null || devices.size() == 0))
		{
			if (progress != null)
				progress.close();

            shell.setCursor(null);
			showError(strings.getString("message.no.device.connected"));
		    return null;
		}			
		
		ProjectSession partition = null;
		if (device != null)		// we have a device
		{
			/* if there is a partition name, get the application by its name */

			if (progress != null)
            {
            	progress.setProgress(-1);
        		progress.setText(strings.getString("please.wait"));
            }
			// A partition counts only if its name equals destSpec.host. With no host, equals(null)
			// is false, so only the single-application shortcut below can apply.
			FileSystem devDesc = (FileSystem)device.getService(FileSystem.class);
			List applications = devDesc.getPartitions(ProjectSession.supportedTypes);
			if (applications != null)
			{
				Iterator partIt = applications.iterator();
				while (partIt.hasNext())
				{
					ProjectSession part = (ProjectSession)partIt.next();
					if (part.getName().equals(partName))
					{
						partition = part;
						break;
					}
				}
				// A matching partition, or the only application on the device, is returned without
				// asking for confirmation.
				shell.setCursor(null);
				if (partition != null)
					return partition;

				/* if there is just one application on the device, choose that one */
				
				if (applications.size() == 1)
					return applications.get(0);
			}
		}
				
		/* close the progress bar */
		
		if (progress != null)
			progress.close();

        shell.setCursor(null);

	    /* let the user confirm the device or choose another one */
			
		if (partition != null || (device != null && partName == null))
		{
			MessageDialog msgDlg = new MessageDialog(shell, SWT.OK | SWT.CANCEL | SWT.ABORT);
			msgDlg.setText(strings.getString("confirm.device"));
			msgDlg.setMessage(device.getProfile().toString() + "\n\n" +
					strings.getString("address") + ":\t" + device.getRequest().getDisplayName() + 
					(partition != null ? "\n" + strings.getString("partition") + ":\t" + partition.getName() : ""));
			msgDlg.setButtonText(SWT.ABORT, strings.getString("dialog.change.device"));
			
            ImageStream imge = device.getProfile().getIcon();
            if (imge != null)
            	msgDlg.setImage(imageLoader.getImage(imge, 50, 50));
            
			msgDlg.setButtonImage(SWT.ABORT, imageLoader.getImage("device_search.gif"));
			
			// The ABORT button is labelled to change the device. It clears the preselection and
			// falls through to the selection dialog. Any other result falls through with the
			// device still preselected.
			int ret = msgDlg.open();
			switch (ret)
			{
			case SWT.OK:
				if (partition != null)
					return partition;
				return device;
			case SWT.CANCEL:
				return null;
			case SWT.ABORT:
				device = null;
			}
		}
		
		// Null only when the device was found directly on the target port, so the search it
		// skipped runs now.
		if (devices == null)
		{
			try
			{
				devices = searchDevices();
			} catch (DeviceException e)
			{
				/* close the progress bar */
				
				if (progress != null)
					progress.close();

	            showError(e.getMessage());
				
				return null;
			}
			if (progress != null)
				progress.close();
			
			if (devices == null || devices.size() == 0)
			{
				showError(strings.getString("message.no.device.connected"));
			    return null;
			}			
		}

		Device selectedDevice;
		
		try
		{
			/* close the progress bar while the dialog is open */
			
			if (progress != null)
				progress.close();
			DeviceDialog dlg = new DeviceDialog(shell, properties);
			
			/* get the selected datacontainer */
			
			selectedDevice = (Device)dlg.selectDevice(devices, device);
			
			// Reopened so the caller can keep reporting progress on the chosen device. It is
			// closed again below if nothing was chosen.
			if (progress != null)
				progress.open();
			
		} catch (Exception e)		// error in connection
		{
			/* close the progress bar */
			
			if (progress != null)
				progress.close();

			if (e.getMessage() != null)
				showError(e.getMessage());
			else
				showError(e.toString());
			return null;
		}
		
		/* close the progress bar, if no device was chosen */
		
		if (selectedDevice == null)
		{
			if (progress != null)
				progress.close();
		}
		return selectedDevice;
	}
	
	/**
	 * Cancels any running search first. Ports listed under "denied.port" are left out, and a
	 * missing entry means no port is excluded.
	 */
	public final List searchDevices() throws DeviceException
	{
		/* show the progressbar */
		
		IProgressBar progress = ProgressBarManager.getCurrentProgressBar();
		if (progress != null)
		{
			progress.open();
			try
			{
				progress.setImage(new ImageStream("device_search.gif", 0, null));
			} catch (ImageNotFoundException e)
			{
			}
			if (verbose) System.out.println("Searching for devices...");
			progress.setText(strings.getString("searching.for.devices"));
		}
        
        /* get a list of connected devices */

	    DeviceFinder.cancelSearch();
	    
	    DeveloperSettings storedProps = new DeveloperSettings("velsato.util.comm");
	    List nonports = storedProps.getList("denied.port", new ArrayList());
	    
		return DeviceFinder.getDevices(nonports);
	}
	
	public final void resetDevice(Device device)
	{
		// A null device is ignored, so the result of a cancelled chooseDevice can be passed
		// straight in.
		if (device != null)
		{
			IProgressBar progress = ProgressBarManager.getCurrentProgressBar();
			if (progress != null)
				progress.setText(strings.getString("message.reset.device"));
			
			sendCommand(device, "reset", null);
		}
	}
	
	/**
	 * Open the dialog, to select a device and reset it.
	 */
	
	public final void resetChosenDevice()
	{
		resetDevice(chooseDevice());
	}
	
	public final void showError(String msg)
	{
		showErrorWithDetail(msg, null);
	}
	
	public final void showErrorWithDetail(final String msg, final String detail)
	{
		// A null message shows nothing.
		if (msg == null)
			return;
        final Display display = Display.getDefault();
        
        /* define runnable */
        
        Runnable runnable = new Runnable()
        {
            public final void run()
            {
                                        
                // Falls back to the first shell when no shell has focus, for example while the
                // application is in the background.
                Shell shell = display.getActiveShell();
                if (shell == null)
                    shell = display.getShells()[0];
                
                MessageDialog dlg = new MessageDialog(shell, SWT.ICON_ERROR | SWT.OK);
                dlg.setText(strings.getString("headline.error"));
                dlg.setMessage(msg, detail);
                dlg.open();
            }    
        };
        
        /* execute runnable */
        
        if (display.getThread() != Thread.currentThread())
        	display.syncExec(runnable);
        else
        	runnable.run();
	}
	
	/**
	 * Send a command with the specified name to the device 
	 * 
	 * @param dev	device, on which the command will run
	 * @param command	name of the command
	 * @param params	parameter for the command 
	 * @return true, if the device supports commands
	 */
	public static boolean sendCommand(Device dev, String command, String[] params)
	{
		IMethodInvoker commandInvoker = (IMethodInvoker)dev.getService(IMethodInvoker.class);		
		
		/* if a command is defined, send it */
		
		if (commandInvoker != null)
		{
			// Invocation failures are swallowed. The result only tells whether the device offers
			// an IMethodInvoker, not whether the command succeeded.
			try
			{
				commandInvoker.invoke(command, params);
			} 
			catch 
			(DeviceException e)
			{
			}
			return true;
		}
		return false;
		
	}

	public final boolean confirmWarning(final String message)
	{
		if (message == null)
			return false;
		// A one-element array lets the anonymous runnable hand its answer back to this method.
		final boolean[] res = new boolean[1];
        final Display display = Display.getDefault();
        
        /* define runnable */
        
        Runnable runnable = new Runnable()
        {
            public final void run()
            {
                                        
                Shell shell = display.getActiveShell();
                if (shell == null)
                    shell = display.getShells()[0];
                
                MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
                box.setText(strings.getString("headline.warning"));
                box.setMessage(message);
                int answer = box.open();
                switch (answer)
                {
                case SWT.YES:
                	res[0] = true;
                	break;
                // Every answer other than YES, including closing the box, counts as a refusal.
                default:
                	res[0] = false;
                }
            }    
        };
        
        /* execute runnable */
        
        if (display.getThread() != Thread.currentThread())
        	display.syncExec(runnable);
        else
        	runnable.run();
        return res[0];
	}
	
	

}
