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

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
