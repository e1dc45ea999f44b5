/*
 * Tests client start-up as TestGame runs it, checking the config GraysVeinsConfigManager holds
 * afterwards and the grays-veins.json left on disk. Cases cover a missing, a broken, an empty and
 * a version 1 file, and only the first resets the in-memory config beforehand.
 */
package com.cyriria.graysveins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyriria.graysveins.TestGame;
import com.cyriria.graysveins.render.OreCatalog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 1: the client entrypoint loads, migrates, normalizes, seeds and writes back the config. */
class GameStartTest {
    @Test
    void noFileGivesDefaultsWithEveryGroupSeededAndWritesThemBack() throws Exception {
        // A fresh game holds the defaults before the file is read.
        GraysVeinsConfigManager.restoreInMemory(null);
        TestGame.startWithConfig(null);

        GraysVeinsConfig config = GraysVeinsConfigManager.get();
        assertEquals(ConfigMode.ALL, config.mode);
        assertEquals(24, config.scanRadius);
        // One seeded rule per catalog group; the file written back holds 12, matching the twelve
        // ids LookUpTest expects.
        assertEquals(OreCatalog.groups().size(), config.customRules.size());
        OreRule coal = config.customRules.get("coal");
        // Coal is seeded with animation and glow off, though the global defaults have both on.
        assertFalse(coal.animation);
        assertFalse(coal.glow);
        JsonObject written = JsonParser.parseString(Files.readString(TestGame.configFile())).getAsJsonObject();
        assertEquals(12, written.getAsJsonObject("customRules").size());
    }

    @Test
    void malformedFileFallsBackToDefaultsAndIsLeftAsItIs() throws Exception {
        // The JSON ends after globalRule's colon, so it cannot parse.
        String handEdited = "{\"mode\": \"CUSTOM\", \"scanRadius\": 40, \"globalRule\": ";
        TestGame.startWithConfig(handEdited);

        GraysVeinsConfig config = GraysVeinsConfigManager.get();
        assertEquals(ConfigMode.ALL, config.mode);
        assertEquals(24, config.scanRadius);
        // The broken file is left byte for byte, not replaced by the defaults.
        assertEquals(handEdited, Files.readString(TestGame.configFile()));
    }

    @Test
    void emptyFileKeepsTheConfigAlreadyLoaded() throws Exception {
        TestGame.startWithConfig("{\"configVersion\": 2, \"mode\": \"CUSTOM\", \"scanRadius\": 40}");
        // An empty file must not reset what the first start loaded.
        TestGame.startWithConfig("");

        GraysVeinsConfig config = GraysVeinsConfigManager.get();
        assertEquals(ConfigMode.CUSTOM, config.mode);
        assertEquals(40, config.scanRadius);
    }

    @Test
    void versionOneFileResetsGlowStrengthsAndIsNormalizedAndSanitized() throws Exception {
        // Version 1, a radius over range, glow without outline, glow strengths below 1, no
        // nether_gold rule, and coal set to what it cannot have.
        TestGame.startWithConfig("""
                {"configVersion": 1, "mode": "CUSTOM", "scanRadius": 100,
                 "globalRule": {"animation": true, "outline": false, "glow": true, "glowStrength": 0.3},
                 "customRules": {
                   "gold": {"animation": false, "outline": true, "glow": true, "glowStrength": 0.4},
                   "coal": {"animation": true, "outline": false, "glow": true, "glowStrength": 0.5, "blueNetherite": true}
                 }}
                """);

        GraysVeinsConfig config = GraysVeinsConfigManager.get();
        assertEquals(2, config.configVersion);
        // Migration from version 1 sets each glow strength to 1.00, whatever was stored (0.3
        // here).
        assertEquals(1.00D, config.globalRule.glowStrength);
        assertTrue(config.globalRule.outline, "glow implies outline");
        // 100 comes down to 64, in memory and in the rewritten file.
        assertEquals(64, config.scanRadius);
        OreRule gold = config.customRules.get("gold");
        assertEquals(1.00D, gold.glowStrength);
        OreRule netherGold = config.customRules.get("nether_gold");
        // nether_gold has no entry in the file, so it takes gold's rule, animation off.
        assertFalse(netherGold.animation, "nether_gold copies gold");
        assertEquals(1.00D, netherGold.glowStrength);
        OreRule coal = config.customRules.get("coal");
        assertFalse(coal.animation);
        assertFalse(coal.glow);
        // Coal loses animation, glow and blueNetherite, all set in the file.
        assertFalse(coal.blueNetherite);
        JsonObject written = JsonParser.parseString(Files.readString(TestGame.configFile())).getAsJsonObject();
        assertEquals(2, written.get("configVersion").getAsInt());
        assertEquals(64, written.get("scanRadius").getAsInt());
        assertFalse(written.getAsJsonObject("customRules").getAsJsonObject("coal").get("glow").getAsBoolean());
    }
}
