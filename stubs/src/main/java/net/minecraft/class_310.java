/*
 * Stand-in for the game's client: a window of a fixed size in scaled pixels that shows one screen
 * at a time. Nothing is drawn; the player's input comes as text lines and the screen is printed
 * as text.
 */
package net.minecraft;

public class class_310 {

    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final class_327 textRenderer = new class_327();
    private class_437 screen;
    private double mouseX;
    private double mouseY;

    /** Sets the current screen and initialises it with the window's size. */
    public void method_1507(class_437 screen) {
        // Unlike the game's client, nothing is called on the screen being replaced, and null stays
        // null instead of opening the title screen when no world is loaded.
        this.screen = screen;
        if (screen != null) {
            screen.method_25423(this, textRenderer, WIDTH, HEIGHT);
        }
    }

    /**
     * One line of the player's input: "click X Y" presses the widget under that point or focuses
     * the text field there, "type TEXT" types into the focused field a character at a time,
     * "backspace" erases its last character, and "scroll AMOUNT" turns the mouse wheel at the
     * last click point.
     */
    public void input(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click" -> {
                String[] point = rest.split("\\s+");
                mouseX = Double.parseDouble(point[0]);
                mouseY = Double.parseDouble(point[1]);
                screen.click(mouseX, mouseY);
            }
            case "type" -> rest.chars().forEach(c -> screen.focusedField().ifPresent(field -> field.write((char) c)));
            case "backspace" -> screen.focusedField().ifPresent(class_342::erase);
            case "scroll" -> screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(rest));
            default -> System.err.println("Unknown input: " + line);
        }
    }

    /** The current screen as text: its title, the texts it draws, and its visible widgets. */
    public String render() {
        if (screen == null) return "(no screen)\n";
        class_332 context = new class_332();
        screen.method_25420(context, (int) mouseX, (int) mouseY, 0);
        StringBuilder out = new StringBuilder("== ").append(screen.field_22785.getString()).append(" ==\n");
        for (String text : context.texts()) {
            out.append("  ").append(text).append('\n');
        }
        for (class_339 widget : screen.children()) {
            if (widget.field_22764) out.append("  ").append(widget.describe()).append('\n');
        }
        return out.toString();
    }
}
