package unnamed;

/**
 * The &lt;img&gt; tag: the picture of src (resolved against the page) becomes an ImageItem
 * on the page, loaded by ImageLoader, and is tied to the image map its usemap names. The image
 * is not an open element, so nothing is returned.
 */
public final class ImageTag
{
   private ImageTag()
   {
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * @param flag HtmlElement passes false; an image does not use it.
    */
   
   public static HtmlElement create(HtmlParser context, boolean flag)
   {
      String[] attrs = HtmlUtil.findAttributes(context.xmlParser, new String[]{"src", "alt", "usemap"});
      if(StringUtil.isEmpty(attrs[0]))  return null;
      
      String url = context.loader.resolveUrl(attrs[0]);
      if(url == null)  return null;
      
      // the label of an image that is not loaded: its alt text, else its address
      String alt = HtmlUtil.isNonNull(attrs[1]) ? attrs[1] : attrs[0];
      ImageItem img = new ImageItem(context.document, url, alt);
      
      String map = attrs[2];
      if(HtmlUtil.isNonNull(map))
      {
         // usemap="#name"; a map further down the page is joined when parsing ends
         if(map.startsWith("#"))  map = map.substring(1);
         img.imageMap = context.findMap(map, img);
      }
      
      return null;
   }
}
