/*
 * Holds one key press: its key code, game action and text.
 */
package unnamed;

public final class KeyEvent
{
   public int keyCode;
   public int gameAction;
   public String text;
   
   // -------------------------------------------------------------------------
   
   public KeyEvent(int keyCode, int gameAction, String text)
   {
      this.keyCode = keyCode;
      this.gameAction = gameAction;
      this.text = text;
   }
   
   // -------------------------------------------------------------------------
   
   public final KeyEvent copy()
   {
      // Builds a separate event with the same three values; the text string itself is shared.
      return new KeyEvent(keyCode, gameAction, text);
   }
   
   // -------------------------------------------------------------------------
}
