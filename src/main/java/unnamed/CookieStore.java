package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps cookies in memory, most recently used at the front, and persists them to the "Cookies"
 * record store; also serves as the comparator that orders stored records when they are loaded.
 */
public final class CookieStore implements RecordComparator {

  private static String cookieStoreName = "Cookies";

  private static CookieStore instance = null;

  private Vector cookies = new Vector();

  /**
   * Retrieves the previously stored cookies from the cookie store. 
   */
  private CookieStore() {
    // With cookies disabled the store stays empty and nothing is read from storage.
    if (!Config.cookiesEnabled) {
      return;
    }
    try {
      RecordStore recordStore =
          RecordStore.openRecordStore(cookieStoreName,
                                      false);
      RecordEnumeration re =
          recordStore.enumerateRecords(null,
                                       this,
                                       false);
      // Loading stops once Config.maxCookies live cookies are held, so any further records are
      // ignored; expired records are skipped and do not count.
      while (re != null &&
             re.hasNextElement() &&
             this.cookies.size() <
             Config.maxCookies) {

        byte[] cookieBytes =
            recordStore.getRecord(re.nextRecordId());
        Cookie cookie =
            Cookie.deserialize(cookieBytes);
        if (cookie.isExpired()) {
          continue;
        }
        cookies.addElement(cookie);
      }
      // This line is skipped when an exception is thrown, so the store is not closed on that path.
      recordStore.closeRecordStore();
    } catch (RecordStoreException rse) {
      rse.printStackTrace();
    }
  }

  /**
   * Lazily creates the single instance; synchronized so two threads cannot each build one and load
   * storage twice.
   */
  public synchronized static CookieStore getInstance() {
    if (instance == null) {
      instance = new CookieStore();
    }
    return instance;
  }

  /**
   * Updates the store with the given cookies.
   * We need to check for duplicates while adding the cookie.
   */
  public static void update(Cookie[] cookies) {
    CookieStore cookieStore = getInstance();
    synchronized (cookieStore) {
      for (int i = 0; i < cookies.length; i++) {
        Cookie dupeCookie = findMatch(cookies[i]);
        if (dupeCookie != null) {
          cookieStore.cookies.removeElement(dupeCookie);
        }
        if (!cookies[i].isExpired()) {
          cookieStore.addCookie(cookies[i]);
        }
      }
    }
  }

  /**
   * Gets all matching cookies for a URL.
   * @return A Cookie[] with matching cookies.
   */
  public static Cookie[] findCookies(String domain,
                                     String path,
                                     boolean isSecure) {

    // An empty domain matches nothing and gives null, not an empty array.
    if (StringUtil.isEmpty(domain)) {
      return null;
    }
    CookieStore cookieStore = getInstance();

    synchronized (cookieStore) {
      Vector matches = new Vector();
      int numCookies = cookieStore.cookies.size();
      for (int i = 0; i < numCookies; i++) {
        Cookie cookie =
            (Cookie) cookieStore.cookies.elementAt(i);
        if (cookie.matches(domain,
                           path,
                           isSecure)) {
          matches.addElement(cookie);
        }
      }
      int numMatches = matches.size();
      // No matches gives null rather than an empty array, so callers must check for null.
      if (numMatches <= 0) {
        return null;
      }
      Cookie[] cookieArray = new Cookie[numMatches];
      for (int i = 0; i < numMatches; i++) {
        cookieArray[i] =
            (Cookie) matches.elementAt(i);
        // Each match is touched and moved to the front, so the least recently used cookie drifts
        // to the end and is the one addCookie evicts.
        cookieArray[i].touch();
        cookieStore.cookies.removeElement(cookieArray[i]);
        // Put the cookie at the front of the vector.
        cookieStore.cookies.insertElementAt(cookieArray[i],
                                            0);
      }
      return cookieArray;
    }
  }

  private static void deleteStore() {
    CookieStore cookieStore = getInstance();
    synchronized (cookieStore) {
      try {
        RecordStore.deleteRecordStore(cookieStoreName);
      } catch (RecordStoreException rse) {
      }
    }
  }

  /**
   * Drops the stored records and the in-memory list together under the instance lock.
   */
  public static void clear() {
    CookieStore cookieStore = getInstance();
    synchronized (cookieStore) {
      deleteStore();
      cookieStore.cookies = new Vector();
    }
  }

  /**
   * Reads the instance field directly, so it must only be called after getInstance() and while
   * holding its lock, as update does.
   */
  private static Cookie findMatch(Cookie cookie) {
    int numCookies = instance.cookies.size();
    for (int i = 0; i < numCookies; i++) {
      Cookie dupeCookie =
          (Cookie) instance.cookies.elementAt(i);
      if (!cookie.name.equals(dupeCookie.name)) {
        continue;
      }
      // Possible dupe cookie found, check domains.
      if (cookie.domain.startsWith(dupeCookie.domain)) {
        return dupeCookie;
      }
    }
    return null;
  }

  /**
   * Adds the newly parsed cookie to the cookie store,
   * deleting any expired cookies, if necessary.
   */
  private void addCookie(Cookie cookie) {
    int numCookies = cookies.size();
    if (numCookies >= Config.maxCookies) {
      Vector expiredCookies = new Vector();
      for (int i = 0; i < numCookies; i++) {
        Cookie oldCookie =
            (Cookie) cookies.elementAt(i);
        if (oldCookie.isExpired()) {
          expiredCookies.addElement(oldCookie);
        }
      }
      int numToDelete = expiredCookies.size();
      if (numToDelete <= 0) {
        expiredCookies.addElement(cookies.lastElement());
        numToDelete = 1;
      }
      for (int i = 0; i < numToDelete; i++) {
        Cookie oldCookie =
            (Cookie) expiredCookies.elementAt(i);
        cookies.removeElement(oldCookie);
      }
    }
    cookies.addElement(cookie);
  }

  /**
   * Orders records by the leading long of each record, larger value first, so the enumeration in
   * the constructor reads newest records first. If a record is too short to read, its value stays
   * 0.
   */
  public final int compare(byte[] record1,
                           byte[] record2) {
    long time1 = 0L;
    long time2 = 0L;
    ByteArrayInputStream bis1 =
        new ByteArrayInputStream(record1);
    DataInputStream dis1 = new DataInputStream(bis1);
    ByteArrayInputStream bis2 =
        new ByteArrayInputStream(record2);
    DataInputStream dis2 = new DataInputStream(bis2);
    try {
      time1 = dis1.readLong();
      time2 = dis2.readLong();
    } catch (IOException ioe) {
    }
    if (time1 == time2) {
      return RecordComparator.EQUIVALENT;
    } else if (time1 > time2) {
      return RecordComparator.PRECEDES;
    }
    return RecordComparator.FOLLOWS;
  }

  /**
   * Rewrites the whole store from memory: the old store is deleted first, then live cookies are
   * added from the back of the list to the front. Cookies that are expired or flagged
   * expiresInvalid are not persisted. The instance lock is held throughout, so the list does not
   * change while it is written.
   */
  public static void flush() {
    if (!Config.cookiesEnabled) {
      return;
    }
    CookieStore cookieStore = getInstance();
    synchronized (cookieStore) {
      CookieStore.deleteStore();
      int numCookies = cookieStore.cookies.size();
      // With no cookies the store is left deleted and not recreated.
      if (numCookies <= 0) {
        return;
      }
      RecordStore recordStore = null;
      try {
        recordStore =
            RecordStore.openRecordStore(cookieStoreName,
                                        true);
        for (int i = numCookies - 1; i >= 0; i--) {
          Cookie cookie =
              (Cookie) cookieStore.cookies.elementAt(i);
          if (cookie.isExpired() || cookie.expiresInvalid) {
            continue;
          }
          byte[] cookieBytes = cookie.serialize();
          recordStore.addRecord(cookieBytes,
                                0,
                                cookieBytes.length);
        }
      } catch (RecordStoreException rse) {
      } finally {
        try {
          if (recordStore != null) {
            recordStore.closeRecordStore();
          }
        } catch (RecordStoreException rse) {
        }
      }
    }
  }

  public static int size() {
    CookieStore cookieStore = getInstance();
    synchronized (cookieStore) {
      return cookieStore.cookies.size();
    }
  }
}
