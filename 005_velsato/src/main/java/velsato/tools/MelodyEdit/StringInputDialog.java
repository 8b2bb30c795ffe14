/*
 * Shows a fixed-size AWT dialog with a text field, three mutually exclusive mode options and OK
 * and Cancel buttons, all placed by absolute coordinates. The constructor computes widths from the
 * font so the options fit side by side. addNotify shifts everything by the window insets once the
 * peer exists, and setVisible centres the dialog on its owner. Callers read confirmed, inputText
 * and selectedMode after the dialog closes; OK copies the field text, while Cancel and the window
 * close box leave inputText as it was.
 */
package velsato.tools.MelodyEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class StringInputDialog extends Dialog {
  /**
   * Guards addNotify so the inset correction is applied only once, even if the peer is created
   * again.
   */
  public boolean laidOut = false;

  public String inputText = "";

  public boolean confirmed = false;

  public Button okButton = new Button(Messages.translate("ok"));

  public Button cancelButton = new Button(Messages.translate("cancel"));

  public TextField inputField = new TextField();

  public CheckboxGroup modeGroup = new CheckboxGroup();

  public Checkbox addOption = new Checkbox(Messages
      .translate("dialog.string.input.add"), false, modeGroup);

  public Checkbox insertOption = new Checkbox(Messages
      .translate("dialog.string.input.insert"), false, modeGroup);

  public Checkbox appendOption = new Checkbox(Messages
      .translate("dialog.string.input.append"), false, modeGroup);

  public Font dialogFont = new Font("Dialog", Font.PLAIN, 12);

  public StringInputDialog(final Frame owner, final boolean modal,
      boolean insertVisible, final int mode) {
    super(owner, modal);
    setTitle(Messages.translate("dialog.string.input.title"));

    this.setLayout(null);
    this.setResizable(false);

    this.setFont(dialogFont);
    this.setVisible(false);

    this.add(inputField);

    this.add(addOption);
    // Mode 0 checks the add option, 1 insert and 2 append; any other value leaves no option
    // checked, and selectedMode then returns -1.
    addOption.setState(mode == 0);
    // Each option is as wide as its label plus 30 pixels, and rightBorder accumulates from the
    // 12-pixel left margin to the end of the last option.
    final int addWidth = getFontMetrics(dialogFont).stringWidth(
        addOption.getLabel()) + 30;
    int rightBorder = 12 + addWidth;

    int insertWidth = getFontMetrics(dialogFont).stringWidth(
        insertOption.getLabel()) + 30;
    rightBorder += insertWidth;

    int appendWidth = getFontMetrics(dialogFont).stringWidth(
        appendOption.getLabel()) + 30;
    rightBorder += appendWidth;

    addOption.setBounds(12, 60, addWidth, 24);
    this.add(insertOption);
    insertOption.setState(mode == 1);
    insertOption.setBounds(12 + addWidth, 60, insertWidth, 24);
    // The insert option is still shown but disabled when insertVisible is false; mode 1 can still
    // preselect it.
    insertOption.setEnabled(insertVisible);
    this.add(appendOption);
    appendOption.setState(mode == 2);
    appendOption.setBounds(12 + addWidth + insertWidth, 60, appendWidth, 24);
    // room for the gap and both buttons right of the options
    this.setSize(rightBorder + 30 + 85 + 10 + 85 + 12, 96);

    // Uses the width set just above, so the field spans the dialog minus a 12-pixel margin on each
    // side.
    inputField.setBounds(12, 24, this.getWidth() - 24, 24);

    this.add(okButton);
    // Right-aligns both 85-pixel buttons: OK ends 107 pixels from the right edge and Cancel ends
    // 12 pixels from it, leaving a 10-pixel gap between them.
    okButton.setBounds(this.getWidth() - 192, 60, 85, 24);

    this.add(cancelButton);
    cancelButton.setBounds(this.getWidth() - 97, 60, 85, 24);

    this.addWindowListener(new WindowAdapter() {
      public final void windowClosing(final WindowEvent e) {
        if (e.getSource() == StringInputDialog.this)
          StringInputDialog.this.cancel();
      }

    });

    ActionListener al = new ActionListener() {
      public final void actionPerformed(final ActionEvent e) {
        Object s = e.getSource();
        if (s == okButton)
          StringInputDialog.this.confirm();
        if (s == cancelButton)
          StringInputDialog.this.cancel();
      }
    };

    okButton.addActionListener(al);
    cancelButton.addActionListener(al);
  }

  public final int selectedMode() {
    Checkbox cb = modeGroup.getSelectedCheckbox();
    if (cb == addOption)
      return 0;
    if (cb == insertOption)
      return 1;
    if (cb == appendOption)
      return 2;
    return -1;
  }

  public final void addNotify() {
    // The intended size is read before the peer exists; afterwards the insets are known and are
    // added, so the content area keeps that size.
    Dimension d = getSize();
    super.addNotify();
    if (laidOut)
      return;
    setSize(getInsets().left + getInsets().right + d.width, getInsets().top
        + getInsets().bottom + d.height);
    Component[] c = getComponents();
    for (int i = 0; i < c.length; i++) {
      Point p = c[i].getLocation();
      // Components were placed relative to the window's top-left corner, so each one is pushed
      // below the title bar and right of the left border.
      p.translate(getInsets().left, getInsets().top);
      c[i].setLocation(p);
    }
    laidOut = true;
  }

  public final void setVisible(final boolean v) {
    if (v) {
      // For a 400-pixel-wide owner at x=100 and a 300-pixel-wide dialog, x becomes 100 + 50 = 150;
      // y is centred the same way.
      Rectangle parBounds = getParent().getBounds();
      Rectangle bounds = getBounds();
      this.setLocation(parBounds.x + (parBounds.width - bounds.width) / 2,
          parBounds.y + (parBounds.height - bounds.height) / 2);
    }
    super.setVisible(v);
  }

  private void close() {
    // Any exception from hiding or disposing is ignored; confirmed and inputText are already set
    // before this runs.
    try {
      setVisible(false);
      dispose();
    } catch (Exception e) {
    }
  }

  public final void confirm() {
    confirmed = true;
    inputText = inputField.getText();
    close();
  }

  public final void cancel() {
    confirmed = false;
    close();
  }

}
