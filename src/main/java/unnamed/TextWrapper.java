/*
 * Static text helpers: wrapText() splits a string into lines no wider than a pixel width and
 * breaks early at an optional separator, loadText() reads a resource as UTF-8, and normalize()
 * strips CR and LF.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 文本自动换行工具类。
 * 根据给定的字体和最大宽度，将长文本拆分为多行。
 */
public final class TextWrapper {

    static {
        new TextWrapper();
    }

    /**
     * 将文本按指定宽度自动换行。
     *
     * @param text      要换行的原始文本
     * @param font      用于测量字符宽度的字体
     * @param maxWidth  每行的最大像素宽度
     * @param separator 可选的换行符字符串，遇到时在该处强制换行且不输出该字符（传空字符串则不检查）
     * @return 包含每行文本的字符串 Vector
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String separator) {
        Vector lines = new Vector();
        String remaining = text;
        boolean foundSeparator = false;
        int charIndex = 0;

        // Each pass cuts one line from the front of remaining until nothing is left, so an empty
        // text gives an empty Vector.
        while (!remaining.equals("")) {
            // Grows charIndex while the first charIndex + 1 characters fit in maxWidth, stopping
            // at the end of the text.
            while (font.substringWidth(remaining, 0, charIndex + 1) <= maxWidth) {
                // A separator ends the line early: charIndex moves past it and the flag leaves it
                // out of the line, so "ab~cd" with "~" gives "ab" and "cd".
                if (!separator.equals("")) {
                    String current = remaining.substring(charIndex, charIndex + 1);
                    if (current.equals(separator)) {
                        charIndex++;
                        foundSeparator = true;
                        break;
                    }
                    foundSeparator = false;
                }
                charIndex++;
                if (charIndex >= remaining.length()) break;
            }

            if (foundSeparator) {
                lines.addElement(remaining.substring(0, charIndex - 1));
            } else {
                lines.addElement(remaining.substring(0, charIndex));
            }

            // Whatever follows the line, including what follows a consumed separator, becomes the
            // next pass's input.
            if (charIndex >= remaining.length()) {
                remaining = "";
            } else {
                remaining = remaining.substring(charIndex);
            }
            charIndex = 0;
        }

        return lines;
    }

    /**
     * Reads a resource as UTF-8 text.
     */
    public static String loadText(String path) {
        StringBuffer text = new StringBuffer();
        try {
            java.io.InputStreamReader reader = new java.io.InputStreamReader(TextWrapper.class.getResourceAsStream(path), "UTF-8");
            int c;
            // Characters are appended one by one; an IOException stops reading and returns what
            // was read so far.
            while ((c = reader.read()) != -1) {
                text.append((char) c);
            }
            reader.close();
        } catch (java.io.IOException e) {
        }
        return text.toString();
    }

    /**
     * Drops line breaks, so records are separated only by their delimiters.
     */
    public static String normalize(String text) {
        StringBuffer result = new StringBuffer();
        // A text of a, CR, LF, b becomes ab.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\r' && c != '\n') {
                result.append(c);
            }
        }
        return result.toString();
    }
}
