/*
 * A text field that keeps only text that parses as an int, restoring the last valid text when an
 * edit does not parse, and optionally clamping the value into a range when Enter is pressed. Text
 * events are handled directly by textValueChanged, which forwards them to the other registered
 * text listeners only while acceptingInput is true.
 */
package velsato.tools.MelodyEdit;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public final class IntegerField extends TextField implements TextListener,
    KeyListener
{
  public int minValue;

  public int maxValue;

  private String lastValidText;

  private int lastValidValue;

  /**
   * Cleared by applyText when called with notify false, and set again by setText and by any key
   * press; while false, valid text still updates lastValidValue but is not forwarded.
   */
  private boolean acceptingInput;

  public IntegerField(int minValue, int maxValue)
  {
    this();
    super.addKeyListener(this);
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public IntegerField()
  {
    this.lastValidText = null;
    this.acceptingInput = true;
    super.addTextListener(this);
  }

  @Override
  public final void processTextEvent(TextEvent event)
  {
    this.textValueChanged(event);
  }

  public final void applyText(String text, boolean notify)
  {
    try
    {
      this.acceptingInput = notify;
      this.lastValidValue = Integer.parseInt(text);
      this.lastValidText = text;
      super.setText(text);
    }
    catch (NumberFormatException e)
    {
      ;
    }
  }

  @Override
  public final void setText(String text)
  {
    this.applyText(text, true);
  }

  public final void textValueChanged(TextEvent event)
  {
    String text;
    if ((text = this.getText()) != null && text.length() > 0)
    {
      try
      {
        this.lastValidValue = Integer.parseInt(text);
        this.lastValidText = text;
        if (this.acceptingInput)
        {
          TextListener[] listeners;
          int i = (listeners = this.getTextListeners()).length - 1;

          // index 0 is this field itself
          while (i > 0)
          {
            listeners[i].textValueChanged(event);
            --i;
          }
        }
      }
      catch (NumberFormatException e)
      {
        // Reverts to the last text that parsed, without forwarding the event; if nothing has
        // parsed yet, lastValidText is null, parsing it fails inside applyText and the invalid
        // text stays.
        this.applyText(this.lastValidText, false);
        if (this.lastValidText != null)
        {
          this.setCaretPosition(this.lastValidText.length());
          return;
        }
      }
    }
  }

  public final void keyPressed(KeyEvent event)
  {
    int keyCode = event.getKeyCode();
    this.acceptingInput = true;
    switch (keyCode)
    {
      // Enter clamps the value to the range, if one is set
      case 10:
        // Both bounds at 0 means no range; with min 1 and max 10, a stored value of 15 becomes 10
        // and 0 becomes 1.
        if (this.minValue != 0 || this.maxValue != 0)
        {
          if (this.lastValidValue < this.minValue)
          {
            this.setText(String.valueOf(this.minValue));
          }
          else if (this.lastValidValue > this.maxValue)
          {
            this.setText(String.valueOf(this.maxValue));
            return;
          }
        }
    }
  }

  public final void keyTyped(KeyEvent event)
  {
  }

  public final void keyReleased(KeyEvent event)
  {
  }
}
