package unnamed;

public final class KeyEvent
{
   public int keyCode;
   public int gameAction;
   public String text;
   
   public KeyHandler style;
   public int index;
   
   // -------------------------------------------------------------------------
   
   public KeyEvent(int keyCode, int gameAction, String text)
   {
      this.keyCode = keyCode;
      this.gameAction = gameAction;
      this.text = text;
      
      this.style = null;
      this.index = -1;
   }
   
   // -------------------------------------------------------------------------
   
   public final KeyEvent copy()
   {
      return new KeyEvent(keyCode, gameAction, text);
      // ...doesn't clone style.  this just a shallow copy.
   }
   
   // -------------------------------------------------------------------------
}
