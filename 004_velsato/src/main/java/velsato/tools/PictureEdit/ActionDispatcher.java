package velsato.tools.PictureEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes button clicks to the editor by comparing the event source with each button field by
 * identity. The first match wins, and a source matching no button is ignored.
 */
public final class ActionDispatcher
        implements ActionListener {

    // Reference to picture-editor
    public final PictureEditor editor;

    /**
     * Create dispatcher of actions.
     */
    public ActionDispatcher(PictureEditor editor) {
        // Button fields are read from the editor on every event, so buttons created after this
        // dispatcher are still matched.
        this.editor = editor;
    }

    /**
     * Will be called when buttons will be clicked.
     */
    public final void actionPerformed(ActionEvent event) {
        // Get source of event
        Object source = event.getSource();

        // Do it
        if (source == editor.hideButton) {
            // Hide bottom and right panel
            editor.setPanelVisible(false);
        } else if (source == editor.openButton) {
            // Open another source
            PictureEditor.openFile(editor);
        } else if (source == editor.saveButton) // Save picture
        {
            editor.saveFile();
        } else if (source == editor.saveAsButton) // Save picture as
        {
            editor.saveFileAs();
        } else if (source == editor.printButton) // Print picture
        {
            editor.print();
        } else if (source == editor.exportButton) // Export picture
        {
            PictureEditor.exportFile(editor);
        } else if (source == editor.undoButton) // Undo command
        {
            editor.undo();
        } else if (source == editor.redoButton) // Redo command
        {
            editor.redo();
        } else if (source == editor.changeFontButton) // Change font
        {
            // A button click supplies no arguments, so both extra parameters are null.
            PictureEditor.changeFont(editor, null, null);
        } else if (source == editor.cutButton) // Cut command
        {
            editor.cut();
        } else if (source == editor.copyButton) // Copy command
        {
            editor.copy();
        } else if (source == editor.pasteButton) // Paste command
        {
            editor.paste();
        } else if (source == editor.deleteButton) // Delete command
        {
            editor.delete();
        } else if (source == editor.selectAllButton) // Select all command
        {
            editor.selectAll();
        } else if (source == editor.rotateButton) // Rotate command
        {
            PictureEditor.rotate(editor);
        } else if (source == editor.zoomInButton) // Zoom in command
        {
            PictureEditor.zoomIn(editor);
        } else if (source == editor.zoomOutButton) // Zoom out command
        {
            PictureEditor.zoomOut(editor);
        } else if (source == editor.fitButton) // Fit command
        {
            PictureEditor.fit(editor);
        } else if (source == editor.actualSizeButton) // Use actual size command
        {
            PictureEditor.actualSize(editor);
        } else if (source == editor.resetButton) // Reset command
        {
            PictureEditor.reset(editor);
        } else if (source == editor.showGridButton) // Show grid
        {
            editor.setGridVisible(true);
        } else if (source == editor.hideGridButton) // Hide grid
        {
            editor.setGridVisible(false);
        } else if (source == editor.clearButton) // Clear command
        {
            PictureEditor.clear(editor);
        } else if (source == editor.newButton) // New picture command
        {
            editor.newPicture();
        } else if (source == editor.boldButton) // Apply bold
        {
            editor.bold();
        } else if (source == editor.italicButton) // Apply italic
        {
            PictureEditor.italic(editor);
        } else if (source == editor.closeAllButton) // Close all windows
        {
            editor.closeAll();
        } else if (source == editor.showButton) // Show panel command
        {
            editor.setPanelVisible(true);
        } else if (source == editor.refreshButton) // Refresh inner canvas
        {
            // Refresh only repaints the canvas and changes no editor state.
            editor.canvas.repaint();
        } else if (source == editor.selectToolButton)    // Tool command
        {
            // The four tool buttons map to tool indices 0 to 3 in order.
            PictureEditor.selectTool(editor, PictureEditor.TOOL_SELECT);
        } else if (source == editor.pencilToolButton)    // Tool command
        {
            PictureEditor.selectTool(editor, PictureEditor.TOOL_PENCIL);
        } else if (source == editor.lineToolButton)    // Tool command
        {
            PictureEditor.selectTool(editor, PictureEditor.TOOL_LINE);
        } else if (source == editor.textToolButton)    // Tool command
        {
            PictureEditor.selectTool(editor, PictureEditor.TOOL_TEXT);
        }
    }
}
