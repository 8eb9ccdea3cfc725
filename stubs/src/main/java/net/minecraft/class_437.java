/*
 * Stand-in for the game's screen: a title and the widgets that its init adds. Setting it as the
 * client's screen drops the old widgets and runs init again with the window's size.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class class_437 {

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /**
     * The text renderer is passed in here, while the game's init takes only the client and size
     * and reads the renderer from the client.
     */
    final void method_25423(class_310 client, class_327 textRenderer, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    /** Adds this screen's widgets. */
    protected void method_25426() {
    }

    /** Draws the background; screens draw their own texts here. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** The mouse wheel; true when the screen used it. */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Always false here, unlike the game's screen, which passes the scroll to the child
        // element under the mouse.
        return false;
    }

    /** Leaves the screen, back to the game. */
    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    /** Gives the widget the focus that typing goes to. */
    protected void method_48265(class_339 widget) {
        focused = widget;
    }

    List<class_339> children() {
        return children;
    }

    void click(double x, double y) {
        for (class_339 widget : children) {
            if (widget.field_22764 && widget.contains(x, y)) {
                if (widget instanceof class_342) {
                    focused = widget;
                } else {
                    widget.press();
                }
                return;
            }
        }
    }

    Optional<class_342> focusedField() {
        return focused instanceof class_342 field ? Optional.of(field) : Optional.empty();
    }
}
