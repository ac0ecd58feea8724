/*
 * Holds a named list of PageLoader links and turns it into a byte record and back. A category
 * starts empty, with a name, or from bytes made by serialize. The preset methods append fixed name
 * and address pairs to links. They never check for duplicates, so calling a preset twice, or two
 * presets that share entries, repeats those links.
 */
package unnamed;

import Main.Minuet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A link category */
public final class LinkCategory extends ByteEncodable
{
  /**
   * Stays null with the no-argument constructor until a caller sets it or deserialize reads it.
   */
  public String name;
  /**
   * Holds the links in insertion order. serialize casts every element to PageLoader, so any other
   * type here throws ClassCastException.
   */
  public Vector links;

  public LinkCategory(String name)
  {
    this.name = name;
    links = new Vector();
  }

  public LinkCategory()
  {
    name = null;
    links = new Vector();
  }

  /**
   * An IOException from deserialize propagates, for example when the bytes end before the stated
   * count of links has been read.
   */
  public LinkCategory(byte[] bytes) throws IOException
  {
    name = null;
    // links must exist before deserialize runs, because deserialize appends to it.
    links = new Vector();
    deserialize(bytes);
  }

  /**
   * Record format: UTF name, int link count, then each link's name and address (originalUrl), in
   * list order. writeUTF fails on null, so all of them must be set.
   */
  public final byte[] serialize() throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    dos.writeUTF(name);

    // The count goes before the entries so the reader knows how many pairs follow; three links
    // give the int 3 followed by six strings.
    int size = links.size();
    dos.writeInt(size);

    for (int x = 0; x < size; x++)
    {
      PageLoader loader = (PageLoader)links.elementAt(x);
      dos.writeUTF(loader.name);
      dos.writeUTF(loader.originalUrl);
    }

    return baos.toByteArray();
  }

  /**
   * Reads the format written by serialize: the first string of each link is its name (set as its
   * title) and the second its address, which every load copies into requestUrl.
   */
  private boolean deserialize(byte[] bytes) throws IOException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    DataInputStream dis = new DataInputStream(bais);

    name = dis.readUTF();
    // The count is not checked. Zero or a negative value reads no links and leaves the list empty.
    int size = dis.readInt();
    PageLoader loader;

    for (int x = 0; x < size; x++)
    {
      // The placeholder strings given to the constructor are replaced by the two strings read
      // next.
      loader = new PageLoader("dummy", "dummy");
      loader.setTitle(dis.readUTF());
      loader.originalUrl = dis.readUTF();
      links.addElement(loader);
    }

    // Always returns true; a bad record shows up as an IOException instead.
    return true;
  }

  public final void addGeneralLinks()
  {
    // Config.isCompact chooses the shorter set. The full set has seven entries; compact mode gets
    // only its first three.
    if (!Config.isCompact())
    {
      links.addElement(new PageLoader("Google", "http://www.google.com"));
      links.addElement(new PageLoader("CNN", "http://www.cnn.com"));
      links.addElement(new PageLoader("Yahoo Finance", "http://finance.yahoo.com"));
      links.addElement(new PageLoader("BBC News", "http://news.bbc.co.uk/text_only.stm"));
      links.addElement(new PageLoader("CBC News", "http://www.cbc.ca"));
      links.addElement(new PageLoader("Time (Mobile)", "http://mobile.time.com"));
      links.addElement(new PageLoader("Business Week (Mobile)", "http://businessweek.mobi"));
    }
    else
    {
      links.addElement(new PageLoader("Google", "http://www.google.com"));
      links.addElement(new PageLoader("CNN", "http://www.cnn.com"));
      links.addElement(new PageLoader("Yahoo Finance", "http://finance.yahoo.com"));
    }
  }

  /**
   * Appends six fixed entries after any links already present.
   */
  public final void addFinanceLinks()
  {
    links.addElement(new PageLoader("Yahoo Finance", "http://finance.yahoo.com"));
    links.addElement(new PageLoader("CNN Money", "http://money.cnn.com"));
    links.addElement(new PageLoader("MSN MoneyCentral", "http://moneycentral.msn.com"));
    links.addElement(new PageLoader("Fortune", "http://www.fortune.com/fortune"));
    links.addElement(new PageLoader("Wall Street Journal", "http://online.wsj.com"));
    links.addElement(new PageLoader("Business Week", "http://www.businessweek.com"));
  }

  /**
   * Appends seven fixed entries after any links already present.
   */
  public final void addEntertainmentLinks()
  {
    links.addElement(new PageLoader("E!online", "http://www.eonline.com"));
    links.addElement(new PageLoader("Yahoo TV", "http://tv.yahoo.com"));
    links.addElement(new PageLoader("TV Guide", "http://www.tvguide.com"));
    links.addElement(new PageLoader("Movies.com", "http://movies.go.com"));
    links.addElement(new PageLoader("Billboard", "http://www.billboard.com"));
    links.addElement(new PageLoader("MTV", "http://www.mtv.com"));
    links.addElement(new PageLoader("The Hollywood Reporter", "http://www.hollywoodreporter.com"));
  }

  public final void addWeatherLinks()
  {
    // This first entry is added only when the Minuet platform flag tested here is true, so the
    // method adds four or five links.
    if (Minuet.isPalmOS) { links.addElement(new PageLoader("Treo Central (Mobile)", "http://treo.treocentral.com/")); }
    links.addElement(new PageLoader("Intellicast Weather", "http://www.intellicast.com"));
    links.addElement(new PageLoader("Traffic.com", "http://www.traffic.com"));
    links.addElement(new PageLoader("Restaurants.com", "http://www.restaurants.com"));
    links.addElement(new PageLoader("Dictionary.com", "http://www.dictionary.com"));
  }

  /**
   * Appends thirteen fixed entries, several of which addGeneralLinks also adds.
   */
  public final void addNewsLinks()
  {
    links.addElement(new PageLoader("CNN", "http://www.cnn.com"));
    links.addElement(new PageLoader("AOL News", "http://news.channel.aol.com"));
    links.addElement(new PageLoader("USA Today", "http://www.usatoday.com"));
    links.addElement(new PageLoader("Google News", "http://news.google.com"));
    links.addElement(new PageLoader("NY Times", "http://nytimes.com"));
    links.addElement(new PageLoader("ABC News", "http://www.abcnews.com"));
    links.addElement(new PageLoader("Washington Post", "http://www.washingtonpost.com"));
    links.addElement(new PageLoader("Fox News", "http://www.foxnews.com"));
    links.addElement(new PageLoader("Yahoo News", "http://news.yahoo.com"));
    links.addElement(new PageLoader("CSPAN", "http://www.c-span.org"));
    links.addElement(new PageLoader("BBC News", "http://news.bbc.co.uk/text_only.stm"));
    links.addElement(new PageLoader("CBC News", "http://www.cbc.ca"));
    links.addElement(new PageLoader("Time", "http://www.time.com"));
  }

  /**
   * Appends five fixed entries, including one that addGeneralLinks also adds.
   */
  public final void addSearchLinks()
  {
    links.addElement(new PageLoader("Google", "http://www.google.com"));
    links.addElement(new PageLoader("Yahoo", "http://www.yahoo.com"));
    links.addElement(new PageLoader("Go", "http://www.go.com"));
    links.addElement(new PageLoader("Web Crawler", "http://www.webcrawler.com"));
    links.addElement(new PageLoader("Hot Bot", "http://www.hotbot.com"));
  }

  /**
   * Appends four fixed entries after any links already present.
   */
  public final void addShoppingLinks()
  {
    links.addElement(new PageLoader("Amazon", "http://www.amazon.com"));
    links.addElement(new PageLoader("CNET", "http://www.cnet.com"));
    links.addElement(new PageLoader("EBay", "http://www.ebay.com"));
    links.addElement(new PageLoader("Best Buy", "http://www.bestbuy.com"));
  }

  /**
   * Appends seven fixed entries after any links already present.
   */
  public final void addSportsLinks()
  {
    links.addElement(new PageLoader("ESPN", "http://espn.go.com"));
    links.addElement(new PageLoader("Sports Illustrated", "http://sportsillustrated.cnn.com"));
    links.addElement(new PageLoader("NFL", "http://www.nfl.com"));
    links.addElement(new PageLoader("The Sports Network", "http://www.sportsnetwork.com"));
    links.addElement(new PageLoader("Sports Central", "http://www.sports-central.org"));
    links.addElement(new PageLoader("Rivals.com", "http://www.rivals.com"));
    links.addElement(new PageLoader("Our Sports Central", "http://www.oursportscentral.com"));
  }
}
