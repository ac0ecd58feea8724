package unnamed;

import javax.microedition.lcdui.Font;

/** <u> tag */
public final class UnderlineElement extends HtmlElement
{
  /**
   * Keeps the current face, size and style and adds underlining, as ItalicTag adds italics.
   */
  private UnderlineElement(HtmlParser parseMgr)
  {
    super("u", parseMgr);

    // peek() needs a font already on the stack.
    Font currentFont = (Font)parseMgr.font.peek();
    // OR-ing keeps the bold and italic bits that are already set.
    int currentStyle = currentFont.getStyle() | Font.STYLE_UNDERLINED;
    // Each tag makes one push, matched by the pop in matchesTag(). A u that is never closed leaves
    // its font on the stack.
    parseMgr.font.push(Font.getFont(currentFont.getFace(), currentStyle, currentFont.getSize()));
  }

  /**
   * The closing tag restores the font from before this tag.
   */
  public final boolean matchesTag()
  {
    if (super.matchesTag())
    {
      context.font.pop();
      return true;
    }
    return false;
  }

  public static HtmlElement create(HtmlParser parseMgr)
  {
    return new UnderlineElement(parseMgr);
  }
}
