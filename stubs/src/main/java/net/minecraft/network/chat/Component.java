// Stand-in for Minecraft's chat component: plain text, or a lang key resolved through the host's language table.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** A piece of text shown on screen. */
public final class Component {
    /**
     * Unlike Minecraft's component, no format arguments, styles or siblings are kept.
     */
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** Text looked up by its lang key when it is shown; an unknown key shows the key itself. */
    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(text) : text;
    }
}
