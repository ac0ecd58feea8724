/*
 * Splits text at spaces, skipping runs of them. Each nextToken call returns one word, and once the
 * final word has been returned it returns null.
 */
package unnamed;

/** Splits text into space-separated words */
public final class WordTokenizer
{
  public String text;
  private int position;
  private boolean exhausted = false;

  public WordTokenizer(String text)
  {
    // Trimming stops leading or trailing whitespace from producing empty words.
    this.text = text.trim();
  }

  public final String nextToken()
  {
    if (exhausted) { return null; }

    int nextSpot = text.indexOf(' ', position);

    // advance past repeated spaces
    while (nextSpot == position)
    {
      position++;
      nextSpot = text.indexOf(' ', position);
    }

    if (nextSpot > -1)
    {
      String textToReturn = text.substring(position, nextSpot);
      position = nextSpot + 1;
      return textToReturn;
    }
    else
    {
      exhausted = true;

      // The rest of the text is the last word, so "a  b" gives "a", "b", then null.
      return text.substring(position);
    }
  }
}
