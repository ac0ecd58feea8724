/*
 * String helpers with no state, used for text layout and parsing: word wrapping by font pixel
 * width, whitespace tests and collapsing, splitting on a delimiter with trimming, equality that
 * treats null like "", and small character and date conversions.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtil {
    private StringUtil() {}

    /**
     * Greedy wrap: words are joined with single spaces while the pixel width fits; on overflow the
     * last fitting line is emitted and the same word starts a new line. Example: if only "aa"
     * fits, "aa bb" gives "aa", then "bb" fits and is added at the end, giving ["aa","bb"].
     * Returns null for empty text, a null font or a width of zero or less.
     */
    public static String[] wrapText(String str, Font font, int maxWidth) {
        if (!isEmpty(str) && font != null && maxWidth > 0) {
            String[] lines = null;
            Vector strings = new Vector();
            String lastFit = null;
            String word;
            WordTokenizer tokenizer = new WordTokenizer(str);
            word = tokenizer.nextToken();
            StringBuffer line = new StringBuffer();
            String current = null;
            // The loop ends when the tokenizer yields null or an empty word.
            while ((word != null) && (word.length() > 0)) {
                String nline;
                int lineWidth;
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                nline = line.toString();
                // Holds the last line attempted; after the loop it becomes the final line.
                current = nline;
                lineWidth = font.stringWidth(nline);
                // A lone character wider than maxWidth still makes a line, as it cannot be cut.
                if (lineWidth <= maxWidth || nline.length() == 1) {
                    lastFit = nline;
                    word = tokenizer.nextToken();
                    continue;
                }
                // The line built so far, without this word, is emitted; the word is not advanced,
                // so it is tried again on an empty line.
                if ((lastFit != null) && (lastFit.length() > 0)) {
                    strings.addElement(lastFit);
                    lastFit = null;
                    line.delete(0, line.length());
                    continue;
                }
                // A single word wider than the line: cut it at the longest prefix that fits
                int nWordWidth;
                boolean shortening = true;
                int nLength = word.length();
                String nSubWord = null;
                // Shortens one character at a time, down to one character even if that is wider.
                do {
                    nLength--;
                    nSubWord = word.substring(0, nLength);
                    nWordWidth = font.stringWidth(nSubWord);
                    if (nWordWidth <= maxWidth || nLength == 1) {
                        shortening = false;
                    }
                } while (shortening);
                strings.addElement(nSubWord);
                line.delete(0, line.length());
                // The rest of the word, never empty, is tried next as a new line.
                word = word.substring(nLength);
            }
            if ((current != null) && (current.length() > 0)) {
                strings.addElement(current);
            }
            if (strings.size() > 0) {
                lines = new String[strings.size()];
                strings.copyInto(lines);
            }
            return lines;
        }
        return null;
    }

    /**
     * True if any character other than space, CR, LF, backspace or tab occurs; null and "" give
     * false.
     */
    public static boolean hasContent(String str) {
        if (!isEmpty(str)) {
            for (int index = 0; index < str.length(); index++) {
                char ch = str.charAt(index);
                if ((ch != ' ') && (ch != '\r') && (ch != '\n') &&
                    (ch != '\b') && (ch != '\t')) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        if ((str == null) || (str.equals("")))
            return true;
        return false;
    }

    /**
     * Turns CR and LF into spaces and keeps only the first space of each run; tabs are kept.
     * Example: "a\r\n b" becomes "a b".
     */
    public static String collapseWhitespace(String str) {
        StringBuffer sb = new StringBuffer(str);
        StringBuffer sbNew = new StringBuffer();
        char ch;
        boolean spaceFlag = false;
        for (int charIndex = 0; charIndex < sb.length(); charIndex++) {
            ch = sb.charAt(charIndex);
            if ((ch == '\r') || (ch == '\n'))
                ch = ' ';
            if ((ch != ' ') || (!spaceFlag)) {
                sbNew.append(ch);
            }
            if (ch == ' ') {
                spaceFlag = true;
            } else
                spaceFlag = false;
        }
        return sbNew.toString();
    }

    /**
     * A first pass counts pieces (delimiters plus one) and a second cuts and trims each. Example:
     * "a, b,,c" on "," gives ["a","b","","c"], and "a," gives ["a",""]. Returns null for empty
     * text or an empty delimiter.
     */
    public static String[] splitAll(String text, String delim) {
        if ((isEmpty(text)) || (isEmpty(delim))) {
            return null;
        }
        int index = -1;
        int count = 1;
        String remain = text;
        while ((!isEmpty(remain)) &&
              (((index = remain.indexOf(delim)) != -1))) {
            count++;
            remain = remain.substring(index + delim.length());
        }

        String[] result = new String[count];

        for (int i = 0; i < count; i++)
            if ((index = text.indexOf(delim)) != -1) {
                result[i] = text.substring(0, index);
                result[i] = result[i].trim();
                text = text.substring(index + delim.length());
            } else {
                result[i] = text.trim();
            }
        return result;
    }

    /**
     * Splits the trimmed text at the first delimiter only and trims both parts; with no delimiter,
     * result[1] stays null.
     */
    public static String[] splitFirst(String text, String delim) {
        if ((isEmpty(text)) || (isEmpty(delim))) {
            return null;
        }
        text = text.trim();
        int index = -1;
        String[] result = new String[2];

        if ((index = text.indexOf(delim)) != -1) {
            result[0] = text.substring(0, index);
            result[0] = result[0].trim();
            result[1] = text.substring(index + delim.length());
            result[1] = result[1].trim();
        } else {
            result[0] = text;
        }
        return result;
    }

    /**
     * The text comes from Date.toString, so its layout follows the platform.
     */
    public static String formatDate(long time) {
        Date dt = new Date();
        dt.setTime(time);
        return dt.toString();
    }

    public static String underscoreToDash(String str) {
        StringBuffer sb = new StringBuffer(str);
        StringBuffer sbNew = new StringBuffer();
        char ch;
        for (int charIndex = 0; charIndex < sb.length(); charIndex++) {
            ch = sb.charAt(charIndex);
            if (ch == '_')
                ch = '-';
            sbNew.append(ch);
        }
        return sbNew.toString();
    }

    /**
     * Null and "" count as equal to each other and to themselves; otherwise plain equals decides.
     */
    public static boolean equalsNullable(String str1, String str2) {
        if (((isEmpty(str1)) && (!isEmpty(str2))) ||
            ((!isEmpty(str1)) && (isEmpty(str2)))) {
            return false;
        }
        if ((isEmpty(str1)) && (isEmpty(str2)))
            return true;
        if (str1.equals(str2)) {
            return true;
        }
        return false;
    }

    public static boolean equalsIgnoreCaseNullable(String str1, String str2) {
        if (((isEmpty(str1)) && (!isEmpty(str2))) ||
            ((!isEmpty(str1)) && (isEmpty(str2)))) {
            return false;
        }
        if ((isEmpty(str1)) && (isEmpty(str2)))
            return true;
        // Compares lower-cased copies of both strings.
        if (str1.toLowerCase().equals(str2.toLowerCase())) {
            return true;
        }
        return false;
    }
}
