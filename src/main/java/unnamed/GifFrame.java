/*
 * Holds one decoded GIF frame image; GifDecoder adds one per decoded frame and returns them
 * through getFrame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GifFrame
{
   public Image image;
   
   // -------------------------------------------------------------------------
   
   public GifFrame(Image image, int delay)
   {
      this.image = image;
   }   
   
   // -------------------------------------------------------------------------
   
}
