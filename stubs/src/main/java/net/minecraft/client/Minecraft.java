// Stand-in for the Minecraft client: it holds the open screen at a fixed GUI size, a font and the mouse.
// There is no window, no GLFW and no renderer.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/** The game client as the screens see it. */
public class Minecraft {
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    /** The open screen, or null in game. */
    public Screen screen;
    private final int guiWidth;
    private final int guiHeight;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Opens a screen: it gets this client, the font and the GUI size, then lays itself out. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public void reloadResourcePacks() {
        // Only prints this line, which tests look for; Minecraft reloads the packs and returns a
        // future.
        System.out.println("Resource packs reloaded.");
    }
}
