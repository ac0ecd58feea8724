package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A stand-in for a JPEG decoder, used only where the phone has none of its own
 * (Minuet.supportsJpeg false): the data is read whole and handed to Image.createImage, which is
 * what such a phone lacks. A real decoder would outgrow all its callers.
 */
public final class JpegDecoder
{
   public Image image;
   
   // -------------------------------------------------------------------------
   
   public final void decode(InputStream input) throws IOException
   {
      // The whole stream is read into memory before decoding; if reading or decoding throws, image
      // keeps its previous value.
      byte[] data = HtmlUtil.readBytes(input, -1);
      image = Image.createImage(data, 0, data.length);
   }
}
