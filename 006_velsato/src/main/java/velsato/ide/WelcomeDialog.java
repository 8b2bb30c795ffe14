/*
 * Builds a modal welcome window with an emblem on the left and, beside it, a title, a subtitle and
 * two icon buttons. One button starts project creation and the other opens an existing project,
 * each through the ProjectTableNavigator handed in. The shell and its contents are built in the
 * constructor, so callers only have to open the window. The title font and the button icons listed
 * in disposableImages are released by a dispose listener on the parent composite.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that greets the user and offers to create or open a project.
 */
public final class WelcomeDialog
    extends Window
{
    /** Reference to the resource bundle. */
    private static final ResourceBundle messages =
        ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");

    /** Reference to the icon loader. */
    private static final ImageLoader imageLoader =
        ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

    /** The font for the title text. */
    private Font titleFont;

    /** The about emblem. */
    private Image about = imageLoader.getImage("ide_about_emblem.gif");

    /** List of image that has to be disposed automatically. */
    private List disposableImages = new ArrayList();

    /** Reference to the project manager class. */
    private ProjectTableNavigator manager;


    /**
     * Creates an new instance of the velsato.ide.WelcomeDialog class.
     * @param parent The parent window
     * @param manager The project manager
     */
    public WelcomeDialog(Shell parent, ProjectTableNavigator manager)
    {
        super(parent);
        // The manager is only read inside the button listeners, when a button is clicked.
        this.manager = manager;
        // The style must be set before create(), because it is applied when the shell is built.
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
        // create() builds the shell and calls createContents right away.
        this.create();
    }


    /**
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    public final Control createContents(final Composite parent)
    {
        // SWT fonts and images are not freed on their own, so this listener disposes them together
        // with the dialog's contents.
        parent.addDisposeListener(new DisposeListener()
        {
            public final void widgetDisposed(DisposeEvent e)
            {
                if (WelcomeDialog.this.titleFont != null)
                {
                    WelcomeDialog.this.titleFont.dispose();
                }

                // Null entries are skipped, so an icon that failed to load does not stop the
                // cleanup.
                for (Iterator it = disposableImages.iterator(); it.hasNext();)
                {
                    Image img = (Image) it.next();
                    if (img != null)
                    {
                        img.dispose();
                    }
                }
            }
        });

        Composite content = new Composite(parent, SWT.NONE);

        // Two columns: the emblem on the left and the text and action column on the right.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        content.setLayout(layout);

        Label aboutLabel = new Label(content, SWT.NONE);
        about = imageLoader.getImage("ide_about_emblem.gif");
        aboutLabel.setImage(about);
        aboutLabel.setBackground(
            Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        // FILL_VERTICAL stretches the emblem column to the full height of the dialog.
        aboutLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        Composite composite = new Composite(content, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The font is created on every call and is released only by the dispose listener above.
        titleFont = new Font(Display.getDefault(), "Times", 16, SWT.ITALIC);

        Label welcomeLabel = new Label(composite, SWT.NONE);
        welcomeLabel.setLayoutData(
            new GridData(GridData.FILL_HORIZONTAL));
        welcomeLabel.setText(messages.getString("welcome"));
        welcomeLabel.setFont(titleFont);

        Label welcomeLabel2 = new Label(composite, SWT.NONE);
        welcomeLabel2.setLayoutData(
            new GridData(GridData.FILL_HORIZONTAL));
        welcomeLabel2.setText(messages.getString("welcome.subtitle"));

        // ----------------------------------------------------------------
        // create a new project
        // ----------------------------------------------------------------
        Composite actionComposite = new Composite(composite, SWT.NONE);
        actionComposite.setLayout(new GridLayout(2, false));
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        // Puts 20 pixels of space between the subtitle and the first action row.
        layoutData.verticalIndent = 20;
        actionComposite.setLayoutData(layoutData);

        Button newButton = new Button(actionComposite, SWT.PUSH);
        newButton.addSelectionListener(new SelectionAdapter()
        {
            public final void widgetSelected(SelectionEvent e)
            {
                // The dialog is hidden while the creation flow runs. If createProject returns true
                // the dialog closes; otherwise it is shown again so the user can pick another
                // action.
                WelcomeDialog.this.getShell().setVisible(false);
                if (WelcomeDialog.this.manager.createProject())
                {
                    WelcomeDialog.this.close();
                    return;
                }
                else
                {
                    WelcomeDialog.this.getShell().setVisible(true);
                }
            }
        });
        GridData buttonLayoutData = new GridData();
        buttonLayoutData.heightHint = 32;
        // Each action button is fixed at 32 by 32 pixels to fit its icon.
        buttonLayoutData.widthHint = 32;
        newButton.setLayoutData(buttonLayoutData);

        Image imgNewProject = imageLoader.getImage("project_new.gif");
        newButton.setImage(imgNewProject);
        // Listed so the dispose listener frees the icon when the dialog goes away.
        disposableImages.add(imgNewProject);

        Label newLabel = new Label(actionComposite, SWT.NONE);
        newLabel.setText(messages.getString("create.a.new.project"));
        // ----------------------------------------------------------------

        // ----------------------------------------------------------------
        // open an existing project
        // ----------------------------------------------------------------
        Composite actionComposite2 = new Composite(composite, SWT.NONE);
        actionComposite2.setLayout(new GridLayout(2, false));

        Button openButton = new Button(actionComposite2, SWT.PUSH);
        openButton.addSelectionListener(new SelectionAdapter()
        {
            public final void widgetSelected(SelectionEvent e)
            {
                // The dialog is closed before loadProject runs, so the welcome window is gone
                // during loading, whatever loading does.
                WelcomeDialog.this.close();
                WelcomeDialog.this.manager.loadProject(null, null, true);
            }
        });
        GridData buttonLayoutData2 = new GridData();
        buttonLayoutData2.heightHint = 32;
        buttonLayoutData2.widthHint = 32;
        openButton.setLayoutData(buttonLayoutData2);

        Image imgOpenProject = imageLoader.getImage("file_open.gif");
        openButton.setImage(imgOpenProject);
        // Registered for disposal in the same way as the new-project icon.
        disposableImages.add(imgOpenProject);

        Label openLabel = new Label(actionComposite2, SWT.NONE);
        openLabel.setText(messages.getString("open.a.project"));
        // ----------------------------------------------------------------

        return parent;
    }
}
