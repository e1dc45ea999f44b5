// Stand-in host for the game: it starts the mods as Minecraft with Fabric Loader does, opens the config screen
// as Mod Menu does, prints that screen as text and drives it by commands typed on standard input.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Starts the game with the game folder given as the first argument. */
public final class Main {
    private static final String USAGE = "Commands: click <label>, slide <label> <0..1>, scroll <notches>, drag <x> <y>, release, open, quit.";
    public final Minecraft minecraft = new Minecraft(427, 240);
    private final Screen parent = new Screen(Component.literal("Mods")) {
    };
    private int mouseX = -1;
    private int mouseY = -1;

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            // Unlike Minecraft's Main, which reads named options such as --gameDir, this takes the
            // game folder as the bare first argument and only stores it in the game.dir property.
            System.setProperty("game.dir", args[0]);
        }
        // In the real game Fabric Loader runs the client entrypoints itself during startup; here
        // the host calls them before it builds its Minecraft and screens.
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        Main host = new Main();
        host.openConfigScreen();
        host.printFrame();
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (!line.isBlank() && host.run(line)) {
                host.printFrame();
            }
        }
    }

    /** Opens the config screen over the parent, as Mod Menu's button does. */
    public void openConfigScreen() {
        // Mod Menu opens the factory of the mod whose button was pressed; this takes only the
        // first modmenu entrypoint, and with none, get(0) throws.
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        minecraft.setScreen(api.getModConfigScreenFactory().create(parent));
    }

    /** Runs one typed command; false when it was refused with a line saying why. */
    public boolean run(String command) {
        String[] words = command.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "click" -> {
                    Optional<AbstractWidget> button = find(String.join(" ", words).substring(6), Button.class);
                    button.ifPresent(widget -> ((Button) widget).onPress());
                    return button.isPresent();
                }
                case "slide" -> {
                    String label = String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
                    double value = Double.parseDouble(words[words.length - 1]);
                    Optional<AbstractWidget> slider = find(label, AbstractSliderButton.class);
                    slider.ifPresent(widget -> ((AbstractSliderButton) widget).setValue(value));
                    return slider.isPresent();
                }
                case "scroll" -> {
                    // The game scrolls at the mouse position; this always scrolls at the screen's
                    // centre, whatever drag last set.
                    minecraft.screen.mouseScrolled(minecraft.screen.width / 2.0, minecraft.screen.height / 2.0, 0.0, Double.parseDouble(words[1]));
                    return true;
                }
                case "drag" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    minecraft.mouseHandler.setLeftPressed(true);
                    return true;
                }
                case "release" -> {
                    minecraft.mouseHandler.setLeftPressed(false);
                    return true;
                }
                case "open" -> {
                    if (minecraft.screen != parent) {
                        System.out.println("The config screen opens from the parent screen: click Done first.");
                        return false;
                    }
                    openConfigScreen();
                    return true;
                }
                default -> {
                    System.out.println("Unknown command: " + words[0] + ". " + USAGE);
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException | NumberFormatException exception) {
            System.out.println("Incomplete command. " + USAGE);
            return false;
        }
    }

    /** The first active widget of the type whose label starts with the given words; says so when none does. */
    private Optional<AbstractWidget> find(String label, Class<? extends AbstractWidget> type) {
        Optional<AbstractWidget> found = minecraft.screen.children().stream()
                .filter(widget -> type.isInstance(widget) && widget.active && !label.isEmpty() && widget.getMessage().getString().startsWith(label))
                .findFirst();
        if (found.isEmpty()) {
            System.out.println("No active widget labelled \"" + label + "\".");
        }
        return found;
    }

    /** Renders one frame of the open screen at the mouse and returns the texts drawn. */
    public List<GuiGraphicsExtractor.DrawnText> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        return graphics.texts();
    }

    /** Renders one frame, then prints its texts and the screen's widgets. */
    private void printFrame() {
        List<GuiGraphicsExtractor.DrawnText> texts = frame();
        Screen screen = minecraft.screen;
        System.out.println("== " + screen.getTitle().getString() + " " + screen.width + "x" + screen.height + " ==");
        for (GuiGraphicsExtractor.DrawnText text : texts) {
            System.out.printf("text   %3d,%3d  %s%n", text.x(), text.y(), text.text());
        }
        for (AbstractWidget widget : screen.children()) {
            System.out.printf("widget %3d,%3d %3dx%-3d %-8s %s%n", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                    widget.active ? "active" : "inactive", widget.getMessage().getString());
        }
    }
}
