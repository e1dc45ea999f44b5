// Stand-in for Minecraft's font: every character is 6 px wide.
package net.minecraft.client.gui;

/** Text measurement. */
public class Font {
    public int width(String text) {
        // Minecraft measures each glyph by its own width instead.
        return text.length() * 6;
    }
}
