package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Action that uploads the project, optionally with a drop-down menu.
 */
public final class UploadAction extends Action implements IMenuCreator{
	
	/** Localized action texts */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	/** Action icons */
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");
	/** Performs the upload */
	private ProjectTableNavigator uploader;
	/** Drop-down menu, created on demand */
	private Menu menu;
	/** Supplies the drop-down menu items */
	public  MenuManager menuManager;
	/** Target passed to the upload */
	public DestinationSpec uploadTarget;
	

	/**
	 * Creates an UploadAction
	 * @param uploader performs the upload
	 * @param hasTarget true to show a drop-down menu
	 * @param hasDestination true for the "upload to" variant
	 */
	public UploadAction(ProjectTableNavigator uploader,boolean hasTarget,boolean hasDestination){
		// Only with hasTarget does the action show as a drop-down and register itself as menu
		// creator.
		super("",hasTarget?IAction.AS_DROP_DOWN_MENU:IAction.AS_PUSH_BUTTON);
		this.uploader=uploader;
		if(hasDestination){
			this.setImageDescriptor(imageLoader.getImageDescriptor("upload_to.gif"));
			this.setText(bundle.getString("menu.upload.to"));
		}
		else{
			this.setImageDescriptor(imageLoader.getImageDescriptor("upload.gif"));
			// In JFace the text after the tab is shown as the accelerator hint.
			this.setText(bundle.getString("menu.upload")+" \tCtrl+F11");
		}
		this.setToolTipText(bundle.getString("menu.upload.tooltip"));
		if(hasTarget)
			setMenuCreator(this);
	}
	
	/**
	 * Disposes the menu only if it was created and is not yet disposed.
	 */
	public final void dispose(){
		if(menu!=null&&!menu.isDisposed())
			menu.dispose();
	}
	
	public final Menu getMenu(Control parent){
		// The menu is created lazily, only once, and only if menuManager is set; otherwise null is
		// returned. A later change to menuManager does not rebuild a menu that already exists.
		if(null!=menuManager&&menu==null)
			this.menu=menuManager.createContextMenu(parent);
		
		return menu;
	}
	
	public final Menu getMenu(Menu parent){
		if(null!=menuManager&&menu==null)
			this.menu=menuManager.createContextMenu(parent.getParent());
		
		return menu;
	}
	
	@Override
	public final void run(){
		// uploadTarget is passed as it is and may still be null if it was never assigned.
		uploader.upload(0,uploadTarget);
	}
	
}
