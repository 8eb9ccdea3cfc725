/*
 * Stand-in for the game's confirm screen: a title, a message, and Yes and No buttons that hand
 * true or false to its callback.
 */
package net.minecraft;

import java.util.function.Consumer;

public class class_410 extends class_437 {

    private final Consumer<Boolean> callback;
    private final class_2561 message;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        int y = this.field_22790 / 6 + 96;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), btn -> callback.accept(true))
                .method_46434(this.field_22789 / 2 - 155, y, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("No"), btn -> callback.accept(false))
                .method_46434(this.field_22789 / 2 + 5, y, 150, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 70, 0xFFFFFFFF);
        // The message is drawn as a single line here, unlike the game's confirm screen, which
        // wraps it to fit the screen's width.
        context.method_27534(this.field_22793, message, this.field_22789 / 2, 90, 0xFFFFFFFF);
    }
}
