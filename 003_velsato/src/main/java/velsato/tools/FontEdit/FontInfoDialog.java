/*
 * Shows a modal AWT dialog with read-only facts about a font: name, path, size in pixels, file
 * size, type, character count and file date. Components sit at fixed coordinates under a null
 * layout, and addNotify shifts them once by the window insets and grows the dialog to match.
 * showInfo fills in the values, sizes several value labels to their text, and widens the dialog
 * for a long name or path. setVisible centers the dialog over its owner; the close button hides
 * and disposes it, and closing the window frame disposes it.
 */
package velsato.tools.FontEdit;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public final class FontInfoDialog extends Dialog {

    // Strings for font types
    private static final String typeProject = Messages.get("dialog.info.type.project");
    private static final String typeFontdef8 = Messages.get("dialog.info.type.fontdef8");
    private static final String typeFontdef16 = Messages.get("dialog.info.type.fontdef16");
    private static final String typeFontdef16V2 = Messages.get("dialog.info.type.fontdef16.v2");
    private static final String typeBdf = Messages.get("dialog.info.type.bdf");
    private static final String typeTtf = Messages.get("dialog.info.type.ttf");

    // Fonts
    private static final Font boldFont = new Font("SansSerif", Font.BOLD, 12);
    private static final Font plainFont = new Font("SansSerif", Font.PLAIN, 12);

    // Graphical input elements
    public Button closeButton = new Button(Messages.get("close"));

    public Label nameLabel = new Label(Messages.get("dialog.info.name"));
    public Label nameValue = new Label();
    public Label pathLabel = new Label(Messages.get("dialog.info.path"));
    public Label pathValue = new Label();
    public Label sizeLabel = new Label(Messages.get("dialog.info.size"));
    public Label sizeValue = new Label();
    public Label typeLabel = new Label(Messages.get("dialog.info.type"));
    public Label typeValue = new Label();
    public Label charsLabel = new Label(Messages.get("dialog.info.number.chars"));
    public Label charsValue = new Label();
    public Label fileSizeLabel = new Label(Messages.get("dialog.info.filesize"));
    public Label fileSizeValue = new Label();
    public Label dateLabel = new Label(Messages.get("dialog.info.date"));
    public Label dateValue = new Label();

    /**
     * Set by addNotify after the inset shift, so later calls do not shift the components again.
     */
    public boolean laidOut = false;

    // Constructor
    public FontInfoDialog(Frame owner) {
        super(owner, true);

        setTitle(Messages.get("dialog.info.title"));
        // With no layout manager, the setBounds coordinates below are final and are measured
        // before the insets are added.
        setLayout(null);
        setSize(300, 228);
        // Calls the overridden setVisible with false, which skips the centering step.
        setVisible(false);

        add(closeButton);
        closeButton.setBounds(12, 192, 70, 24);

        // Labels
        add(nameLabel);
        nameLabel.setFont(boldFont);
        nameLabel.setBounds(12, 0, 48, 24);
        add(pathLabel);
        pathLabel.setFont(boldFont);
        pathLabel.setBounds(12, 24, 48, 24);
        add(sizeLabel);
        sizeLabel.setFont(boldFont);
        sizeLabel.setBounds(12, 48, 48, 24);
        add(typeLabel);
        typeLabel.setFont(boldFont);
        typeLabel.setBounds(12, 72, 48, 24);
        add(charsLabel);
        charsLabel.setFont(boldFont);
        charsLabel.setBounds(12, 96, 128, 24);
        add(dateLabel);
        dateLabel.setFont(boldFont);
        dateLabel.setBounds(12, 120, 48, 24);

        // Information fields
        add(nameValue);
        nameValue.setFont(plainFont);
        nameValue.setBounds(60, 0, 48, 24);
        add(pathValue);
        pathValue.setFont(plainFont);
        pathValue.setBounds(60, 24, 48, 24);
        add(sizeValue);
        sizeValue.setFont(plainFont);
        sizeValue.setBounds(60, 48, 60, 24);
        add(fileSizeValue);
        fileSizeValue.setFont(plainFont);
        fileSizeValue.setBounds(210, 48, 60, 24);
        add(typeValue);
        typeValue.setFont(plainFont);
        typeValue.setBounds(60, 72, 36, 24);
        add(charsValue);
        charsValue.setFont(plainFont);
        charsValue.setBounds(140, 96, 140, 24);
        add(fileSizeLabel);
        fileSizeLabel.setFont(boldFont);
        fileSizeLabel.setBounds(132, 48, 70, 24);
        add(dateValue);
        dateValue.setFont(plainFont);
        dateValue.setBounds(60, 120, 50, 24);

        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                Object o = e.getSource();
                // Only a closing event whose source is this dialog leads to disposal.
                if (o == FontInfoDialog.this) {
                    disposeDialog();
                }
            }
        });

        ActionListener al = new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                if (source == closeButton) {
                    closeAndHide();
                }
            }
        };
        closeButton.addActionListener(al);
    }

    // Shows a font information
    public final void showInfo(String name, String path, int type, int size, int numChars) {
        nameValue.setText(name);
        // Widths come from the metrics of the dialog's own font plus a 5-pixel margin; 24 matches
        // the row height used in the layout.
        int nameWidth = getFontMetrics(getFont()).stringWidth(name) + 5;
        nameValue.setSize(nameWidth, 24);

        // These defaults mean no date and no file size, and they stay in place when the path is
        // null or empty.
        long lastModified = 0;
        int fileSize = -1;
        if (path != null && path.length() != 0) {
            try {
                File file = new File(path);
                // File.lastModified and File.length return 0 for a missing file, so neither the
                // date nor the file size text is updated in that case.
                lastModified = file.lastModified();
                fileSize = (int) file.length();
            } catch (Exception e) {
                fileSizeValue.setText("---");
            }
            // Only a positive size is shown; for a zero-length or missing file the label keeps its
            // earlier text.
            if (fileSize > 0) {
                fileSizeValue.setText(fileSize + " " + Messages.get("bytes"));
                fileSizeValue.setSize(getFontMetrics(getFont()).stringWidth(fileSizeValue.getText()) + 5, 24);
            }
        } else {
            // A missing path is shown as --- in both the path field and the file size field.
            path = "---";
            fileSizeValue.setText("---");
        }

        pathValue.setText(path);
        int pathWidth = getFontMetrics(getFont()).stringWidth(path) + 5;
        pathValue.setSize(pathWidth, 24);
        sizeValue.setText(size + " " + Messages.get("pixels"));
        String typeString;
        // Codes: 0 project, 1 fontdef16, 2 fontdef8, 3 fontdef16 v2, 4 BDF, 5 TTF; any other value
        // shows ---.
        switch (type) {
            case 0:
                typeString = typeProject;
                break;
            case 1:
                typeString = typeFontdef16;
                break;
            case 2:
                typeString = typeFontdef8;
                break;
            case 3:
                typeString = typeFontdef16V2;
                break;
            case 4:
                typeString = typeBdf;
                break;
            case 5:
                typeString = typeTtf;
                break;
            default:
                typeString = "---";
        }
        typeValue.setSize(getFontMetrics(getFont()).stringWidth(typeString) + 5, 24);
        typeValue.setText(typeString);
        charsValue.setText(String.valueOf(numChars));

        // The date is formatted in the default locale as a full date, a dash, and then a short
        // time.
        if (lastModified > 0) {
            Date now = new Date(lastModified);
            String dateString = DateFormat.getDateInstance(DateFormat.FULL).format(now) + " - ";
            dateString += DateFormat.getTimeInstance(DateFormat.SHORT).format(now);
            dateValue.setSize(getFontMetrics(getFont()).stringWidth(dateString) + 5, 24);
            dateValue.setText(dateString);
        }

        // Only the name and path widths set the dialog width. Values start at x=60, so the dialog
        // grows once a width exceeds 240; for example, a 305-pixel path gives a width of 365.
        int maxWidth = Math.max(nameWidth, pathWidth);

        int w = 300;
        if (maxWidth > w - 60) {
            w = maxWidth + 60;
        }
        int h = 228;
        setSize(w, h);
    }

    // Is called before showing the dialog, shifts components by the insets once
    @Override
    public final void addNotify() {
        // The size is read before super.addNotify, which creates the native peer so that getInsets
        // returns the real frame borders.
        Dimension dialogSize = getSize();
        super.addNotify();
        if (laidOut) {
            return;
        }
        Insets insets = getInsets();
        // Example: insets of 4 left, 4 right, 30 top and 4 bottom turn 300 by 228 into 308 by 262,
        // and every component moves 4 right and 30 down.
        setSize(insets.left + insets.right + dialogSize.width, insets.top + insets.bottom + dialogSize.height);
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point point = components[i].getLocation();
            point.translate(insets.left, insets.top);
            components[i].setLocation(point);
        }
        laidOut = true;
    }

    // Disposes the dialog
    public final void disposeDialog() {
        // Any exception thrown by dispose is swallowed, so closing does not propagate errors to
        // the caller.
        try {
            dispose();
        } catch (Exception e) {
        }
    }

    // This is to show the dialog centered on its parent
    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            // Centering example: for a parent 600 wide at x=100 and a dialog 300 wide, x becomes
            // 100 + (600-300)/2 = 250. A dialog larger than its parent is placed left of or above
            // it.
            Rectangle rect = this.getParent().getBounds();
            Rectangle dialogRect = this.getBounds();
            int newX = rect.x + (rect.width - dialogRect.width) / 2;
            int newY = rect.y + (rect.height - dialogRect.height) / 2;
            this.setLocation(newX, newY);
        }
        super.setVisible(visible);
    }

    // This is to close and hide the dialog
    public final void closeAndHide() {
        // Hides the dialog first and then disposes it, releasing its native resources.
        setVisible(false);
        disposeDialog();
    }
}
