// Stand-in for Minecraft's widget base: bounds, a label and whether it can be used.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A rectangle on screen with a label. */
public abstract class AbstractWidget {
    public boolean active = true;
    /**
     * Final here; Minecraft's widgets have setters and can move after creation.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
