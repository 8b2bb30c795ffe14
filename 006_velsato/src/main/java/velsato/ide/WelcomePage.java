/*
 * Wizard welcome page that shows the system information icon next to wrapped welcome text. It has
 * no input and is complete from the start.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class WelcomePage extends WizardPage {

	private static final ResourceBundle bundle =
		ResourceBundleFactory.getResourceBundle(
				"velsato.ide.comm.dialogs.packngo.wizard");
	
	private static final ImageLoader imageLoader =
		ImageLoaderFactory.getImageLoader(
				"velsato.ide.comm.dialogs.packngo.wizard");
	
	public WelcomePage(){
		super("WelcomePage",
				bundle.getString("pack.n.go.welcome"),
				imageLoader.getImageDescriptor("packngo_big.gif"));

		// Marked complete at once, so the wizard can move on without any input.
		setPageComplete(true);
	}

	public final void createControl(Composite parent){
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the icon on the left, the text on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 24;
		layout.horizontalSpacing = 12;
		layout.marginLeft = 12;
		composite.setLayout(layout);
		Label imageLabel = new Label(composite, SWT.NONE);
		Image image = Display.getDefault().getSystemImage(SWT.ICON_INFORMATION);
		imageLabel.setImage(image);
		// The icon stays aligned to the top while its cell grows vertically.
		imageLabel.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));
		Label textLabel = new Label(composite, SWT.WRAP);
		// FILL_HORIZONTAL gives the wrapping label the remaining width, so long text wraps instead
		// of widening the page.
		textLabel.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		textLabel.setText(bundle.getString("pack.n.go.welcome.text"));
		setControl(composite);
	}
}
