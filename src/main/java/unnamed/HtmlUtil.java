package unnamed;

import Main.Minuet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class HtmlUtil
{
   // -------------------------------------------------------------------------
   
   public static String[] findAttributes(XmlParser parser, String[] names)
   {
      // result[i] answers names[i]. A name not present stays null, and an attribute with no value
      // becomes "".
      String[] result = new String[names.length];
      
      int remaining = names.length;
      int nameCount = remaining;
      
      for(int ax = 0, alen = parser.attributeCount; ax < alen; ax++)
      {
         // Attribute names are lower-cased before comparing, so names must be given in lower case.
         // When an attribute repeats, the first occurrence wins.
         String name = parser.getAttributeName(ax).toLowerCase();      
         for(int tx = 0; tx < nameCount; tx++)
         {
            if(result[tx] != null) continue;
            if(name.equals(names[tx]) == false) continue;
            
            result[tx] = parser.getAttributeValue(ax);
            if(result[tx] == null)  result[tx] = "";
            
            --remaining;
            if(remaining <= 0) break;
         }
      }
      
      return result;
   }
   
   public static boolean isNonNull(String text)
   {
      if(text == null)
         return false;
      else
         return true;
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Given an URL such as "http://host/text", it will
    * return the scheme and host part up to the first
    * path separator after the scheme.
    * Given the example above, this would return "http://host".
    * 
    * @param url The URL to be mangled.
    * @return The scheme and host part, or null if the URL is
    * not an http or https URL.
    */
   
   public static String getOrigin(String url)
   {
      if(url == null) return null;
      int root = -1;
      
      if(url.startsWith("http://"))
         root = 7;
      else if(url.startsWith("https://"))
         root = 8;
      else
         return null;
      
      String origin = url;
      int selector = url.indexOf("/", root);
      
      if(selector > 0)
         origin = url.substring(0, selector);
      
      return origin;
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Given an URL such as "http://host/text.html", this
    * will return the URL up to and including its last "/",
    * used as the base path to resolve relative URLs.
    * Given the example above, this would return
    * "http://host/".
    * 
    * @param url The full URL path to be reduced.
    * @return The base URL path.
    */
   
   public static String getBasePath(String url)
   {
      if(url == null) return null;
      
      int root = -1;
      
      if(url.startsWith("http://"))
         root = 7;
      else if(url.startsWith("https://"))
         root = 8;
      else
         return null;
   
      int selector = root;
      boolean flag = false;
      String text = url;
      
      while((selector = url.indexOf("/", root + 1)) >= 0)
      {
         flag = true;
         root = selector;
      }
      
         if(flag == true)
            text = url.substring(0, root);
      
      text += "/";
      return text;
   }
   
   // -------------------------------------------------------------------------
   
   public static Image loadImage(String url)
   {
   	HttpLoader httpLoader = null;
   	Image image = null;  
   	
   	try
      {
      	httpLoader = new HttpLoader(null);
      	boolean result = httpLoader.load(url);

         if(result == true)
         {
            image = decodeImage(httpLoader);
         }
      }
      catch(Error err)
      {
         // Java heap ran out of memory
         AppInfo.collectGarbage();
      }
      catch(Exception exc)
      {
         // bad URL, network error, etc
      }
   	
   	// clean up after ourselves
   	if(httpLoader != null)  httpLoader.close();
   	return image;
   }
   
   // -------------------------------------------------------------------------
   
   public static Image decodeImage(HttpLoader httpLoader)
   {
      Image image = null;
      
      if(httpLoader == null) return null;
      InputStream input = httpLoader.inputStream;
      if(input == null)  return null;
      
      // The type is chosen by a substring of the content type. Anything that is neither gif nor
      // jpeg goes to the platform decoder.
      if(httpLoader.getContentType().toLowerCase().indexOf("gif") >= 0)
      {
         image = decodeGif(httpLoader.inputStream, httpLoader.dataLength);
      }
      else if(httpLoader.getContentType().toLowerCase().indexOf("jpeg") >= 0)
      {
         image = decodeJpeg(httpLoader.inputStream, httpLoader.dataLength);
      }
      else  // assume PNG
      {
         image = createImage(httpLoader.inputStream, httpLoader.dataLength);
      }
      
      return image;
   }
   
   // -------------------------------------------------------------------------
   
   private static Image decodeJpeg(InputStream input, int dataLength)
   {
      if(Minuet.supportsJpeg == true)
      {
         return createImage(input, dataLength);
      }
      else  // no native JPEG support
      {
         Image image = null;
         JpegDecoder decoder = new JpegDecoder();
         
         try
         {
            decoder.decode(input);
            image = decoder.image;
         }
         catch(Exception exc)
         {
            // decoding error
         }
         return image;
      }
   }
   
   // -------------------------------------------------------------------------
   
   private static Image decodeGif(InputStream input, int dataLength)
   {
      if(Minuet.supportsGif == true)
      {
         return createImage(input, dataLength);
      }
      else
      {
         GifDecoder decoder = new GifDecoder();
         decoder.read(input);
         // Only the first frame is returned, or null when decoding produced no frames.
         return decoder.getFrame(0);
      }
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Will close input stream when complete, and will record
    * the number of bytes of progress via Config.addPendingBytes()
    *
    * @return The decoded image, if successful.
    */
   
   private static Image createImage(InputStream input, int dataLength)
   {
      Image image = null;
      
      ImageLoader imageLoader = ImageLoader.getInstance();
      if(imageLoader == null)  return null;
      
      // A stop is pending whenever the two counters differ.
      if(ImageLoader.stopRequests == ImageLoader.stopsHandled)  // no stop requested?
      {
         byte[] bytes = null;
         int byteCount = 0;
         
         try
         {
            if(dataLength <= 0)  // HTTP Content-Length field missing?
            {
               // slower, byte-by-byte read
               
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               int ch;  byteCount = 0;
               
               while((ch = input.read()) != -1)
               {
                  baos.write(ch);
                  ++byteCount;
                  if(dataLength > 0 && byteCount > dataLength) break;
                  
                  // break out of this thread if directed to stop by ImageLoader
                  if(ImageLoader.stopRequests != ImageLoader.stopsHandled) break;
               }
               
               bytes = baos.toByteArray();
               baos.close();
            }
            else  // faster, block-mode read
            {
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               // Never reads past dataLength. For example, 10000 bytes arrive as reads of at most
               // 4096, 4096 and 1808.
               byte[] buffer = new byte[Math.min(dataLength, 4096)];
               int offset = 0;  int bytesRead = 0;
               
               // break out of this thread if directed to stop by ImageLoader
               while(ImageLoader.stopRequests == ImageLoader.stopsHandled &&
                  (bytesRead = input.read(buffer, 0, Math.min(buffer.length, dataLength - offset))) > 0)
               {
                  baos.write(buffer, 0, bytesRead);
                  offset += bytesRead;
                  byteCount = offset;
                  if(offset >= dataLength) break;
               }
               
               bytes = baos.toByteArray();
               baos.close();
            }
         }
         catch(Error err)
         {
            // Java heap ran out of memory
            AppInfo.collectGarbage();
         }
         catch(Exception exc)
         {
         }
         finally  // clean up after ourselves
         {
            try
            {
               if(input != null)  input.close();
            }
            catch(Exception ignore)  {  }
            
            // Progress is recorded even when reading failed or was stopped.
            Config.addPendingBytes(byteCount);
         }
         
         // no point in trying to decode the image if just told to stop
         if(ImageLoader.stopRequests == ImageLoader.stopsHandled)
         {
            try
            {
               // If reading failed, bytes is still null here. The resulting exception is caught
               // below and null is returned.
               image = Image.createImage(bytes, 0, bytes.length);
               // ...throws IllegalArgumentException or OutOfMemoryError
            }
            catch(IllegalArgumentException iae)
            {
               // file must be corrupted, can't decode
            }
            catch(Exception exc)
            {
            }
         }
      }
      
      return image;
   }
   
   // -------------------------------------------------------------------------
      
   public static int[] parseIntList(String data)
   {
      // data = "n, n, n, ..."
      // caller must ensure data is a valid string
      
      if(StringUtil.isEmpty(data)) return null;
      
      // pre-parse data to determine number of integers present
      int entries = 1;  int cx = 0;
      
      // The count is commas plus one. For example, "1, 2, 3" gives 3 and "1,2," also gives 3.
      while(cx >= 0 && cx < data.length())
      {
         cx = data.indexOf(",", cx);
         if(cx != -1)
         {
            ++entries;
            ++cx;
         }
      }
      
      // allocate storage for array
      int[] array = new int[entries];
      
      // extract integer values and fill array
      try
      {
         String pending = null;  int element = 0;
         
         for(element = 0; element < entries; element++)
         {
            int cdex = data.indexOf(',');
            if(cdex >= 0)
               pending = data.substring(0, cdex);
            else
               pending = data;
            
            // parse number substring
            array[element] = Integer.parseInt(pending.trim());
            
            // peel off for next iteration
            if(cdex >= 0)
               data = data.substring(cdex + 1, data.length());
         }
      }
      catch(NumberFormatException nfe)
      {
         // invalid data format error
      }
      catch(Exception exc)
      {
      }
      
      return array;
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Decodes HTML character entities. For example, an input
    * string value such as "&amp;" will be returned as
    * the "&" character.<p>
    * 
    * Returns null if the text parameter is null or empty.
    * 
    * @param text The string value to expand.
    * @return Decoded character string.
    */
   
   public static String decodeEntities(String text)
   {
      if(StringUtil.isEmpty(text)) return null;
      return new XmlParser().decode(text);
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * @return true if the text can be followed as a link: not empty, and either relative or
    * an http or https URL (not javascript:, mailto: and the like).
    */
   
   public static boolean isUrl(String url)
   {
      if(StringUtil.isEmpty(url)) return false;
      url = url.trim().toLowerCase();
      int colon = url.indexOf(':');
      int slash = url.indexOf('/');
      
      // No colon, or a slash before the first colon, means a relative URL. For example, "a/b:c"
      // and "page.html" are accepted, while "mailto:x" is not.
      if(colon < 0 || (slash >= 0 && slash < colon))
         return true;
      else
         return url.startsWith("http://") || url.startsWith("https://");
   }
   
   public static boolean isValidUrl(String url)
   {
      return isUrl(url);
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * URL-encodes a form field name or value as UTF-8: letters, digits and "-_.*" stay,
    * a space becomes "+", every other byte becomes %XX. Null gives "".
    */
   
   public static String urlEncode(String text)
   {
      if(text == null) return "";
      byte[] bytes = null;
      
      try
      {
         bytes = text.getBytes("UTF-8");
      }
      catch(Exception exc)
      {
         // Falls back to the platform default encoding if UTF-8 is unavailable.
         bytes = text.getBytes();
      }
      
      StringBuffer output = new StringBuffer();
      String hex = "0123456789ABCDEF";
      
      for(int ax = 0; ax < bytes.length; ax++)
      {
         int ch = bytes[ax] & 0xff;
         
         if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || "-_.*".indexOf(ch) >= 0)
            output.append((char)ch);
         else if(ch == ' ')
            output.append('+');
         else
            output.append('%').append(hex.charAt(ch >> 4)).append(hex.charAt(ch & 15));
      }
      
      return output.toString();
   }
   
   public static String encode(String text)
   {
      return urlEncode(text);
   }
   
   public static String encodeComponent(String text)
   {
      return urlEncode(text);
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Converts space characters to URL-encoded %20 values.<p>
    * 
    * Returns null if the text parameter is null or empty.
    * 
    * @param text The string value to expand.
    * @return Corrected character string.
    */
      
   public static String escapeSpaces(String text)
   {
      if(StringUtil.isEmpty(text)) return null;
      StringBuffer source = new StringBuffer(text);
      StringBuffer output = new StringBuffer();
      
      for(int ax = 0; ax < source.length(); ax++)
      {
         switch(source.charAt(ax))
         {
            // Only spaces are escaped. Other characters are copied as they are.
            case ' ':
               output.append("%20");  break;
            
            default:
               output.append(source.charAt(ax));
         }
      }
      
      return output.toString();
   }
   
   // -------------------------------------------------------------------------
   
   /*
    * Uses a length-limited block read when the data length
    * is known, and a byte-by-byte read otherwise.
    */
   
   public static byte[] readBytes(InputStream input, int dataLength) throws OutOfMemoryError, IOException
   {
      byte[] output = null;
      int byteCount = 0;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      // The stream is not closed here. Unlike createImage, this method has no stop check.
      if(dataLength <= 0)  // HTTP Content-Length header missing?
      {
         // slower, byte-by-byte read
         
         int ch = 0;  byteCount = 0;
         
         while((ch = input.read()) != -1)
         {
            baos.write(ch);
            ++byteCount;
            if(dataLength > 0 && byteCount > dataLength) break;
         }
         
         output = baos.toByteArray();
         baos.close();
      }
      else  // faster, block-mode read
      {
         byte[] buffer = new byte[Math.min(dataLength, 4096)];
         int offset = 0;  int bytesRead = 0;
         
         while((bytesRead = input.read(buffer, 0, Math.min(buffer.length, dataLength - offset))) > 0)
         {
            baos.write(buffer, 0, bytesRead);
            offset += bytesRead;
            if(offset >= dataLength) break;
         }
         
         output = baos.toByteArray();
         baos.close();
      }
      
      return output;
   }

   // -------------------------------------------------------------------------
}
