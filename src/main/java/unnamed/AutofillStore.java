/*
 * Keeps a process-wide list of autofill entries, loaded once from the record store on first use
 * and written back in full by flush. The list is ordered oldest first: save removes any matching
 * entry and appends the new one at the end, and both save and trim evict from index 0. Loading
 * relies on compare sorting records newest first, so the newest records are read up to the limit
 * and each is inserted at the front. save, find, trim and deleteStore lock on the single instance,
 * and a limit of zero or less skips both loading and flushing.
 */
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
 * The autofill store. Autofill
 * values persist across sessions
 * in a record store. The number
 * of entries tracked is limited by
 * the corresponding setting in
 * Config.
 */
public final class AutofillStore implements RecordComparator {
    private static String storeName = "Autofills";
    private static AutofillStore instance = null;
    /**
     * Vector of AutofillEntry, with index 0 the oldest entry and the last index the newest.
     */
    private Vector entries = new Vector();

    private AutofillStore() {
        if (Config.maxAutofillEntries <= 0) {
            return;
        }
        try {
            // Passing false means the store is not created. If it does not exist, the exception is
            // caught below and the list starts empty.
            final RecordStore rs = RecordStore.openRecordStore(AutofillStore.storeName, false);
            final RecordEnumeration eum = rs.enumerateRecords(null, this, false);
            if (eum != null) {
                // Each older record goes in front, so the vector is oldest first, as save appends
                // at the end and trims from index 0.
                while (eum.hasNextElement() && this.entries.size() < Config.maxAutofillEntries) {
                    final byte[] bytes = rs.getRecord(eum.nextRecordId());
                    final AutofillEntry entry = AutofillEntry.fromBytes(bytes);
                    this.entries.insertElementAt(entry, 0);
                }
            }
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static synchronized AutofillStore getInstance() {
        if (AutofillStore.instance == null) {
            AutofillStore.instance = new AutofillStore();
        }
        return AutofillStore.instance;
    }

    public static void save(final String pageUri, final InputElement el) {
        final AutofillStore store = getInstance();
        synchronized(store) {
        	AutofillEntry entry = null;
        	// find locks the same monitor again, which Java allows because the lock is reentrant.
        	// Removing the old match makes the fresh entry the newest one instead of keeping two
        	// entries for the same input.
        	if ((entry = AutofillStore.find(pageUri, el)) != null) {
        		store.entries.removeElement(entry);
        	}
        	entry = new AutofillEntry(pageUri, el);
        	store.entries.addElement(entry);
        	// Evicts from the front until the size is within maxAutofillEntries. A limit of zero
        	// empties the list.
        	while (!store.entries.isEmpty() && store.entries.size() > Config.maxAutofillEntries) {
        		store.entries.removeElementAt(0);
        	}
        }
    }

    public static AutofillEntry find(final String pageUri, final InputElement el) {
        if (el == null) {
            return null;
        }
        final AutofillStore store = getInstance();
        synchronized(store) {
        	for (int s = store.entries.size(), i = 0; i < s; ++i) {
        		final AutofillEntry entry;
        		if ((entry = (AutofillEntry)store.entries.elementAt(i)).matches(pageUri, el)) {
        			return entry;
        		}
        	}
        }
        return null;
    }

    private static void deleteStore() {
        final AutofillStore store = getInstance();
        synchronized(store) {
        	try {
        		RecordStore.deleteRecordStore(AutofillStore.storeName);
        	}
        	catch (RecordStoreException re) {}
        }
    }

    /**
     * Orders records by their leading
     * timestamp, most recent first.
     */
    public final int compare(final byte[] entry1, final byte[] entry2) {
        // A failed read leaves that value, and any value not yet read, at 0.
        long n1 = 0L;
        long n2 = 0L;
        final ByteArrayInputStream bais1 = new ByteArrayInputStream(entry1);
        final DataInputStream dis1 = new DataInputStream(bais1);
        final ByteArrayInputStream bais2 = new ByteArrayInputStream(entry2);
        final DataInputStream dis2 = new DataInputStream(bais2);
        try {
            n1 = dis1.readLong();
            n2 = dis2.readLong();
        }
        catch (IOException e) {
        }
        if (n1 == n2) {
            return 0;
        }
        // The order is reversed: a larger timestamp returns -1 and sorts first, so 2000 against
        // 1000 gives -1.
        if (n1 > n2) {
            return -1;
        }
        return 1;
    }

    public static void flush() {
        if (Config.maxAutofillEntries <= 0) {
            return;
        }
        // The old store is deleted and rebuilt from the list, so records already dropped from the
        // list disappear from storage.
        AutofillStore.deleteStore();
        final AutofillStore store = getInstance();
        final int len = store.entries.size();
        if (len > 0) {
            try {
                final RecordStore rs = RecordStore.openRecordStore(AutofillStore.storeName, true);
                // Writes from the last index back to 0, so the newest entries are added first.
                // Each entry keeps its own timestamp, which is what compare uses on the next load.
                for (int i = len - 1; i >= 0; --i) {
                    final AutofillEntry entry = (AutofillEntry)store.entries.elementAt(i);
                    final byte[] arr = entry.toBytes();
                    rs.addRecord(arr, 0, arr.length);
                }
                rs.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
        }
    }

    public static void trim(final int len) {
        final AutofillStore store = getInstance();
        synchronized(store) {
        if (store.entries != null) {
        	// Drops the oldest entries until at most len remain; a len of zero or less empties the
        	// list.
        	while (store.entries.size() > len) {
        		store.entries.removeElementAt(0);
        	}
        }
        }
    }
}
