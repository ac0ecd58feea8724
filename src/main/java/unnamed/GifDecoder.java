package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class GifDecoder: Reads a GIF file into a vector of GifFrame objects.
 */

public final class GifDecoder
{
   /**
    * 0 after a successful read(), 1 after a format or read error, 2 when read() was given a null
    * stream.
    */
   public int status;

   public InputStream input;
   
   public int width;  // full image width
   public int height; // full image height
   public boolean globalColorTable; // global color table used
   public int globalTableSize; // size of global color table
   public int[] globalColors;  // global color table
   public int[] localColors;  // local color table
   public int[] activeColors;  // current color table
   public int backgroundIndex; // background color index
   
   public boolean hasLocalTable;
   public boolean interlaced;
   
   public int localTableSize;
   public int frameX;  // left position of image in overall image
   public int frameY;  // top of this image in overall image
   public int frameWidth;  // width of frame
   public int frameHeight; // height of frame
   public Image frameImage; // current frame
   
   /**
    * A data sub-block holds at most 255 bytes after its length byte, so 256 bytes always fit.
    */
   public byte[] block = new byte[256]; // current data block
   public int blockSize = 0;  // block size
   
   // last graphic control extension info
   public int disposalMethod = 0;  // disposal method
   public boolean hasTransparency = false;  // transparent color if given
   public int delay = 0;  // delay in milliseconds
   public int transparentIndex;  // transparent color index
   
   // LZW decoder working arrays
   public short[] prefix;
   public byte[] suffix;
   public byte[] stack;
   public byte[] pixels;
   
   public Vector frames; // frames read from current file
   public int frameCount;
   
   /**
    * When set, frames are drawn at half width and height, keeping only pixels with even x and y.
    */
   private static boolean halfSize = false;
   
   // -------------------------------------------------------------------------
   
   private void drawFrame()
   {
      // Draws the decoded frame onto frameImage. Pixels whose color is 0 are left undrawn, which
      // is how the transparent index, zeroed in readImageDescriptor, stays transparent.
      Graphics graphics = frameImage.getGraphics();
      
      int pass = 1;
      int inc = 8;
      int line = 0;
      
      for(int i = 0; i < frameHeight; i++)
      {
         // i is the row in decode order, which is also the row within pixels. sy is where that row
         // belongs on screen.
         int sy = i;
         
         if(interlaced)
         {
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, and every 2nd from 1. For a 10-row frame the order is
            // 0,8,4,2,6,1,3,5,7,9.
            if(line >= frameHeight)
            {
               pass++;
               
               switch(pass)
               {
                  case 2:
                     line = 4;
                     break;
                  
                  case 3:
                     line = 2;
                     inc = 4;
                     break;
                  
                  case 4:
                     line = 1;
                     inc = 2;
                     
                  default:
               }
            }
            
            sy = line;
            line += inc;
         }
         
         sy += frameY;
         
         // Rows below the logical screen are dropped.
         if(sy < height)
         {
            int k = sy * width;
            int dx = k + frameX;  // start of line in dest
            int dlim = dx + frameWidth;  // end of dest line
            
            // Clips the row at the right edge of the logical screen when frameX + frameWidth is
            // wider than width.
            if((k + width) < dlim)
               dlim = k + width;  // past dest edge
            
            int sx = i * frameWidth;  // start of line in source
            int x;
            
            while(dx < dlim)
            {
               // map color and insert in destination
               
               int index = pixels[sx++] & 0xff;
               int c = activeColors[index];
               
               // Table colors always carry alpha 0xff, so black is still non-zero. Only the
               // transparent entry and unfilled table slots are 0.
               if(c != 0)
               {
                  x = dx - k;
                  int y = sy;
                  
                  if(halfSize == false)
                  {
                     graphics.setColor(c);
                     graphics.drawLine(x, y, x, y);
                  }
                  else  // half dimensions mode
                  {
                     int heqx = x >> 1;
                     int heqy = y >> 1;
                     
                     // Keeps only even coordinates, so each source 2x2 square draws one pixel. For
                     // example, x=6, y=4 lands at 3,2, and x=7 is skipped.
                     if(x == heqx << 1 && y == heqy << 1)
                     {
                        graphics.setColor(c);
                        graphics.drawLine(heqx, heqy, heqx, heqy);
                     }
                  }
               }
               
               dx++;
            }  // while
         }
      }  // for i
   }
   
   // -------------------------------------------------------------------------
   
   public final Image getFrame(int n)
   {
      // Returns null for an index outside 0..frameCount-1.
      Image im = null;
      if(n >= 0 && n < frameCount)
      {
         GifFrame frame = (GifFrame)frames.elementAt(n);
         im = frame.image;
      }
      
      return im;
   }
   
   // -------------------------------------------------------------------------
   
   public final int read(InputStream is)
   {
      // Clears the results of any earlier read before parsing the new stream.
      reset();
      
      if(is != null)
      {
         input = is;
         readSignature();
         
         if(hasError() == false)
         {
            readFrames(); // read until next terminator
            if(frameCount < 0)
               status = 1;
         }
      }
      else
      {
         status = 2;
      }
      
      try
      {
         // The stream is closed here whether or not decoding succeeded.
         if(is != null)  is.close();
      }
      catch(IOException e)
      {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
      
      return status;
   }  // read()
   
   // -------------------------------------------------------------------------
   
   /**
    * Decodes an LZW-encoded image.
    */
   
   private void decodeLzw()
   {
      int initCodeSize;
      int ClearCode;
      int EndOfInformation;
      int NextToBeDefinedCode;
      int TheLzwCodeSize;
      int TheLzwCode;
      int TheLzwCodeMask;
      
      // Pixel buffer and LZW tables are reused across frames and grown only when a frame needs
      // more. 4096 entries cover every 12-bit code.
      int nPixels = frameWidth * frameHeight;
      
      if(pixels == null || pixels.length < nPixels)
      {
         pixels = new byte[nPixels];
      }
      
      if(prefix == null)
      {
         prefix = new short[4096];
      }
      
      if(suffix == null)
      {
         suffix = new byte[4096];
      }
      
      if(stack == null)
      {
         // One more than the table size, because the not-yet-defined-code case pushes an extra
         // byte before walking a full prefix chain.
         stack = new byte[4097];
      }
      
      // Initialize GIF data stream decoder
      int dataSize = readByte();  // from GIF stream
      // Codes start one bit wider than the data size. Example: dataSize 8 gives 9-bit codes, mask
      // 511, ClearCode 256, end code 257, and the first new code 258.
      initCodeSize = dataSize + 1;
      TheLzwCodeSize = dataSize + 1;
      TheLzwCodeMask = (1 << TheLzwCodeSize) - 1;
      
      // Calculate some values used in decoding algorithm
      ClearCode = 1 << dataSize;
      // ...clear code at varying position
      EndOfInformation = ClearCode + 1;
      NextToBeDefinedCode = ClearCode + 2;
      
      // Initialize code table and substring stack
      for(int i = 0; i < ClearCode; i++)
      {
         prefix[i] = 0;
         // Root codes stand for themselves: code n is the single pixel n.
         suffix[i] = (byte)i;
      }
      
      int OldCode = -1;  // previous code
      int FirstCode = 0;  // first code
      
      // decode all pixels
      
      int SubStringStackIndex = 0;
      int PixelIndex = 0;  // index of next pixel written
      // The stack is filled one whole code at a time and then emptied one pixel per loop pass, so
      // i only advances while popping.
      int BytesInBlock = 0;  // bytes left in current 255-byte block
      int BlockIndex = 0;  // index of next byte available in block
      int LzwBitOffset = 0;  // shift offset for extracting LZW codes
      int RawLzwInputData = 0;  // buffer for packed input bits
      
      // while there are pixels to decode and
      // we haven't reached the secret End Of Information code
      
      for(int i = 0; i < nPixels;)
      {
         if(SubStringStackIndex == 0)
         {
            // try to fill the buffer for LZW codes
            // Read next LZW code
            
            if(LzwBitOffset < TheLzwCodeSize)
            {
               // we need more LZW input data, read from GIF file
               
               // There are 3 locations where we need to read bytes:
               // 1: Initially after the code table was initialized.
               // Only needed for the first code/pixel from each image.
               // 2: When a ClearCode was decoded.
               // Only needed for the first code/pixel after a ClearCode.
               // 3: When the LzwBitOffset falls behind TheLzwCodeSize.
               // This happens once or twice each LZW code, depending on
               // the code size.
               
               if(BytesInBlock == 0)
               {
                  // when we reach the end of a Data Sub-block, skip to the next
                  BytesInBlock = readBlock();  // get size of Data Sub-block 1-255
                  BlockIndex = 0;  // get the first byte in this Data Sub-block
                  
                  // A zero-length or failed sub-block ends decoding. The rest of the frame is
                  // filled with index 0 below.
                  if(BytesInBlock <= 0)
                  {
                     // we have a problem here! This Data Sub-block has no content.
                     // we have to leave this loop...
                     break;
                  }
               }
               
               // read the next raw LZW bytes from current Data Sub-block
               RawLzwInputData += (block[BlockIndex] & 0xff) << LzwBitOffset;
               LzwBitOffset += 8;
               BlockIndex++;
               BytesInBlock--;
               // Nothing is emitted yet, so i does not advance.
               continue;  // no pixel yet: read on until a whole code is buffered
            }
            else  // we have enough data in buffer to get one LZW code
            {
               TheLzwCode = RawLzwInputData & TheLzwCodeMask; // get 1 LZW code
               RawLzwInputData >>= TheLzwCodeSize;  // remove this LZW code from buffer
               LzwBitOffset -= TheLzwCodeSize;
               
               // Check for illegal codes
               
               if(TheLzwCode > NextToBeDefinedCode || TheLzwCode == EndOfInformation)
               {
                  // we have found an illegal code, so stop decoding
                  break;  
               }
               
               // After a clear code the code width and the next free code go back to their
               // starting values.
               if(TheLzwCode == ClearCode)
               {
                  // Clear code sets everything back to its initial value
                  TheLzwCodeSize = initCodeSize;
                  TheLzwCodeMask = (1 << TheLzwCodeSize) - 1;
                  NextToBeDefinedCode = ClearCode + 2;
                  OldCode = -1;  // invalidate old code
                  continue;
               }
               
               if(OldCode == -1) // last code was a clearcode
               {
                  // This is the first code after a ClearCode, so it must be a "Real Code"
                  // and we can just put it on the output without further processing.
                  // We can however not use it to create a new code
                  
                  OldCode = TheLzwCode;
                  FirstCode = TheLzwCode;
                  // put first pixel of this image on the stack
                  stack[SubStringStackIndex++] = suffix[TheLzwCode];
               }
               else
               {
                  int InCode = TheLzwCode;  // save input code for creating new code
                  int CurCode = TheLzwCode;
                  
                  // A code equal to the next free slot is not in the table yet. It stands for the
                  // old string plus that string's own first pixel, so the first pixel is pushed
                  // first and the old code's chain is walked instead.
                  if(CurCode == NextToBeDefinedCode)
                  {
                     // Special handling for a code that is not yet in the table
                     stack[SubStringStackIndex++] = (byte)FirstCode;
                     CurCode = OldCode;
                  }
               
                  // Now we surely have a "Real Code", which stands for a substring already
                  // in the table. Get substring from table by following the prefix chain.
                  while(CurCode > ClearCode)
                  {
                     // stop at single code area
                     // put all these pixels on the stack
                     stack[SubStringStackIndex++] = suffix[CurCode];
                     CurCode = prefix[CurCode];
                  }
               
                  // so this is the FirstCode in the stuff
                  // that we are pushing on the stack.
                  // this is our FirstCode to be put in new table entry
                  FirstCode = suffix[CurCode] & 0xff;
                  
                  // stop once the code table is full
                  
                  if(NextToBeDefinedCode >= 4096)
                  {
                     break;
                  }
                  
                  // put the first char on the stack once again
                  stack[SubStringStackIndex++] = (byte)FirstCode;
                  
                  // ok, we want to create a new code.
                  // create a new code with next free slot, with content of OldCode+FirstCode.
                  // We have found same code before, so we create a new
                  // code to be used next time we find this code.
                  
                  prefix[NextToBeDefinedCode] = (short)OldCode;
                  suffix[NextToBeDefinedCode] = (byte)FirstCode;
                  NextToBeDefinedCode++;  // Next time we can use the next code slot for creating a new code
                  
                  // increase the code size when the next code
                  // needs one more bit

                  if((NextToBeDefinedCode & TheLzwCodeMask) == 0 && NextToBeDefinedCode < 4096)
                  {
                     TheLzwCodeSize++;
                     TheLzwCodeMask += NextToBeDefinedCode;
                  }
                  
                  OldCode = InCode;
               }
               
               continue;  // go back to the decoding loop
               
            }  // end if we have enough data in buffer
            
         }  // if(stack index is zero)
         
         // unwind one pixel from the substring stack
         SubStringStackIndex--;
         pixels[PixelIndex++] = stack[SubStringStackIndex];
         i++;
         
      }  // for i < nPixels
      
      // do we have some leftover pixels to fill with background color?
      
      for(int i = PixelIndex; i < nPixels; i++)
      {
         pixels[i] = 0; // clear to background color
      }
      
   }  // end of decodeLzw()
   
   // -------------------------------------------------------------------------
   
   private boolean hasError()
   {
      if(status != 0)
         return true;
      else
         return false;
   }
   
   // -------------------------------------------------------------------------
   
   private void reset()
   {
      status = 0;
      frameCount = 0;
      frames = new Vector();
      globalColors = null;
      localColors = null;
   }
   
   // -------------------------------------------------------------------------
   
   private int readByte()
   {
      // At end of stream input.read() returns -1, which callers see as an unknown byte. Only an
      // IOException sets status.
      int curByte = 0;
      
      try
      {
         curByte = input.read();
      }
      catch(IOException e)
      {
         System.out.println(e.getMessage());
         e.printStackTrace();
         status = 1;
         
      }
      
      return curByte;
   }
   
   // -------------------------------------------------------------------------
   
   private int readBlock()
   {
      // A length byte of 0 marks the end of a sub-block chain. The return value is the number of
      // bytes actually read, and a short read sets status 1.
      blockSize = readByte();
      
      int k = 0;
      int count = 0;
      
      if(blockSize > 0)
      {
         try
         {
            while(k < blockSize)
            {
               // read may return fewer bytes than asked for, so the loop repeats until the block
               // is full or the stream ends.
               count = input.read(block, k, blockSize - k);
               if(count == -1)  break;
               k += count;
            }
         }
         catch(IOException e)
         {
            System.out.println(e.getMessage());
            e.printStackTrace();
         }
         
         if(k < blockSize)
            status = 1;
         
      }
      
      return k;
   }
   
   // -------------------------------------------------------------------------
   
   private int[] readColorTable(int numColors)
   {
      int nBytes = 3 * numColors;
      int[] tab = null;
      byte[] c = new byte[nBytes];
      
      int n = 0;
      
      try
      {
         DataInputStream dis = new DataInputStream(input);
         dis.readFully(c);
         n = nBytes;
      }
      catch(IOException e)
      {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
      
      if(n < nBytes)
         status = 1;
      else
      {
         // Always 256 entries, so any 8-bit pixel index is in range. Entries beyond numColors stay
         // 0 and are therefore not drawn.
         tab = new int[256]; // max size to avoid bounds checks
         int i = 0;
         int j = 0;
         
         while(i < numColors)
         {
            int r = c[j++] & 0xff;
            int g = c[j++] & 0xff;
            int b = c[j++] & 0xff;
            // Packs the color as opaque ARGB. For example, r=255, g=0, b=0 gives 0xffff0000.
            tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
         }
      }
      
      return tab;
   }
   
   // -------------------------------------------------------------------------
   
   private void readFrames()
   {
      boolean done = false;  // local loop control
      
      while(!done && !hasError())
      {
         // End of stream returns -1 and falls to the default case, which ends the loop with status
         // 1.
         switch(readByte())
         {
            case 0x2C: // image separator
            {
               readImageDescriptor();
            } break;
            
            case 0x21: // extension
            {
               switch(readByte())
               {
                  case 0xf9: // graphics control extension
                  {
                     readGraphicControl();
                  } break;
               
                  case 0xff: // application extension
                  {
                     // The first sub-block of an application extension holds the 11-byte
                     // application identifier.
                     readBlock();
                     String app = "";
                     
                     for(int i = 0; i < 11; i++)
                     {
                        app += (char)this.block[i];
                     }
                     
                     if(app.equals("NETSCAPE2.0"))
                     {
                        // The loop-count data is read and discarded.
                        skipNetscapeBlocks(); // loop count
                     }
                     else
                     {
                        skipBlocks();  // don't care
                     }
                     
                  } break;
                  
                  default:  // uninteresting extension
                  {
                     skipBlocks();
                  }
               }
            } break;
            
            case 0x3b: // terminator
            {
               done = true;
            } break;
            
            // A stray zero byte is skipped rather than treated as an error.
            case 0x00: // bad byte, but keep going and see what happens
               break;
            
            default:
            {
               status = 1;
            }
         }  // end of switch()
         
      }  // end of while()
      
   }  // end of readFrames()
   
   // -------------------------------------------------------------------------
   
   private void readGraphicControl()
   {
      readByte();
      // block size
      
      int packed = readByte(); // packed fields
      // Disposal occupies bits 2 to 4 of the packed byte. Value 0 is stored as 1.
      disposalMethod = (packed & 0x1c) >> 2;
      
      if(disposalMethod == 0)
      {
         disposalMethod = 1;
      }
      
      hasTransparency = (packed & 1) != 0;
      // The file stores the delay in hundredths of a second. For example, 5 becomes 50 ms.
      delay = readShort() * 10;
      // delay in milliseconds
      transparentIndex = readByte();
      readByte();
      // block terminator
      
   }  // end of readGraphicControl()
   
   // -------------------------------------------------------------------------
   
   private void readSignature()
   {
      // GIF header first
      String id = "";
      
      // Reads the 6-byte header, but only the "GIF" prefix is checked, not the version.
      for(int i = 0; i < 6; i++)
      {
         id += (char)readByte();
      }
      
      if(!id.startsWith("GIF"))
      {
         status = 1;
      }
      else  // ok
      {
         readLogicalScreen();
         
         // The global table must be read right after the screen descriptor, because it comes next
         // in the stream.
         if(globalColorTable && !hasError())
         {
            globalColors = readColorTable(globalTableSize);
         }
      }
   }
   
   // -------------------------------------------------------------------------
   
   private void readImageDescriptor()
   {
      // dimensions and local color table flag
      
      frameX = readShort();
      frameY = readShort();
      frameWidth = readShort();
      frameHeight = readShort();
      
      // The table size comes from the low 3 bits as 2 << n. For example, n=0 gives 2 colors and
      // n=7 gives 256.
      int packed = readByte(); // gotta read packed byte first
      hasLocalTable = (packed & 0x80) != 0;
      interlaced = (packed & 0x40) != 0;
      localTableSize = 2 << (packed & 7);
      
      if(hasLocalTable)
      {
         // read table
         localColors = readColorTable(localTableSize);
         // activeColors points at a table, so the transparent entry below is zeroed in that table,
         // which may be the global table.
         activeColors = localColors;
      }
      else
      {
         activeColors = globalColors;  // global color table
      }
      
      int save = 0;
      // The index is bounds-checked against the table. A graphic control extension without
      // transparency leaves the table untouched.
      boolean transparent = hasTransparency && activeColors != null
         && transparentIndex >= 0 && transparentIndex < activeColors.length;
      
      if(transparent)
      {
         save = activeColors[transparentIndex];
         activeColors[transparentIndex] = 0; // transparent color if given
      }
      
      if(activeColors == null)
      {
         status = 1;  // No color table at all
      }
      
      if(hasError())
         return;
      
      decodeLzw();
      // Skips whatever sub-blocks LZW decoding left unread, up to the zero-length terminator, so
      // the next byte is a block introducer.
      skipBlocks();
      
      if(hasError())
         return;
      
      frameCount++;
      
      if(halfSize == false)
         frameImage = Image.createImage(width, height);
      else  // half dimensions mode
      {
         frameImage = Image.createImage(width / 2, height / 2);
      }
      
      drawFrame();
      frames.addElement(new GifFrame(frameImage, delay));
      // a graphic control extension applies to the next frame only
      hasTransparency = false;
      delay = 0;
      
      if(transparent)
      {
         // The original color must be restored after drawFrame, or later frames using the same
         // global table would lose this color.
         activeColors[transparentIndex] = save;
      }
   }
   
   // -------------------------------------------------------------------------
   
   private void readLogicalScreen()
   {
      // logical screen size
      width = readShort();
      height = readShort();
      
      // packed fields
      int packed = readByte();
      globalColorTable = (packed & 0x80) != 0;  // 1 : globalColors table used
      // Same 2 << n size rule as local tables. For example, n=3 gives 16 colors.
      globalTableSize = 2 << (packed & 7);
      
      backgroundIndex = readByte();  // background colour index
      readByte();
      // pixel aspect ratio
   }
   
   // -------------------------------------------------------------------------
   
   private void skipNetscapeBlocks()
   {
      do
      {
         readBlock();
      }
      while((blockSize > 0) && !hasError());
   }
   
   // -------------------------------------------------------------------------
   
   private int readShort()
   {
      // read 16-bit value, LSB first
      return readByte() | (readByte() << 8);
   }
   
   // -------------------------------------------------------------------------
   
   private void skipBlocks()
   {
      do
      {
         readBlock();
      }
      while((blockSize > 0) && !hasError());
   }
   
   // -------------------------------------------------------------------------
   
}  // end of class GifDecoder
