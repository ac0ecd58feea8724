package unnamed;

import javax.microedition.lcdui.Font;

/** <frameset> tag */
public final class FramesetTag extends HtmlElement
{
  private FramesetTag(FontHolder parseMgr)
  {
    super("frameset", parseMgr);

    String text = ResourceStrings.get("L126");
    parseMgr.screen.form.add(new DefaultTextItem(parseMgr.screen, text, (Font)parseMgr.fontSlot.get(), ((Integer)parseMgr.sizeSlot.get()).intValue()));
    parseMgr.elements.add(this);
  }

  /**
   * A frame tag inside a frameset is made into an ImageTag; other tags go to the general factory.
   */
  public final HtmlElement resolve() throws FormException
  {
    HtmlElement elementToReturn = null;
    String name = context.tag.name;

    name = name.toLowerCase();

    if ((name != null) && name.equals("frame"))
    {
      ImageTag.create(context);
    }
    else
    {
      elementToReturn = HtmlElement.create(context);
    }

    return elementToReturn;
  }

  /**
   * When the closing tag matches, this element is popped from the open-element stack.
   */
  public final boolean matchesTag()
  {
    if (super.matchesTag())
    {
      context.elements.pop();
      return true;
    }
    else
    {
      return false;
    }
  }

  public static HtmlElement create(FontHolder parseMgr)
  {
    return new FramesetTag(parseMgr);
  }
}
