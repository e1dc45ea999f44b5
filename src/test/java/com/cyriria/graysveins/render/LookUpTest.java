/*
 * Tests the look-ups other code uses: OreCatalog's group order and its queries by block and by id,
 * and GraysVeinsConfigManager's snapshot, restore, version count and seeding of untouched custom
 * rules.
 */
package com.cyriria.graysveins.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyriria.graysveins.config.ConfigMode;
import com.cyriria.graysveins.config.GraysVeinsConfig;
import com.cyriria.graysveins.config.GraysVeinsConfigManager;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 11: the catalog and config look-ups that other code uses. */
class LookUpTest {
    @Test
    void catalogFindsTheGroupOfABlockAndById() {
        List<String> ids = OreCatalog.groups().stream().map(OreCatalog.OreGroup::id).toList();
        assertEquals(List.of("coal", "iron", "copper", "gold", "nether_gold", "redstone", "emerald", "lapis", "diamond",
                "quartz", "ancient_debris", "gilded_blackstone"), ids);
        // Deepslate variants belong to the overworld group, while nether gold ore has a group of
        // its own.
        assertEquals("gold", OreCatalog.groupFor(Blocks.DEEPSLATE_GOLD_ORE).id());
        assertEquals("nether_gold", OreCatalog.groupFor(Blocks.NETHER_GOLD_ORE).id());
        assertTrue(OreCatalog.isKnownOre(Blocks.ANCIENT_DEBRIS));
        // A plain new Block is outside the catalog: no group and not a known ore.
        Block stone = new Block();
        assertNull(OreCatalog.groupFor(stone));
        assertFalse(OreCatalog.isKnownOre(stone));
        assertEquals("Nether Quartz", OreCatalog.groupById("quartz").displayName());
        // Unknown ids give null.
        assertNull(OreCatalog.groupById("netherite"));
    }

    @Test
    void configLookUpsCopyRestoreAndCountVersions() {
        // The manager is static, so defaults are put back before anything is changed.
        GraysVeinsConfigManager.restoreInMemory(null);
        GraysVeinsConfig snapshot = GraysVeinsConfigManager.snapshot();
        assertNotSame(GraysVeinsConfigManager.get(), snapshot);

        GraysVeinsConfigManager.get().globalRule.animation = false;
        // Before markCustomRulesEdited, the copy overwrites each custom rule from the global one.
        GraysVeinsConfigManager.copyGlobalRuleToCustomRulesIfUntouched();
        assertFalse(GraysVeinsConfigManager.get().customRules.get("iron").animation, "untouched rules follow the global rule");
        GraysVeinsConfigManager.markCustomRulesEdited();
        GraysVeinsConfigManager.get().globalRule.animation = true;
        GraysVeinsConfigManager.copyGlobalRuleToCustomRulesIfUntouched();
        assertFalse(GraysVeinsConfigManager.get().customRules.get("iron").animation, "edited rules are kept");

        // Restoring a snapshot raises version by exactly one.
        long version = GraysVeinsConfigManager.version();
        snapshot.mode = ConfigMode.CUSTOM;
        GraysVeinsConfigManager.restoreInMemory(snapshot);
        assertEquals(version + 1, GraysVeinsConfigManager.version());
        assertEquals(ConfigMode.CUSTOM, GraysVeinsConfigManager.get().mode);
        // The snapshot predates the animation change, so restoring brings iron's animation back
        // on.
        assertTrue(GraysVeinsConfigManager.get().customRules.get("iron").animation);
        snapshot.mode = ConfigMode.ALL;
        // Changing the snapshot afterwards does not reach the held config.
        assertEquals(ConfigMode.CUSTOM, GraysVeinsConfigManager.get().mode, "the restored config is a copy");
    }
}
