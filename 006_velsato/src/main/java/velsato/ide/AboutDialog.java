package velsato.ide;

import velsato.framework.widgets.HyperLinkLabel;
import velsato.framework.widgets.TextScroller;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;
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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog window displaying basic information about IDE. This dialog can be used as
 * an informational dialog or as busy dialog to update user about progress of an
 * operation. When used as busy dialog it obeys documented interface of
 * IProgressBar.
 *
 */
public final class AboutDialog extends Window
    implements IProgressBar {

    /**
     * Texts and images are looked up under the same dialogs name.
     */
    private static final ResourceBundle messages =
        ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");

    private static final ImageLoader imageLoader = 
                        ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

    // All widgets of dialog
    private Composite contentArea;

    private Composite bodyArea;

    private Label statusLabel;

    private Button closeButton;

    private ProgressBar progressBar;

    private Font titleFont;

    private Font versionFont;

    private Font labelFont;

    private Font smallFont;

    /**
     * onTop selects the variant with a close button and a credits scroller, and without the status
     * line or progress bar.
     */
    private boolean onTop;

    // This values are kept in case user calls getter methods while progress bar is
    // disposed. This can happen during busy dialog disposal.
    private int minimumValue;

    private int maximumValue;

    private int progressValue;

    // Dialog emblem image
    private Image emblemImage;

    /**
     * Contructor of class AboutDialog.
     */
    public AboutDialog(Shell parent, boolean onTop) {
        super(parent);
        this.onTop = onTop;
        // The shell style must be set before create(), which builds the shell and all widgets
        // before the constructor returns.
        setShellStyle(onTop ? 32768 : SWT.NONE);
        create();
    }

    /**
     * Closes the dialog, switching to the UI thread if needed.
     */
    @Override
    public final boolean close() {
        // Closing must happen on the UI thread. From another thread the close is queued, and true
        // is returned before the shell has closed.
        if (Thread.currentThread() == Display.getDefault().getThread()) {
            return super.close();
        } else {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // AboutDialog.super calls Window.close directly, which skips this override and
                    // its thread check.
                    AboutDialog.super.close();
                }
            });
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    public final Control createContents(final Composite parent) {
        // Make parent fill whole window
        parent.setLayout(new FillLayout());

        // Create dialog's main composite
        contentArea = new Composite(parent, 0);

        // Register dispose listener early
        contentArea.addDisposeListener(new DisposeListener() {

            // Fonts and the emblem image are operating system resources that are not freed with
            // the widgets. Releasing them here ties their lifetime to the content area.
            public void widgetDisposed(DisposeEvent e) {
                disposeResources();
            }
        });
        // Set layout
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 0;
        formLayout.marginHeight = 6;
        contentArea.setLayout(formLayout);

        // Create a sub area in main area
        bodyArea = new Composite(contentArea, 0);

        // Get dialog emblem image
        Label backgroundImage = new Label(contentArea, SWT.NONE);

        this.emblemImage = imageLoader.getImage("ide_about_emblem.gif");

        backgroundImage.setImage(this.emblemImage);

        backgroundImage.setBackground(Display.getDefault().getSystemColor(
            SWT.COLOR_BLACK));

        // Set image label layout
        FormData layoutData = new FormData();
        // The emblem sits 12 pixels from the left and spans the full height, and bodyArea is
        // attached to its right edge.
        layoutData.left = new FormAttachment(0, 12);
        layoutData.top = new FormAttachment(0, 0);
        layoutData.bottom = new FormAttachment(100, 0);
        backgroundImage.setLayoutData(layoutData);

        // Set body area layout
        layoutData = new FormData();
        layoutData.left = new FormAttachment(backgroundImage, 0);
        layoutData.top = new FormAttachment(0, 0);
        layoutData.right = new FormAttachment(100, 0);
        layoutData.bottom = new FormAttachment(100, 0);
        bodyArea.setLayoutData(layoutData);

        // Create fonts to be used
        createFonts();

        // Build dialog layout
        buildLayout();

        return contentArea;
    }

    /**
     * Create here all fonts used in about dialog.
     */
    private void createFonts() {

        // Set title label font
        this.titleFont = new Font(Display.getDefault(), "Times", 16, SWT.ITALIC);

        // Create version label font
        this.versionFont = new Font(Display.getDefault(), "Times", 12, SWT.ITALIC);

        // Create label font
        this.labelFont = new Font(Display.getDefault(), "Times", 10, SWT.ITALIC);

        // Create small label font
        this.smallFont = new Font(Display.getDefault(), "Arial", 7, SWT.NORMAL);
    }

    /**
     * Hook method to dispose resources.
     */
    private void disposeResources() {

        // Dispose small font
        this.smallFont.dispose();

        // Dispose label font
        this.labelFont.dispose();

        // Dispose version font
        this.versionFont.dispose();

        // Dispose title font
        this.titleFont.dispose();

        // Dispose emblem image
        this.emblemImage.dispose();
    }

    /**
     * This method builds the dialog layout.
     */
    private void buildLayout() {

        // Edition, version, date and counter come from the build store. A missing value shows "Not
        // defined", and a missing edition shows no label at all.
        IdeProperties build = new IdeProperties("build");

        // Set layout
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 12;
        formLayout.marginHeight = 0;
        bodyArea.setLayout(formLayout);

        FormData layoutData;

        // Create title label
        Label titleLabel = new Label(bodyArea, SWT.NONE);
        titleLabel.setText(messages.getString("ide.title"));
        titleLabel.setFont(this.titleFont);

        // This listener only reacts to closeButton, which exists only when onTop is true.
        SelectionAdapter selectionAdapter = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Object source = e.getSource();
                if (source == closeButton) {
                    AboutDialog.this.close();
                }
            }
        };

        // Create close button if needed
        if (this.onTop == true) {

            closeButton = new Button(bodyArea, SWT.PUSH);
            FormData gridData = new FormData();
            // The right offset of +6 pushes the button 6 pixels past the body's right edge, into
            // its 12-pixel margin.
            gridData.right =  new FormAttachment(100, 6);
            gridData.top = new FormAttachment(0, 0);
            closeButton.setLayoutData(gridData);
            closeButton.setImage(createCloseIcon());
            closeButton.addSelectionListener(selectionAdapter);
        }

        // Layout title area
        attachTop(titleLabel, null, 0, false);

        // Create version info composite
        Composite infoComposite = new Composite(bodyArea, 0);
        // A single column stacks edition, version, date and counter one pixel apart.
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 1;
        infoComposite.setLayout(gridLayout);

        // Show editions name only in case it is defined
        String edition = build.get("edition", null);
        if (edition != null) {
            Label editionLabel = new Label(infoComposite, 0);
            editionLabel.setText(edition);
            editionLabel.setFont(this.versionFont);
        }

        Label verionIdLabel = new Label(infoComposite, 0);
        Label dateTimeLabel = new Label(infoComposite, 0);
        Label counterLabel = new Label(infoComposite, 0);
        verionIdLabel.setText(messages.getString("version") + ": " +
            build.get("version", "Not defined"));
        dateTimeLabel
                .setText(messages.getString("build.date") +
                    ": " + build.get("date", "Not defined"));
        dateTimeLabel.setFont(this.smallFont);
        counterLabel.setText(messages.getString("build.counter") + ": " +
            build.get("counter", "Not defined"));
        counterLabel.setFont(this.smallFont);

        // Layout it
        attachTop(infoComposite, titleLabel, 6, true);

        // Show operating system
        Label systemLabel = new Label(bodyArea, 0);
        systemLabel.setText(System.getProperty("os.name"));
        systemLabel.setFont(this.smallFont);
        attachTop(systemLabel, infoComposite, 6, true);

        // Show JVM name
        Label javaLabel = new Label(bodyArea, 0);
        javaLabel.setFont(this.smallFont);
        javaLabel.setText("Java " + System.getProperty("java.version") + " " +
            System.getProperty("java.vendor"));
        attachTop(javaLabel, systemLabel, 0, true);

        // Create status label
        this.statusLabel = new Label(bodyArea, 0);
        // The status label stays empty until setText is called.
        attachTop(this.statusLabel, javaLabel, 6, true);

        // Show website link
        HyperLinkLabel hyperlink = new HyperLinkLabel(bodyArea, 524288);
        hyperlink.setText(messages.getString("ide.website"));
        attachBottom(hyperlink, null, 0, false);
        hyperlink.setFont(this.smallFont);
        hyperlink.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // The same bundle text is both shown and passed to Program.launch, so it must be
                // something the system can open.
                Program
                        .launch(messages.getString("ide.website"));
            }
        });
        hyperlink.setToolTipText(messages.getString("ide.visit.website"));

        // Show rights label
        Label rightsLabel = new Label(bodyArea, 0);
        rightsLabel.setText(messages.getString("ide.all.rights.reserved"));
        attachBottom(rightsLabel, hyperlink, 6, true);
        rightsLabel.setFont(this.smallFont);

        // Show copyright label
        Label copyrightLabel = new Label(bodyArea, 0);
        copyrightLabel.setText(messages.getString("ide.copyright"));
        attachBottom(copyrightLabel, rightsLabel, 0, true);
        copyrightLabel.setFont(this.smallFont);

        // Show trademark label
        Label trademarkLabel = new Label(bodyArea, 0);
        trademarkLabel.setText(messages.getString("ide.trademark"));
        attachBottom(trademarkLabel, copyrightLabel, 6, true);
        trademarkLabel.setFont(this.smallFont);

        // Create progress bar
        Composite progressComposite = new Composite(bodyArea, 0);
        formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        progressComposite.setLayout(formLayout);
        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(this.statusLabel, 3);
        layoutData.right = new FormAttachment(100, 0);
        // The progress area fills the gap from 3 pixels below the status label to 6 pixels above
        // the trademark label.
        layoutData.bottom = new FormAttachment(trademarkLabel, -6);
        progressComposite.setLayoutData(layoutData);
        // The bar exists in both variants, so the IProgressBar methods always have a widget to
        // update, even when it is hidden.
        this.progressBar = new ProgressBar(progressComposite,
            SWT.HORIZONTAL | SWT.SMOOTH);

        // The scroller takes the progress area's place. SWT.TOP aligns its top with the status
        // label's top instead of its bottom.
        if (this.onTop) {

            // Do not show those labels in this case
            this.statusLabel.setVisible(false);
            progressComposite.setVisible(false);

            // Use automatic text scroller
            TextScroller textScroller = new TextScroller(bodyArea, 0);
            textScroller.setStartupTime(5000);
            textScroller.setFont(this.smallFont);
            layoutData = new FormData();
            layoutData.left = new FormAttachment(0, 0);
            layoutData.top = new FormAttachment(this.statusLabel, 0,
                SWT.TOP);
            layoutData.bottom = new FormAttachment(trademarkLabel, -6);
            layoutData.right = new FormAttachment(100, 0);
            textScroller.setLayoutData(layoutData);
            textScroller.setText(messages.getString("ide.credits"));

        } else {

            // Create progress bar
            layoutData = new FormData();
            layoutData.left = new FormAttachment(0, 0);
            layoutData.top = new FormAttachment(0, 0);
            layoutData.right = new FormAttachment(100, 0);
            this.progressBar.setLayoutData(layoutData);
        }
        // closeButton exists only in the onTop variant, so the bar is hidden only there.
        if (this.closeButton != null) {

            // Hide progress bar
            this.progressBar.setVisible(false);
        }
    }

    /**
     * Create close button.
     */
    private static Image createCloseIcon() {

        // Get current display
        Display display = Display.getCurrent();

        // Create icon
        Image icon = new Image(display, 8, 8);

        // Fill it
        GC gc = new GC(icon);
        // Display.getCurrent() is only set on the UI thread, so this must run there. Each diagonal
        // is drawn three pixels wide: the main line plus one parallel line on each side.
        gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        gc.setBackground(display.getSystemColor(22));
        gc.fillRectangle(0, 0, 8, 8);
        gc.setLineWidth(1);
        gc.drawLine(0, 0, 7, 7);
        gc.drawLine(0, 7, 7, 0);
        gc.drawLine(0, 1, 6, 7);
        gc.drawLine(1, 0, 7, 6);
        gc.drawLine(6, 0, 0, 6);
        gc.drawLine(7, 1, 1, 7);
        // The GC is released once drawing is done; the image itself is handed to the caller.
        gc.dispose();

        // Exit
        return icon;
    }

    /**
     * This method attaches layout data from given control to specified anchor
     * controls.
     *
     * @param currentControl
     *            Current control whose layout data is to be attached
     * @param anchorControl
     *            Anchor control to use
     * @param padding
     *            Padding to use
     * @param alignRight
     *            Flag indicating alignment on right
     */
    private static void attachTop(Control currentControl,
        Control anchorControl, int padding, boolean alignRight) {
        // The left edge is always the parent's left. The top is padding pixels below the anchor,
        // or below the parent's top when the anchor is null. alignRight stretches the control to
        // the right edge.
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);

        // Use given anchor
        if (anchorControl == null) {
            data.top = new FormAttachment(0, padding);
        } else {
            data.top = new FormAttachment(anchorControl, padding);
        }

        // Check for right side
        if (alignRight) {
            data.right = new FormAttachment(100, 0);
        }

        // Set layout data
        currentControl.setLayoutData(data);
    }

    /** This method attaches layout data from given control to specified anchor
     * controls.
     *
     * @param currentControl Current control whose layout data is to be attached
     * @param anchorControl Anchor control to use
     * @param padding Padding to use
     * @param alignRight Flag indicating alignment on right
     */
    private static void attachBottom(Control currentControl,
        Control anchorControl, int padding, boolean alignRight) {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);

        // Use given anchor
        if (anchorControl == null) {
            // The padding is negated so it moves the control up, for example 100% minus 6. With an
            // anchor, the bottom attaches above the anchor's top.
            data.bottom = new FormAttachment(100, -padding);
        } else {
            data.bottom = new FormAttachment(anchorControl, -padding);
        }

        // Check for right side
        if (alignRight) {
            data.right = new FormAttachment(100, 0);
        }

        // Set layout data
        currentControl.setLayoutData(data);
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final void setText(final String text) {

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Update on UI thread
            display.asyncExec(new Runnable() {

                // The label may be disposed before this queued update runs, so the check is
                // repeated here.
                public void run() {
                    if (statusLabel != null &&
                        statusLabel.isDisposed() == false) {
                        statusLabel.setText(text);
                        // update() paints the new text at once, so it shows even while the UI
                        // thread is busy.
                        statusLabel.update();
                    }
                }
            });
        } else {
            // Set text as is
            if (statusLabel != null && statusLabel.isDisposed() == false) {
                statusLabel.setText(text);
                statusLabel.update();
            }
        }
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final void setMinimum(final int minimum) {

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Update on UI thread
            display.asyncExec(new Runnable() {

                public void run() {
                    // The setters return before a queued value is applied, and a disposed bar
                    // silently drops the value.
                    if (progressBar != null && progressBar.isDisposed() == false) {
                        progressBar.setMinimum(minimum);
                    }
                }
            });
        } else {
            if (progressBar != null && progressBar.isDisposed() == false) {
                progressBar.setMinimum(minimum);
            }
        }
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final void setMaximum(final int maximum) {

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Update on UI thread
            display.asyncExec(new Runnable() {

                public void run() {
                    if (progressBar != null && progressBar.isDisposed() == false) {
                        progressBar.setMaximum(maximum);
                    }
                }
            });
        } else {
            if (progressBar != null && progressBar.isDisposed()== false) {
                progressBar.setMaximum(maximum);
            }
        }
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final void setProgress(final int progress) {

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Update on UI thread
            display.asyncExec(new Runnable() {

                public void run() {
                    if (progressBar != null && progressBar.isDisposed() == false) {
                        progressBar.setSelection(progress);
                    }
                }
            });
        } else {
            if (progressBar != null && progressBar.isDisposed() == false) {
                progressBar.setSelection(progress);
            }
        }
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final int getMinimum() {

        // Check for progress bar still exists
        if (progressBar == null || progressBar.isDisposed()) {
            // Once the bar is gone, 0 is returned without touching the display.
            return 0;
        }

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Get synchronously
            display.syncExec(new Runnable() {

                // syncExec blocks until this runs on the UI thread. The value comes back through
                // minimumValue, and disposal is checked again because the bar may be gone by then.
                public void run() {
                    if (progressBar == null || progressBar.isDisposed()) {
                        minimumValue = 0;
                    } else {
                        minimumValue = progressBar.getMinimum();
                    }
                }
            });
        } else {
            // Get it
            minimumValue = progressBar.getMinimum();
        }

        // Exit with value
        return minimumValue;
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final int getMaximum() {

        // Check for progress bar still exists
        if (progressBar == null || progressBar.isDisposed()) {
            return 0;
        }

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Get synchronously
            display.syncExec(new Runnable() {

                // Same handoff as getMinimum, through maximumValue.
                public void run() {
                    if (progressBar == null || progressBar.isDisposed()) {
                        maximumValue = 0;
                    } else {
                        maximumValue = progressBar.getMaximum();
                    }
                }
            });
        } else {
            // Get it
            maximumValue = progressBar.getMaximum();
        }

        // Exit with value
        return maximumValue;
    }

    /**
     * Docced by interface IProgressBar.
     */
    public final int getProgress() {

        // Check for progress bar still exists
        if (progressBar == null || progressBar.isDisposed()) {
            return 0;
        }

        // Get display
        Display display = Display.getDefault();

        // Check for correct thread
        if (display.getThread() != Thread.currentThread()) {
            // Get synchronously
            display.syncExec(new Runnable() {

                // Same handoff as getMinimum, through progressValue.
                public void run() {
                    if (progressBar == null || progressBar.isDisposed()) {
                        progressValue = 0;
                    } else {
                        progressValue = progressBar.getSelection();
                    }
                }
            });
        } else {
            // Get it
            progressValue = progressBar.getSelection();
        }

        // Exit with value
        return progressValue;
    }

    /**
     * Docced by interface IProgressBar; images are not shown.
     */
    public final void setImage(ImageStream imageStream) {
    }

    /**
     * Docced by interface IProgressBar; alternative text is not shown.
     */
    public final void setAlternativeText(String text) {
    }
}
