package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * JPEG decoding where the phone has none of its own (Minuet.supportsJpeg false): the data is
 * read whole and handed to Image.createImage, which decodes JPEG on this host.
 */
public final class JpegDecoder
{
   public Image image;
   
   // -------------------------------------------------------------------------
   
   public final void decode(InputStream input) throws IOException
   {
      byte[] data = HtmlUtil.readBytes(input, -1);
      image = Image.createImage(data, 0, data.length);
   }
}
