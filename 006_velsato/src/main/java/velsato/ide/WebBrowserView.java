/*
 * Shows an SWT browser under a one-line address bar in the frame's left pane, with the right and
 * bottom panes hidden. The constructor builds both widgets at once. Pressing Return in the bar
 * loads its text, and openUrl queues a load on the UI thread and copies the URL into the bar. The
 * Navigation menu actions call back, forward, refresh and stop on the browser, and each location
 * change resets whether back and next are enabled. exit detaches the listeners, stops loading and
 * disposes the frame, while cleanup only stops loading.
 */
package velsato.ide;

import java.net.URL;

import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.properties.IProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * View showing a web browser with an address bar.
 */
public final class WebBrowserView extends velsato.framework.view.AbstractView implements StatusTextListener, LocationListener {

    // the Browser Widget
    private Browser browser;
    
    // the urlbar Widget
    private Text addressBar;

    /**
     * Constructor for WebBrowserView.
     * @param frame the view frame
     * @param properties the properties
     */
    public WebBrowserView(IViewFrame frame, IProperties properties) {
        super(frame, properties);
        
        //no right and bottom parts needed
        frame.setRightVisible(false);
        frame.setBottomVisible(false);
        
        //create the browser
        buildLayout();
    }

    @Override
    public final velsato.util.resource.ImageLoader createImageLoader() {
        return velsato.util.resource.ImageLoaderFactory.getImageLoader("velsato.editors.webbrowser");
    }

    @Override
    public final velsato.util.resource.ResourceBundle createResourceBundle() {
        return velsato.util.resource.ResourceBundleFactory.getResourceBundle("velsato.editors.webbrowser");
    }

    /* 
     * Create the main layout.
     */    
    private void buildLayout() {
        // The cast assumes the frame's left part is an SWT Composite, or it throws
        // ClassCastException.
        Composite left = (Composite)m_frame.getLeft();
        
        // add grid to composite
        GridLayout leftgrid = new GridLayout(1, true);
        // All spacing and margins are zero so the bar and the browser sit flush against each other
        // and the pane edges.
        leftgrid.verticalSpacing = 0;
        leftgrid.horizontalSpacing = 0;
        leftgrid.marginBottom = 0;
        leftgrid.marginTop = 0;
        leftgrid.marginLeft = 0;
        leftgrid.marginRight = 0;
        leftgrid.marginHeight = 0;
        leftgrid.marginWidth = 0;
        left.setLayout(leftgrid);
        
        // the urlbar
        addressBar = new Text(left, SWT.BORDER | SWT.SINGLE);
        addressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Return arrives as a traversal event, not a key event, and the bar's text goes to setUrl
        // as typed, without checks. The null test covers a Return pressed before the browser below
        // is created.
        addressBar.addTraverseListener(new TraverseListener(){
            public final void keyTraversed(TraverseEvent e) {
                // looks for enter key
                if (e.detail == SWT.TRAVERSE_RETURN && browser!=null) {
                    browser.setUrl(addressBar.getText());
                }            
            }
        });       
        
        // the browser 
        browser = new Browser(left, SWT.BORDER);
        // The view receives its own events: status text is ignored, and changing drives the back
        // and next enablement.
        browser.addStatusTextListener(this);
        browser.addLocationListener(this);
        // FILL_BOTH gives the browser all space left over, while the bar's FILL_HORIZONTAL keeps
        // it one line high.
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.StatusTextListener#changed(org.eclipse.swt.browser.StatusTextEvent)
     */
    public final void changed(StatusTextEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.LocationListener#changing(org.eclipse.swt.browser.LocationEvent)
     */
    public final void changing(LocationEvent event) {
        // Runs when a navigation starts; the ids must match the ones registered in createMenu.
        findActionItem("menu.back").setEnabled(browser.isBackEnabled());
        findActionItem("menu.next").setEnabled(browser.isForwardEnabled());        
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.LocationListener#changed(org.eclipse.swt.browser.LocationEvent)
     */
    public final void changed(LocationEvent event) {
        
    }

    /**
     * trigger opening the specified url.
     * @param url
     */
    public final void openUrl(final URL url) {
        // A null URL is ignored without any error.
        if (url != null) {
            if(this.browser!=null && !this.browser.isDisposed()) {
                // asyncExec queues the work on the display thread, so openUrl may be called from
                // any thread and returns before loading begins.
                this.browser.getDisplay().asyncExec(new Runnable(){
                    public final void run(){
                        // Checked again because the browser can be disposed between queuing and
                        // running.
                        if(!browser.isDisposed()) {
                            browser.setUrl(url.toString());
                            // The bar is set here because changed(LocationEvent) leaves it alone,
                            // so links followed inside the page do not update it.
                            addressBar.setText(url.toString());
                            browser.layout();
                        }
                    }
                });
            }
        }       
    }
    
    @Override
    public final void cleanup() {
        // Unlike exit, this keeps the listeners attached and the frame open.
        if(browser != null && !browser.isDisposed()) {
            browser.stop();
        }
    }
    
    @Override
    public final void createStatusBar() {
        addStatusContributionItem(new ProgressStatusItem());   
    }
    
    @Override
    public final void createMenu() {
        velsato.framework.view.action.ViewMenu menu = new velsato.framework.view.action.ViewMenu("Navigation");
        
        // menu.back
        velsato.framework.view.action.ActionItem ai = new velsato.framework.view.action.ActionItem("menu.back", "z", "back.gif") {
            @Override
            public final void run() {
                browser.back();
            }    
        };
        ai.addLocation(4);
        menu.addAction(ai);
        
        // menu.next
        ai = new velsato.framework.view.action.ActionItem("menu.next", null, "next.gif") {
            @Override
            public final void run() {
                browser.forward();
            }
        };
        ai.addLocation(4);        
        menu.addAction(ai);

        // menu.refresh
        ai = new velsato.framework.view.action.ActionItem("menu.refresh", "F5", "refresh.gif") {
            @Override
            public final void run() {
                // A layout pass follows the reload so the widget is laid out again in its pane.
                browser.refresh();
                browser.layout();
            }
        };
        ai.addLocation(4);        
        menu.addAction(ai);
        
        // menu.stop
        ai = new velsato.framework.view.action.ActionItem("menu.stop", null, "stop.gif") {
            @Override
            public final void run() {
                browser.stop();
            }
        };
        ai.addLocation(4);        
        menu.addAction(ai);
        
        // All four actions are in place when the menu is handed to the view.
        addEditorMenu(menu);
    }
    
    @Override
    public final void onViewEvent(ViewEvent event) {
    }
    
    @Override
    public final boolean exit() {  
        // With no browser, nothing is released and the frame is not disposed, yet exit still
        // reports true.
        if(browser != null) {
            browser.removeStatusTextListener(this);
            browser.removeLocationListener(this);
            browser.stop();
            // The frame is disposed only after loading is stopped and the listeners are detached.
            m_frame.dispose();
        }
        return true;
    }

    @Override
    public final boolean update() {
        // Returns false when the browser is missing or disposed, so the caller can tell no refresh
        // happened.
        if(browser != null && !browser.isDisposed()) {
            browser.refresh();
            browser.layout();
            return true;
        }
        return false;
    }    
}
