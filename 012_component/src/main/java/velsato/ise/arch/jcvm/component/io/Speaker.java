package velsato.ise.arch.jcvm.component.io;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;
import velsato.ise.framework.signal.internal.SoundSignal;
import velsato.ise.framework.sound.SoundGenerator;
import velsato.ise.framework.viewer.volume.ISpeaker;
import velsato.ise.framework.viewer.volume.VolumeViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Speaker extends AbstractViewEntity
    implements
      ISpeaker,
      ISignalReceiver {
  /**
   * Shared by all speakers, and loaded once when the class is initialised.
   */
  private static ImageLoader imageLoader = ImageLoaderFactory
      .getImageLoader("velsato.ise.framework.viewer.volume");

  private Image m_volumeIcon;
  private VolumeViewer m_volumeViewer;
  private AbstractNet m_net;
  private SoundGenerator m_soundGenerator;

  /**
   * -1 means silent, the same stop marker the senders use.
   */
  private int m_currentFreq = -1;
  private int m_currentDutyCycle;

  private boolean m_currentRunning;

  /**
   * Constructor
   */
  public Speaker() {
    super("Speaker");
  }

  public AbstractNet getNet() {
    return m_net;
  }

  public void receiveError(NetStateMessage error) {
  }

  /**
   * Received a signal from the piezo buzzer.
   * 
   * @see ISignalReceiver#receiveSignal(ISignal)
   */
  public void receiveSignal(ISignal signal) {
    int freq;
    // A missing signal stops the sound.
    if (signal == null) {
      stopSound();
    } else if (signal instanceof SquareWaveSignal) {
      SquareWaveSignal squwaDig = (SquareWaveSignal) signal;
      freq = squwaDig.getFrequency();
      if (freq == -1) {
        stopSound();
      } else { // scale the duty cycle to a range of 0 to 255
        // The duty cycle is taken as a fraction: 0.5 gives 255 * 0.5 = 127.5, cast to 127.
        startSound(freq, (int) (255 * squwaDig.getDutyCycle()));
      }
    } else if (signal instanceof SoundSignal) {
      SoundSignal sound = (SoundSignal) signal;
      freq = sound.getFrequency();
      if (freq == -1) {
        stopSound();
      } else {
        // A SoundSignal has no duty cycle, so a fixed 127 (about half of 255) is used.
        startSound(freq, 127);
      }
    }
  }

  /**
   * Sets a new net.
   * 
   * @see AbstractNet#setNet(AbstractNet)
   */
  //TODO should be part of the AbstractEntity performance is the No. 1 issue here
  public void setNet(AbstractNet net) {
    this.m_net = net;
  }

  /**
   * Starts the buzzer sound at a specific frequency.
   * 
   * @param frequency The frequency to set.
   */
  private void startSound(int frequency, int dutyCyle) {
    m_currentDutyCycle = dutyCyle;
    m_currentFreq = frequency;
    updateSoundGenerator();
  }

  /**
   * Stops the buzzer's sound.
   */
  private void stopSound() {
    // Only the frequency is cleared. The duty cycle is kept for the next start.
    m_currentFreq = -1;
    updateSoundGenerator();
  }

  //================================================================================
  // implemented methods from IView only

  public void dispose() {
    // stop sound first
    stopSound();

    // clean up and free allocated resources.
    if (m_volumeIcon != null && (!m_volumeIcon.isDisposed()))
      m_volumeIcon.dispose();

    // The viewer is disposed after stopSound(), because updateSoundGenerator() queries it for mute
    // and volume.
    if (m_volumeViewer != null)
      m_volumeViewer.dispose();
  }

  /**
   *  @see velsato.ise.framework.entity.IEntity#init()
   */
  public void init() {
    // FIXME Why is the VolumeViewer executed on each instantiation
    //of a speaker ??? should only be done on activation
    if (m_volumeViewer == null)
      m_volumeViewer = new VolumeViewer(this, m_context);

    // The viewer is created above before the generator. updateSoundGenerator() reads the viewer
    // whenever a generator exists.
    m_soundGenerator = new SoundGenerator();

    Listener volumeMenuListener = new Listener() {
      public void handleEvent(Event e) {
        openVolumeViewer();
      }
    };

    m_volumeIcon = imageLoader.getImage("volume.gif");

    // The volume viewer is opened from the context menu.
    m_context.addMenuItem("Speaker Volume", SWT.PUSH, m_volumeIcon,
        volumeMenuListener);
  }

  private void openVolumeViewer() {
    // Recreated if the viewer was never made by init().
    if (null == m_volumeViewer) {
      m_volumeViewer = new VolumeViewer(this, m_context);
    }
    m_volumeViewer.open();
  }

  public void setProperty(String key, String value) {
    //TODO default ?
  }
  
  public Control getContents(Composite parent) {
    // no view at the moment
    return null;
  }

  /**
   * Updates the sound that the sound generator is playing. Sound may either be
   *  
   *  - played once or - repeated according to the frequency argumente. In
   * addition, the Volume level may change which are set by the user via this
   * viewers volumeContol
   *  
   */
  public synchronized void updateSoundGenerator() {
    // Before init() there is no generator, so updates are skipped. Frequency and duty cycle are
    // still stored and apply on the next update.
    if (m_soundGenerator != null) {
      // Sound generation is running ?
      if ((m_volumeViewer.isMuted()) | (m_currentFreq == -1)) {
        // Sound is running, so stop and then reset
        if (m_currentRunning == true) {
          // Stop is only called when a sound is running, and m_currentRunning tracks that.
          m_soundGenerator.stop();
          m_currentRunning = false;
        }
      } else {
        // Sound is running, force restart
        if (m_currentRunning == true) {
          // The running sound is stopped so the new frequency, duty cycle and volume take effect.
          m_soundGenerator.stop();
        }
        // The duty cycle must be set before start(), which begins playback.
        m_soundGenerator.setDutyCycle(m_currentDutyCycle);
        m_soundGenerator.start(m_currentFreq, m_volumeViewer.getVolume());
        m_currentRunning = true;
      }
    }
  }

}
