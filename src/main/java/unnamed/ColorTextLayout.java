/*
 * Lays out a string with "[Color:r,g,b]" tags into three parallel static arrays. segmentTypes
 * lists the steps in order, segmentTexts holds the text runs and segmentColors the RGB triples,
 * and each is read through its own cursor. layoutText must run first: it builds delimited strings
 * ("1,2," flags, "~"-joined runs, ";"-joined colors) and turns them into arrays with split. paint
 * replays the segments each frame with a reveal animation driven by animPhase and animX, and
 * update scrolls two lines at a time. All state is static, so only one layout is active at once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ColorTextLayout {

    /**
     * Position of the next "[Color:" tag in the remaining text, set on each pass of layoutText; 0
     * means the text starts with a tag.
     */
    private static int tagIndex = -1;
    /**
     * Tag search starts at lastTagEnd + 1; it holds -1 here, so each search starts at the
     * beginning of the remaining text.
     */
    private static int lastTagEnd = -1;
    private static int drawX = 0;
    private static int drawY = 0;
    /**
     * Vertical shift added to every drawn run; update lowers it by two line heights per step, so
     * it is 0 or negative.
     */
    private static int scrollOffset = 0;
    /**
     * Counts the forced line breaks (type 2 segments) made by wrapping; update uses it to find the
     * last scroll position.
     */
    private static int lineCount = 0;
    /**
     * Cursors into segmentTexts and segmentColors; paint resets both to 0 and advances them as
     * type 1 and type 0 segments come up.
     */
    private static int currentSegment;
    private static int currentColor;
    private static int maxWidth;
    private static int startY;
    private static int maxLines;
    private static int[] segmentTypes;
    private static String[] segmentTexts;
    private static int[][] segmentColors;
    private static Font font;
    private static int lineHeight;
    public static boolean laidOut;
    public static boolean scrollEnd;
    private static int animX = 0;
    /**
     * 0 widens a clip across the text area, 1 wipes a filled bar away, and 2 means the reveal is
     * done and update may scroll.
     */
    public static int animPhase = 0;
    /**
     * Full length of the last parsed tag including both brackets, used to cut it off the front of
     * the text.
     */
    private static int tagLen;

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Two pixels of spacing are added below each line of text.
        lineHeight = font.getHeight() + 2;
    }

    // Splits the text into segments: 0 = color change, 1 = text run, 2 = line break
    public static void layoutText(int x, int y, int width, int maxW, String str) {
        int charIndex = 0;
        int usedWidth = 0;
        String flags = "";
        String texts = "";
        String colors = "";
        String line = "";
        maxWidth = 136;
        startY = y;
        maxLines = 2;
        lineCount = 0;
        scrollOffset = 0;
        int offset = 0;
        // Each pass consumes a leading tag or the plain text before the next tag; the tagless
        // branch wraps everything left and breaks out.
        while (offset < str.length()) {
            String workStr = str;
            int searchFrom = lastTagEnd + 1;
            int tagPos = (workStr == null || workStr == "") ? 0 : workStr.indexOf("[Color:", searchFrom);
            tagIndex = tagPos;
            int charOffset;
            // No tag left: wrap the rest of str into runs and stop.
            if (tagPos <= -1) {
                for (charOffset = 0; charOffset < str.length(); charOffset++) {
                    // Adds one character at a time until the run plus usedWidth reaches maxWidth
                    // or the text ends; the character that reaches the limit stays in the run.
                    while (font.stringWidth(line) + usedWidth < maxWidth && charIndex < str.length()) {
                        line = line + str.substring(charIndex, charIndex + 1);
                        charIndex++;
                    }
                    // A full line: the run is followed by a forced break, usedWidth restarts at 0,
                    // and charOffset -1 restarts the loop on the remaining text.
                    if (font.stringWidth(line) + usedWidth >= maxWidth) {
                        str = str.substring(charIndex, str.length());
                        texts = texts + line + "~";
                        flags = flags + "1,2,";
                        lineCount++;
                        charOffset = -1;
                        line = "";
                        usedWidth = 0;
                    } else {
                        if (charIndex <= str.length()) {
                            str = charIndex <= str.length() ? str.substring(charIndex, str.length()) : "";
                            texts += line + "~";
                            usedWidth = font.stringWidth(line);
                            line = "";
                            flags += "1,";
                        } else {
                            texts += line + "~";
                            str = "";
                        }
                    }
                    charIndex = 0;
                }
                break;
            } else if (tagIndex == 0) {
                if (colors == null) {
                    colors = colors + "0,0,0;";
                } else {
                    String extracted = str;
                    if (str == "" || extracted == null) {
                        extracted = null;
                    } else {
                        int startIdx = extracted.indexOf("[Color:");
                        if (startIdx >= 0) {
                            int endIdx = extracted.indexOf("]", startIdx + 7);
                            if (endIdx > 0) {
                                // For "[Color:255,0,0]Hi" the tag starts at 0 and "]" is at 14, so
                                // extracted is "255,0,0" and tagLen is 15, leaving "Hi" after the
                                // cut.
                                extracted = extracted.substring(startIdx + 7, endIdx);
                                tagLen = endIdx - startIdx + 1;
                            } else {
                                extracted = null;
                            }
                        } else {
                            extracted = null;
                        }
                    }
                    colors = colors + extracted + ";";
                }
                flags += "0,";
                str = str.substring(tagLen, str.length());
                // -1 plus the increment below brings offset back to 0, so the loop runs again on
                // the shortened text.
                offset = -1;
            } else {
                String plainText = str.substring(0, tagIndex);
                for (charOffset = 0; charOffset < plainText.length(); charOffset++) {
                    while (font.stringWidth(line) + usedWidth < maxWidth && charIndex < plainText.length()) {
                        line = line + plainText.substring(charIndex, charIndex + 1);
                        charIndex++;
                    }
                    if (font.stringWidth(line) + usedWidth >= maxWidth) {
                        plainText = plainText.substring(charIndex, plainText.length());
                        texts = texts + line + "~";
                        flags = flags + "1,2,";
                        lineCount++;
                        charOffset = -1;
                        line = "";
                        usedWidth = 0;
                    } else {
                        if (charIndex <= plainText.length()) {
                            plainText = charIndex <= plainText.length() ? plainText.substring(charIndex, plainText.length()) : "";
                            texts += line + "~";
                            usedWidth += font.stringWidth(line);
                            line = "";
                            flags += "1,";
                            charOffset = -1;
                        } else {
                            plainText = "";
                        }
                    }
                    charIndex = 0;
                }
                str = str.substring(tagIndex, str.length());
                offset = 0;
            }
            offset++;
        }
        // The trailing delimiter is dropped before splitting, and each flag becomes one entry of
        // segmentTypes.
        String[] flagParts = split(flags.substring(0, flags.length() - 1), ",");
        segmentTypes = new int[flagParts.length];
        for (int idx = 0; idx < flagParts.length; idx++) {
            segmentTypes[idx] = Integer.parseInt(flagParts[idx]);
        }
        // segmentTexts has one entry per type 1 segment, in the same order.
        segmentTexts = split(texts.substring(0, texts.length() - 1), "~");
        // Each color entry is split on commas and its first three numbers become one RGB row; with
        // no tags, segmentColors is not reassigned.
        if (colors.length() > 0) {
            String[] colorEntries = split(colors.substring(0, colors.length() - 1), ";");
            segmentColors = new int[colorEntries.length][3];
            for (int idx = 0; idx < colorEntries.length; idx++) {
                String[] colorParts = split(colorEntries[idx].substring(0, colorEntries[idx].length()), ",");
                for (int j = 0; j < colorParts.length; j++) {
                    if (j < 3) {
                        segmentColors[idx][j] = Integer.parseInt(colorParts[j]);
                    }
                }
            }
        }
    }

    /**
     * If the reveal is still running it is finished at once by jumping to phase 2; otherwise the
     * reveal restarts and the text moves up two lines, or scrollEnd is set at the last lines.
     */
    public static void update(int dt) {
        scrollEnd = false;
        if (animPhase < 2) {
            animPhase = 2;
            return;
        }
        animPhase = 0;
        animX = 0;
        // Example: with lineCount 5 and maxLines 2 the limit is -4 line heights; the offset goes
        // 0, -2, -4, and the next call sets scrollEnd.
        if (scrollOffset > -(lineCount - maxLines + 1) * lineHeight) {
            scrollOffset -= lineHeight << 1;
        } else {
            scrollEnd = true;
        }
    }

    /**
     * Each paint replays the whole segment list from the left margin; with maxWidth 136 the margin
     * is (176 - 136) / 2 = 20.
     */
    public static void paint(Graphics g) {
        drawX = (176 - maxWidth) / 2;
        drawY = 0;
        currentSegment = 0;
        currentColor = 0;
        g.setFont(font);
        g.setColor(0xffffff);
        // Phase 0 limits drawing to a strip that grows 5 px per paint; on the 36th paint animX
        // reaches 180 and phase 1 starts.
        if (animPhase == 0) {
            g.setClip(0, 208 - (FontCache.fontHeight << 1) - 10, animX, FontCache.fontHeight);
            animX += 5;
            if (animX >= 176) {
                animPhase = 1;
                animX = 0;
            }
        }
        for (int i = 0; i < segmentTypes.length; i++) {
            if (i < segmentTypes.length) {
                // Type 0 takes the next RGB row; type 1 draws the next run at the pen and moves
                // the pen right by its width; type 2 returns the pen to the margin one line lower.
                switch (segmentTypes[i]) {
                    case 0:
                        g.setColor(segmentColors[currentColor][0], segmentColors[currentColor][1], segmentColors[currentColor][2]);
                        currentColor++;
                        break;
                    case 1:
                        // Anchor 20 is TOP|LEFT, and adding scrollOffset moves scrolled lines up.
                        g.drawString(segmentTexts[currentSegment], drawX, startY + drawY + scrollOffset, 20);
                        drawX += font.stringWidth(segmentTexts[currentSegment]);
                        currentSegment++;
                        break;
                    case 2:
                        drawX = (176 - maxWidth) / 2;
                        drawY += lineHeight;
                }
            }
        }
        // Phase 1 draws a filled bar whose left edge moves right 5 px per paint, uncovering the
        // text; on the 30th paint animX reaches 150 and phase 2 is set.
        if (animPhase == 1) {
            g.setColor(45, 35, 52);
            g.fillRect(15 + animX, 208 - FontCache.fontHeight - 10, 146 - animX, FontCache.fontHeight);
            animX += 5;
            if (animX >= 146) {
                animPhase = 2;
                animX = 0;
            }
        }
    }

    /**
     * Cuts input at each occurrence of delimiter, collecting pieces in a Vector; adjacent
     * delimiters give empty pieces. For the one-character delimiters used here the last piece
     * starts at start, so split("1,2", ",") gives "1" and "2".
     */
    static String[] split(String input, String delimiter) {
        int writeIdx = 0;
        int start = 0;
        Vector vector = new Vector();
        String segment = null;
        int index = input.indexOf(delimiter);
        while (index < input.length() && index != -1) {
            vector.addElement(input.substring(start, index));
            start = index + delimiter.length();
            index = input.indexOf(delimiter, start);
        }
        vector.addElement(input.substring(start + 1 - delimiter.length()));
        String[] result = new String[vector.size()];
        for (int idx = 0; idx < vector.size(); idx++) {
            result[idx] = (String) vector.elementAt(idx);
        }
        return result;
    }
}
