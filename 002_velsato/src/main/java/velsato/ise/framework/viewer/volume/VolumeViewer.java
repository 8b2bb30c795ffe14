package velsato.ise.framework.viewer.volume;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.viewer.AbstractShellViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

/**
 * The VolumeViewer implements {@link AbstractShellViewer AbstractShellViewer}
 * and displays the sound generator volume.
 */
public class VolumeViewer
               extends AbstractShellViewer {

    /** The ISpeaker is the source for the speaker volume.
     */
    private ISpeaker speaker;
    
    /** The current volume value.
     */
    private int volume;
    /** The state of the mute button.
     */
    private boolean muted;
    
    /**
     * @param speaker the speaker to control.
     * @param context the simulation context to provide editor specific values.
     */
    public VolumeViewer(ISpeaker speaker, SimulationContext context) {
        super("Speaker Volume", context);
        this.speaker = speaker;
        // Brings the sound generator in line with this viewer once, before any listener has fired.
        updateSpeaker();

        // The window reopens only if the stored "open" property is true; it stays closed by
        // default.
        if (m_properties.getBoolean("open", false)) {
            open();
        }
    }
    
    private void updateSpeaker() {
        speaker.updateSoundGenerator();
    }

    @Override
    public Control createContents(Shell shell) {
    	// Stored values are read again each time the contents are built, so the widgets start from
    	// what the listeners last saved. The volume defaults to 127, inside the 0 to 255 scale
    	// range.
    	this.volume = m_properties.getInt("volume", 127);
    	this.muted = m_properties.getBoolean("muted", false);
    	
        // Create the main panel.
        Composite panel = new Composite(shell, SWT.BORDER);
        panel.setBounds(0,0,145,200);
        panel.setLayout(new GridLayout(1, false));
        
        Label txtVolume = new Label(panel, SWT.NONE);
        txtVolume.setText("Volume:");
        txtVolume.setAlignment(SWT.CENTER);
        GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        txtVolume.setLayoutData(data);
        
        final Scale volumeScale = new Scale(panel, SWT.VERTICAL);
        // The range is 0 to 255 in steps of 1, and a page step of 32 covers the range in eight
        // pages.
        volumeScale.setMaximum(255);
        volumeScale.setMinimum(0);
        volumeScale.setIncrement(1);
        volumeScale.setPageIncrement(32);
        // The scale position is the inverse of the volume.
        volumeScale.setSelection(volumeScale.getMaximum()
                - volume + volumeScale.getMinimum());
        volumeScale.addListener(SWT.Selection, new Listener() {
            public final void handleEvent(Event e) {
                // This is the same inversion as the initial selection. With range 0 to 255,
                // selection 55 gives volume 200 and selection 255 gives 0.
                volume = volumeScale.getMaximum()
                        - volumeScale.getSelection()
                        + volumeScale.getMinimum();
                // The value is stored so that the next createContents restores it.
                m_properties.putInt("volume", volume);
                updateSpeaker();
            }
        });
        
        volumeScale.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, true, true));
        
        final Button mute = new Button(panel, SWT.CHECK);
        mute.setText("Mute");
        mute.setSelection(muted);
        mute.addListener(SWT.Selection, new Listener() {
            public final void handleEvent(Event e) {
                muted = mute.getSelection();
                // The mute state is stored for the same reason before the generator is updated.
                m_properties.putBoolean("muted", muted);
                updateSpeaker();
            }
        });
        
        mute.setLayoutData(new GridData(GridData.CENTER, GridData.END, true, false));
        panel.layout();
        return panel;
    }

    /**
     * Nothing to update.
     */
    @Override
    public void update() { }

    /**
     * @return true if the mute button is checked
     */
    public boolean isMuted() {
        return muted;
    }
    
    /**
     * @return the current volume
     */
    public int getVolume() {
        return volume;
    }
}
