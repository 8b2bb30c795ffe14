package velsato.framework.widgets.dialogs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.AnimationLabel;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with a status message, optional alternative text and a progress bar.
 * Clients can specify an animated image. Progress of the operations is
 * shown by a standard progress bar.
 */
public class ProgressWindow implements IProgressBar {
    /**
     * Shell used to the title and message.
     */
    private Shell shell;
    /**
     * Parent shell.
     */
    private Shell parentShell;
    /**
     * Display.
     */
    private Display display;
    /**
     * Progress bars used to display the progress of the operation.
     * The progress might be indeterminated (progresses some percent
     * of progress-bar) or determinated (progresses as long as it takes
     * when whole progressbar is filled).
     */
    private ProgressBar determinateProgressBar, 
            indeterminateProgressBar;
    /**
     * Progress container. It uses stack-layout to decide which progressbar
     * to show.
     */
    private Composite progressContainer;
    /**
     * Stack-layout used to show determinated/indeterminated progress-bar.
     */
    private StackLayout progressLayout;
    /**
     * Animation label. (Display images / animations)
     */
    private AnimationLabel animation;
    /**
     * Label used to display the text-message.
     */
    private CLabel textLabel,
            altTextLabel;
    /**
     * Minimum, maximum and current value.
     */
    private int minimum, 
            maximum,
            progress = -1;
    /**
     * Animation.
     */
    private AnimatedImage image;
    /**
     * Minimum width.
     */
    private static final int MIN_WIDTH = 300;
    /**
     * Text to show.
     */
    private String text,
            altText;    
    /**
     * Image.
     */
    private ImageStream m_imageStream;
    private Image m_image;
    /**
     * Resource bundle.
     */
    public static ResourceBundle m_resourceBundle;
    public static ImageLoader m_imageLoader;
    /**
     * Listeners interested for cancel-operations.
     */
    private Set m_listeners;
    /**
     * Title.
     */
    private String m_title;
    /**
     * Style.
     */
    private int m_style;
    /**
     * Return-value.
     */
    private int returnValue; 
    /**
     * Shows cancel-button.
     */
    private boolean m_showCancelButton;
    
    /**
     * Loads the shared resources.
     */
    static {
        // load resource-bundle
        m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.frame");
        // Loaded once per class. The bundle and loader are shared by all windows, and the bundle
        // supplies the "cancel" label.
        m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.frame"); //$NON-NLS-1$
    }
    
    /**
     * Constructor.
     * @param display display
     * @param parentShell parent-shell
     */
    public ProgressWindow(Display display, Shell parentShell) {
        // list of listeners
        m_listeners = new HashSet();
        // remember parent shell
        this.parentShell = parentShell; 
        this.display = display;
        m_style = 0;
        // create shell
        init(m_style);
    }
    
    /**
     * Constructor.
     * @param parentShell parent-shell
     */
    public ProgressWindow(Shell parentShell) {
        // list of listeners
        m_listeners = new HashSet();
        // remember parent shell
        this.parentShell = parentShell;
        display = Display.getDefault();
        m_style = 0;
        // create shell
        init(m_style);
    }
    
    /**
     * Constructor.
     * @param parentShell parent-shell
     * @param style style-bits
     */
    public ProgressWindow(Shell parentShell, int style) {
        // list of listeners
        m_listeners = new HashSet();
        // remember parent shell
        this.parentShell = parentShell;
        display = Display.getDefault();
        m_showCancelButton = (style & SWT.CANCEL) != 0;
        // SWT.CANCEL is removed from the style before it reaches the Shell; it only decides
        // whether a cancel button is built. The other constructors leave the button off.
        m_style = style & ~SWT.CANCEL;
        // create shell
        init(m_style);
    }
    
    public void setTitle(String title) {
        // remember title
        this.m_title = title;
        // we need to update shell title
        if (shell != null && !shell.isDisposed()) {
            // Like the other setters, this one dispatches to the display thread.
            Runnable changeTitle = new Runnable() {
                public final void run() {
                    if (shell != null && !shell.isDisposed()) shell.setText(m_title);
                }
            };
            if (display.getThread() != Thread.currentThread()) {
                display.asyncExec(changeTitle);
            } else {
                changeTitle.run();
            }
        }
    }
    
    public void addSelectionListener(SelectionListener listener) {
        // Listeners are held in a HashSet: adding the same listener twice notifies it once, and
        // the notification order is not fixed.
        m_listeners.add(listener);
    }
    
    private void fireSelectionEvent(final SelectionEvent event) {
        SelectionListener listener;
        // iterate all listeners
        for (Iterator i = m_listeners.iterator();i.hasNext();) {
            listener = (SelectionListener) i.next();
            // fire selection event
            listener.widgetSelected(event);
        }
    }
    
    /**
     * Creates content of the progress-window.
     */
    private void init(final int style) {
        // create shell
        shell = new Shell(parentShell, style | SWT.APPLICATION_MODAL); 
        // title is set?
        if (m_title != null) {
            shell.setText(m_title);
        }
        // add dispose listener.
        shell.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                // dispose
                if (m_image != null && !m_image.isDisposed()) {
                    m_image.dispose();
                }
            }
        });
        
        // create layout
        FormLayout layout = new FormLayout();
        layout.marginWidth = 12;
        layout.marginHeight = 6;
        shell.setLayout(layout);
        
        // text label
        textLabel = new CLabel(shell, SWT.NONE);
        FormData textLabelData = new FormData();
        textLabelData.top = new FormAttachment(0);
        textLabelData.left = new FormAttachment(0);
        textLabelData.right = new FormAttachment(100);
        textLabel.setLayoutData(textLabelData);
        // set text if requested
        if (text != null) {
            textLabel.setText(text);
        }
        // set image if requested
        if (m_imageStream != null) {
            // image already created?
            if (m_image == null || m_image.isDisposed()) {
                // A rebuilt shell reloads the image from the stored stream at 16x16.
                m_image = m_imageLoader.getImage(m_imageStream, 16, 16);
            }
            // set image
            textLabel.setImage(m_image);
        }
        
        // animation-label
        animation = new AnimationLabel(shell, SWT.CENTER); 
        FormData animationData = new FormData();
        animationData.left = new FormAttachment(0);
        // The controls are chained vertically: text, 6px, animation, 12px, progress bars, 6px,
        // alternative text and cancel button.
        animationData.top = new FormAttachment(textLabel, 6);
        animationData.right = new FormAttachment(100);
        animation.setLayoutData(animationData);
        
        // create progress-container + stack layout
        progressContainer = new Composite(shell, SWT.NONE);
        // The StackLayout shows only its topControl, so exactly one of the two bars is visible at
        // a time.
        progressLayout = new StackLayout();
        progressContainer.setLayout(progressLayout);
        // create determinated/indeterminated progressbar
        determinateProgressBar = new ProgressBar(progressContainer, SWT.SMOOTH | SWT.HORIZONTAL);
        indeterminateProgressBar = new ProgressBar(progressContainer, SWT.SMOOTH | SWT.INDETERMINATE | SWT.HORIZONTAL);
        // layout
        FormData progressContainerData = new FormData();
        progressContainerData.left = new FormAttachment(0);
        progressContainerData.right = new FormAttachment(100);
        progressContainerData.top = new FormAttachment(animation,12);
        progressContainer.setLayoutData(progressContainerData);
        
        determinateProgressBar.setMaximum(maximum);
        determinateProgressBar.setMinimum(minimum);
        // The stored progress starts at -1, so the first shell shows the indeterminate bar. A
        // shell rebuilt after close picks its mode and selection from the last stored progress.
        setProgress(progress);
        
        //*******************************
        // set initial animation
        //*******************************
        if (image != null) animation.setImage(image);
        
        // do we have to show cancel-button next to the alternative text?
        if (m_showCancelButton) {
            // alt-text
            altTextLabel = new CLabel(shell, SWT.NONE); 
            // button
            Button cancel = new Button(shell, SWT.PUSH);
            // layout
            FormData altTextData = new FormData();
            altTextData.left = new FormAttachment(0);
            altTextData.top = new FormAttachment(progressContainer, 6);
            // The alternative text ends 6px left of the cancel button, which is pinned to the
            // right edge.
            altTextData.right = new FormAttachment(cancel,-6);
            altTextLabel.setLayoutData(altTextData);
            // cancel-button            
            cancel.setText(m_resourceBundle.getString("cancel")); //$NON-NLS-1$
            // cancel-button            
            FormData cancelData = new FormData();
            cancelData.right = new FormAttachment(100);
            cancelData.top = new FormAttachment(progressContainer,6);
            cancel.setLayoutData(cancelData);
            // attach listener
            cancel.addSelectionListener(new SelectionAdapter() {
                public final void widgetSelected(final SelectionEvent e) {
                    // set progress-window as data
                    e.data = ProgressWindow.this;
                    fireSelectionEvent(e);
                }
            });
        } else {
            // alternative text
            altTextLabel = new CLabel(shell, SWT.NONE); 
            // layout
            FormData altTextData = new FormData();
            altTextData.left = new FormAttachment(0);
            altTextData.top = new FormAttachment(progressContainer, 6);
            altTextData.right = new FormAttachment(100,-6);
            altTextLabel.setLayoutData(altTextData);
        }
        
        if (altText != null) {
            altTextLabel.setText(altText);
        }
        
        // recalculate preferred size
        shell.setSize(shell.computeSize(MIN_WIDTH,-1));
    }
    
    public void setText(final String text) {
        // remember text
        this.text = text;
        Runnable changeText = new Runnable() {
            public final void run() {
                // update text
                if (shell != null && !shell.isDisposed() && textLabel != null && !textLabel.isDisposed()) {
                    textLabel.setText(text);
                    textLabel.layout();
                    shell.layout();
                    // recalculate preferred size
                    shell.setSize(shell.computeSize(MIN_WIDTH,-1));
                    textLabel.update();
                }
            }
        };
        // currently this thread has display thread?
        if (display.getThread() != Thread.currentThread()) {
            // exec async!
            display.asyncExec(changeText);
        } else {
            changeText.run();
        }
    }
    
    public void setAlternativeText(final String text) {
        // remember text
        this.altText = text;
        Runnable changeText = new Runnable() {
            public final void run() {
                // update text
                if (shell != null && !shell.isDisposed() && altTextLabel != null && !altTextLabel.isDisposed()) {
                    altTextLabel.setText(text);
                    altTextLabel.layout();
                    shell.layout();
                    // recalculate preferred size
                    shell.setSize(shell.computeSize(MIN_WIDTH,-1));
                    altTextLabel.update();
                }
            }
        };
        // currently this thread has display thread?
        if (display.getThread() != Thread.currentThread()) {
            // exec async!
            display.asyncExec(changeText);
        } else {
            changeText.run();
        }
    }
    
    
    public void setImage(final AnimatedImage image) {
        // remember image
        this.image = image;
        Runnable changeImage = new Runnable() {
            public final void run() {
                // animation label set?
                if (animation != null && !animation.isDisposed()) {
                    animation.setImage(image);
                }
                
                if (shell != null && !shell.isDisposed()) {
                    // layout shell
                    shell.layout();
                    // recalculate preferred size of the shell
                    shell.setSize(shell.computeSize(MIN_WIDTH,-1));
                    // update
                    animation.update();
                }
            }
        };
        
        // get current display
        Display display = Display.getDefault();
        // currently this thread has display thread?
        if (display.getThread() != Thread.currentThread()) {
            // exec async!
            display.asyncExec(changeImage);
        } else {
            changeImage.run();
        }
    }
    
    public int open() {
        // currently this thread has display thread?
        if (Display.getDefault().getThread() != Thread.currentThread()) {
            // exec sync!
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    returnValue = openInternal();
                }
            });
        } else {
            // just call open
            returnValue = openInternal();
        }
        
        return returnValue; 
    }
    
    /**
     * Opens this window. Must be called from display thread!
     * Returns 0 if the window is already visible, 1 if it was opened.
     */
    private int openInternal() {
        // shell is disposed due of close?
        if (shell == null || shell.isDisposed()) {
            // close() disposes the shell, so opening again rebuilds it with init(). The stored
            // title, texts, images and progress are reapplied to the new widgets.
            init(m_style);
        }
        
        // shell visible?
        if (shell != null && shell.isVisible()) return 0;
        
        Rectangle parentBounds = null;
        
        // shell set?
        if (parentShell != null && !parentShell.isDisposed()) {
            parentBounds = parentShell.getBounds();
        }
        
        // bounds not valid?
        if (parentBounds == null || parentBounds.isEmpty() || !parentShell.isVisible()) {
            // show centered
            parentBounds = display.getBounds();
        }
        
        // sets location
        Rectangle bounds = shell.getBounds();
        // calculate center
        bounds.x = parentBounds.x + (parentBounds.width - bounds.width)/2;
        bounds.y = parentBounds.y + (parentBounds.height - bounds.height)/2;
        // check negative x,y
        if (bounds.x < 0) bounds.x = 0;
        if (bounds.y < 0) bounds.y = 0;
        
        // Only the height is capped at the display height; the width is kept as computed.
        if (bounds.height > display.getBounds().height) {
            bounds.height = display.getBounds().height;
        }
        
        // show at center of SWT Control!
        shell.setBounds(bounds);
        // open window as modal
        shell.open();
        return 1;
    }

    public boolean close() {
        // close internal
        if (shell != null && !shell.isDisposed()) {
            Runnable close = new Runnable() {
                public final void run() {
                    // This is checked again because the shell may have been disposed between the
                    // outer check and the run on the display thread.
                    if (shell != null && !shell.isDisposed()) shell.dispose();
                    // dispose
                    if (m_image != null && !m_image.isDisposed()) {
                        m_image.dispose();
                    }
                }
            };
            // currently this thread has display thread?
            if (display.getThread() != Thread.currentThread()) {
                // syncExec makes close() return only after the shell and image are disposed, so
                // the caller can rely on the result.
                display.syncExec(close);
            } else {
                close.run();
            }
            return true;
        }
        return false;
    }
    
    public void setMinimum(final int minimum) {
        // minimum already set?
        if (this.minimum == minimum) return;
        
        this.minimum = minimum;
        // The field changes at once while the bar changes later on the display thread, so
        // getMinimum() can be ahead of the bar.
        if (display.getThread() != Thread.currentThread()) {
            display.asyncExec(new Runnable() {
                public final void run() {
                    if (determinateProgressBar != null && !determinateProgressBar.isDisposed())
                        determinateProgressBar.setMinimum(minimum);
                }
            });
        } else {
            if (determinateProgressBar != null && !determinateProgressBar.isDisposed())
                determinateProgressBar.setMinimum(minimum);
        }
    }
    
    public void setMaximum(final int maximum) {
        // maximum already set?
        if (this.maximum == maximum) return;
        
        this.maximum = maximum;
        // invoke progressbar on display thread!
        if (display.getThread() != Thread.currentThread()) {
            display.asyncExec(new Runnable() {
                public final void run() {
                    if (determinateProgressBar != null &&!determinateProgressBar.isDisposed()) {
                        determinateProgressBar.setMaximum(maximum);
                    }
                }
            });
        } else {
            if (determinateProgressBar != null && !determinateProgressBar.isDisposed()) {
                determinateProgressBar.setMaximum(maximum);
            }
        }
    }
    
    public void setProgress(final int progress) {
        // There is no duplicate check here: every call reaches the bar, and a negative value
        // switches to indeterminate mode.
        this.progress = progress;
        
        // invoke progressbar on display thread!
        if (display.getThread() != Thread.currentThread()) {
            display.asyncExec(new Runnable() {
                public final void run() {
                    setProgressInternal(progress);
                }
            });
        } else {
            // just call setprogress
            setProgressInternal(progress);
        }
    }
    
    /**
     * Must run on the display thread. Negative values show the indeterminate bar and leave the
     * selection untouched; zero and above show the determinate bar.
     */
    private void setProgressInternal(final int progress) {
        // indeterminate mode?
        if (progress < 0) {
            // is indeterminated progressbar already displayed?
            if (indeterminateProgressBar != null && !indeterminateProgressBar.isDisposed()) {
                // The container is laid out only when the visible bar changes, not on every
                // progress tick.
                if (progressLayout.topControl != indeterminateProgressBar) {
                    progressLayout.topControl = indeterminateProgressBar;
                    // layout progress-container
                    progressContainer.layout();
                }
            }
        } else {
            if (determinateProgressBar != null && !determinateProgressBar.isDisposed()) {
                // show determinated progress-bar
                if (progressLayout.topControl != determinateProgressBar) {
                    // set top control on layout
                    progressLayout.topControl = determinateProgressBar;
                    // layout progress-container
                    progressContainer.layout();
                }
                // update progress
                determinateProgressBar.setSelection(progress);
            }
        }
    }
    
    /**
     * The getters return stored values, which may be set before the bars have been updated.
     */
    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getProgress() {
        return progress;
    }
    
    /**
     * @see IProgressBar
     */
    public void setImage(final ImageStream image) {
        // The stream is stored first so a rebuilt shell can reload the image from it.
        m_imageStream = image;
        Runnable changeImage = new Runnable() {
            public final void run() {
                // dispose old image
                if (m_image != null) {
                    m_image.dispose();
                }
                // create new image
                m_image = m_imageLoader.getImage(image,-1,-1);
                // update text
                if (textLabel != null && !textLabel.isDisposed()) {
                    textLabel.setImage(m_image);
                    Point size = shell.getSize();
                    shell.layout();
                    // recalculate preferred size
                    shell.setSize(shell.computeSize((size.x != 0) ? size.x : MIN_WIDTH,-1));
                    textLabel.update();
                }
            }
        };
        // currently this thread has display thread?
        if (display.getThread() != Thread.currentThread()) {
            // exec async
            display.asyncExec(changeImage);
        } else {
            changeImage.run();
        }    
    }   
}
// EOF
