/*
 * Callers call open() first, then call next() until it returns 1, reading currentTag, the
 * attributes or readText() after each event. Each next() returns the first pending item in this
 * order: queued end events, a held start tag, a raw script or style body, then end-of-input
 * closing. Only when none is pending does it call readToken() to read more. readToken() either
 * leaves a text run or parses a tag, which updates the openTags stack and the endTags queue. All
 * reading goes through read(), which takes characters back from a pushback stack before the
 * 1024-character buffer. This lets the tokenizer peek ahead and stop just before an end tag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lenient HTML pull tokenizer with XmlPullParser's event numbers. It gives every start tag an end
 * tag: void elements and self-closed tags are closed at once, an open p, li or option is closed
 * by the next one, an end tag closes the elements still open inside it, and the end of the
 * document closes the rest. Script and style bodies are read as plain text.
 */
public final class XmlParser
{
   /** 0 start of document, 1 end of document, 2 start tag, 3 end tag, 4 text */
   public int eventType;
   /** lower-case name of the current start or end tag */
   public String currentTag;
   /**
    * attributeCount is set only when a start tag is returned and is reset to 0 on every call.
    * Entries in names and values past it are left over from earlier tags.
    */
   public int attributeCount;
   /** number of characters read so far */
   public int position;
   /**
    * These flags are set when next() catches the error, and next() then reports end of document.
    * Checking them is the only way to tell a failure from a real end.
    */
   public boolean outOfMemory;
   public boolean ioError;
   
   /**
    * The lists are padded with spaces so that a name matches only as a whole word: indexOf(" br ")
    * finds br, while " b " is not in the list.
    */
   private static final String VOID_TAGS = " area base basefont br col embed frame hr img input isindex link meta param wbr ";
   private static final String OMITTED_END_TAGS = " p li option ";
   /**
    * An open p, li or option is closed by a new one only if no scope tag lies between them. In ul
    * li ul li, the inner li leaves the outer li open because an ul is found first.
    */
   private static final String SCOPE_TAGS = " body div dl form html ol select table td th ul ";
   
   private Reader reader;
   private final char[] buffer = new char[1024];
   private int bufferPos;
   private int bufferLen;
   /**
    * Used as a stack. read() takes its last character before reading the buffer.
    */
   private final StringBuffer pushback = new StringBuffer();
   private final Hashtable entities = new Hashtable();
   /**
    * openTags holds the elements started and not yet closed, innermost last. endTags holds end
    * events still to be returned, oldest first.
    */
   private final Vector openTags = new Vector();
   private final Vector endTags = new Vector();
   private String[] names = new String[8];
   private String[] values = new String[8];
   /**
    * A parsed start tag waits here so that end events queued while parsing it, from the p, li or
    * option rule, are returned before it.
    */
   private String startTag;
   private int startCount;
   private boolean startClosed;
   /**
    * Set after a script or style start event, so that the following next() reads the body as text
    * up to "</script" or "</style".
    */
   private String rawEnd;
   private String text;
   private boolean eof;
   
   // -------------------------------------------------------------------------
   
   public XmlParser()
   {
      addEntity("lt", "<");
      addEntity("gt", ">");
      addEntity("amp", "&");
      addEntity("quot", "\"");
      addEntity("apos", "'");
   }
   
   public final void open(InputStream input, String charset)
   {
      try
      {
         // A null or unsupported charset makes this constructor throw, and the platform default
         // charset is used instead.
         reader = new InputStreamReader(input, charset);
      }
      catch(Exception exc)  // unknown or missing charset
      {
         reader = new InputStreamReader(input);
      }
      eventType = 0;
   }
   
   public final void addEntity(String name, String value)
   {
      entities.put(name, value);
   }
   
   public final String getAttributeName(int index)
   {
      return names[index];
   }
   
   /** @return the decoded value, or null for an attribute written without one */
   public final String getAttributeValue(int index)
   {
      return values[index];
   }
   
   /** @return the text of the current text event with its entities decoded */
   public final String readText()
   {
      // Entities are decoded only when the text is asked for. Outside a text event the result is
      // null.
      return (eventType == 4) ? decode(text) : null;
   }
   
   /**
    * Skips raw text up to the given end tag and stops before it, so the next event is that end tag.
    */
   public final void skipUntil(String end)
   {
      try
      {
         // The trailing '>' is dropped so the match stops at the tag name, and readEndTag then
         // skips anything up to '>'.
         if(end.endsWith(">"))  end = end.substring(0, end.length() - 1);
         // The body is skipped only when no start or end event is pending. Otherwise those events
         // are still returned first, and nothing is skipped.
         if(endTags.isEmpty() && startTag == null)  readRaw(end.toLowerCase(), false);
      }
      catch(IOException ioe)
      {
         ioError = true;
      }
      // Clearing rawEnd keeps next() from reading the same body again as a text event.
      rawEnd = null;
   }
   
   // -------------------------------------------------------------------------
   
   public final int next()
   {
      try
      {
         attributeCount = 0;
         text = null;
         
         while(true)
         {
            // For "<p>a<p>b", the second <p> moves p from openTags into endTags and holds the new
            // p as startTag. Next returns end p first, then start p.
            if(endTags.size() > 0)
            {
               currentTag = (String)endTags.elementAt(0);
               endTags.removeElementAt(0);
               return eventType = 3;
            }
            
            if(startTag != null)
            {
               currentTag = startTag;
               startTag = null;
               attributeCount = startCount;
               // A void or self-closed tag queues its own end at once, so the very next call
               // returns its end event.
               if(startClosed || VOID_TAGS.indexOf(" " + currentTag + " ") >= 0)
                  endTags.addElement(currentTag);
               else
                  openTags.addElement(currentTag);
               if(currentTag.equals("script") || currentTag.equals("style"))  rawEnd = "</" + currentTag;
               return eventType = 2;
            }
            
            if(rawEnd != null)
            {
               text = readRaw(rawEnd, false);
               rawEnd = null;
               // An empty script or style body gives no text event, and the loop goes on to its
               // end tag.
               if(text.length() > 0)  return eventType = 4;
            }
            
            if(eof)
            {
               // At end of input, closeTo(0) queues an end for every still-open element, innermost
               // first, and end of document comes only after all of them.
               if(openTags.isEmpty())  return eventType = 1;
               closeTo(0);
               continue;
            }
            
            readToken();
            // Tags, comments and declarations leave text null, so the loop runs again. Comments
            // and declarations produce no event at all.
            if(text != null)  return eventType = 4;
         }
      }
      catch(OutOfMemoryError err)
      {
         outOfMemory = true;
      }
      catch(IOException ioe)
      {
         ioError = true;
      }
      
      // After an error the event is end of document, the same as at a normal end.
      return eventType = 1;
   }
   
   // -------------------------------------------------------------------------
   
   /** Reads one text run, tag, comment or declaration. */
   private void readToken() throws IOException
   {
      int ch = read();
      if(ch < 0)
      {
         eof = true;
         return;
      }
      
      if(ch == '<')
      {
         int next = read();
         if(next == '/')
         {
            readEndTag();
            return;
         }
         if(next == '!' || next == '?')
         {
            int dash = read();
            // Only "<!--" is skipped up to "-->". Other "<!" and "<?" forms are skipped up to the
            // next '>', after the peeked character is pushed back.
            if(next == '!' && dash == '-' && (dash = read()) == '-')
               readRaw("-->", true);
            else
            {
               unread(dash);
               readRaw(">", true);
            }
            return;
         }
         // Only a letter after '<' starts a tag. In "a < b" the space is pushed back and the '<'
         // is kept as text.
         if(isLetter(next))
         {
            readStartTag(next);
            return;
         }
         unread(next);
      }
      
      StringBuffer sb = new StringBuffer();
      while(ch >= 0)
      {
         // A '<' ends the text run only if it starts a tag, end tag, comment or declaration. "1<2"
         // stays one run because '2' is not a letter.
         if(ch == '<' && sb.length() > 0)
         {
            int next = read();
            unread(next);
            if(next == '/' || next == '!' || next == '?' || isLetter(next))
            {
               // The peeked character was pushed back first and '<' after it, so read() returns
               // '<' and then that character, in the original order.
               unread(ch);
               break;
            }
         }
         sb.append((char)ch);
         ch = read();
      }
      text = sb.toString();
   }
   
   private void readStartTag(int first) throws IOException
   {
      // Tag names are lower-cased, but attribute names keep their case.
      String name = readName(first).toLowerCase();
      int count = 0;
      boolean closed = false;
      int ch = skipSpace();
      
      while(ch >= 0 && ch != '>')
      {
         if(ch == '/')
         {
            closed = true;
            ch = skipSpace();
            continue;
         }
         // A '/' marks the tag as self-closed only if no attribute follows it before '>': "<br/>"
         // is closed, while "<a / href=x>" is not.
         closed = false;
         
         String attrName = readName(ch);
         String value = null;
         ch = skipSpace();
         if(ch == '=')
         {
            StringBuffer sb = new StringBuffer();
            ch = skipSpace();
            // A quoted value ends at the matching quote and may contain spaces, '>' or the other
            // quote. An unquoted value ends at whitespace or '>'.
            if(ch == '"' || ch == '\'')
            {
               int quote = ch;
               while((ch = read()) >= 0 && ch != quote)  sb.append((char)ch);
               ch = skipSpace();
            }
            else
            {
               while(ch > ' ' && ch != '>')
               {
                  sb.append((char)ch);
                  ch = read();
               }
               // After an unquoted value ends at a space, the rest of the whitespace is skipped so
               // that ch is the next attribute name or '>'.
               if(ch >= 0 && ch <= ' ')  ch = skipSpace();
            }
            value = decode(sb.toString());
         }
         
         // The arrays double when full, from 8 to 16 at the ninth attribute. The larger arrays are
         // then kept for later tags.
         if(count == names.length)
         {
            String[] newNames = new String[count * 2];
            String[] newValues = new String[count * 2];
            System.arraycopy(names, 0, newNames, 0, count);
            System.arraycopy(values, 0, newValues, 0, count);
            names = newNames;
            values = newValues;
         }
         names[count] = attrName;
         values[count++] = value;
      }
      
      // an open p, li or option ends where the next one starts (within the same list, table, ...)
      if(OMITTED_END_TAGS.indexOf(" " + name + " ") >= 0)
      {
         // The search runs from the innermost open element outward.
         for(int ax = openTags.size() - 1; ax >= 0; ax--)
         {
            String open = (String)openTags.elementAt(ax);
            if(open.equals(name))
            {
               closeTo(ax);
               break;
            }
            if(SCOPE_TAGS.indexOf(" " + open + " ") >= 0)  break;
         }
      }
      
      startTag = name;
      startCount = count;
      startClosed = closed;
   }
   
   /** An end tag closes its element and those still open inside it; one for no open element is dropped. */
   private void readEndTag() throws IOException
   {
      // Only the name counts. Anything after it up to '>' is read and discarded.
      String name = readName(read()).toLowerCase();
      int ch;
      while((ch = read()) >= 0 && ch != '>')  ;
      
      // lastIndexOf finds the innermost open element with that name. With open [div, p, b],
      // "</div>" queues end events for b, p and div, in that order.
      int index = openTags.lastIndexOf(name);
      if(index >= 0)  closeTo(index);
   }
   
   private void closeTo(int index)
   {
      for(int ax = openTags.size() - 1; ax >= index; ax--)
      {
         endTags.addElement(openTags.elementAt(ax));
         openTags.removeElementAt(ax);
      }
   }
   
   private String readName(int ch) throws IOException
   {
      StringBuffer sb = new StringBuffer();
      // A name stops at whitespace, '>', '/' or '=', and that character is pushed back to be read
      // again.
      while(ch > ' ' && ch != '>' && ch != '/' && ch != '=')
      {
         sb.append((char)ch);
         ch = read();
      }
      unread(ch);
      return sb.toString();
   }
   
   /**
    * Reads up to the (lower-case) end string, matched without case. It is consumed, or else
    * left to be read next.
    */
   private String readRaw(String end, boolean consume) throws IOException
   {
      StringBuffer sb = new StringBuffer();
      int ch;
      while((ch = read()) >= 0)
      {
         sb.append((char)ch);
         // Matching is checked after each character, so with the end "</script" both "</script"
         // and "</SCRIPT" stop the read.
         if(endsWith(sb, end))
         {
            sb.setLength(sb.length() - end.length());
            if(consume == false)
               for(int ax = end.length() - 1; ax >= 0; ax--)  unread(end.charAt(ax));
            break;
         }
      }
      // If the end string never appears, everything up to end of input is returned.
      return sb.toString();
   }
   
   private static boolean endsWith(StringBuffer sb, String end)
   {
      int offset = sb.length() - end.length();
      if(offset < 0)  return false;
      for(int ax = 0; ax < end.length(); ax++)
      {
         // Only the buffer side is lower-cased, so the end string must already be lower case.
         if(Character.toLowerCase(sb.charAt(offset + ax)) != end.charAt(ax))  return false;
      }
      return true;
   }
   
   private static boolean isLetter(int ch)
   {
      return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
   }
   
   private int skipSpace() throws IOException
   {
      int ch;
      while((ch = read()) >= 0 && ch <= ' ')  ;
      return ch;
   }
   
   private int read() throws IOException
   {
      int length = pushback.length();
      if(length > 0)
      {
         char ch = pushback.charAt(length - 1);
         pushback.setLength(length - 1);
         return ch;
      }
      
      if(bufferPos >= bufferLen)
      {
         bufferPos = 0;
         bufferLen = (reader == null) ? -1 : reader.read(buffer, 0, buffer.length);
         // A read of 0 characters is also treated as end of input.
         if(bufferLen <= 0)
         {
            bufferLen = 0;
            return -1;
         }
      }
      
      // position counts only characters taken from the buffer, so characters read again from
      // pushback are not counted twice.
      ++position;
      return buffer[bufferPos++];
   }
   
   /** Characters pushed back are read again last-in first. */
   private void unread(int ch)
   {
      if(ch >= 0)  pushback.append((char)ch);
   }
   
   // -------------------------------------------------------------------------
   
   /**
    * Replaces the entities added with addEntity and numeric ones (&#65; &#x41;); others stay.
    */
   public final String decode(String text)
   {
      // Text without '&' is returned unchanged, and null stays null.
      if(text == null || text.indexOf('&') < 0)  return text;
      
      StringBuffer sb = new StringBuffer();
      int length = text.length();
      int ax = 0;
      
      while(ax < length)
      {
         char ch = text.charAt(ax);
         int semi = (ch == '&') ? text.indexOf(';', ax) : -1;
         
         // An entity needs a non-empty name and a ';' at most 10 characters after '&'. In "a & b;
         // c" the name " b" is unknown, so the '&' is kept and the scan moves on one character.
         if(semi > ax + 1 && semi - ax <= 10)
         {
            String name = text.substring(ax + 1, semi);
            String value = (String)entities.get(name);
            if(value == null && name.charAt(0) == '#')
            {
               try
               {
                  boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                  // "&#x41;" gives hex digits "41", which is 65, and "&#65;" gives 65 in base 10,
                  // both becoming 'A'. The cast keeps only the low 16 bits.
                  value = String.valueOf((char)Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10));
               }
               catch(NumberFormatException nfe)  {  }
            }
            if(value != null)
            {
               sb.append(value);
               ax = semi + 1;
               continue;
            }
         }
         
         sb.append(ch);
         ++ax;
      }
      
      return sb.toString();
   }
   
   // -------------------------------------------------------------------------
   
   public final void close()
   {
      try
      {
         if(reader != null)  reader.close();
      }
      catch(IOException ioe)
      {
      }
      // Close errors are ignored. With reader null, read() then reports end of input.
      reader = null;
   }
}
