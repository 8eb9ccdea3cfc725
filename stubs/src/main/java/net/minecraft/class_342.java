/*
 * Stand-in for the game's text field: keeps its text, shows its placeholder while empty and tells
 * its listener of each change.
 */
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {

    private String text = "";
    private class_2561 placeholder;
    private Consumer<String> listener = text -> { };

    /** Keeps the text of the field it replaces, if any. */
    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_342 previous, class_2561 message) {
        super(x, y, width, height, message);
        if (previous != null) this.text = previous.text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public String method_1882() {
        return text;
    }

    void write(char c) {
        // Characters are added here with no length limit, unlike the game's text field, which
        // stops at its maximum length (32 by default).
        text += c;
        listener.accept(text);
    }

    void erase() {
        if (text.isEmpty()) return;
        text = text.substring(0, text.length() - 1);
        listener.accept(text);
    }

    @Override
    String label() {
        return text.isEmpty() && placeholder != null ? placeholder.getString() : text;
    }
}
