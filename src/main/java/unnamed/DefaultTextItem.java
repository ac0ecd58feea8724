/*
 * Makes a text item in the default font from Constants with color 0, or in a given font and color.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class DefaultTextItem extends Item
{
  public DefaultTextItem(CanvasScreen parentScreen, String label)
  {
    super(parentScreen, label, 
          Constants.getFont(), 0);
  }

  
  public DefaultTextItem(CanvasScreen parentScreen, String label, Font font, int color)
  {
    super(parentScreen, label, font, color);
  }
}
