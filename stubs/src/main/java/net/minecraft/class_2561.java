/*
 * Stand-in for the game's text: a literal string.
 */
package net.minecraft;

public class class_2561 {

    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    /** Colours are not shown, since nothing is drawn, so the text stays as it is. */
    public class_2561 method_27692(class_124 formatting) {
        return this;
    }

    public String getString() {
        return string;
    }
}
