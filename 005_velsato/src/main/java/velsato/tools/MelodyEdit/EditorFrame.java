package velsato.tools.MelodyEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * The melody editor: a tool bar, the list of the notes of the melody and a status line. One
 * ButtonActionDispatcher serves all tool bar buttons. Notes are typed as iMelody text (a double
 * click on the list, or the first entry of the edit menu of the IDE), and they are cut, copied,
 * pasted and deleted in the list.
 */
public class EditorFrame extends Panel {

	/** Options of the editor window; showOnStartup is the check box of the about dialog. */
	public static final class Options {
		public boolean showOnStartup = Settings.getBoolean("meled.show.on.startup", false);
	}

	/** MIDI files are written with this many ticks a quarter note. */
	private static final int RESOLUTION = 480;

	/** Names of the twelve keys of an octave, as iMelody notes. */
	private static final String[] KEYS = { "c", "#c", "d", "#d", "e", "f", "#f", "g", "#g", "a", "#a", "b" };

	static {
		// The editor keeps its settings in MelodyEdit.properties.
		Settings.init(null);
	}

	/** The frame the editor is shown in; it owns the dialogs. */
	public Frame frame;
	public final Options settings = new Options();

	public Button newButton, openButton, saveButton, saveAsButton, cutButton, copyButton, pasteButton, deleteButton,
			importButton, exportButton, undoButton, redoButton, playButton, stopButton, aboutButton;
	public List noteList = new List(16, true);
	public Label statusLine = new Label();

	public Melody melody = new Melody();
	/** The file the melody was read from or written to, or null. */
	public File file;
	public boolean modified;
	/** Notes cut or copied. */
	public Vector clipboard = new Vector();
	/** Earlier and undone note lists. */
	public Vector undoList = new Vector(), redoList = new Vector();
	/** Opened on the first play. */
	public Synthesizer synthesizer;

	/**
	 * Lays the editor out in the given frame, with an empty melody.
	 */
	public EditorFrame(Frame frame) {
		this.frame = frame;
		setLayout(new BorderLayout());
		Panel toolBar = new Panel(new WrapFlowLayout(4));
		ButtonActionDispatcher dispatcher = new ButtonActionDispatcher(this);
		newButton = addButton(toolBar, "button.new", dispatcher);
		openButton = addButton(toolBar, "button.open", dispatcher);
		saveButton = addButton(toolBar, "button.save", dispatcher);
		saveAsButton = addButton(toolBar, "button.save.as", dispatcher);
		cutButton = addButton(toolBar, "button.cut", dispatcher);
		copyButton = addButton(toolBar, "button.copy", dispatcher);
		pasteButton = addButton(toolBar, "button.paste", dispatcher);
		deleteButton = addButton(toolBar, "button.delete", dispatcher);
		undoButton = addButton(toolBar, "button.undo", dispatcher);
		redoButton = addButton(toolBar, "button.redo", dispatcher);
		importButton = addButton(toolBar, "button.import", dispatcher);
		exportButton = addButton(toolBar, "button.export", dispatcher);
		playButton = addButton(toolBar, "button.play", dispatcher);
		stopButton = addButton(toolBar, "button.stop", dispatcher);
		aboutButton = addButton(toolBar, "button.about", dispatcher);
		add(toolBar, BorderLayout.NORTH);
		add(noteList, BorderLayout.CENTER);
		add(statusLine, BorderLayout.SOUTH);
		noteList.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				addNotes();
			}
		});
		melody.beat = Settings.getInt("meled.beat", 60);
		frame.setLayout(new BorderLayout());
		frame.add(this, BorderLayout.CENTER);
		showMelody();
	}

	/**
	 * The editor is laid out once its frame has its size. The IDE's frame starts at 1x1: laid out
	 * there, the tool bar wraps to a button a row and the note list gets a negative height, which
	 * AWT fails to paint.
	 */
	public void doLayout() {
		if (getWidth() > 1 && getHeight() > 1)
			super.doLayout();
	}

	private Button addButton(Panel toolBar, String key, ActionListener listener) {
		Button button = new Button(Messages.translate(key));
		button.addActionListener(listener);
		toolBar.add(button);
		return button;
	}

	// File ///////////////////////////////////////////////////////////////////

	/**
	 * Starts a new melody, asking for its name and composer.
	 */
	public void newDocument() {
		if (!confirmDiscard())
			return;
		NameComposerDialog dialog = new NameComposerDialog(frame, Messages.translate("dialog.new.title"), "", "", true);
		dialog.setVisible(true);
		if (!NameComposerDialog.confirmed)
			return;
		Melody newMelody = new Melody();
		newMelody.name = NameComposerDialog.newName;
		newMelody.composer = NameComposerDialog.newComposer;
		newMelody.beat = Settings.getInt("meled.beat", 60);
		setMelody(newMelody, null);
		// Not saved yet.
		setModified(true);
	}

	public void openDocument() {
		if (!confirmDiscard())
			return;
		File chosen = chooseFile("dialog.open.title", FileDialog.LOAD, "meled.open.dir", "*.imy");
		if (chosen == null)
			return;
		try {
			InputStream in = new FileInputStream(chosen);
			try {
				setMelody(Melody.read(in), chosen);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			showError(Messages.translate("error.read") + " " + chosen);
		} catch (MelodyException e) {
			showError(e.getMessage());
		}
	}

	public void saveDocument() {
		if (file == null)
			saveDocumentAs();
		else
			saveFile();
	}

	public void saveDocumentAs() {
		File chosen = chooseFile("dialog.save.title", FileDialog.SAVE, "meled.save.dir", "*.imy");
		if (chosen == null)
			return;
		if (!chosen.getName().toLowerCase().endsWith(".imy"))
			chosen = new File(chosen.getPath() + ".imy");
		file = chosen;
		saveFile();
	}

	/**
	 * Writes the melody to its file.
	 */
	public void saveFile() {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				melody.write(out);
			} finally {
				out.close();
			}
			setModified(false);
		} catch (IOException e) {
			showError(Messages.translate("error.write") + " " + file);
		}
	}

	/**
	 * Shows the given melody; undo starts afresh.
	 */
	public final void setMelody(Melody melody, File file) {
		this.melody = melody;
		this.file = file;
		undoList.clear();
		redoList.clear();
		showMelody();
		setModified(false);
	}

	/**
	 * Asks whether a changed melody is to be saved first.
	 * 
	 * @return false when the user cancels.
	 */
	public final boolean confirmDiscard() {
		if (!modified)
			return true;
		SaveQuitDialog dialog = new SaveQuitDialog(frame);
		dialog.setFileName(file != null ? file.getName() : melody.name);
		dialog.setVisible(true);
		if (SaveQuitDialog.saveRequested)
			saveDocument();
		return SaveQuitDialog.continueQuit;
	}

	// Edit ///////////////////////////////////////////////////////////////////

	public void cut() {
		copy();
		delete();
	}

	public void copy() {
		int[] selected = noteList.getSelectedIndexes();
		if (selected.length == 0)
			return;
		clipboard.clear();
		for (int i = 0; i < selected.length; i++)
			clipboard.add(new Note((Note) melody.notes.get(selected[i])));
	}

	/**
	 * Puts the clipboard behind the last selected note, or at the end.
	 */
	public void paste() {
		if (clipboard.size() == 0)
			return;
		int[] selected = noteList.getSelectedIndexes();
		insertNotes(selected.length > 0 ? selected[selected.length - 1] + 1 : melody.notes.size(), clipboard);
	}

	public void delete() {
		int[] selected = noteList.getSelectedIndexes();
		if (selected.length == 0)
			return;
		remember();
		for (int i = selected.length - 1; i >= 0; i--)
			melody.notes.remove(selected[i]);
		changed(-1, 0);
	}

	/**
	 * Asks for notes in iMelody text and adds them behind the selection (add), before it (insert)
	 * or at the end (append).
	 */
	public void addNotes() {
		int[] selected = noteList.getSelectedIndexes();
		StringInputDialog dialog = new StringInputDialog(frame, true, selected.length > 0,
				Settings.getInt("meled.add.string.pos", 0));
		dialog.setVisible(true);
		if (!dialog.confirmed)
			return;
		int mode = dialog.selectedMode();
		Settings.setInt("meled.add.string.pos", mode);
		try {
			Vector notes = Melody.parseNotes(dialog.inputText);
			int position = melody.notes.size();
			if (mode == 0 && selected.length > 0)
				position = selected[selected.length - 1] + 1;
			else if (mode == 1 && selected.length > 0)
				position = selected[0];
			insertNotes(position, notes);
		} catch (MelodyException e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Inserts copies of the notes at the position and selects them.
	 */
	public final void insertNotes(int position, Vector notes) {
		remember();
		for (int i = 0; i < notes.size(); i++)
			melody.notes.add(position + i, new Note((Note) notes.get(i)));
		changed(position, notes.size());
	}

	/**
	 * Keeps the note list for undo; as many lists are kept as the preferences say.
	 */
	private void remember() {
		undoList.add(copyNotes(melody.notes));
		while (undoList.size() > Math.max(1, Settings.getInt("meled.undos", 5)))
			undoList.remove(0);
		redoList.clear();
	}

	public void undo() {
		if (undoList.size() == 0)
			return;
		redoList.add(copyNotes(melody.notes));
		melody.notes = (Vector) undoList.remove(undoList.size() - 1);
		changed(-1, 0);
	}

	public void redo() {
		if (redoList.size() == 0)
			return;
		undoList.add(copyNotes(melody.notes));
		melody.notes = (Vector) redoList.remove(redoList.size() - 1);
		changed(-1, 0);
	}

	private static Vector copyNotes(Vector notes) {
		Vector copy = new Vector();
		for (int i = 0; i < notes.size(); i++)
			copy.add(new Note((Note) notes.get(i)));
		return copy;
	}

	/**
	 * Shows the changed notes; count notes from first on are selected.
	 */
	private void changed(int first, int count) {
		showMelody();
		for (int i = 0; i < count; i++)
			noteList.select(first + i);
		setModified(true);
	}

	// Import and export ///////////////////////////////////////////////////////

	/**
	 * Takes the notes of a track of a MIDI file as the melody. Without a path a file dialog asks
	 * for the file.
	 */
	public void importFile(String path) {
		File chosen = path != null ? new File(path) : chooseFile("dialog.import.title", FileDialog.LOAD,
				"meled.import.dir", "*.mid");
		if (chosen == null)
			return;
		try {
			Sequence sequence = MidiSystem.getSequence(chosen);
			TrackSelection selection = new TrackSelectionDialog(frame).chooseTrack(sequence, chosen.getPath());
			if (selection == null)
				return;
			remember();
			melody.notes = readTrack(selection, sequence.getResolution());
			changed(-1, 0);
		} catch (IOException e) {
			showError(Messages.translate("error.read") + " " + chosen);
		} catch (InvalidMidiDataException e) {
			showError(Messages.translate("error.midi") + " " + chosen);
		}
	}

	/**
	 * The notes of the channel of the track, with rests between them; each length is taken to the
	 * nearest iMelody duration. The tempo of the track becomes the beat.
	 */
	private Vector readTrack(TrackSelection selection, int resolution) {
		Vector notes = new Vector();
		long end = 0;
		long[] started = new long[128];
		java.util.Arrays.fill(started, -1);
		for (int i = 0; i < selection.track.size(); i++) {
			MidiEvent event = selection.track.get(i);
			MidiMessage message = event.getMessage();
			if (message instanceof MetaMessage && ((MetaMessage) message).getType() == 0x51) {
				byte[] data = ((MetaMessage) message).getData();
				int microseconds = ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
				melody.beat = Math.max(25, Math.min(900, 60000000 / Math.max(1, microseconds)));
			}
			if (!(message instanceof ShortMessage) || ((ShortMessage) message).getChannel() != selection.channel)
				continue;
			ShortMessage shortMessage = (ShortMessage) message;
			int key = shortMessage.getData1();
			boolean on = shortMessage.getCommand() == ShortMessage.NOTE_ON && shortMessage.getData2() > 0;
			boolean off = shortMessage.getCommand() == ShortMessage.NOTE_OFF
					|| (shortMessage.getCommand() == ShortMessage.NOTE_ON && shortMessage.getData2() == 0);
			if (on) {
				if (event.getTick() > end)
					notes.add(toNote(-1, event.getTick() - end, resolution));
				started[key] = event.getTick();
			} else if (off && started[key] >= 0) {
				// A note that overlaps the one before it is shortened to start where that one ended.
				long start = Math.max(started[key], end);
				if (event.getTick() > start) {
					notes.add(toNote(key, event.getTick() - start, resolution));
					end = event.getTick();
				}
				started[key] = -1;
			}
		}
		return notes;
	}

	private static Note toNote(int key, long ticks, int resolution) {
		// Duration 2 is one quarter note, each step halves it.
		double quarters = (double) ticks / resolution;
		int duration = (int) Math.round(2 - Math.log(quarters) / Math.log(2));
		duration = Math.max(0, Math.min(5, duration));
		if (key < 0)
			return new Note('r', (char) 0, 4, duration, (char) 0);
		String name = KEYS[key % 12];
		return new Note(name.charAt(name.length() - 1), name.length() > 1 ? '#' : 0,
				Math.max(0, Math.min(8, key / 12 - 1)), duration, (char) 0);
	}

	/**
	 * Writes the melody as a MIDI file.
	 */
	public void export() {
		File chosen = chooseFile("dialog.export.title", FileDialog.SAVE, "meled.import.dir", "*.mid");
		if (chosen == null)
			return;
		if (!chosen.getName().toLowerCase().endsWith(".mid"))
			chosen = new File(chosen.getPath() + ".mid");
		try {
			MidiSystem.write(toSequence(), 0, chosen);
		} catch (IOException e) {
			showError(Messages.translate("error.write") + " " + chosen);
		} catch (InvalidMidiDataException e) {
			showError(Messages.translate("error.midi") + " " + chosen);
		}
	}

	/**
	 * The melody as a MIDI sequence of one track on channel 0, with its beat and instrument.
	 */
	public final Sequence toSequence() throws InvalidMidiDataException {
		Sequence sequence = new Sequence(Sequence.PPQ, RESOLUTION);
		Track track = sequence.createTrack();
		int microseconds = 60000000 / melody.beat;
		track.add(new MidiEvent(new MetaMessage(0x51, new byte[] { (byte) (microseconds >> 16),
				(byte) (microseconds >> 8), (byte) microseconds }, 3), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0,
				Settings.getInt("meled.instrument", 0), 0), 0));
		long tick = 0;
		for (int i = 0; i < melody.notes.size(); i++) {
			Note note = (Note) melody.notes.get(i);
			long ticks = Math.round(note.getLength(melody.beat) * melody.beat * RESOLUTION / 60000.0);
			if (note.getKey() >= 0) {
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note.getKey(), 100), tick));
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note.getKey(), 0), tick + ticks));
			}
			tick += ticks;
		}
		return sequence;
	}

	// Play ///////////////////////////////////////////////////////////////////

	/**
	 * Plays the selected notes, or the whole melody when none is selected.
	 */
	public void play() {
		if (synthesizer == null)
			synthesizer = new Synthesizer(Settings.getInt("meled.instrument", 0));
		int[] selected = noteList.getSelectedIndexes();
		Vector notes = melody.notes;
		if (selected.length > 0) {
			notes = new Vector();
			for (int i = 0; i < selected.length; i++)
				notes.add(melody.notes.get(selected[i]));
		}
		synthesizer.play(notes, melody.beat);
	}

	public void stop() {
		if (synthesizer != null)
			synthesizer.stop();
	}

	// Dialogs ////////////////////////////////////////////////////////////////

	public void showAbout() {
		AboutDialog dialog = new AboutDialog(this, true);
		dialog.setShowOnStartup(settings.showOnStartup);
		dialog.setVisible(true);
		Settings.setBoolean("meled.show.on.startup", settings.showOnStartup);
		Settings.save();
	}

	/** Edit menu of the IDE: type notes. */
	public void onAddNotes() {
		addNotes();
	}

	/** Edit menu of the IDE: name, version, format and composer of the melody. */
	public void onMelodyInfo() {
		InfoDialog dialog = new InfoDialog(frame);
		dialog.setValues(melody.name, melody.version, melody.format, melody.composer);
		dialog.setVisible(true);
	}

	/** Edit menu of the IDE: the preferences. */
	public void onPreferences() {
		new PreferencesDialog(frame).setVisible(true);
	}

	/** File menu of the IDE: import a MIDI file. */
	public void onImportMidi() {
		importFile(null);
	}

	/** File menu of the IDE: export a MIDI file. */
	public void onExportMidi() {
		export();
	}

	/**
	 * Asks for a file; the directory is kept in the settings under the given key.
	 */
	private File chooseFile(String titleKey, int mode, String directoryKey, String filter) {
		FileDialog dialog = new FileDialog(frame, Messages.translate(titleKey), mode);
		dialog.setDirectory(Settings.getString(directoryKey, "."));
		dialog.setFile(filter);
		dialog.setVisible(true);
		if (dialog.getFile() == null)
			return null;
		Settings.setString(directoryKey, dialog.getDirectory());
		Settings.save();
		return new File(dialog.getDirectory(), dialog.getFile());
	}

	public void showError(String text) {
		MessageDialog dialog = new MessageDialog(frame);
		dialog.setTitle(Messages.translate("dialog.error.title"));
		Label label = new Label(text);
		dialog.add(label);
		label.setBounds(12, 12, 276, 23);
		dialog.labels = new Label[] { label };
		dialog.button1.setLabel(Messages.translate("ok"));
		dialog.button1.setBounds(110, 60, 80, 24);
		dialog.button2.setVisible(false);
		dialog.button3.setVisible(false);
		dialog.setVisible(true);
	}

	// State //////////////////////////////////////////////////////////////////

	/**
	 * Fills the note list: each note with its octave, for example "*4 #c3.".
	 */
	public final void showMelody() {
		noteList.removeAll();
		for (int i = 0; i < melody.notes.size(); i++) {
			Note note = (Note) melody.notes.get(i);
			noteList.add(note.effect != null || note.isRest() ? note.toString() : "*" + note.octave + " " + note);
		}
		showStatus();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		showStatus();
	}

	private void showStatus() {
		statusLine.setText((melody.name.length() > 0 ? melody.name : Messages.translate("main.untitled"))
				+ (modified ? " *" : "") + "   " + Messages.translate("status.notes") + " " + melody.notes.size()
				+ "   " + Messages.translate("status.beat") + " " + melody.beat);
	}
}
