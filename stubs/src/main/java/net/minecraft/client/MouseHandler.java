// Stand-in for Minecraft's mouse handler: only the left button's state.
package net.minecraft.client;

/** Mouse button state. */
public class MouseHandler {
    private boolean leftPressed;

    public boolean isLeftPressed() {
        return leftPressed;
    }

    /** Set by the host while it holds the button down. */
    public void setLeftPressed(boolean leftPressed) {
        // Minecraft has no such setter; the state comes from the window's mouse callbacks.
        this.leftPressed = leftPressed;
    }
}
