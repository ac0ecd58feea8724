package unnamed;

public final class KeyEvent
{
   public int start;
   public int end;
   public String text;
   
   public KeyHandler style;
   public int index;
   
   // -------------------------------------------------------------------------
   
   public KeyEvent(int start, int end, String text)
   {
      this.start = start;
      this.end = end;
      this.text = text;
      
      this.style = null;
      this.index = -1;
   }
   
   // -------------------------------------------------------------------------
   
   public final KeyEvent copy()
   {
      return new KeyEvent(start, end, text);
      // ...doesn't clone style.  this just a shallow copy.
   }
   
   // -------------------------------------------------------------------------
}
