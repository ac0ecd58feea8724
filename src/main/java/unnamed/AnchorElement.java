/*
 * Makes an HTML anchor with a usable href into underlined link rows. create resolves the href
 * through the page loader and returns null when it is not a URL or does not resolve. The new
 * element then pushes itself onto the parser's text handlers, so each text run inside the anchor
 * becomes a LinkItem. matchesTag pops it again at the matching end tag.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * An &lt;a href&gt; element: each text run inside it becomes a link row (LinkItem) that
 * opens the resolved URL. An anchor without a usable href is not an element.
 */
public final class AnchorElement extends HtmlElement
{
   private String url;
   
   private AnchorElement(HtmlParser context, String url)
   {
      super("a", context);
      this.url = url;
      // While on top of the text handlers, this element receives the anchor's text runs.
      context.textHandlers.push(this);
   }
   
   // -------------------------------------------------------------------------
   
   public final void handleText()
   {
      String text = readValue();
      // Text runs with no content add no link.
      if(StringUtil.hasContent(text) == false)  return;
      
      Font font = (Font)this.context.font.peek();
      // The font on top of the parser's font stack is kept, with underline added to its style.
      font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
      
      LinkItem link = new LinkItem(this.context.document, text, url, this.context.loader, null, font, ((Integer)this.context.colors.peek()).intValue());
      this.context.document.content.addItem(link);
   }
   
   // -------------------------------------------------------------------------
   
   public final boolean matchesTag()
   {
      if(super.matchesTag() == false)  return false;
      
      // The element leaves the text handlers only when its own end tag matches.
      this.context.textHandlers.pop();
      return true;
   }
   
   // -------------------------------------------------------------------------
   
   public static HtmlElement create(HtmlParser context)
   {
      String[] attrs = HtmlUtil.findAttributes(context.xmlParser, new String[]{"href"});
      // findAttributes returns one value per requested name, so attrs[0] is the href.
      if(HtmlUtil.isUrl(attrs[0]) == false)  return null;
      
      String url = context.loader.resolveUrl(attrs[0]);
      if(url == null)  return null;
      
      return new AnchorElement(context, url);
   }
}
