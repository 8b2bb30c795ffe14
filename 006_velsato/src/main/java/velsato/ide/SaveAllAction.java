/*
 * Sets up a menu and toolbar save-all action that starts disabled, uses file_save.gif for its
 * icon, and takes its label and tooltip from the action bundle.
 */
package velsato.ide;

import velsato.util.display.swt.ImageFactory;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Menu and toolbar action that delegates to ProjectTableNavigator.saveAll.
 */
public final class SaveAllAction extends Action {
    private ProjectTableNavigator editor;

    private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

    private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");

    public SaveAllAction(final ProjectTableNavigator editor) {
        this.editor = editor;
        // Nothing here enables the action; that is left to the code holding it.
        setEnabled(false);
        final ImageDescriptor imageDescriptor = imageLoader.getImageDescriptor("file_save.gif");
        setImageDescriptor(imageDescriptor);
        // The disabled icon is drawn once as an SWT Image, its pixel data is copied, and the Image
        // is disposed at once, so no image handle is kept; the anonymous descriptor below hands
        // out that copied data each time.
        final Image image = ImageFactory.createDisabledImage(imageDescriptor.getImageData());
        final ImageData disabledData = image.getImageData();
        image.dispose();
        setDisabledImageDescriptor(new ImageDescriptor() {
            public ImageData getImageData() {
                return disabledData;
            }
        });
        setText(bundle.getString("menu.save.all"));
        setToolTipText(bundle.getString("menu.save.all.tooltip"));
    }

    @Override
	public void run() {
        editor.saveAll(null);
    }

}
