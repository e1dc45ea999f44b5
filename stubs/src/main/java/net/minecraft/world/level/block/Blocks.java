// Stand-in for Minecraft's block registry: the ore blocks that the mod names.
package net.minecraft.world.level.block;

/** Vanilla blocks. */
public final class Blocks {
    /**
     * Unlike Minecraft's registered blocks, each is a bare new Block with no id or properties,
     * told apart only by reference.
     */
    public static final Block COAL_ORE = new Block();
    public static final Block DEEPSLATE_COAL_ORE = new Block();
    public static final Block IRON_ORE = new Block();
    public static final Block DEEPSLATE_IRON_ORE = new Block();
    public static final Block COPPER_ORE = new Block();
    public static final Block DEEPSLATE_COPPER_ORE = new Block();
    public static final Block GOLD_ORE = new Block();
    public static final Block DEEPSLATE_GOLD_ORE = new Block();
    public static final Block NETHER_GOLD_ORE = new Block();
    public static final Block REDSTONE_ORE = new Block();
    public static final Block DEEPSLATE_REDSTONE_ORE = new Block();
    public static final Block EMERALD_ORE = new Block();
    public static final Block DEEPSLATE_EMERALD_ORE = new Block();
    public static final Block LAPIS_ORE = new Block();
    public static final Block DEEPSLATE_LAPIS_ORE = new Block();
    public static final Block DIAMOND_ORE = new Block();
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block();
    public static final Block NETHER_QUARTZ_ORE = new Block();
    public static final Block ANCIENT_DEBRIS = new Block();
    public static final Block GILDED_BLACKSTONE = new Block();

    private Blocks() {
    }
}
