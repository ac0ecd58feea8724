package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;

/**
 * Static utility class for character handling and key mode assistance.
 */
public final class CharsetUtil {

    /** Platform flag; set to false on PalmOS by {@link #initSoftKeyMode()}. */
    public static boolean standardKeys = true;

    /** Same as {@link #standardKeys}: the list keys keep their usual game actions. */
    public static boolean standardListKeys = true;

    /**
     * Private constructor to prevent instantiation.
     */

    private CharsetUtil() {
    }


    /**
     * Initializes the key mode flag based on the device platform.
     */

    public static final void initSoftKeyMode() {
        if (!Minuet.isPalmOS) {
            standardKeys = true;
        }
        else {
            standardKeys = false;
        }
        standardListKeys = standardKeys;
    }


    /**
     * Converts a KeyEvent to its text representation based on editing mode.
     *
     * @param keyboardMode the current text entry mode
     * @param keyEvent the key event to convert
     * @return the text representation of the key
     */

    public static final String textForMode(
                final int keyboardMode, final KeyEvent keyEvent) {
        // Mode 1 takes the digit from the key text and mode 2 from the key code. Any other mode
        // returns the raw text, which may be null.
        switch (keyboardMode) {
            case 1:
                return leadingDigit(keyEvent);
            case 2:
                return digitForKey(keyEvent);
            default:
                return keyEvent.text;
        }
    }


    /**
     * Converts a key event to a digit character.
     *
     * @param keyEvent the key event
     * @return the digit string or null if not a digit key
     */

    private static final String digitForKey(final KeyEvent keyEvent) {
        // Any other key yields null.
        switch (keyEvent.keyCode) {
            case Canvas.KEY_NUM0: return "0";
            case Canvas.KEY_NUM1: return "1";
            case Canvas.KEY_NUM2: return "2";
            case Canvas.KEY_NUM3: return "3";
            case Canvas.KEY_NUM4: return "4";
            case Canvas.KEY_NUM5: return "5";
            case Canvas.KEY_NUM6: return "6";
            case Canvas.KEY_NUM7: return "7";
            case Canvas.KEY_NUM8: return "8";
            case Canvas.KEY_NUM9: return "9";
        }
        return null;
    }


    /**
     * Extracts a leading digit from the key event text.
     *
     * @param keyEvent the key event
     * @return the digit string or null if no leading digit
     */

    private static final String leadingDigit(final KeyEvent keyEvent) {
        // Empty or null text gives null, so charAt(0) below never sees an empty string.
        if (StringUtil.isEmpty(keyEvent.text)) {
            return null;
        }

        // Only the first character is tested. "7abc" yields "7", and "a7" yields null.
        if (keyEvent.text.charAt(0) < '0'
                || keyEvent.text.charAt(0) > '9') {
            return null;
        }

        return keyEvent.text.substring(0, 1);
    }


    /**
     * Returns the character set for multi-tap input in the given key mode.
     *
     * @param keyboardMode the current text entry mode
     * @param keyEvent the key event
     * @return the character string for multi-tap cycling
     */

    public static String charsForMode(final int keyboardMode,
                final KeyEvent keyEvent) {
        // Modes other than 1 and 2 have no character set, so callers must handle a null result.
        switch (keyboardMode) {
            case 1:
                return alternatesForText(keyEvent);
            case 2:
                return multiTapForKey(keyEvent);
            default:
                break;
        }
        return null;
    }


    /**
     * Returns the character set for multi-tap input on a key.
     *
     * <p>Each key represents multiple characters that can be cycled through.</p>
     *
     * @param keyEvent the key event
     * @return the character string for multi-tap cycling
     */

    private static String multiTapForKey(final KeyEvent keyEvent) {
        // Each string lists the characters a key cycles through, in order. Letter keys list lower
        // case, then the digit, then upper case, so "abc2ABC" has seven entries. Unlisted codes
        // return null.
        switch (keyEvent.keyCode) {
            case Canvas.KEY_STAR: return "*#:;\"'!$%^&()-+_=[]{}<>\\|?,~`";
            case Canvas.KEY_NUM0: return "0 .@/";
            case Canvas.KEY_NUM1: return "1";
            case Canvas.KEY_NUM2: return "abc2ABC";
            case Canvas.KEY_NUM3: return "def3DEF";
            case Canvas.KEY_NUM4: return "ghi4GHI";
            case Canvas.KEY_NUM5: return "jkl5JKL";
            case Canvas.KEY_NUM6: return "mno6MNO";
            case Canvas.KEY_NUM7: return "pqrs7PQRS";
            case Canvas.KEY_NUM8: return "tuv8TUV";
            case Canvas.KEY_NUM9: return "wxyz9WXYZ";
        }

        return null;
    }


    /**
     * Returns alternate characters for a key in preferred input mode.
     *
     * @param keyEvent the key event
     * @return string of alternate characters or null
     */

    private static String alternatesForText(final KeyEvent keyEvent) {
        // Only the first character of the text selects the alternates. Upper-case letters match no
        // case here.
        if (StringUtil.isEmpty(keyEvent.text)) {
            return null;
        }

        // A lower-case letter gives itself, its upper case and one extra symbol or digit. Letters
        // return here and never reach the key-code lookup below.
        switch (keyEvent.text.charAt(0)) {
            case ' ': return " .@/";
            case 'a': return "aA*";
            case 'b': return "bB!";
            case 'c': return "cC9";
            case 'd': return "dD5";
            case 'e': return "eE2";
            case 'f': return "fF6";
            case 'g': return "gG/";
            case 'h': return "hH:";
            case 'i': return "iI+";
            case 'j': return "jJ'";
            case 'k': return "kK\"";
            case 'l': return "lL@";
            case 'm': return "mM.";
            case 'n': return "nN,";
            case 'o': return "oO<";
            case 'p': return "pP>";
            case 'q': return "qQ#";
            case 'r': return "rR3";
            case 's': return "sS4";
            case 't': return "tT(";
            case 'u': return "uU-";
            case 'v': return "vV?";
            case 'w': return "wW1";
            case 'x': return "xX8";
            case 'y': return "yY)";
            case 'z': return "zZ7";
            default:
                break;
        }

        /* other characters are looked up by key code */
        switch (keyEvent.keyCode) {
            case 128: return "[]{}~=_^%;`&$|\\";
            case 137: return "0";
        }

        // With no match, the text itself is returned, so a single-character key cycles through
        // just that character.
        return keyEvent.text;
    }


    /**
     * Checks if the key event represents a clear/backspace key.
     *
     * @param keyEvent the key event
     * @return true if clear key
     */

    public static final boolean isClearKey(final KeyEvent keyEvent) {
        // In keyboard mode 2 (Multi-tap), the # key also counts as clear, regardless of its text.
        if (Config.keyboardMode == 2
                                    && keyEvent.keyCode == Canvas.KEY_POUND) {
            return true;
        }

        // Names are compared after lower-casing, so "CLEAR", "Backspace" and "BACK_SPACE" match.
        if (!StringUtil.isEmpty(keyEvent.text)) {
            final String key;
            key = keyEvent.text.toLowerCase();
            if (key.equals("clear") || key.equals("backspace") || key.equals("back_space")) {
                return true;
            }
        }

        return false;
    }


    /**
     * Creates a backspace key event for use in text input.
     *
     * @return the backspace KeyEvent
     */

    public static final KeyEvent createBackspaceKey() {
        return new KeyEvent(0, 0,
                    "BACKSPACE");
    }


    /**
     * Checks if the key event represents an enter/select key.
     *
     * @param keyEvent the key event
     * @return true if select key
     */

    public static final boolean isSelectKey(final KeyEvent keyEvent) {
        if (keyEvent.gameAction == Canvas.FIRE) {
            return true;
        }

        // The four names are matched regardless of case, and any one of them makes the key a
        // select key.
        if (StringUtil.equalsIgnoreCaseNullable("enter", keyEvent.text)) {
            return true;
        }

        if (StringUtil.equalsIgnoreCaseNullable("return", keyEvent.text)) {
            return true;
        }

        if (StringUtil.equalsIgnoreCaseNullable("select", keyEvent.text)) {
            return true;
        }

        if (StringUtil.equalsIgnoreCaseNullable("fire", keyEvent.text)) {
            return true;
        }
        return false;
    }


    /**
     * Creates an enter/select key event.
     *
     * @return the select KeyEvent
     */

    public static final KeyEvent createSelectKey() {
        // isSelectKey also accepts this event by its text "SELECT".
        return new KeyEvent(-5, Canvas.FIRE, "SELECT");
    }

    private static String encoding = null;

    /**
     * Gets the platform default character encoding.
     *
     * @return the encoding name
     */

    public static String getEncoding() {
        // The property is read once and cached. If it is absent the result stays null and the
        // property is re-read on the next call.
        if (encoding == null) {
            encoding = System.getProperty("microedition.encoding");
            encoding = normalizeEncoding(encoding);
        }

        return encoding;
    }


    /**
     * Normalizes an encoding name to standard format.
     *
     * @param newEncoding the encoding name to normalize
     * @return the normalized encoding name
     */

    public static String normalizeEncoding(String newEncoding) {
        if (newEncoding != null) {
            newEncoding = newEncoding.toLowerCase();
            newEncoding = StringUtil.underscoreToDash(newEncoding);
            // Inserts the missing dash after a bare prefix: "iso8859-1" becomes "iso-8859-1" and
            // "utf8" becomes "utf-8".
            if (newEncoding.startsWith("iso") && !newEncoding.startsWith("iso-")) {
                return "iso-" + newEncoding.substring(3);
            }

            if (newEncoding.startsWith("utf") && !newEncoding.startsWith("utf-")) {
                return "utf-" + newEncoding.substring(3);
            }
        }

        return newEncoding;
    }


    /**
     * Clamps a keyboard mode to a valid range.
     *
     * @param mode the keyboard mode
     * @return clamped keyboard mode
     */

    public static int clampMode(final int mode) {
        // 3 and above wrap to 0, so 3 gives 0 and 2 stays 2. Negative values pass through
        // unchanged.
        if (mode >= 3) {
            return 0;
        }

        return mode;
    }


    /** Same as {@link #getEncoding()}. */
    public static String defaultCharset() {
        return getEncoding();
    }

    /** Same as {@link #isClearKey(KeyEvent)}. */
    public static boolean isBackKey(final KeyEvent keyEvent) {
        return isClearKey(keyEvent);
    }

    /** Same as {@link #createSelectKey()}. */
    public static KeyEvent selectKey() {
        return createSelectKey();
    }
}
