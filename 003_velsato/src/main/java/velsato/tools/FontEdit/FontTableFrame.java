package velsato.tools.FontEdit;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Window that lists the font's glyphs in a grid of 20 cells per row, each 22 pixels square, with a
 * status bar below.
 */
public final class FontTableFrame extends Frame 
{
    /** The enclosed font editor. */
    public EditorContext editor;
    
    private static final Color SELECTION_COLOR = new Color (192, 192, 192, 100);

    /** Component containing the font's glyphs. */
    public GlyphGrid grid;

    /** Scroll pane around <CODE>GlyphGrid</CODE>. */
    public GlyphScrollPane scrollPane;
    
    /** The displayed font. */
    public FontDocument fontData;

    /** Number of lines in the dialog window. */
    private static int rowCount = 13;
    
    /** Number of glyphs in one line of the window. */
    private int cellsPerRow;
    
    /** Status bar. */
    public ProgressCanvas statusBar;

    /** Set once addNotify() has shifted the components by the insets. */
    public boolean layoutDone = false;
    
    public FontTableFrame(FontDocument fontData, EditorContext editor) {
        this.editor = editor;
        // With no font data, only editor is set. Grid, scroll pane and status bar stay null.
        if (fontData == null) return;
        this.fontData = fontData;
        setTitle (FontEditResources.getString ("dialog.fonttable.title") +
                             " - " + fontData.name);
                             
        setBackground (new Color (192, 192, 192));
        
        setIconImage (editor.owner.getIconImage());

        setLayout (new BorderLayout());
        setResizable (false);
        setVisible (false);

        // Must be set before GlyphGrid is built, because the grid passes it to each cell as the
        // cell size.
        cellsPerRow = 20;


        // Current font size:
        int fontSize = fontData.size();
        
        // Required max number of table rows:
        int neededRows = (fontSize+cellsPerRow-1) / cellsPerRow;
        
        // Show all rows for fonts with fewer than 255 glyphs.
        if (fontSize < 255) {
            rowCount = neededRows;
        } else {
            // For 255 or more glyphs 13 rows are shown.
            rowCount = 13;
        }
        
        this.getInsets();
        
        // Current window size (including scroll pane):
        int width  = 440;
        // For 5 rows this is 4 + 5*22 = 114 pixels.
        int height = 4 + rowCount*22;
        
        // Size of the glyph grid (including the margins):
        int gridWidth  = width;
        int gridHeight = 22*((fontSize+cellsPerRow-1) / cellsPerRow);
        
        // Does the grid need a vertical scroll bar?
        boolean needScrollbar = (gridHeight > height-4);

        // Create the grid:
        grid = new GlyphGrid();
        grid.setSize(gridWidth, gridHeight);
        
        // Create the scroll pane:
        scrollPane = new GlyphScrollPane(this, grid);

        // Determine window size:
        if (needScrollbar) {
            // 20 pixels leave room for the vertical bar, 4 pixels for the border only.
            gridWidth += 20; // + scroll bar
        } else {
            gridWidth += 4;
        }

        // Create a status bar for the cursor position:
        statusBar = new ProgressCanvas (24, false);
        // The 24 passed here matches the 24 added to the window height below.
        this.add (statusBar, BorderLayout.SOUTH);
        
        // Add the components:
        this.add (scrollPane, BorderLayout.CENTER);

        // Set scroll pane size to window size (without status bar):
        scrollPane.setSize(gridWidth, height);
        
        // Set window size (including status bar):
        this.setSize(gridWidth, height + 24);
        addWindowListener(new WindowAdapter () {
            public final void windowClosing (WindowEvent e) {
                Object o = e.getSource();
                // Closing hides and disposes the frame; editor.windowPosition is still updated on
                // every move.
                if (o == FontTableFrame.this) FontTableFrame.this.close();
            }
        });
        addComponentListener(new ComponentAdapter () {
            public final void componentMoved (ComponentEvent e) {
                // Keeps the last position in the editor so the next setVisible(true) reopens the
                // window there.
                FontTableFrame.savePosition (FontTableFrame.this);
            }
        });
    }

    private void storeWindowPosition() {
        editor.windowPosition.x = this.getX();
        editor.windowPosition.y = this.getY();
    }  
    
    /** Sets new font data; closes the window if there is none. */
    public final void setFontData (FontDocument fontData) {
        this.fontData = fontData;
        if (fontData == null) { close(); return; }
        setTitle (FontEditResources.getString ("dialog.fonttable.title") +
                             " - " + fontData.name);
        // Current font size:
        int fontSize = fontData.size();
        
        // Required max number of table rows:
        int neededRows = (fontSize+cellsPerRow-1) / cellsPerRow;
        
        // Show all rows for fonts with fewer than 255 glyphs, else 13 rows.
        if (fontSize < 255) {
            rowCount = neededRows;
        } else {
            // Like the constructor, this shows 13 rows for large fonts.
            rowCount = 13;
        }
        
        // Current window size (including scroll pane):
        int width  = 440;
        int height = 4 + rowCount*22;
        
        // Size of the glyph grid (including the margins):
        int gridWidth  = width;
        int gridHeight = 22*((fontSize+cellsPerRow-1) / cellsPerRow);
        
        // Does the grid need a vertical scroll bar?
        boolean needScrollbar = (gridHeight > height-4);

        // Create the grid:
        grid = new GlyphGrid();
        // The scroll pane holds one child, so the new grid replaces the old one.
        scrollPane.setContent(grid);
        grid.setSize(gridWidth, gridHeight);
        
        // Determine window size:
        if (needScrollbar) {
            gridWidth += 20; // + scroll bar
        } else {
            gridWidth += 4;
        }

        // Set scroll pane size to window size (without status bar):
        scrollPane.setSize(gridWidth, height);
        
        // Set window size (including status bar):
        this.setSize(gridWidth, height + 24);
    }

    public static void savePosition (FontTableFrame that) {
        that.storeWindowPosition();
    }

    /** Sets the size of the content area, adding the insets. */
    public final void setSize (int width, int height) {
        Insets insets = getInsets();
        super.setSize (width+insets.left+insets.right, height+insets.top+insets.bottom);
    }
    
    /** Places the window at the saved position before showing it. */
    public final void setVisible (boolean visible) {
        if (visible) {
            // Get the saved position:
            int x = editor.windowPosition.x;
            int y = editor.windowPosition.y;

            // Determine the location of the Window:
            if ( x==-1 && y==-1 ) {
                setLocationRelativeTo(editor.owner);   // center on the main window on the screen
            } else {
                setLocation(x, y);  // set to original position
            }
            editor.windowPosition.x = x;
            editor.windowPosition.y = y;
        }
        super.setVisible (visible);
    }
    
     public final void refresh () {
        grid.repaint();
    }

     public final void close() {
         setVisible (false);
         try { dispose(); } catch (Exception e) { }
    }

    /** Shifts the components by the insets once the peer exists. */
    public final void addNotify() {
        // Read before the peer exists, so the size does not yet include any insets.
        Dimension size = getSize();
        super.addNotify();
        // Runs once per frame, so a peer created again after dispose does not add the insets
        // twice.
        if (layoutDone) return;
        Insets insets = getInsets();
        setSize(size.width, size.height);
        Component[] components = getComponents();
        for (int i=0; i<components.length; i++) {
            Point location = components[i].getLocation();
            location.translate(insets.left, insets.top);
            components[i].setLocation(location);
        }
        layoutDone = true;
    }
    
    public static int getCellsPerRow (FontTableFrame that) {
        return that.cellsPerRow;
    }
    
    public static Color getSelectionColor() {
        return SELECTION_COLOR;
    }
    
    final class GlyphGrid extends Canvas implements MouseListener {
        
        /** Vector containing all glyph cells. */
        public Vector cells = new Vector();
    
        /**
         * Paints without first clearing the background.
         */
        public final void update (Graphics graphics) { paint (graphics); }

        public final void mousePressed (MouseEvent e) {
            // Find affected cell and forward click to it.
            for (int i=0; i<cells.size(); i++) {
                // The first cell that accepts the click wins. Edges are inclusive, so a click on a
                // shared border goes to the lower index.
                if (((GlyphCell)cells.get(i)).handleClick(e)) break;
            }
        }

        public final void mouseClicked (MouseEvent e) {}
        public final void mouseReleased (MouseEvent e) {}
        public final void mouseEntered (MouseEvent e) {}
        public final void mouseExited  (MouseEvent e) {}

        /**
        * Adds the specified component to the end of the vector of glyph cells
        * of this grid.
        */
        private void addCell(Component comp) { 
            cells.add(comp); 
        }
        
        /** Paints the glyph table */
        public final void paint (Graphics graphics) {
            Graphics clipped;
            Component comp;
            
            // Paint the glyphs:
            for (int i=0; i<cells.size(); i++) {
                // Optimize rendering by using clipping rectangle:
                comp = (Component)cells.get(i);
                // The new Graphics is translated to the cell's origin, so each cell paints at 0,0.
                clipped = graphics.create(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
                comp.paint(clipped);
                clipped.dispose();
            }
            
            // Display character code of new selection:
            Glyph curr = fontData.selectedGlyph;
            // The status bar text is refreshed on every repaint.
            if (curr!=null) {
                statusBar.setText(FontEditResources.getMessage("dialog.fonttable.selected.char") + " " + curr.getUnicodeEscape());
            } else {
                statusBar.setText("");
            }
        }
            
        /** Constructor, adds the glyph cells. */
        public GlyphGrid() {
            GlyphCell cell;
            Glyph glyph;
            
            // Current font size:
            int fontLength = fontData.size();
            
            // Determine cell coordinates (cellNum = cellRow * cellsPerRow + cellColumn):
            // Create glyph cells and add them to the grid:
            for (int i=0, cellRow=-1, cellColumn=0; i<fontLength; i++) {
                // For example, index 23 is row 1, column 3, placed at 66,22.
                if (i%20==0) {
                    cellColumn = 0;
                    cellRow++;
                } else {
                    cellColumn += 22;
                }

                // Get glyph:
                glyph = fontData.glyphAt(i);
                // Create a glyph cell for this glyph:
                cell = new GlyphCell(FontTableFrame.this, glyph, getCellsPerRow(FontTableFrame.this));
                // Bounds are 22 pixels, but the cell size is cellsPerRow, 20, so a 2-pixel margin
                // remains.
                cell.setBounds(cellColumn, cellRow * 22, 22, 22);
                // Add the new cell to the grid:
                addCell(cell);
            }

            // Set the mouse listener to this component:
            addMouseListener(this);
        }
    }
}
