/*
 * Wizard page that paints the public component field centred and scaled to fill its canvas; the
 * field is read at each repaint, so it can be set after createControl.
 */
package velsato.ide;

import velsato.editor.ComponentRenderer;
import velsato.editor.ConnectorBoundsCalculator;
import velsato.util.FloatPoint;
import velsato.util.component.Component;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public final class LibraryPreviewPage extends WizardPage {

    private static final ResourceBundle		resources	= ResourceBundleFactory
	.getResourceBundle("velsato.ide.comm.dialogs.library.wizard");

    public Component						component;
    private ComponentRenderer				renderer	= new ComponentRenderer();

    public LibraryPreviewPage() {
        super("InfoPage", resources.getString("export.lib.preview"), (ImageDescriptor) null);
        // The page never blocks the wizard from moving on.
        setPageComplete(true);
    }

    public final void createControl( Composite parent ) {
        final Composite canvas = new Composite(parent, SWT.NONE);
        canvas.addPaintListener(new PaintListener() {

            public final void paintControl( final PaintEvent e ) {
                final Point bounds = canvas.getSize();
                ConnectorBoundsCalculator cb = new ConnectorBoundsCalculator();
                float s = 1;
                FloatPoint size = cb.computeBounds(component, null);
                // The scale is the smaller of the width and height ratios, so the whole component
                // fits: a 200 by 100 canvas and a 50 by 50 component give min(4, 2) = 2.
                s = Math.min((bounds.x) / size.x, bounds.y / size.y);
                // The centre passed to the renderer is the canvas centre divided by the scale, 50
                // and 25 in that example.
                float cx = bounds.x / (2 * s);
                float cy = bounds.y / (2 * s);

                renderer.draw(e.gc, component, new FloatPoint(cx, cy), s, null);
            }
        });
        this.setControl(canvas);
    }

}
