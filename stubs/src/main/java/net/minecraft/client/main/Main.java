// Stand-in host for the game: it starts the mods as Minecraft with Fabric Loader does, opens the config screen
// as Mod Menu does, and prints that screen as text.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Starts the game with the game folder given as the first argument. */
public final class Main {
    private final Minecraft minecraft = new Minecraft(427, 240);
    private final Screen parent = new Screen(Component.literal("Mods")) {
    };
    private int mouseX = -1;
    private int mouseY = -1;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("game.dir", args[0]);
        }
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        Main host = new Main();
        host.openConfigScreen();
        host.printFrame();
    }

    private void openConfigScreen() {
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        minecraft.setScreen(api.getModConfigScreenFactory().create(parent));
    }

    /** Renders one frame of the open screen, then prints its texts and widgets. */
    private void printFrame() {
        Screen screen = minecraft.screen;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        screen = minecraft.screen;
        System.out.println("== screen " + screen.width + "x" + screen.height + " ==");
        for (GuiGraphicsExtractor.DrawnText text : graphics.texts()) {
            System.out.printf("text   %3d,%3d  %s%n", text.x(), text.y(), text.text());
        }
        for (AbstractWidget widget : screen.children()) {
            System.out.printf("widget %3d,%3d %3dx%-3d %-8s %s%n", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                    widget.active ? "active" : "inactive", widget.getMessage().getString());
        }
    }
}
