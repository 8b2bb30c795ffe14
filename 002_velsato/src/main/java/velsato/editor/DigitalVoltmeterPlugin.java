package velsato.editor;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.widgets.DigitalVoltMeter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the voltage of consumed signals on a DigitalVoltMeter widget.
 */
public class DigitalVoltmeterPlugin implements IGraphicsContainer, ISignalConsumer {
    private Composite container;
    private DigitalVoltMeter meter;
    private int mode = 0;
    private float voltage;
    
    public DigitalVoltmeterPlugin() {
    		// no operation
    }//end of constructor
    
    public void consumeError(final NetStateMessage message) {
        // as a consumer, update voltage
        if(message.hasError()) {
            mode = 0;
            voltage = 0;
        }//end if
        // The widget can only be updated on the SWT UI thread. syncExec blocks the caller until
        // that is done. The meter is null before getContents runs and disposed after dispose, and
        // in both cases the update is skipped.
        Display.getDefault().syncExec(new Runnable() {
            public final void run() {
                if(meter != null && !meter.isDisposed()) {
                    meter.setMode(mode);
                    meter.setValue(voltage);
                }//end if
            }
        });//end of syncExec
    }//end of consumeError
    
    public void consumeSignal(final ISignal signal) {
        // as a consumer, update voltage
        if(signal != null) {
            // Continuous and discrete signals both use mode 2. A null signal or any other type
            // shows mode 0 and 0 V.
            if(signal instanceof AbstractContinuousSignal) {
                mode = 2;
                voltage = ((AbstractContinuousSignal) signal).getVoltage();
            } else if(signal instanceof AbstractDiscreteSignal) {
                mode = 2;
                voltage = ((AbstractDiscreteSignal) signal).getVoltage();
            } else {
                mode = 0;
                voltage = 0;
            }//end if
        } else {
            mode = 0;
            voltage = 0;
        }//end if
        Display.getDefault().syncExec(new Runnable() {
            public final void run() {
                if(meter != null && !meter.isDisposed()) {
                    meter.setMode(mode);
                    meter.setValue(voltage);
                }//end if
            }
        });//end of syncExec
    }//end of consumeSignal
    
    public void dispose() {
        // Disposing the container also disposes the meter inside it.
        this.container.dispose();
    }//end of dispose
    
    public void init() {
    		// no operation
    }//end of init
    
    public void setWorkspaceProperties(final Properties properties) {
    		// no operation
    }//end of setWorkspaceProperties
    
    public Control getContents(final Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        meter = new DigitalVoltMeter(container, SWT.NONE);
        // A 147×62 widget placed 2 px from the left fits inside the 150×65 size reported by
        // getSize.
        meter.setBounds(2, 0, 147, 62);
        // The widget starts in the last mode received. The voltage is shown only from the next
        // update on.
        meter.setMode(this.mode);
        return container;
    }//end of getContents
    
    public String getName() {
    		return "Digital Voltmeter";
    }//end of getName
    
    public Point getSize() {
    		return new Point(150, 65);
    }//end of getSize
}//end of class
