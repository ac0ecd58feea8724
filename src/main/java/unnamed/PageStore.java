package unnamed;

import Main.Minuet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PageStore {
    // Static methods only.
    private PageStore() {
    }

    /**
     * Load from the page store.
     */
    public static void load() {
        RecordStore store = null;
        boolean success = true;
        try {
            // Load or re-create the page store.
            store = RecordStore.openRecordStore(storeName, true);
            // Fewer than two records means no config plus QuickList pair, so the store is treated
            // as unusable and rebuilt from defaults.
            if (store.getNumRecords() < 2) {
                store.closeRecordStore();
                resetStore();
                return;
            }

            // Load the configuration record.
            if (Minuet.splash != null && Minuet.splash.isShown()) {
                Minuet.splash.setTitle(Resources.getString("L120"));
            }
            // Record ID 1 is the configuration record; resetStore writes config first, so it
            // receives the first ID of the freshly created store.
            config = new Config(store.getRecord(1));
            // recordId holds the record ID, so later writeRecord calls overwrite record 1
            // instead of adding a new one.
            config.recordId = 1;

            // Load the rest of the records.
            categories.removeAllElements();
            int categoryID;
            LinkCategory category;
            RecordEnumeration enumeration =
                    store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                categoryID = enumeration.nextRecordId();
                // Skip the configuration record; every other record is decoded as a LinkCategory.
                if (categoryID == 1) {
                    continue;
                }
                category = new LinkCategory(store.getRecord(categoryID));
                // Keep the record ID so saving or deleting this category targets the same record.
                category.recordId = categoryID;
                if (Minuet.splash != null && Minuet.splash.isShown()) {
                    Minuet.splash.setTitle(Resources.getString("L118") + " "
                            + category.name + " " + Resources.getString("L117"));
                }
                // QuickList is held aside so it is not sorted with the others; it is inserted at
                // index 0 after the loop.
                if (category.name.equals("QuickList")) {
                    quickList = category;
                } else {
                    insertCategory(category, 0);
                }
            }
            // With no record named QuickList, an empty one is put at index 0; it is stored once a
            // link is added to it.
            if (quickList == null) {
                quickList = new LinkCategory("QuickList");
            }
            categories.insertElementAt(quickList, 0);

            // Clean up.
            store.closeRecordStore();
            // Cleared so the close after the try block does not close the store a second time.
            store = null;
        } catch (RecordStoreNotFoundException e) {
            success = false;
        } catch (Error e) {
            AppInfo.collectGarbage();
            success = false;
        } catch (Exception e) {
            success = false;
        }
        // Only reached with an open store when an exception was thrown after opening.
        closeStore(store);

        // If we weren't successful, re-make the page store.
        if (!success) {
            // Discards every stored category and restores the defaults.
            resetStore();
        }
    }

    /**
     * Reset the page store. Called when the page store is created for
     * the first time or when something goes wrong with it.
     */
    private static void resetStore() {
        // Delete the store if it exists.
        try {
            // A missing store is expected here and is only logged.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // Re-create default records.
        if (Minuet.splash != null && Minuet.splash.isShown()) {
            Minuet.splash.setTitle(Resources.getString("L116"));
        }
        // The config is written first so it receives record ID 1, which load() relies on.
        config = Config.createDefault();
        writeRecord(config);
        if (Minuet.splash != null && Minuet.splash.isShown()) {
            Minuet.splash.setTitle(Resources.getString("L115"));
        }
        createDefaults();
    }

    /**
     * Find an existing category.
     * @param name - The name.
     * @return The category or null if not found.
     */
    public static LinkCategory findCategory(String name) {
        LinkCategory category;
        for (int i = 0; i < categories.size(); ++i) {
            category = (LinkCategory)categories.elementAt(i);
            // A null name never matches.
            if (name != null && category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the live vector, not a copy; changes by the caller alter the stored order.
     */
    public static Vector getCategories() {
        return categories;
    }

    /**
     * Create a default collection.
     */
    public static void createDefaults() {
        for (int i = 0; i < categories.size(); ++i) {
            LinkCategory cat = (LinkCategory)categories.elementAt(i);
            // Removes the existing records before the list is rebuilt, so old categories do not
            // come back on the next load.
            deleteRecord(cat);
        }
        categories.removeAllElements();
        quickList = new LinkCategory("QuickList");
        quickList.addGeneralLinks();
        categories.addElement(quickList);
        writeRecord(quickList);
        // The sample categories are created only when Config.isEnabled() is false.
        if (!Config.isEnabled()) {
            LinkCategory cat = new LinkCategory(Resources.getString("L114"));
            cat.addSportsLinks();
            // Each category is inserted at index 1, after QuickList, so the final order is the
            // reverse of creation order: the last one created (L108) comes first.
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L113"));
            cat.addShoppingLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L112"));
            cat.addSearchLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L111"));
            cat.addNewsLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L110"));
            cat.addWeatherLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L109"));
            cat.addEntertainmentLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
            cat = new LinkCategory(Resources.getString("L108"));
            cat.addFinanceLinks();
            categories.insertElementAt(cat, 1);
            writeRecord(cat);
        }
    }

    /**
     * Remove a category.
     * @param index - The category index.
     */
    public static void removeCategory(int index) {
       // An index past the end is ignored; a negative index is not checked.
       if (index >= categories.size()) {
           return;
       }
       LinkCategory target = (LinkCategory)categories.elementAt(index);
       deleteRecord(target);
       categories.removeElementAt(index);
       return;
    }

    /**
     * Save a category in storage.
     * @param category - The LinkCategory instance.
     */
    public static void saveCategory(LinkCategory category) {
        writeRecord(category);
    }

    /**
     * Remove a link
     * @param link - The link to remove.
     * @param category - The LinkCategory instance.
     */
    public static void removeLink(PageLoader link, LinkCategory category) {
        int i = 0;
        PageLoader currLink;
        while (i < category.links.size()) {
            currLink = (PageLoader)category.links.elementAt(i);
            // Links are matched by name, so only the first link with that name is removed.
            if (currLink.name.equals(link.name)) {
                break;
            }
            i++;
        }
        // No link with that URL was found; nothing is written.
        if (i >= category.links.size()) {
            return;
        }

        category.links.removeElementAt(i);
        writeRecord(category);
    }

    /**
     * Add a link.
     * @param link - The PageLoader instance.
     * @param category - The LinkCategory instance.
     */
    public static void addLink(PageLoader link, LinkCategory category) {
        // New links go to the front of the list.
        category.links.insertElementAt(link, 0);
        saveCategory(category);
    }

    /**
     * Clear the cached categories and settings: the settings are written, then both are read
     * again from the store.
     */
    public static void clear() {
        saveConfig();
        load();
    }

    /**
     * Save the configuration record.
     */
    public static void saveConfig() {
        writeRecord(config);
    }

    /**
     * Save a record.
     * @param record - Any ByteEncodable object.
     */
    private static void writeRecord(ByteEncodable record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] bytes = record.serialize();
            // A recordId of -1 means the object has no record yet; addRecord returns the new ID,
            // which is stored for later updates.
            if (record.recordId != -1) {
                store.setRecord(record.recordId, bytes, 0, bytes.length);
            } else {
                record.recordId = store.addRecord(bytes, 0, bytes.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    /**
     * Delete a record.
     * @param record - The ByteEncodable object to delete.
     */
    private static void deleteRecord(ByteEncodable record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            store.deleteRecord(record.recordId);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    /** Closes a store that was opened, also after a failed load, write or delete. */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert a category at a certain index.
     * @param category - The category.
     * @param startIndex - The start index.
     */
    public static void insertCategory(LinkCategory category, int startIndex) {
        LinkCategory currCategory;
        // Keeps the list sorted by name from startIndex onward; an equal name goes in front of the
        // existing entry, and a name greater than all others is appended.
        for (int i = startIndex; i < categories.size(); ++i) {
            currCategory = (LinkCategory)categories.elementAt(i);
            if (currCategory.name.compareTo(category.name) >= 0) {
                categories.insertElementAt(category, i);
                return;
            }
        }
        categories.addElement(category);
    }

    /** Name of the record store where data is stored. */
    private static String storeName = "Settings";

    /** Configuration instance. */
    private static Config config = null;

    /** The default category: Quick List. */
    private static LinkCategory quickList = null;

    /** Vector of LinkCategory. */
    private static Vector categories = new Vector();
}
