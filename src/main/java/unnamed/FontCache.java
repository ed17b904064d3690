/*
 * Holds one small plain system font and its pixel height, both created once when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontCache {

    public static final Font font;
    public static int fontHeight;

    public FontCache() {
    }

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }
}
