// Stand-in for Minecraft's slider: a value from 0 to 1 that the subclass applies and labels.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A horizontal slider. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** Moves the slider as a drag does: clamped to 0..1, applied when it changed, then labelled. */
    public void setValue(double value) {
        // Public here for the host; Minecraft keeps setValue private, reached through mouse and
        // keys.
        double old = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, value));
        if (this.value != old) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
