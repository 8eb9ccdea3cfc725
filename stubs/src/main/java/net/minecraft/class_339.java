/*
 * Stand-in for the game's clickable widget: a box on the screen with a label, that can be hidden
 * or made inactive.
 */
package net.minecraft;

public abstract class class_339 {

    private final int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;
    /** Only an active widget can be pressed. */
    public boolean field_22763 = true;
    /** A hidden widget is neither shown nor pressed. */
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Runs when the player clicks the widget. */
    void press() {
    }

    /** What the player sees written on the widget. */
    String label() {
        return message.getString();
    }

    String describe() {
        return (this instanceof class_342 ? "field" : "button") + " \"" + label() + "\" at " + x + "," + y
                + " size " + width + "x" + height + (field_22763 ? " active" : " inactive");
    }
}
