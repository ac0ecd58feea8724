/*
 * Renders the text of an h1 to h6 element as a bold, upper-cased text item in the parser's
 * document. Creating the element pushes it onto the parser's text handler stack, and matching its
 * closing tag pops it again, so the two must pair up.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class HeadingElement extends HtmlElement
{
   
   private HeadingElement(HtmlParser context)
   {
      super("hn", context);
      context.textHandlers.push(this);
   }
   
   // -------------------------------------------------------------------------
   
   public final void handleText()
   {
      String text = readValue();
      if(StringUtil.hasContent(text) == false)  return;
      text = text.toUpperCase();
      
      Font font = (Font)this.context.font.peek();
      // Keeps the current face and size and adds bold to the inherited style, so an italic font
      // becomes bold italic.
      font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
      
      DefaultTextItem newItem = new DefaultTextItem(this.context.document, text, font, ((Integer)this.context.colors.peek()).intValue());
      this.context.document.content.addItem(newItem);
   }
   
   // -------------------------------------------------------------------------
   
   public final boolean matchesTag()
   {
      String tagName = this.context.xmlParser.currentTag.toLowerCase();
      
      if(tagName.startsWith("h"))
      {
         if(tagName.length() == 2)
         {
            // Only h1 through h6 match; a tag such as hr or h7 returns false and leaves this
            // handler on the stack.
            if(tagName.charAt(1) >= '1' && tagName.charAt(1) <= '6')
            {
               this.context.textHandlers.pop();
               return true;
            }
         }
      }
      
      return false;
   }
   
   // -------------------------------------------------------------------------
   
   public static HtmlElement create(HtmlParser context)
   {
      return new HeadingElement(context);
   }
   
   // -------------------------------------------------------------------------
   
}
