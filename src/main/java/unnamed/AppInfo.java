package unnamed;

/**
 * What the browser knows of itself: the last address, the activation values and the about text.
 */
public final class AppInfo {

    /** The address last loaded; null until one is. */
    public static String lastUrl;
    /** No key is built into the program: StampCodec accepts only what it decodes itself. */
    public static String licenseKey;
    public static String serialCode;

    private AppInfo() {
    }

    /** Frees what can be freed after an OutOfMemoryError. */
    public static void collectGarbage() {
        // System.gc() is only a request; it may free nothing.
        System.gc();
    }

    public static String getAboutText() {
        return Resources.getMessage("L100");
    }
}
