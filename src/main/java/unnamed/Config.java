/*
 * Holds every browser setting as static fields and converts them to and from one byte record. The
 * Config(byte[]) constructor resets all settings and reads the record through deserialize(). It
 * resets again when that read fails or when the stored version differs from Minuet.version, then
 * repairs the user agent, home page, theme and keyboard mode. serialize() writes the same fields
 * in the same order, after folding counted bytes from addPendingBytes() into receivedBytes. The
 * install time drives isInstalled(), the ten-day count in getRemainingDays(), and whether typed
 * addresses are stored.
 */
package unnamed;

import Main.Minuet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Config extends ByteEncodable {

    private static String defaultHomePage = "http://www.browser-home.example";
    /**
     * Built once from the device's configuration and profile properties and the app version;
     * resetAllParameters() and fixUserAgent() restore userAgent to this value.
     */
    public static String defaultUserAgent = "Mozilla/5.0 (Configuration/" + System.getProperty("microedition.configuration") + " Profile/" + System.getProperty("microedition.profiles") + ") Minuet/" + Minuet.version;
    /**
     * Zero means not installed for isInstalled(); any other value is a millisecond time taken from
     * System.currentTimeMillis().
     */
    public static long installTime = 0;
    /**
     * Running total of received bytes; serialize() adds pendingBytes to it before writing.
     */
    public static long receivedBytes = 0;
    public static int themeIndex = 0;
    /**
     * A size constant from the platform Font class; resetAllParameters() restores the same
     * default.
     */
    public static int fontSize = Font.getDefaultFont().getSize();
    public static boolean showSplash = true;
    public static boolean cookiesEnabled = true;
    public static String homePage = defaultHomePage;
    /**
     * The accepted range is 0 to 3; the loading constructor sets anything larger to 0.
     */
    public static int startPage = 0;
    public static long lastSync = 0;
    /**
     * Written to the record and compared with Minuet.version on load, where a mismatch resets the
     * settings.
     */
    public static String storedVersion = "pre-1.1.2";
    public static boolean hideBars = false;
    /**
     * The key bindings; Integer.MIN_VALUE marks an unbound key. These values are persisted, and
     * resetKeyBindings() restores the marker.
     */
    public static int keyGoTo = Integer.MIN_VALUE;
    public static int keyBack = Integer.MIN_VALUE;
    public static int keyTabs = Integer.MIN_VALUE;
    public static int keyQuickList = Integer.MIN_VALUE;
    public static int keyCategories = Integer.MIN_VALUE;
    public static int keySettings = Integer.MIN_VALUE;
    public static int keyPageUp = Integer.MIN_VALUE;
    public static int keyPageDown = Integer.MIN_VALUE;
    public static int keyTop = Integer.MIN_VALUE;
    public static int keyBottom = Integer.MIN_VALUE;
    public static int keyExit = Integer.MIN_VALUE;
    public static boolean showIcons = true;
    public static boolean showTitles = true;
    public static int maxAutofillEntries = 99;
    /**
     * Number of typed-address slots in the record; the loading constructor caps it at 99.
     */
    public static int maxTypedUrls = 8;
    /**
     * Holds only non-empty addresses; resetAllParameters() replaces it with a new Vector.
     */
    public static Vector typedUrls = new Vector();
    public static int keyboardMode = 0;
    public static int imageLoadMode = 1;
    public static int sortOrder = 2;
    public static String userAgent = defaultUserAgent;
    /**
     * Empty means follow the device locale, as getLocale() does.
     */
    public static String locale = "";
    public static boolean notifications = false;
    public static int maxCookies = 99;
    public static String proxyHost = "";
    public static boolean secureMode = false;
    public static boolean keepAlive = true;
    public static String currentPath = "/";
    public static boolean cacheEnabled = true;
    public static int paletteMode = 0;
    public static boolean fullScreen = true;
    /** Settings kept at the end of the record. */
    public static boolean fitImages = true;
    public static boolean framesEnabled = true;
    public static boolean penEnabled = true;
    public static boolean scrollBarOnRight = true;
    public static boolean advancedEnabled = false;
    public static int connectionTimeout = 0;
    public static String findText = "";
    public static boolean findMatchCase = false;
    public static boolean findWholeWord = false;
    /**
     * Bytes counted by addPendingBytes() are folded into receivedBytes only when serialize() runs.
     */
    private static long pendingBytes = 0;
    /**
     * Always derived from themeIndex; each constructor and resetAllParameters() assign it again.
     */
    public static Constants theme = Constants.applyTheme(0);

    private Config() {
        // With no last URL in AppInfo, the install time becomes now, which makes isInstalled()
        // true and starts the ten-day count; otherwise it stays 0.
        if (AppInfo.lastUrl == null) {
            installTime = System.currentTimeMillis();
        } else {
            installTime = 0;
        }
        receivedBytes = 0;
        theme = Constants.applyTheme(themeIndex);
        // Marks the settings as current, so the next load sees no version change.
        storedVersion = Minuet.version;
    }

    public Config(byte[] data) {
        boolean reset;

        // Reset first so typedUrls starts as a new Vector and deserialize() appends to an empty
        // list.
        resetAllParameters();
        reset = false;
        // A record shorter than the field list makes deserialize() return false, and the reset
        // below runs.
        if (!deserialize(data)) {
            reset = true;
        }
        // Example: a record written by a build with another version string resets the settings,
        // and the new version is kept for the next save.
        if ((storedVersion == null) || (Minuet.version == null) || (!storedVersion.equals(Minuet.version))) {
            Log.print("Changing version from " + storedVersion + " to " + Minuet.version);
            // Only a nonzero install time moves to now, so the ten-day count restarts on a version
            // change, while 0 stays 0.
            if (installTime != 0) {
                installTime = System.currentTimeMillis();
            }
            storedVersion = Minuet.version;
            reset = true;
        }
        // resetAllParameters() leaves installTime, lastSync, storedVersion, keyboardMode and
        // locale alone, so values read before a failure survive.
        if (reset) {
            resetAllParameters();
        } else {
            // Resources is reset when the effective locale differs from the device's own locale
            // property.
            if (!StringUtil.equalsNullable(getLocale(), System.getProperty("microedition.locale"))) {
                Resources.reset();
            }
            if (startPage > 3) {
                startPage = 0;
            }
            // Caps the number of typed address slots read and written on later loads and saves.
            if (maxTypedUrls > 99) {
                maxTypedUrls = 99;
            }
        }
        fixUserAgent();
        // A home page that does not start with http, empty ones included, is replaced by the
        // default.
        if (!homePage.startsWith("http")) {
            homePage = defaultHomePage;
        }
        // theme is not stored; it is always derived from themeIndex.
        theme = Constants.applyTheme(themeIndex);
        // Runs on both the reset and the normal path, bringing any stored mode into the range
        // CharsetUtil handles.
        keyboardMode = CharsetUtil.clampMode(keyboardMode);
    }

    /**
     * Used when there is no stored record; it keeps the static defaults and sets installTime,
     * theme and storedVersion.
     */
    public static Config createDefault() {
        return new Config();
    }

    /**
     * The field order here must match deserialize() exactly, so a field added to one must be added
     * to the other at the same position.
     */
    public final byte[] serialize() throws IOException {
        DataOutputStream out;
        ByteArrayOutputStream buffer;
        int i;

        // Pending bytes are moved into receivedBytes before writing, so they are counted once; the lock
        // is addPendingBytes's, so nothing added meanwhile is lost.
        synchronized (Config.class) {
            receivedBytes += pendingBytes;
            pendingBytes = 0;
        }
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        // installTime goes first because deserialize() needs it before the typed-address block to
        // make the same isInstalled() choice.
        out.writeLong(installTime);
        out.writeLong(receivedBytes);
        out.writeInt(themeIndex);
        out.writeInt(fontSize);
        out.writeBoolean(cookiesEnabled);
        out.writeLong(lastSync);
        out.writeUTF(storedVersion);
        out.writeBoolean(hideBars);
        out.writeBoolean(showSplash);
        out.writeUTF(homePage);
        out.writeInt(startPage);
        out.writeInt(keyGoTo);
        out.writeInt(keyBack);
        out.writeInt(keyTabs);
        out.writeInt(keyQuickList);
        out.writeInt(keyCategories);
        out.writeInt(keySettings);
        out.writeInt(keyPageUp);
        out.writeInt(keyPageDown);
        out.writeInt(keyTop);
        out.writeInt(keyBottom);
        out.writeInt(keyExit);
        out.writeBoolean(showIcons);
        out.writeBoolean(showTitles);
        out.writeInt(maxAutofillEntries);
        out.writeInt(maxTypedUrls);
        out.writeInt(keyboardMode);
        out.writeInt(maxCookies);
        out.writeUTF(proxyHost);
        out.writeBoolean(secureMode);
        out.writeBoolean(keepAlive);
        out.writeInt(imageLoadMode);
        // Typed addresses are written in exactly maxTypedUrls slots, padded with "". Example:
        // maxTypedUrls 8 and 3 addresses gives 3 strings and 5 empty ones. Extra addresses beyond
        // 8 are not written.
        if (!isInstalled()) {
            for (i = 0; i < maxTypedUrls; i++) {
                if (i < typedUrls.size()) {
                    out.writeUTF((String) typedUrls.elementAt(i));
                } else {
                    out.writeUTF("");
                }
            }
        }
        out.writeInt(sortOrder);
        out.writeUTF(userAgent);
        out.writeUTF(locale);
        out.writeBoolean(notifications);
        out.writeUTF(currentPath);
        out.writeBoolean(cacheEnabled);
        out.writeInt(paletteMode);
        out.writeBoolean(fullScreen);
        out.writeBoolean(fitImages);
        out.writeBoolean(framesEnabled);
        out.writeBoolean(penEnabled);
        out.writeBoolean(scrollBarOnRight);
        out.writeBoolean(advancedEnabled);
        out.writeInt(connectionTimeout);
        out.writeUTF(findText);
        out.writeBoolean(findMatchCase);
        out.writeBoolean(findWholeWord);
        // The returned array is the whole record; writeUTF stores each string as a two-byte length
        // plus modified UTF-8, so a string over 65535 encoded bytes throws UTFDataFormatException.
        return buffer.toByteArray();
    }

    /**
     * Reads the record into the statics in the order serialize() writes it and returns false on
     * any IOException, such as EOFException on a short record; fields read before the failure keep
     * their new values.
     */
    private static boolean deserialize(byte[] source) {
        ByteArrayInputStream buffer;
        DataInputStream in;
        int i;
        String url;

        buffer = new ByteArrayInputStream(source);
        in = new DataInputStream(buffer);
        try {
            installTime = in.readLong();
            receivedBytes = in.readLong();
            themeIndex = in.readInt();
            fontSize = in.readInt();
            cookiesEnabled = in.readBoolean();
            lastSync = in.readLong();
            storedVersion = in.readUTF();
            hideBars = in.readBoolean();
            showSplash = in.readBoolean();
            homePage = in.readUTF();
            startPage = in.readInt();
            keyGoTo = in.readInt();
            keyBack = in.readInt();
            keyTabs = in.readInt();
            keyQuickList = in.readInt();
            keyCategories = in.readInt();
            keySettings = in.readInt();
            keyPageUp = in.readInt();
            keyPageDown = in.readInt();
            keyTop = in.readInt();
            keyBottom = in.readInt();
            keyExit = in.readInt();
            showIcons = in.readBoolean();
            showTitles = in.readBoolean();
            maxAutofillEntries = in.readInt();
            // The slot count read here sets how many strings follow, so it must come before the
            // loop below.
            maxTypedUrls = in.readInt();
            keyboardMode = in.readInt();
            maxCookies = in.readInt();
            proxyHost = in.readUTF();
            secureMode = in.readBoolean();
            keepAlive = in.readBoolean();
            imageLoadMode = in.readInt();
            // installTime was read above, so this check matches the one serialize() made when it
            // wrote the record.
            if (!isInstalled()) {
                for (i = 0; i < maxTypedUrls; i++) {
                    url = in.readUTF();
                    // Empty padding slots are skipped, so typedUrls holds only real entries.
                    if (!StringUtil.isEmpty(url)) {
                        typedUrls.addElement(url);
                    }
                }
            }
            sortOrder = in.readInt();
            userAgent = in.readUTF();
            locale = in.readUTF();
            notifications = in.readBoolean();
            currentPath = in.readUTF();
            cacheEnabled = in.readBoolean();
            paletteMode = in.readInt();
            fullScreen = in.readBoolean();
            fitImages = in.readBoolean();
            framesEnabled = in.readBoolean();
            penEnabled = in.readBoolean();
            scrollBarOnRight = in.readBoolean();
            advancedEnabled = in.readBoolean();
            connectionTimeout = in.readInt();
            findText = in.readUTF();
            findMatchCase = in.readBoolean();
            findWholeWord = in.readBoolean();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isInstalled() {
        boolean installed = false;
        if (installTime != 0) {
            installed = true;
        }
        return installed;
    }

    /**
     * Ten days minus the whole days elapsed since installTime. Example: installed 3.5 days ago
     * gives 10 - 3 = 7. More than ten elapsed days gives a negative count, and a clock at least a
     * full day before installTime gives more than 10; both return 0.
     */
    public static int getRemainingDays() {
        int days;
        long millis;

        millis = System.currentTimeMillis() - installTime;
        days = 10 - (int) ((millis / 1000) / 3600 / 24);
        if (days < 0 || days > 10) {
            days = 0;
        }
        return days;
    }

    public static synchronized void addPendingBytes(long amount) {
        pendingBytes += amount;
    }

    public static long getPendingBytes() {
        return pendingBytes;
    }

    public static void clearPendingBytes() {
        pendingBytes = 0;
    }

    /**
     * True only when installed and getRemainingDays() has reached 0, which also happens when the
     * clock is a full day or more before installTime.
     */
    public static boolean isTrialExpired() {
        if (isInstalled()) {
            if (getRemainingDays() <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Eleven bindings; a new key field must be added here and in both serialize() and
     * deserialize().
     */
    public static void resetKeyBindings() {
        keyGoTo = Integer.MIN_VALUE;
        keyBack = Integer.MIN_VALUE;
        keyTabs = Integer.MIN_VALUE;
        keyQuickList = Integer.MIN_VALUE;
        keyCategories = Integer.MIN_VALUE;
        keySettings = Integer.MIN_VALUE;
        keyPageUp = Integer.MIN_VALUE;
        keyPageDown = Integer.MIN_VALUE;
        keyTop = Integer.MIN_VALUE;
        keyBottom = Integer.MIN_VALUE;
        keyExit = Integer.MIN_VALUE;
    }

    /**
     * installTime, lastSync, storedVersion, keyboardMode and locale are not reset here.
     */
    public static void resetAllParameters() {
        Log.print("Resetting all parameters");
        resetKeyBindings();
        receivedBytes = 0;
        themeIndex = 0;
        fontSize = Font.getDefaultFont().getSize();
        theme = Constants.applyTheme(themeIndex);
        cookiesEnabled = true;
        hideBars = false;
        showSplash = true;
        homePage = defaultHomePage;
        startPage = 0;
        showIcons = true;
        showTitles = true;
        maxAutofillEntries = 99;
        maxTypedUrls = 8;
        maxCookies = 99;
        proxyHost = "";
        secureMode = false;
        keepAlive = true;
        // A new Vector rather than a cleared one, so any holder of the old list keeps its
        // contents.
        typedUrls = new Vector();
        imageLoadMode = 1;
        sortOrder = 2;
        userAgent = defaultUserAgent;
        notifications = false;
        currentPath = "/";
        cacheEnabled = true;
        // On Palm OS devices the palette mode defaults to 1, elsewhere to 0.
        if (Minuet.isPalmOS) {
            paletteMode = 1;
        } else {
            paletteMode = 0;
        }
        fullScreen = true;
        fitImages = true;
        framesEnabled = true;
        penEnabled = true;
        scrollBarOnRight = true;
        advancedEnabled = false;
        connectionTimeout = 0;
        findText = "";
        findMatchCase = false;
        findWholeWord = false;
    }

    /**
     * An empty user agent falls back to defaultUserAgent, the same value used as its default.
     */
    private static void fixUserAgent() {
        if (StringUtil.isEmpty(userAgent)) {
            userAgent = defaultUserAgent;
        }
    }

    /**
     * Returns the chosen locale, or the device's microedition.locale property when none is set.
     */
    public static String getLocale() {
        if (StringUtil.isEmpty(locale)) {
            return System.getProperty("microedition.locale");
        }
        return locale;
    }

    public static void setLocale(String value) {
        Config.locale = value;
    }

    /** True while in the trial, as isInstalled(). */
    public static boolean isEnabled() {
        return isInstalled();
    }

    /** The trial gets the short default link lists, as isInstalled(). */
    public static boolean isCompact() {
        return isInstalled();
    }

    /** Counts received bytes, as addPendingBytes(). */
    public static void addBytes(int amount) {
        addPendingBytes(amount);
    }

    /** The Accept-Language value: the chosen or the device locale. */
    public static String acceptLanguage() {
        return getLocale();
    }
}
