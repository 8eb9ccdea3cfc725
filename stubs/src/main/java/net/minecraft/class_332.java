/*
 * Stand-in for the game's draw context. Nothing is drawn: it keeps the texts that would show,
 * those inside the scissor area while one is set, so that the start can print them.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {

    private final List<String> texts = new ArrayList<>();
    private int left = Integer.MIN_VALUE;
    private int top = Integer.MIN_VALUE;
    private int right = Integer.MAX_VALUE;
    private int bottom = Integer.MAX_VALUE;

    List<String> texts() {
        return texts;
    }

    /** Fills a rectangle with a colour; no pixels are drawn. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        int width = renderer.method_27525(text);
        int x = centerX - width / 2;
        // A text partly inside the scissor area shows in part, so it is kept.
        if (x < right && x + width > left && y < bottom && y + class_327.LINE_HEIGHT > top) {
            texts.add(text.getString());
        }
    }

    /**
     * Unlike the game's draw context, which stacks scissor areas and intersects each with the one
     * before, this replaces the area outright.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
    }

    public void method_44380() {
        left = top = Integer.MIN_VALUE;
        right = bottom = Integer.MAX_VALUE;
    }
}
