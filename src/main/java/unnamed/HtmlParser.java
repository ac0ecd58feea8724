package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Turns xmlParser events into page content on document, using a stack of open HtmlElements; the
 * font, alignment and colour stacks hold the current styles and start with one base entry each.
 */
public final class HtmlParser
{
   public PageLoader loader;
   public CanvasScreen document;
   
   public ObjectStack font;
   public ObjectStack align;
   public ObjectStack colors;
   public ObjectStack resolvers;
   public ObjectStack textHandlers;
   public XmlParser xmlParser;
   
   private ObjectStack openElements;
   private boolean done;
   private boolean stopped;
   
   private Vector maps;
   private Vector pendingImages;
   
   private HttpLoader source;
   private InputStream inputStream;
   public HtmlForm form;
   
   // -------------------------------------------------------------------------
   
   public HtmlParser(HttpLoader source, PageLoader loader, CanvasScreen document)
   {
      this.source = source;
      this.loader = loader;
      this.document = document;
      this.form = null;
      
      font = new ObjectStack();
      align = new ObjectStack();
      colors = new ObjectStack();
      resolvers = new ObjectStack();
      textHandlers = new ObjectStack();
      openElements = new ObjectStack();
      
      done = false;
      stopped = false;
      maps = new Vector();
      pendingImages = new Vector();
      
      // initial font, alignment and text colour
      font.push(Font.getFont
      (
         Constants.fontFace, Constants.fontStyle, Config.fontSize
      ));
      
      // Base alignment and colour 0, so the stacks hold an entry before any tag is opened.
      align.push(new Integer(0));
      colors.push(new Integer(0));
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * @return true if the stream was parsed to completion,
    * false if the parser aborted conversion early or
    * encountered an error.
    */
   
   public final boolean parse() throws ParseException, Error
   {
      boolean outOfMemory = false;
      
      try
      {
         xmlParser = new XmlParser();
         
         inputStream = source.inputStream;
         xmlParser.open(inputStream, loader.charset);
         
         // Only these entity names are mapped; laquo and raquo become the single ASCII angle
         // brackets.
         xmlParser.addEntity("amp", "&");
         xmlParser.addEntity("nbsp", " ");
         xmlParser.addEntity("laquo", "<");
         xmlParser.addEntity("raquo", ">");
         xmlParser.addEntity("copy", "(C)");
         xmlParser.addEntity("reg", "(R)");
         xmlParser.addEntity("frac14", "1/4");
         xmlParser.addEntity("frac12", "1/2");
         xmlParser.addEntity("frac34", "3/4");      
      
         // parse returns done, which only the end-of-document event sets, so a stop() or a
         // swallowed exception makes it return false.
         parseDocument();
      }
      
      catch(ParseException fe)
      {
         throw fe;
      }
      
      catch(Exception exc)
      {
         // other parsing errors are ignored
      }
      
      // The flags are read before xmlParser is cleared; close() then finds xmlParser null and
      // closes only the stream.
      outOfMemory = xmlParser.outOfMemory;
      boolean ioError = xmlParser.ioError;
      
      xmlParser = null;
      close();
      
      // Out of memory is checked first, so when both flags are set the error is thrown rather than
      // the ParseException.
      if(outOfMemory == true)  throw new OutOfMemoryError("XmlParser read thread out of memory.");
      if(ioError == true)  throw new ParseException(1, "IO Exception - possibly truncated GZIP data.");
         
      // add the images whose image maps were not available
      // when the images were parsed
      
      int count = pendingImages.size();
      
      // Images whose map was not yet parsed when they were met are resolved here, once the whole
      // page is read, and laid out again with the map.
      for(int ax = 0; ax < count; ax++)
      {
         ImageItem image = (ImageItem)pendingImages.elementAt(ax);
      
         // Passing null for the image keeps this lookup from queuing the same image again.
         MapElement map = findMap(image.mapName, null);
         if(map != null)
         {
            image.imageMap = map;
            document.content.relayoutImage(image);
         }
      }
      
      return done;
   }
      
   // -------------------------------------------------------------------------
   
   private void parseDocument() throws IOException, ParseException
   {
      while(true)
      {
         // Progress is reported once per event with the parser's current read position.
         this.loader.setProgress(this.xmlParser.position);
         
         // the event type tells us which state the parser is currently in:
         // 0 means we are in the initial state
         // 1 means the end of the document was reached
         // 2 means we have just parsed an opening tag such as <foo>
         // 3 means we have just parsed a closing tag such as </foo>
         // 4 means we have just parsed a text string
         
         switch(xmlParser.eventType)
         {
            case 0:
            {
               // ignore
            }
            break;
            
            case 2:
            {
               openElement();
            }
            break;
            
            case 3:
            {
               closeElement();
            }
            break;
            
            case 4:
            {
               handleText();
            }
            break;
         
            case 1:
            {
               this.done = true;
               return;
            }
            
            default:
         }
         
         // go to the next stage of parsing
         xmlParser.next();
         // stop() takes effect only after the current event is handled and one more next() call;
         // the loop then ends with done still false.
         if(stopped == true)  return;  // <-- possible loop exit point
      }  // while(forever)
   }
   
   // -------------------------------------------------------------------------
   
   private void openElement() throws ParseException
   {
      HtmlElement current = (HtmlElement)openElements.peek();
      // An empty stack means a new top-level element; if create returns null the tag opens
      // nothing.
      if(current == null)  // new root level
      {
         current = HtmlElement.create(this);
         if(current != null)  openElements.push(current);
      }
      else
      {
         // When resolve returns null the stack is unchanged, so the next closing tag is tested
         // against the current element.
         HtmlElement newChild = current.resolve();
         if(newChild != null)  openElements.push(newChild);
      }
   }
   
   // -------------------------------------------------------------------------
   
   private void closeElement()
   {
      // pop the current element if the closing tag matches it
      HtmlElement current = (HtmlElement)openElements.peek();
      if(current != null)
      {
         // A closing tag that does not match the top element is ignored; nothing below it is
         // popped.
         if(current.matchesTag() == true)
         {
            openElements.pop();
         }
      }
   }
   
   // -------------------------------------------------------------------------
   
   private void handleText()
   {
      HtmlElement current = (HtmlElement)openElements.peek();
      // Text with no open element is dropped.
      if(current != null)  current.handleText();
   }
   
   // -------------------------------------------------------------------------
   
   public final void stop()
   {
      stopped = true;
   }
   
   // -------------------------------------------------------------------------
   
   public final void addMap(MapElement map)
   {
      maps.addElement(map);
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * @param image May be null.
    * @return MapElement with the given name, or null if one
    * could not be found.
    */
   
   public final MapElement findMap(String name, ImageItem image)
   {
      MapElement found = null;  int count = maps.size();
      for(int ax = 0; ax < count; ax++)
      {
         MapElement map = (MapElement)maps.elementAt(ax);
         if(map.name.equals(name))
         {
            // A map with the right name but no selected area is skipped, so a later map with the
            // same name can still match.
            if(map.getSelected() == null)  continue;
            found = map;  break;
         }
      }
      
      if(found == null)
      {
         if(image != null)
         {
            // The image is queued on each failed lookup; after parsing it gets one more lookup
            // without being queued.
            image.mapName = name;
            pendingImages.addElement(image);
         }
      }
      
      return found;
   }

   // -------------------------------------------------------------------------
   
   public final void close()
   {
      try
      {
         if(inputStream != null)
         {
            inputStream.close();
            // Each field is cleared after closing, so a second call does not close it again.
            inputStream = null;
         }
         
         if(xmlParser != null)
         {
            xmlParser.close();
            xmlParser = null;
         }
      }
      catch(IOException ioe)
      {          
      }
   }
   
   // -------------------------------------------------------------------------
   
}  // end of class
