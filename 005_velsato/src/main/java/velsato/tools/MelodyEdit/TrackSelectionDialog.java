/*
 * Modal AWT dialog in which the user picks one track of a MIDI sequence and one of the channels
 * that track uses, with optional preview playback. chooseTrack fills the track list, lists the
 * first track's channels and shows the dialog, which blocks until OK, Cancel or closing the window
 * hides it; it then returns a TrackSelection of the 0-based channel and the track, or null.
 * Components are placed at fixed client coordinates in the constructor and shifted once by the
 * window insets in addNotify. Picking another track rebuilds the channel list through
 * itemStateChanged, and hiding the dialog stops any playback.
 */
package velsato.tools.MelodyEdit;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;


public final class TrackSelectionDialog extends Dialog implements ItemListener
{	
	public Button okButton     = new Button(Messages.translate("ok")),
                  cancelButton = new Button(Messages.translate("cancel")),
                  playButton   = new Button(Messages.translate("button.play")),
                  stopButton   = new Button(Messages.translate("button.stop"));
	
	public Label songTitleLabel= new Label(Messages.translate("dialog.midi.song.title")),
                 songNameLabel = new Label(),
                 tracksLabel   = new Label(Messages.translate("dialog.midi.tracks")),
                 channelLabel  = new Label(Messages.translate("dialog.midi.channel"));

	public Choice trackChoice	= new Choice(),
                  channelChoice	= new Choice();
	
	/**
	 * Set by chooseTrack and handed to the sequencer by play.
	 */
	public Sequence sequence;
	
	/**
	 * confirmed is set true by OK and false by Cancel or the window's close box, and read by
	 * chooseTrack after the modal show returns; layoutDone keeps the inset shift in addNotify to a
	 * single run.
	 */
	public boolean confirmed  = true,
					layoutDone = false;
   
    private static Font font   = new Font("SansSerif", Font.BOLD, 12);

    static
    {
        new Font("SansSerif", Font.PLAIN, 12);
    }
    
    /**
     * Stays null with midiAvailable false when the system offers no sequencer.
     */
    public Sequencer sequencer             = null; 
	public boolean midiAvailable           = true;
    public Track[] tracks;
    
    /**
     * Distinct 1-based channel numbers of the current track as Integers, sorted so that each index
     * matches the same item in channelChoice.
     */
    public Vector channels = new Vector();
	
    
	public TrackSelectionDialog(Frame parent)
	{
      
	  // Modal, so setVisible(true) in chooseTrack blocks until the dialog is hidden.
	  super(parent,true);  
		
	  setTitle(Messages.translate("dialog.midi.title"));
      setSize(300,200);
      // With no layout manager every child is placed by setBounds; 300x200 is the client area
      // before addNotify adds the insets.
      setLayout(null);
      setVisible(false);
      setResizable(false);
      
      int titleWidth;
       
      
      add(songTitleLabel);
      songTitleLabel.setFont(font);
      // Label width is text width plus 10, and the name label takes the rest; a 60 px title gives
      // width 70, so the name sits at x 80 and is 300-20-70 = 210 wide.
      titleWidth = 10+getFontMetrics(font).stringWidth(songTitleLabel.getText());
      songTitleLabel.setBounds(10,5,titleWidth,24);
         
      add(songNameLabel);
      songNameLabel.setBounds(10+titleWidth,5,getWidth()-20-titleWidth,24);
      

      add(playButton);
      playButton.setBounds(10,45,80,24);
         
      add(stopButton);
      stopButton.setBounds(100,45,80,24);
      

      add(tracksLabel); add(channelLabel);
      tracksLabel.setFont(font);
      channelLabel.setFont(font);
      // Both labels get the width of the wider text so both choices start at the same x.
      titleWidth = 10+Math.max(getFontMetrics(font).stringWidth(tracksLabel.getText()),
                getFontMetrics(font).stringWidth(channelLabel.getText()));
      tracksLabel.setBounds(10,90,titleWidth,24);
      channelLabel.setBounds(10,114,titleWidth,24);
         

      add(trackChoice);
	  trackChoice.setBounds(10+titleWidth,90,40,24);

      add(channelChoice);
      channelChoice.setBounds(10+titleWidth,114,40,24);
      

      add(okButton);
      // With the 300x200 size this puts OK at x 110 and Cancel at x 200, both at y 165.
      okButton.setBounds(getWidth()-190,getHeight()-35,80,24);
         
      add(cancelButton);
      cancelButton.setBounds(getWidth()-100,getHeight()-35,80,24);
      
      
      this.addWindowListener(new WindowAdapter()
         {
            @Override
            public final void windowClosing(WindowEvent evt)
            {
               Object target;
              
               if ((target = evt.getSource()) == TrackSelectionDialog.this)
               {
                  TrackSelectionDialog.this.confirmed = false;
                  TrackSelectionDialog.this.close();
               }
            }
         }
      );
         
      ActionListener actionListener = new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               Object target;

               if ((target = evt.getSource()) == TrackSelectionDialog.this.okButton)
               {
                  TrackSelectionDialog.this.confirmed = true;
                  TrackSelectionDialog.this.close();
               }
               else if (target == TrackSelectionDialog.this.cancelButton)
               {
                  TrackSelectionDialog.this.confirmed = false;
                  TrackSelectionDialog.this.close();
               }
               else if (target == TrackSelectionDialog.this.playButton)
               {
                  TrackSelectionDialog.this.play();
               }
               else if (target == TrackSelectionDialog.this.stopButton)
               {
                  TrackSelectionDialog.this.stop();
               }
            }
         }
      ;
	        
      // OK and Cancel are always wired; play and stop only below, when a sequencer was obtained.
      okButton.addActionListener(actionListener);
      cancelButton.addActionListener(actionListener);     
            
      
      try
      {
         sequencer = MidiSystem.getSequencer();
      }
      catch (MidiUnavailableException mue)
      {
         midiAvailable = false;
      }
      
      // play/stop only react when a sequencer is available
      if (midiAvailable == true)
      {
         playButton.addActionListener(actionListener);
         stopButton.addActionListener(actionListener);
      }
      
      trackChoice.addItemListener(this);
	}
	
	 
	// collects the distinct (1-based) channels used by the track
	private void populateChannels(Track track)
	{
      int i, max;

      // Both lists are cleared together so channel indices and choice items stay aligned.
      channels.clear();
      channelChoice.removeAll();
      
      for (i = 0, max = track.size(); i < max; i++)
      {
    	  MidiMessage msg;
           
           // Only ShortMessages carry a channel; meta and system-exclusive events are passed over.
           if ( (msg = track.get(i).getMessage()) instanceof ShortMessage)
           {
              ShortMessage smsg = (ShortMessage) msg;
              
              // Turns the 0 to 15 channel into 1 to 16 for display; chooseTrack subtracts the 1
              // again.
              int channel = 1+smsg.getChannel();
              Integer channelObj = new Integer(channel);
              
              if (channels.contains(channelObj) == false)
                 channels.add(channelObj);
           }
      }

      max = channels.size();
      
      
      // A track without channel messages leaves nothing to choose, so OK and the channel controls
      // are disabled and only Cancel or closing remain.
      okButton.setEnabled(max > 0);
      channelChoice.setEnabled(max > 0);
      channelLabel.setEnabled(max > 0);
      
      
      if (max > 0)
      {
         // Integers sort numerically, so channels met in the order 10, 2 are listed as "2", "10".
         Collections.sort(channels);
         
         for (i = 0; i < max; i++)
         {
        	 channelChoice.add(channels.get(i).toString());
         }
      }
	}
	
	public final void itemStateChanged(ItemEvent evt)
    {
       int track;
       
       // The index is checked against tracks before use, since item positions match track indices.
       if ((track = trackChoice.getSelectedIndex()) >= 0 && track < tracks.length)
       {
          populateChannels(tracks[track]);
       }
    }
	
	
    /**
     * Opens the sequencer, loads the current sequence and starts it; MIDI errors are swallowed and
     * the play button is disabled either way until stop re-enables it.
     */
    public final void play()
	{
      if (midiAvailable == true && sequencer != null)
      {
         try
         {
            sequencer.open();
            sequencer.setSequence(sequence);
            sequencer.start();
         }
         catch (MidiUnavailableException e) {} catch (InvalidMidiDataException e) {}
      }
      
      playButton.setEnabled(false);
	}
	
    
	public final void stop()
	{
      // Only an open sequencer is stopped and closed.
      if (sequencer != null && sequencer.isOpen())
      {
         sequencer.stop();
         sequencer.close();
      }
      
      playButton.setEnabled(true);
	}
	
	/**
	 * Needs at least one track, as tracks[0] is read, and a name containing ".mid" in any case
	 * after its last separator, otherwise substring throws; e.g. /music/Song.MID shows as Song.
	 */
	public final TrackSelection chooseTrack(Sequence sequence, String name)
	{
      this.sequence = sequence;
      this.tracks   = sequence.getTracks();
      
      trackChoice.removeAll();
      
      // Items are "1" to n, so the selected index equals the array index.
      for (int i = 1; i <= tracks.length; i++)
    	  trackChoice.add(String.valueOf(i));
      
      // With a single track there is nothing to choose, so the choice is disabled and index 0 is
      // used below.
      trackChoice.setEnabled(tracks.length > 1);
      tracksLabel.setEnabled(tracks.length > 1);
      
      trackChoice.select(0);

      populateChannels(tracks[0]);
      songNameLabel.setText(name.substring(name.lastIndexOf(File.separator)+1,
      	                                   name.toLowerCase().lastIndexOf(".mid")));
      // Blocks here until close or a hide ends the modal show.
      setVisible(true);
   		
   		if (confirmed == false) return null;
   		else
   		{
   		 int track, channel;
   		
   		 track = (tracks.length == 1 ? 0 : trackChoice.getSelectedIndex());
   		 channel = channelChoice.getSelectedIndex();
   		
	   	 if (track >= 0 && track < tracks.length &&
   		     channel >= 0 && channel < channels.size())
   		 {
   		  
    	  // Back to the 0-based MIDI channel, e.g. item "10" gives 9.
    	  int selected = ((Integer)channels.get(channel)).intValue()-1;
   		  
          return new TrackSelection(selected,tracks[track]);
         }
         else return null;
      }
	}
	
	
	@Override
	public final void paint(Graphics g)
	{
	  // Draws three sunken frames: 35 px high around the title row, 42 px around play and stop,
	  // and the rest around track and channel, ending 46 px above the bottom inset so the OK and
	  // Cancel row stays outside.
	  Insets insets = getInsets();
	  g.setColor(getBackground());
      g.draw3DRect(insets.left,insets.top,
                   getWidth()-insets.left-insets.right-1,34,false);
      g.draw3DRect(insets.left,insets.top+36,
                   getWidth()-insets.left-insets.right-1,41,false);
      g.draw3DRect(insets.left,insets.top+79,
                   getWidth()-insets.left-insets.right-1,
                   getHeight()-insets.top-125-insets.bottom,false);
	}
	
	 	
	// once the peer exists, grow the dialog by its insets and shift the children accordingly
	@Override
	public final void addNotify()
	{
      // The client size is captured before the peer exists, because insets are known only after
      // super.addNotify; with top inset 30 and side insets 4 the dialog grows to 308x234 and the
      // play button moves from (10,45) to (14,75).
      Dimension size = getSize();
         
      super.addNotify();
         
      // addNotify runs again when a disposed dialog is shown anew, and the shift must not be
      // applied twice.
      if (layoutDone == true) return;
      Insets insets = getInsets();
   
      setSize(insets.left+insets.right+size.width,
              insets.top+insets.bottom+size.height);
         
      Component[] children = getComponents();
         
      for (int i = 0; i < children.length; i++)
      {
         Point loc = children[i].getLocation();
         loc.translate(insets.left,insets.top);
         children[i].setLocation(loc);
      }
         
      layoutDone = true;
	}
	
	
	@Override
	public final void setVisible(boolean visible)
	{
      if (visible == true)
      {
   	   // Centres on the parent's bounds, e.g. a parent at (100,100) sized 800x600 puts a 308x234
   	   // dialog at (346,283).
   	   Rectangle parent = this.getParent().getBounds();
         Rectangle me = this.getBounds();
      
         setLocation(parent.x+(parent.width-me.width)/2,
        	 		 parent.y+(parent.height-me.height)/2);
      }
      else stop();
      
      super.setVisible(visible);
	}
	
	public final void close()
    {
       setVisible(false);
       // Hiding first ends the modal wait in chooseTrack; any exception from dispose is ignored.
       try { dispose(); } catch (Exception e) {};
    }
}
