package velsato.tools.FontEdit;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

public final class GlyphCell extends ImageCanvas {
    /** Size of the displayed cell. */
    public int cellSize;
    public Glyph glyph;
    
    public final FontTableFrame frame;

    public final void update (Graphics graphics) { paint (graphics); }

    /**
     * Returns true only when the click lies inside this cell. Coordinates are in the grid's space,
     * because the listener sits on the grid.
     */
    public final boolean handleClick (MouseEvent e) {

        int clickX=0, clickY=0;
        int cellX=0, cellY=0;
        
        // Get the mouse position relative to the top-left corner of the
        // current container.
        clickX = e.getX();
        clickY = e.getY();
        
        // Get top left corner of the grid cell:
        cellX = this.getX();
        cellY = this.getY();
        
        // Check if the click hit this cell:
        if ((clickX < cellX) || (clickX > cellX+getWidth()) ||
            (clickY < cellY) || (clickY > cellY+getHeight())) {
            // Click was not on the cell, return immediately.
            return false;
        }
        
        // Select this glyph as the new selected glyph:
        frame.fontData.select (glyph);
        // Repaints the table and updates the editor so both show the new selection.
        frame.refresh();
        frame.editor.refreshEditor();
        return true;
    }
    
    /** Paints the glyph cell. */
    public final void paint (Graphics g) {
        // Create the glyph preview image:
        image = glyph.renderPreview(20);

        // Actually draw the glyph:
        g.drawImage(image, 0, 0, cellSize, cellSize, this);

        // Highlight the selection:
        if (glyph.equals(frame.fontData.selectedGlyph)) {
            // Drawn after the glyph, so the translucent color shades it rather than hiding it.
            g.setColor(FontTableFrame.getSelectionColor());
            g.fillRect(0, 0, cellSize, cellSize);
        }
    }
    
    /** Constructor. Creates a cell quadratically. */
    public GlyphCell(FontTableFrame frame, Glyph glyph, int cellSize) {
        // No image is given here; paint supplies one each time.
        super (null, cellSize, cellSize);
        this.frame    = frame;
        this.cellSize = cellSize;
        this.glyph    = glyph;
    }
    
}
