// Stand-in for Minecraft's GUI draw list: it records the texts drawn in a frame so that the host can print them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** What a screen draws in one frame. */
public class GuiGraphicsExtractor {
    /** One text as drawn, at its top-left corner. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final List<DrawnText> texts = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, x, y, color));
    }

    public List<DrawnText> texts() {
        return texts;
    }
}
