/*
 * Tests the mod's config screen through the host Main, which takes text commands such as click,
 * slide, scroll, drag and release. Before each test the config goes back to defaults in memory,
 * start-up runs with no config file, options.txt is deleted and the screen opens afresh. Checks
 * read the texts of a frame, the open screen's widgets as labels, and the config
 * GraysVeinsConfigManager holds, which is static, so each test starts from this reset.
 */
package com.cyriria.graysveins.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyriria.graysveins.TestGame;
import com.cyriria.graysveins.config.ConfigMode;
import com.cyriria.graysveins.config.GraysVeinsConfig;
import com.cyriria.graysveins.config.GraysVeinsConfigManager;
import com.cyriria.graysveins.resources.GeneratedResourcePackManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 10: the config screen that the modmenu factory opens, driven by the host's commands. */
class ConfigScreenTest {
    /**
     * Setup deletes this file; tests write its resourcePacks line to steer the banner under the
     * title.
     */
    private static final Path OPTIONS = FabricLoader.getInstance().getGameDir().resolve("options.txt");
    private Main host;

    @BeforeEach
    void freshGameWithItsPack() throws Exception {
        // restoreInMemory(null) puts back the defaults that a fresh game holds before any file is
        // read.
        GraysVeinsConfigManager.restoreInMemory(null);
        TestGame.startWithConfig(null);
        Files.deleteIfExists(OPTIONS);
        host = new Main();
        host.openConfigScreen();
    }

    private List<String> texts() {
        // Strings only, in the order frame() returns them; position and colour are dropped.
        return host.frame().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    /** Each widget as "label" or "label (inactive)". */
    private List<String> widgets() {
        return host.minecraft.screen.children().stream()
                .map(widget -> widget.getMessage().getString() + (widget.active ? "" : " (inactive)")).toList();
    }

    private void run(String... commands) {
        for (String command : commands) {
            assertTrue(host.run(command), command);
        }
    }

    private static GraysVeinsConfig config() {
        // Fetched each time because restoreInMemory replaces the held object with a copy.
        return GraysVeinsConfigManager.get();
    }

    @Test
    void titleAndBannerFollowThePackAndTheOptionsFile() throws Exception {
        assertInstanceOf(GraysVeinsConfigScreen.class, host.minecraft.screen);
        // A complete pack and no options file draw the title alone, with no banner.
        assertEquals(List.of("Gray's Veins"), texts());

        // With pack.mcmeta gone the pack counts as missing, and the reopened screen asks for Apply
        // Textures.
        Files.delete(GeneratedResourcePackManager.packDirectory().resolve("pack.mcmeta"));
        host.openConfigScreen();
        assertEquals("Click Apply Textures once to create the generated pack.", texts().get(1));

        GeneratedResourcePackManager.generateFromCurrentConfig();
        // The pack exists again, but resourcePacks lists only vanilla, so the banner asks to
        // enable it.
        Files.writeString(OPTIONS, "lang:en_us\nresourcePacks:[\"vanilla\"]\n");
        var before = host.minecraft.screen;
        host.openConfigScreen();
        assertNotSame(before, host.minecraft.screen, "each open builds a new screen");
        assertEquals("Enable Gray's Veins Generated in Resource Packs.", texts().get(1));

        Files.writeString(OPTIONS, "resourcePacks:[\"vanilla\",\"file/Gray's Veins Generated\"]\n");
        host.openConfigScreen();
        assertEquals(List.of("Gray's Veins"), texts());
    }

    @Test
    void allModeGlowLocksOutlineAndEveryEditEnablesApply() {
        // Glow starts on, so Outline shows ON and is inactive; Apply stays inactive until an edit.
        assertTrue(widgets().containsAll(List.of("Outline: ON (inactive)", "Glow Strength: 100%", "Apply Textures (inactive)")));

        run("slide Glow Strength 0.5");
        // A slider value of 0.5 is expected to store 0.55, not 0.5.
        assertEquals(0.55D, config().globalRule.glowStrength, 1e-9);
        assertTrue(widgets().contains("Apply Textures"));

        run("click Glow", "click Outline");
        assertFalse(config().globalRule.glow);
        assertFalse(config().globalRule.outline);
        assertFalse(widgets().contains("Glow Strength: 55%"), "the slider shows only while Glow is on");
        run("click Glow");
        assertTrue(config().globalRule.outline, "Glow ON turns Outline ON");
    }

    @Test
    void switchingToCustomSeedsEveryGroupFromTheGlobalRule() {
        // Animation goes off in All mode first; the switch to Custom must copy that into each
        // group.
        run("click Animation", "click Configuration");

        assertEquals(ConfigMode.CUSTOM, config().mode);
        assertFalse(config().customRules.get("iron").animation);
        assertTrue(config().customRules.get("iron").glow);
        // Coal keeps glow off although the global rule has it on.
        assertFalse(config().customRules.get("coal").glow, "coal cannot glow");
        assertTrue(widgets().contains("Configuration: Custom"));
    }

    @Test
    void customModeEditsTheSelectedOreWithinItsCapabilities() {
        run("click Configuration");
        assertTrue(widgets().contains("• Coal (inactive)"), "the current ore is marked and disabled");
        // A negative scroll moves further down the document, to the rule buttons, which show N/A
        // for what coal cannot do.
        run("scroll -10");
        assertTrue(widgets().containsAll(List.of("Anim: N/A (inactive)", "Glow: N/A (inactive)")), widgets().toString());
        assertFalse(config().customRulesEdited);

        // Back up to pick Ancient Debris, then down again to its Blue Netherite button.
        run("scroll 10", "click Ancient Debris", "scroll -10", "click Blue Netherite");
        assertTrue(config().customRules.get("ancient_debris").blueNetherite);
        assertTrue(config().customRulesEdited);
        assertTrue(widgets().containsAll(List.of("• Ancient Debris (inactive)", "Glow: ON (inactive)", "Apply Textures")), widgets().toString());
        assertTrue(widgets().stream().noneMatch(label -> label.startsWith("Glow Strength")));
    }

    @Test
    void wheelAndScrollbarDragMoveTheCustomDocument() {
        run("click Configuration");
        List<String> top = widgets();
        assertFalse(top.contains("Done"));

        run("scroll -1");
        assertFalse(widgets().contains("Configuration: Custom"), "one notch moves the Configuration button out of view");
        run("scroll 1");
        assertEquals(top, widgets());

        // Takes the last child as the scrollbar thumb, so the screen must add it last.
        AbstractWidget thumb = host.minecraft.screen.children().get(host.minecraft.screen.children().size() - 1);
        // Presses 5 px inside the thumb and drags to y 235; a frame runs while the button is held.
        run("drag " + (thumb.getX() + 5) + " 235");
        host.frame();
        run("release");
        assertTrue(widgets().contains("Done"), widgets().toString());
        assertNotEquals(top, widgets());
    }

    @Test
    void applySavesRegeneratesReloadsAndIsKeptByDone() throws Exception {
        // Captured because Minecraft.reloadResourcePacks reports a reload only by printing that
        // line; finally restores it even when a click fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run("click Animation", "click Apply Textures");
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("Resource packs reloaded."));
        assertTrue(Files.readString(TestGame.configFile()).contains("\"animation\": false"));
        Path diamond = GeneratedResourcePackManager.packDirectory().resolve("assets/minecraft/textures/block/diamond_ore.png");
        // 16 px tall means a single frame; with animation the strip is 32.
        assertEquals(16, ImageIO.read(diamond.toFile()).getHeight(), "regenerated without animation");
        assertTrue(widgets().contains("Apply Textures (inactive)"));

        run("click Done");
        assertFalse(config().globalRule.animation, "the applied state stays");
    }

    @Test
    void doneRollsBackUnappliedEditsAndReturnsToTheParent() {
        // Glow is changed but not applied; Done must drop it and return to the parent screen
        // titled Mods.
        run("click Glow", "click Done");

        assertEquals("Mods", host.minecraft.screen.getTitle().getString());
        assertTrue(config().globalRule.glow);
    }
}
