// Stand-in for Minecraft's block: only its identity is used.
package net.minecraft.world.level.block;

/** A block type. */
public class Block {
}
