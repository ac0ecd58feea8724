/*
 * Applies italics for an i tag. It pushes a copy of the current font with the italic style bit
 * added, and pops it once the tag matches so the previous font is back on top.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** <i> tag */
public final class ItalicTag extends HtmlElement
{
  private ItalicTag(HtmlParser parseMgr)
  {
    super("i", parseMgr);

    Font currentFont = (Font)parseMgr.font.peek();
    int currentStyle = currentFont.getStyle();
    // OR keeps any bits already set, so with MIDP values bold (1) | italic (2) gives 3.
    currentStyle = currentStyle | Font.STYLE_ITALIC; // turn on italics
    Font newFont = Font.getFont(currentFont.getFace(), currentStyle, currentFont.getSize());
    parseMgr.font.push(newFont);
  }

  public final boolean matchesTag()
  {
    if (super.matchesTag())
    {
      context.font.pop();
      return true;
    }
    else
    {
      return false;
    }
  }

  public static HtmlElement create(HtmlParser parseMgr)
  {
    return new ItalicTag(parseMgr);
  }
}
