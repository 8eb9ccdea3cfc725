/*
 * Stand-in for the game's text renderer: every character is the same width, so texts are
 * measured and trimmed by their length.
 */
package net.minecraft;

public class class_327 {

    static final int CHAR_WIDTH = 6;
    static final int LINE_HEIGHT = 9;

    /** Keeps as many leading characters as fit in the width. */
    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    public int method_27525(class_2561 text) {
        return text.getString().length() * CHAR_WIDTH;
    }
}
