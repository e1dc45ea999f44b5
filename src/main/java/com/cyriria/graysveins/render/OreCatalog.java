/*
 * Defines the fixed list of ore groups and the lookups built on it. Each group has a colour, a
 * default rule, capability flags and the blocks it covers. The static block registers every group
 * in GROUPS, keeping their order, and maps each block to its group in BY_BLOCK. The sanitize
 * methods trim a rule to what one group supports and enforce flag dependencies. The config manager
 * uses them when seeding and cleaning custom rules.
 */
package com.cyriria.graysveins.render;

import com.cyriria.graysveins.config.OreRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Canonical ore groups, each with its colour, default rule, capabilities and blocks. */
public final class OreCatalog {
    /**
     * The blocks are a trailing varargs parameter. The two capability flags decide which rule
     * options sanitizeRuleForGroup keeps.
     */
    public record OreGroup(String id, String displayName, int rgb, OreRule defaultRule, boolean supportsAnimation, boolean supportsGlow, Block... blocks) {
        /**
         * This shorter constructor turns on both capabilities. Coal is the only group built with
         * the full constructor, where both are false.
         */
        public OreGroup(String id, String displayName, int rgb, OreRule defaultRule, Block... blocks) {
            this(id, displayName, rgb, defaultRule, true, true, blocks);
        }
        /**
         * Each channel is taken from the packed 0xRRGGBB value. For 0xFFD447, red is 255/255 =
         * 1.0, green is 0xD4 = 212/255 ≈ 0.831, and blue is 0x47 = 71/255 ≈ 0.278.
         */
        public float red() { return ((rgb >> 16) & 0xFF) / 255.0F; }
        public float green() { return ((rgb >> 8) & 0xFF) / 255.0F; }
        public float blue() { return (rgb & 0xFF) / 255.0F; }
    }

    /**
     * Registration order is kept here, and that order drives seeding and sanitizing in the config
     * manager.
     */
    private static final List<OreGroup> GROUPS = new ArrayList<>();
    /**
     * Blocks are keyed by instance identity. A block listed in two groups would map to the later
     * one.
     */
    private static final Map<Block, OreGroup> BY_BLOCK = new IdentityHashMap<>();

    static {
        // Coal cannot animate or glow, so any rule for it has both flags cleared.
        add(new OreGroup("coal", "Coal", 0x2F2F2F, new OreRule(false, true, false, 1.00D), false, false, Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE));
        add(new OreGroup("iron", "Iron", 0xD8B38A, new OreRule(true, true, true, 1.00D), Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE));
        add(new OreGroup("copper", "Copper", 0x1EC488, new OreRule(true, true, true, 1.00D), Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE));
        add(new OreGroup("gold", "Gold", 0xFFD447, new OreRule(true, true, true, 1.00D), Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE));
        // Nether Gold shares gold's colour. When its custom rule is missing, the manager copies
        // gold's rule if one exists.
        add(new OreGroup("nether_gold", "Nether Gold", 0xFFD447, new OreRule(true, true, true, 1.00D), Blocks.NETHER_GOLD_ORE));
        add(new OreGroup("redstone", "Redstone", 0xFF2A2A, new OreRule(true, true, true, 1.00D), Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE));
        add(new OreGroup("emerald", "Emerald", 0x37FF78, new OreRule(true, true, true, 1.00D), Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE));
        add(new OreGroup("lapis", "Lapis", 0x387CFF, new OreRule(true, true, true, 1.00D), Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE));
        add(new OreGroup("diamond", "Diamond", 0x55FFFF, new OreRule(true, true, true, 1.00D), Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE));
        add(new OreGroup("quartz", "Nether Quartz", 0xF2E7D5, new OreRule(true, true, true, 1.00D), Blocks.NETHER_QUARTZ_ORE));
        // Ancient Debris defaults to outline only, but it keeps both capabilities and is the only
        // group that allows blue netherite.
        add(new OreGroup("ancient_debris", "Ancient Debris", 0xC46A42, new OreRule(false, true, false, 1.00D), Blocks.ANCIENT_DEBRIS));
        add(new OreGroup("gilded_blackstone", "Gilded Blackstone", 0xE5B842, new OreRule(true, true, true, 1.00D), Blocks.GILDED_BLACKSTONE));
    }

    private OreCatalog() {}

    private static void add(OreGroup group) {
        GROUPS.add(group);
        for (Block block : group.blocks()) BY_BLOCK.put(block, group);
    }

    /**
     * Callers get a read-only view, so they cannot add or remove groups.
     */
    public static List<OreGroup> groups() { return Collections.unmodifiableList(GROUPS); }
    /**
     * Returns null for any block that is not in a group.
     */
    public static OreGroup groupFor(Block block) { return BY_BLOCK.get(block); }
    /**
     * A linear search by id that returns null when no group matches.
     */
    public static OreGroup groupById(String id) {
        for (OreGroup g : GROUPS) if (g.id().equals(id)) return g;
        return null;
    }
    public static boolean isKnownOre(Block block) { return BY_BLOCK.containsKey(block); }

    /** Convert a global toggle state into a rule matching a group's real capabilities. */
    public static OreRule ruleFromGlobalForGroup(OreRule global, OreGroup group) {
        // Works on a copy, so the global rule itself is never changed.
        OreRule rule = global.copy();
        sanitizeRuleForGroup(rule, group);
        return rule;
    }

    /** Sanitize a rule in place so it only keeps options the group supports. */
    public static void sanitizeRuleForGroup(OreRule rule, OreGroup group) {
        // Null input is ignored rather than rejected.
        if (rule == null || group == null) return;
        if (!group.supportsAnimation()) rule.animation = false;
        if (!group.supportsGlow()) rule.glow = false;
        // Clearing the flag first means the forcing step below only ever applies to Ancient
        // Debris.
        if (!supportsBlueNetherite(group)) rule.blueNetherite = false;
        // Blue netherite forces glow and outline on.
        if (supportsBlueNetherite(group) && rule.blueNetherite) {
            rule.glow = true;
            rule.outline = true;
        }
        // Glow always implies outline.
        if (rule.glow) rule.outline = true;
        // Strength is clamped to the range 0.10 to 1.00, so 0.0 becomes 0.10 and 2.5 becomes 1.00.
        rule.glowStrength = OreRule.clamp(rule.glowStrength);
    }

    public static boolean supportsBlueNetherite(OreGroup group) {
        // The group is matched by its id string, not by its blocks.
        return group != null && "ancient_debris".equals(group.id());
    }
}
