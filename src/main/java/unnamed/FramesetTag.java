/*
 * Handles a frameset tag. It adds a resource-provided text item to the document in the current
 * font and color, then pushes itself onto the parser's resolver stack. Tags read until its own tag
 * matches are then routed through resolve.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** <frameset> tag */
public final class FramesetTag extends HtmlElement
{
  private FramesetTag(HtmlParser parseMgr)
  {
    super("frameset", parseMgr);

    String text = Resources.get("L126");
    // Uses whatever font and color sit on top of the parser's stacks, so surrounding tags decide
    // how the text looks.
    parseMgr.document.content.addItem(new DefaultTextItem(parseMgr.document, text, (Font)parseMgr.font.peek(), ((Integer)parseMgr.colors.peek()).intValue()));
    // While this element is on the resolver stack, resolve picks the element for each tag.
    // matchesTag removes it again.
    parseMgr.resolvers.push(this);
  }

  /**
   * A frame tag inside a frameset is made into a FrameTag; other tags go to the general factory.
   */
  public final HtmlElement resolve() throws ParseException
  {
    HtmlElement elementToReturn = null;
    String name = context.xmlParser.currentTag;

    name = name.toLowerCase();

    if ((name != null) && name.equals("frame"))
    {
      // For a frame, the created element is not kept, so resolve returns null.
      FrameTag.create(context);
    }
    else
    {
      elementToReturn = HtmlElement.create(context);
    }

    return elementToReturn;
  }

  public final boolean matchesTag()
  {
    if (super.matchesTag())
    {
      // Pops only when the superclass reports a match, so unrelated tags leave the resolver in
      // place.
      context.resolvers.pop();
      return true;
    }
    else
    {
      return false;
    }
  }

  public static HtmlElement create(HtmlParser parseMgr)
  {
    return new FramesetTag(parseMgr);
  }
}
