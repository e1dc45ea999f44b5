/*
 * Tests GeneratedResourcePackManager.generate on configs built in code, without starting the game:
 * each run must succeed with no warnings, and files and pixels are then read back from the pack
 * folder. Base textures go under textures/block, connected-texture tiles under optifine/ctm, and
 * glow in files ending _e.png plus emissive.properties. By how the tests use it, OreRule takes
 * animation, outline, glow and glow strength, then an optional blue netherite flag.
 */
package com.cyriria.graysveins.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyriria.graysveins.config.ConfigMode;
import com.cyriria.graysveins.config.GraysVeinsConfig;
import com.cyriria.graysveins.config.OreRule;
import com.cyriria.graysveins.render.OreCatalog;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Job 2: the pack written from a config, over the bundled placeholder art. */
class PackGenerationTest {
    private static final String BLOCK = "assets/minecraft/textures/block/";
    private static final String DIAMOND_CTM = "assets/minecraft/optifine/ctm/ores/overworld/stone/diamond_ore/";
    private static final String EMISSIVE = "assets/minecraft/optifine/emissive.properties";

    /**
     * Relies on a new config already being in All mode, so only the global rule is set.
     */
    private static GraysVeinsConfig allMode(OreRule rule) {
        GraysVeinsConfig config = new GraysVeinsConfig();
        config.globalRule = rule;
        return config;
    }

    private static Path generate(GraysVeinsConfig config) {
        GeneratedResourcePackManager.GenerateResult result = GeneratedResourcePackManager.generate(config);
        assertTrue(result.success());
        // Checked on every run, so any warning fails the test just as a failed generation does.
        assertEquals(List.of(), result.warnings());
        return result.packDirectory();
    }

    private static BufferedImage image(Path pack, String relative) throws IOException {
        return ImageIO.read(pack.resolve(relative).toFile());
    }

    @Test
    void outlineOnlyWritesAnimatedBaseTexturesAndCtmFoldersWithoutEmissives() throws IOException {
        Path pack = generate(allMode(new OreRule(true, true, false, 1.00D)));

        assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        // An animated texture stays a 32 px strip with an .mcmeta beside it.
        assertEquals(32, image(pack, BLOCK + "diamond_ore.png").getHeight(), "animation keeps the strip");
        assertTrue(Files.exists(pack.resolve(BLOCK + "diamond_ore.png.mcmeta")));
        assertTrue(Files.exists(pack.resolve(DIAMOND_CTM + "connect.properties")));
        assertTrue(Files.exists(pack.resolve(DIAMOND_CTM + "4.png")));
        // With glow off no _e.png file or emissive.properties is written.
        assertFalse(Files.exists(pack.resolve(BLOCK + "diamond_ore_e.png")));
        assertFalse(Files.exists(pack.resolve(DIAMOND_CTM + "0_e.png")));
        assertFalse(Files.exists(pack.resolve(EMISSIVE)));
    }

    @Test
    void glowDimsEmissivesAndNoAnimationKeepsTheFirstFrameOnly() throws IOException {
        Path pack = generate(allMode(new OreRule(false, true, true, 0.50D)));

        assertTrue(Files.exists(pack.resolve(EMISSIVE)));
        BufferedImage emissive = image(pack, DIAMOND_CTM + "2_e.png");
        int swatch = OreCatalog.groupById("diamond").rgb();
        // Each swatch channel is scaled by the 0.50 strength and rounded as a float: 255 gives
        // 127.5, which rounds to 128.
        int expected = Math.round(((swatch >> 16) & 0xFF) * 0.5F) << 16 | Math.round(((swatch >> 8) & 0xFF) * 0.5F) << 8 | Math.round((swatch & 0xFF) * 0.5F);
        assertEquals(0xFF000000 | expected, emissive.getRGB(3, 3));
        BufferedImage base = image(pack, BLOCK + "diamond_ore.png");
        assertEquals(0xFF000000 | swatch, base.getRGB(3, 3), "base textures keep full colour");
        // Without animation only the first 16 by 16 frame is kept, with no .mcmeta for base or
        // emissive.
        assertEquals(16, base.getWidth());
        assertEquals(16, base.getHeight());
        assertFalse(Files.exists(pack.resolve(BLOCK + "diamond_ore.png.mcmeta")));
        assertFalse(Files.exists(pack.resolve(BLOCK + "diamond_ore_e.png.mcmeta")));
    }

    @Test
    void customModeSkipsAGroupWithOutlineAndGlowOff() {
        GraysVeinsConfig config = new GraysVeinsConfig();
        config.mode = ConfigMode.CUSTOM;
        for (OreCatalog.OreGroup group : OreCatalog.groups()) {
            config.customRules.put(group.id(), new OreRule(true, true, true, 1.00D));
        }
        // Iron alone has outline and glow off; the rest have everything on.
        config.customRules.put("iron", new OreRule(true, false, false, 1.00D));
        Path pack = generate(config);

        // A skipped group gets neither base texture nor CTM folder.
        assertFalse(Files.exists(pack.resolve(BLOCK + "iron_ore.png")));
        assertFalse(Files.exists(pack.resolve("assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_iron_ore")));
        assertTrue(Files.exists(pack.resolve(BLOCK + "copper_ore.png")));
        assertTrue(Files.exists(pack.resolve(BLOCK + "copper_ore_e.png")));
    }

    @Test
    void blueNetheriteTakesTheBlueArtAndRepaintsWarmCtmPixelsBlue() throws IOException {
        GraysVeinsConfig config = new GraysVeinsConfig();
        config.mode = ConfigMode.CUSTOM;
        // Only ancient_debris gets a rule; the other groups have none in Custom mode.
        config.customRules.put("ancient_debris", new OreRule(true, true, true, 1.00D, true));
        Path pack = generate(config);

        // The side texture is the bundled blue art as it stands.
        assertEquals(0xFF2F6BD8, image(pack, BLOCK + "ancient_debris_side.png").getRGB(0, 0), "the bundled blue art");
        BufferedImage tile = image(pack, "assets/minecraft/optifine/ctm/ores/nether/ancient_debris_top/0.png");
        // y 20 is past the first 16 rows, so the pixel lies in the tile's second frame.
        int argb = tile.getRGB(5, 20);
        int red = (argb >> 16) & 0xFF;
        int blue = argb & 0xFF;
        assertEquals(32, tile.getHeight());
        assertTrue(blue > 200 && red < 40, "warm swatch repainted blue: " + Integer.toHexString(argb));
        assertFalse(Files.exists(pack.resolve(BLOCK + "coal_ore.png")), "groups without a custom rule stay vanilla");
    }
}
