/*
 * Computes the app-wide layout metrics and colors, all kept in static fields. applyTheme builds a
 * new instance, whose constructor sets the proportional plain font and derives row height,
 * spacings and fixed greys from that font's height; the switch then overwrites the theme colors.
 * getFont reads the stored face and style with the configured font size, so the metrics follow
 * Config.fontSize as it stands when applyTheme runs.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class Constants {
    // Layout metrics derived from the screen font.
    private Constants(int fontFace, int fontStyle) {
        Constants.fontFace = fontFace;
        Constants.fontStyle = fontStyle;
        Font font = getFont();
        rowHeight = font.getHeight();
        // Worked example for a 12-pixel font: rowHeight 12, itemSpacing 12/3 = 4 raised to the
        // minimum 5, then 5*3/2 = 7 on pen devices; padding, gap and margin 4, indent 12/5 = 2.
        itemSpacing = font.getHeight() / 3;
        if (itemSpacing < 5) {
            itemSpacing = 5;
        }
        // Pen devices get half again as much spacing, with integer division rounding down.
        if (Minuet.supportsPen) {
            itemSpacing = (itemSpacing * 3) / 2;
        }
        padding = font.getHeight() / 3;
        gap = font.getHeight() / 3;
        margin = font.getHeight() / 3;
        indent = font.getHeight() / 5;
        // These are reset on every applyTheme call before the theme switch runs, so themes 1 to 4
        // replace colorGrey while themes 0 and 5 keep 0x808080.
        colorWhite = 0xffffff;
        colorGrey = 0x808080;
        colorLightGrey = 0xd0d0d0;
        colorDarkGrey = 0x404040;
        borderWidth = 2;
    }

    public static Constants applyTheme(int theme) {
        // The constructor must run before the switch; run after it, it would put colorGrey back to
        // its default and drop the theme's grey.
        instance = new Constants(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN);

        switch (theme) {
            case 0:
                colorPrimary = 0xff8080;
                colorSecondary = 0xc0ffc0;
                colorTertiary = 0x8080ff;
                colorHighlight = 0xffff80;
                // colorAccent copies another theme color: tertiary in themes 0 and 2, primary in
                // themes 1, 3, 4 and 5.
                colorAccent = colorTertiary;
                break;
            case 1:
                colorSecondary = 0xdfff7f;
                colorHighlight = 0x00cc66;
                colorGrey = 0x269900;
                colorTertiary = 0x269900;
                colorPrimary = 0x7fffdf;
                colorAccent = colorPrimary;
                break;
            case 2:
                colorGrey = 0xff8754;
                colorPrimary = 0x804000;
                colorSecondary = 0xb1ff97;
                colorTertiary = 0xff8754;
                colorHighlight = 0xb67001;
                colorAccent = colorTertiary;
                break;
            case 3:
                colorSecondary = 0xaad5ff;
                colorHighlight = 0x67a0b4;
                colorGrey = 0x4c7299;
                colorTertiary = 0x4c7299;
                colorPrimary = 0x26264c;
                colorAccent = colorPrimary;
                break;
            case 4:
                colorSecondary = 0xffbf00;
                colorHighlight = 0xcc3300;
                colorGrey = 0xcc6600;
                colorTertiary = 0xcc6600;
                colorPrimary = 0x7f0000;
                colorAccent = colorPrimary;
                break;
            case 5:
                colorPrimary = 0xd0d0d0;
                colorSecondary = colorPrimary;
                colorTertiary = colorPrimary;
                colorHighlight = 0x808080;
                colorAccent = colorPrimary;
                break;
            // Any other theme number leaves the primary, secondary, tertiary, highlight and accent
            // colors at whatever they held before.
            default:
                break;
        }
        return instance;
    }

    public static Font getFont() {
        // fontFace and fontStyle are those set by the last constructor run, while the size is read
        // from Config on each call.
        return Font.getFont(fontFace, fontStyle, Config.fontSize);
    }

    /** Single instance. */
    private static Constants instance = null;

    /** White color constant. */
    public static int colorWhite;

    /** Primary color constant. */
    public static int colorPrimary;

    /** Grey color constant. */
    public static int colorGrey;

    /** Secondary color constant. */
    public static int colorSecondary;

    /** Light grey color constant. */
    public static int colorLightGrey;

    /** Tertiary color constant. */
    public static int colorTertiary;

    /** Dark grey color constant. */
    public static int colorDarkGrey;

    /** Highlighted color constant. */
    public static int colorHighlight;

    /** Accent color constant. */
    public static int colorAccent;

    /** Screen font face constant. */
    public static int fontFace;

    /** Screen font style constant. */
    public static int fontStyle;

    /** Border width constant. */
    public static int borderWidth;

    /** Height of a Font. */
    public static int rowHeight;

    /** Spacing between items. */
    public static int itemSpacing;

    /** Horizontal/vertical padding. */
    public static int padding;

    /** Horizontal/vertical gap. */
    public static int gap;

    /** Margin constant. */
    public static int margin;

    /** Indent constant. */
    public static int indent;
}
