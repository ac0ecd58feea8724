package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Item with a label; the short constructor uses the default font and colour 0.
 */
public final class LabelItem extends Item
{
  public LabelItem(Screen2 parentScreen, String label)
  {
    super(parentScreen, label, 
          Constants.getDefaultFont(), 0);
  }

  
  public LabelItem(Screen2 parentScreen, String label, Font font, int color)
  {
    super(parentScreen, label, font, color);
  }
}
