/*
 * A text box drawn on a CanvasScreen. With Config.keyboardMode non-zero, a single-row field is
 * edited in place by cycling through the characters of a key. Otherwise FIRE opens
 * TextEditorScreen, whose result comes back as a String through trigger. value and cursorPos hold
 * the text and insertion point, while lastKey and cycleIndex carry an unfinished key cycle from
 * one press to the next. paintText records the box bounds and scroll offset that dispatchPress
 * later uses to map a pointer press to a cursor position. Every edit notifies the listener with
 * this field.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/** A text input box */
public final class TextInputField extends TriggerItem implements Listener
{
  private String initialText;
  public String value;
  public int rows;

  private int maxLength;
  private int constraints;

  /**
   * Insertion index into value, from 0 to value.length(). The character just before it is the one
   * that gets deleted, replaced or highlighted.
   */
  private int cursorPos;
  /**
   * Index into the pressed key's character set that the next press inserts; wraps to 0 after the
   * last character.
   */
  private int cycleIndex;
  /**
   * Copy of the previous key press. When it is non-null, another press of the same key replaces
   * the character before the cursor.
   */
  private KeyEvent lastKey;
  /**
   * Index of the first character shown, as returned by drawWrappedText. dispatchPress measures
   * pointer positions from it.
   */
  private int scrollOffset;
  /**
   * When set, the character just typed in a password field stays visible. Any key action or loss
   * of focus clears it.
   */
  private boolean showingChars;

  /**
   * Bounds of the text area, recorded by paintText and used by dispatchPress for hit testing.
   */
  private int textX;
  private int textY;
  private int textWidth;
  private int textHeight;

  public String[] labelLines;

  public TextInputField(CanvasScreen screen, Listener listener, String label, String text, int maxLength, int constraints)
  {
    super(screen, listener, label);
    reset(text, maxLength, constraints, 1);
  }

  public TextInputField(CanvasScreen screen, Listener listener, String label, String text, int maxLength, int constraints, int lines)
  {
    super(screen, listener, label);
    reset(text, maxLength, constraints, lines);
  }

  /**
   * A null text becomes "", and the cursor goes to the end of the text. initialText is kept so
   * that reset() can restore it.
   */
  private void reset(String text, int maxLength, int constraints, int lines)
  {
    this.initialText = text;
    this.value = initialText;
    this.maxLength = maxLength;
    this.constraints = constraints;
    this.rows = lines;

    if (this.value == null) { this.value = ""; }
    this.cursorPos = this.value.length();
    this.cycleIndex = 0;
    this.lastKey = null;
    this.scrollOffset = 0;
    this.showingChars = false;
  }

  public final void paintText(Graphics g, int x, int y, boolean focused)
  {
    if (!focused) { showingChars = false; }
    if (textPainted) { return; }

    super.paintText(g, x, y, focused);

    int width;
    int height;

    // Moves the box down to the last rows of the item's rowCount rows, less half a row and the
    // padding. With rowCount 3 and rows 1 that is two rows down.
    y += (Constants.rowHeight * (rowCount - rows)) - (Constants.rowHeight / 2) - Constants.padding;
    // The box is wide enough for maxLength '*' characters, capped at the content width; maxLength
    // 20 with 6-pixel stars gives 120.
    width = maxLength * font.charWidth('*');
    if (width > screen.content.width)
    {
      width = screen.content.width;
    }
    height = (Constants.rowHeight * rows) + (Constants.padding * 2);

    textX = x + Constants.padding;
    textY = y + Constants.padding;
    textWidth = width - (Constants.padding * 2);
    textHeight = Constants.rowHeight * rows;

    // The white fill is drawn only in text input mode; otherwise the background is left as it is.
    if (Minuet.textInputMode)
    {
      g.setColor(Constants.colorWhite);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    g.setColor(0);

    String t = getDisplayText();
    if ((t != null) && (t.length() > 0))
    {
      g.setFont(font);

      if ((Minuet.textInputMode && focused) || (rows > 1))
      {
        // While a key cycle is pending, the character before the cursor is highlighted because the
        // next press of that key will replace it.
        if (lastKey != null)
        {
          String c = t.substring(cursorPos - 1, cursorPos);
          int xOffset = font.stringWidth(t.substring(0, cursorPos - 1));
          int cursorWidth = font.stringWidth(c);
          
          g.setColor(Constants.colorHighlight);
          g.fillRect(textX + xOffset, textY, cursorWidth, textHeight - 1);
          g.setColor(0);
        }

        // Stores the offset drawWrappedText returns for this cursorPos, so that later paints and
        // pointer presses start from the same first character.
        scrollOffset = Painter.drawWrappedText(g, t, textX, textY, textWidth, textHeight, scrollOffset, cursorPos);
      }
      else
      {
        // A single-row field drawn outside focused text input mode is clipped instead of wrapped.
        Painter.drawClippedText(g, t, textX, textY, textWidth, textHeight);
      }
    }

    if ((Minuet.textInputMode) && focused)
    {
      Painter.drawSunkenBorder(g, x, y, width, height);
    }
    else
    {
      g.drawRect(x, y, width - 1, height - 1);
    }
  }

  public final boolean onKeyAction(KeyEvent keyEvent)
  {
    showingChars = false;

    // Direct typing applies only to single-row fields when multi-tap input is on; other fields
    // open TextEditorScreen on FIRE.
    if ((Config.keyboardMode != 0) && (rows <= 1))
    {
      // Clearing lastKey and cycleIndex ends any key cycle, so the next press starts a new
      // character.
      lastKey = null;
      cycleIndex = 0;

      if (keyEvent.gameAction != Canvas.FIRE)
      {
        // Non-FIRE actions are consumed here. FIRE falls through and returns false on fields
        // edited in place.
        return true;
      }
    }
    else
    {
      // FIRE opens the full-screen editor
      if (keyEvent.gameAction == Canvas.FIRE)
      {
        Minuet.showNewScreen(new TextEditorScreen(this, value, maxLength, constraints));
        return true;
      }
    }

    return false;
  }

  public final boolean onKeyPress(KeyEvent keyEvent)
  {
    boolean changeMade = false;

    if ((Config.keyboardMode != 0) && (rows <= 1))
    {
      // Works on a copy so that setting its text and keeping it as lastKey leaves the caller's
      // event unchanged.
      KeyEvent newEvent = keyEvent.copy();

      // A different key ends the cycle: the character from the previous key is kept, and cycling
      // starts again at index 0.
      if ((lastKey != null) && (newEvent.keyCode != lastKey.keyCode))
      {
        lastKey = null;
        cycleIndex = 0;
      }

      if ((newEvent.gameAction == Canvas.UP) || (newEvent.gameAction == Canvas.DOWN))
      {
        // UP and DOWN are not consumed, and the cycle state has already been cleared if the key
        // differs from the last one.
        return false;
      }
      else if (CharsetUtil.isSelectKey(keyEvent))
      {
        return false;
      }
      else if (CharsetUtil.isClearKey(keyEvent))
      {
        // At the start of the text there is nothing before the cursor to delete, but the key is
        // still consumed.
        if ((cursorPos <= 0) || (value.length() <= (cursorPos - 1))) { return true; }
        value = removeCharAt(value, cursorPos);
        cursorPos--;
        changeMade = true;
      }
      else if (newEvent.gameAction == Canvas.LEFT)
      {
        if (cursorPos <= 0) { return false; }
        cursorPos--;
        changeMade = true;
      }
      else if (newEvent.gameAction == Canvas.RIGHT)
      {
        if (cursorPos >= value.length()) { return false; }
        cursorPos++;
        changeMade = true;
      }
      else
      {
        // a full field only accepts further presses of the key being cycled; DECIMAL and NUMERIC
        // fields cycle nothing
        if ((value.length() >= maxLength) && ((lastKey == null) || (newEvent.keyCode != lastKey.keyCode)
            || (constraints == TextField.DECIMAL) || (constraints == TextField.NUMERIC)))
        {
          // For example, with maxLength 5 and value "abcde", a new key is ignored. Another press
          // of the last key can still replace the final character, unless the field is DECIMAL or
          // NUMERIC.
          return true;
        }
        else
        {
          showingChars = true;

          String newText = null;

          if ((constraints == TextField.DECIMAL) || (constraints == TextField.NUMERIC))
          {
            // Numeric fields take their text directly from textForMode with no cycling, although
            // lastKey is still recorded below.
            newEvent.text = CharsetUtil.textForMode(Config.keyboardMode, newEvent);
          }
          else
          {
            newText = CharsetUtil.charsForMode(Config.keyboardMode, newEvent);

            if (newText != null)
            {
              // With key characters "abc" and cycleIndex 2, this press inserts "c". The index
              // becomes 3 % 3 = 0, so the next press gives "a".
              newEvent.text = newText.substring(cycleIndex, cycleIndex + 1);
              cycleIndex++;

              // cycle around to start of available chars for this key
              cycleIndex = cycleIndex % newText.length();

              if (lastKey != null)
              {
                // Within a cycle, the character from the previous press is removed first so the
                // new one takes its place.
                value = removeCharAt(value, cursorPos);
                cursorPos--;
              }
            }
            else if ((lastKey != null) && lastKey.text.toLowerCase().equals(newEvent.text))
            {
              // a repeated key replaces the last character with its upper case form
              newEvent.text = newEvent.text.toUpperCase();
              value = removeCharAt(value, cursorPos);
              cursorPos--;
            }
          }

          // If the press yields no text, nothing is inserted and the cursor stays where it is.
          if (!StringUtil.isEmpty(newEvent.text))
          {
            if (StringUtil.isEmpty(value))
            {
              value = newEvent.text;
            }
            else
            {
              String front = value.substring(0, cursorPos);
              String back = value.substring(cursorPos, value.length());
              value = front + newEvent.text + back;
            }

            // Advances the cursor past everything inserted, which can be more than one character.
            cursorPos += newEvent.text.length();
            changeMade = true;
          }

          // Recorded even when nothing was inserted, so the next press of the same key counts as a
          // repeat.
          lastKey = newEvent;
        }
      }

      if (changeMade)
      {
        // The listener is notified at most once per press, and only when the text or cursor
        // changed.
        listener.trigger(this);
      }

      return true;
    }
    else if (keyEvent.keyCode == 8)
    {
      // Outside in-place editing, keyCode 8 is consumed without changing anything.
      return true;
    }
    else
    {
      return false;
    }
  }

  public final void trigger(Object source)
  {
    // Only a String source replaces the text. The cursor moves to the end and cycle and scroll
    // state are cleared before the listener is told.
    if (source instanceof String)
    {
      value = (String)source;
      this.cursorPos = this.value.length();
      this.cycleIndex = 0;
      this.lastKey = null;
      this.scrollOffset = 0;
      listener.trigger(this);
    }
  }

  /**
   * For a PASSWORD field each character shows as '*', except the one just typed before the cursor
   * while showingChars is set.
   */
  private String getDisplayText()
  {
    if ((constraints == TextField.PASSWORD) && !StringUtil.isEmpty(value))
    {
      StringBuffer obfuscatedText = new StringBuffer();

      for (int x = 0; x < value.length(); x++)
      {
        if (showingChars && (x == (cursorPos - 1)))
        {
          obfuscatedText.append(value.charAt(x));
        }
        else
        {
          obfuscatedText.append('*');
        }
      }

      return obfuscatedText.toString();
    }

    return value;
  }

  public final void reset()
  {
    // Restores initialText with the current limits and row count, which also resets the cursor and
    // cycle state.
    reset(initialText, maxLength, constraints, rows);
  }

  /**
   * Removes the character before pos, so pos must be 1 or more; the end comes from value,
   * not the argument.
   */
  private String removeCharAt(String text, int pos)
  {
    String front = text.substring(0, pos - 1);
    String back = text.substring(pos, this.value.length());
    return front + back;
  }

  public final boolean isEditable()
  {
    // Requires exactly one row, while the key handlers test rows <= 1.
    return ((Config.keyboardMode != 0) && (rows == 1));
  }

  public final boolean dispatchPress(PointerEvent position)
  {
    if ((position.x >= textX) && (position.x < (textX + textWidth)) &&
        (position.y >= textY) && (position.y < (textY + textHeight)))
    {
      String fullText = getDisplayText();
      // Measures from scrollOffset because drawing starts at that character.
      String clippedText = fullText.substring(scrollOffset);
      // The cursor moves, so a further press of the same key starts a new character.
      lastKey = null;
      cycleIndex = 0;

      if (clippedText.length() == 0)
      {
        cursorPos = scrollOffset;
        return true;
      }

      int spot = 1;
      int xVal = position.x - textX;
      int distance = 0;
      String compareText = null;

      // Grows the prefix until it is wider than the press offset. With 6-pixel characters and a
      // press at x 14, the prefix of 3 (18 pixels) stops the loop, so spot is 3.
      while (spot < clippedText.length())
      {
        compareText = clippedText.substring(0, spot);
        distance = font.stringWidth(compareText);

        if (distance > xVal)
        {
          break;
        }

        spot++;
      }

      char spotChar = clippedText.charAt(spot - 1);
      int charWidth = font.charWidth(spotChar);

      // The cursor goes after the character that was hit. In the example, 18 - 14 = 4 is more than
      // half of 6, so the cursor moves before it, to scrollOffset + 2.
      cursorPos = scrollOffset + spot;

      if ((distance - xVal) > (charWidth / 2))
      {
        cursorPos--;
      }

      return true;
    }
    else
    {
      // Presses outside the text area are consumed as well, without moving the cursor.
      return true;
    }
  }

  public final boolean dispatchRelease(PointerEvent position)
  {
    // Release is consumed only when keyboard mode is on.
    return (Config.keyboardMode != 0);
  }
}
