/*
 * Builds a resource pack on disk from textures bundled inside the mod, shaped by the ore rules in
 * the current config. generate wipes the pack directory, writes its metadata, and resolves one
 * rule per ore group. For each enabled group it copies or re-colors block textures, their emissive
 * "_e" variants and connected-texture tile folders, and can swap ancient debris for a blue variant
 * taken from a second bundled root. Image helpers crop to the first frame, blue-shift pixels,
 * recolor warm outline pixels or scale glow brightness, and each writes a PNG. The written-file
 * count and any warnings are returned in a GenerateResult, and exceptions are caught and reported
 * as warnings.
 */
package com.cyriria.graysveins.resources;

import com.cyriria.graysveins.config.ConfigMode;
import com.cyriria.graysveins.config.GraysVeinsConfig;
import com.cyriria.graysveins.config.GraysVeinsConfigManager;
import com.cyriria.graysveins.config.OreRule;
import com.cyriria.graysveins.render.OreCatalog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class GeneratedResourcePackManager {
	/**
	 * Also the folder name under the game's resourcepacks directory, so changing it moves where
	 * the pack is written and leaves any old folder behind.
	 */
	public static final String GENERATED_PACK_NAME = "Gray's Veins Generated";

	/**
	 * Paths inside the mod's root paths; findBundledRoot resolves them against each root until one
	 * is an existing directory.
	 */
	private static final String SOURCE_ROOT = "assets/graysveins/source_pack";
	private static final String BLUE_NETHERITE_ROOT = "assets/graysveins/blue_netherite";
	private static final String PACK_META = """
		{
		  "pack": {
		    "pack_format": 15,
		    "supported_formats": {
		      "min_inclusive": 15,
		      "max_inclusive": 84
		    },
		    "min_format": [15, 0],
		    "max_format": [84, 0],
		    "description": "Gray's Veins generated ore textures. Enable this pack once; the mod reloads it after applying changes."
		  }
		}
		""";

	/**
	 * Each entry maps a config group id to extensionless texture paths and tile folders; ".png",
	 * "_e.png" and ".mcmeta" suffixes are appended later, and the same relative paths are used
	 * both to read from the source root and to write into the pack.
	 */
	private static final List<OreAssetSet> ASSET_SETS = List.of(
		new OreAssetSet("coal", List.of("assets/minecraft/textures/block/coal_ore", "assets/minecraft/textures/block/deepslate_coal_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/coal_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_coal_ore")),
		new OreAssetSet("iron", List.of("assets/minecraft/textures/block/iron_ore", "assets/minecraft/textures/block/deepslate_iron_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/iron_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_iron_ore")),
		new OreAssetSet("copper", List.of("assets/minecraft/textures/block/copper_ore", "assets/minecraft/textures/block/deepslate_copper_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/copper_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_copper_ore")),
		new OreAssetSet("gold", List.of("assets/minecraft/textures/block/gold_ore", "assets/minecraft/textures/block/deepslate_gold_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/gold_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_gold_ore")),
		new OreAssetSet("nether_gold", List.of("assets/minecraft/textures/block/nether_gold_ore"), List.of("assets/minecraft/optifine/ctm/ores/nether/nether_gold_ore")),
		new OreAssetSet("redstone", List.of("assets/minecraft/textures/block/redstone_ore", "assets/minecraft/textures/block/deepslate_redstone_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/redstone_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_redstone_ore")),
		new OreAssetSet("emerald", List.of("assets/minecraft/textures/block/emerald_ore", "assets/minecraft/textures/block/deepslate_emerald_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/emerald_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_emerald_ore")),
		new OreAssetSet("lapis", List.of("assets/minecraft/textures/block/lapis_ore", "assets/minecraft/textures/block/deepslate_lapis_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/lapis_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_lapis_ore")),
		new OreAssetSet("diamond", List.of("assets/minecraft/textures/block/diamond_ore", "assets/minecraft/textures/block/deepslate_diamond_ore"), List.of("assets/minecraft/optifine/ctm/ores/overworld/stone/diamond_ore", "assets/minecraft/optifine/ctm/ores/overworld/deepslate/deepslate_diamond_ore")),
		new OreAssetSet("quartz", List.of("assets/minecraft/textures/block/nether_quartz_ore"), List.of("assets/minecraft/optifine/ctm/ores/nether/nether_quartz_ore")),
		new OreAssetSet("ancient_debris", List.of("assets/minecraft/textures/block/ancient_debris_side", "assets/minecraft/textures/block/ancient_debris_top"), List.of("assets/minecraft/optifine/ctm/ores/nether/ancient_debris_side", "assets/minecraft/optifine/ctm/ores/nether/ancient_debris_top")),
		new OreAssetSet("gilded_blackstone", List.of("assets/minecraft/textures/block/gilded_blackstone"), List.of("assets/minecraft/optifine/ctm/ores/nether/gilded_blackstone"))
	);

	private GeneratedResourcePackManager() {
	}

	/**
	 * Resolved fresh on each call from the loader's game directory, so generate and callers always
	 * agree on the same location.
	 */
	public static Path packDirectory() {
		return FabricLoader.getInstance().getGameDir().resolve("resourcepacks").resolve(GENERATED_PACK_NAME);
	}

	public static GenerateResult generateFromCurrentConfig() {
		return generate(GraysVeinsConfigManager.get());
	}

	/**
	 * Deleting first means files from groups that are now disabled do not linger; if anything
	 * throws, the catch reports a zero count even though some files may already have been written.
	 */
	public static GenerateResult generate(GraysVeinsConfig config) {
		List<String> warnings = new ArrayList<>();
		Path packDir = packDirectory();

		try {
			deleteDirectory(packDir);
			Files.createDirectories(packDir);
			// Written before the source lookup, so even a failed run leaves a pack directory
			// holding just this metadata file.
			Files.writeString(packDir.resolve("pack.mcmeta"), PACK_META);

			Optional<Path> sourceRoot = findBundledRoot(SOURCE_ROOT);
			Optional<Path> blueNetheriteRoot = findBundledRoot(BLUE_NETHERITE_ROOT);
			if (sourceRoot.isEmpty()) {
				warnings.add("Could not locate bundled source textures.");
				return new GenerateResult(packDir, 0, false, warnings);
			}

			int copied = 0;
			boolean anyGlow = false;
			for (OreAssetSet assetSet : ASSET_SETS) {
				// effectiveRule hands back a copy, so forcing glow on below changes only this run
				// and never the stored config.
				OreRule rule = effectiveRule(config, assetSet.groupId());
				if (rule == null) {
					continue;
				}

				// Blue Netherite applies only to the ancient_debris group; turning it on forces
				// glow, which also makes the group count toward anyGlow.
				boolean blueNetherite = "ancient_debris".equals(assetSet.groupId()) && rule.blueNetherite;
				if (blueNetherite) {
					rule.glow = true;
				}

				// Groups with neither outline nor glow write nothing and keep vanilla textures.
				if (!rule.outline && !rule.glow && !blueNetherite) {
					continue;
				}

				// Without outline, the blue variant's plain base textures are used directly
				// instead of the source pack's textures and tile folders.
				if (blueNetherite && !rule.outline) {
					if (blueNetheriteRoot.isPresent()) {
						copied += copyBlueNetheriteBaseTextures(blueNetheriteRoot.get(), packDir, rule, warnings);
					} else {
						warnings.add("Blue Netherite assets were not found; Ancient Debris stayed vanilla.");
					}
				} else {
					for (String blockTexture : assetSet.blockTextures()) {
						copied += copyTextureFamily(sourceRoot.get(), packDir, blockTexture, rule, blueNetherite, blueNetheriteRoot.orElse(null), warnings);
					}

					for (String ctmFolder : assetSet.ctmFolders()) {
						copied += copyCtmFolder(sourceRoot.get(), packDir, ctmFolder, rule, blueNetherite, blueNetheriteRoot.orElse(null), warnings);
					}
				}

				if (rule.glow) {
					anyGlow = true;
				}
			}

			// OptiFine picks up the "_e" textures as emissive overlays
			if (anyGlow) {
				// Only written when at least one processed group ended with glow on, so packs
				// without glow carry no emissive configuration.
				Path emissive = packDir.resolve("assets/minecraft/optifine/emissive.properties");
				Files.createDirectories(emissive.getParent());
				Files.writeString(emissive, "suffix.emissive=_e\n");
			}

			return new GenerateResult(packDir, copied, true, warnings);
		} catch (Exception exception) {
			warnings.add(exception.getClass().getSimpleName() + ": " + exception.getMessage());
			return new GenerateResult(packDir, 0, false, warnings);
		}
	}

	/**
	 * In ALL mode every group shares the global rule; otherwise only groups with a custom rule get
	 * one, and a missing entry yields null so generate skips the group.
	 */
	private static OreRule effectiveRule(GraysVeinsConfig config, String groupId) {
		OreCatalog.OreGroup group = OreCatalog.groupById(groupId);
		OreRule source = config.mode == ConfigMode.ALL ? config.globalRule : config.customRules.get(groupId);
		if (source == null) {
			return null;
		}

		OreRule rule = source.copy();
		// The group is looked up from the catalog and passed along unchecked, so the group id
		// strings in ASSET_SETS must match the catalog's ids.
		OreCatalog.sanitizeRuleForGroup(rule, group);
		return rule;
	}

	private static Optional<Path> findBundledRoot(String bundledRoot) {
		// The ids are tried in this order, and the first root path of the first loaded mod that
		// contains the directory wins.
		String[] candidateModIds = {"graysveins", "grays-veins"};
		for (String candidateModId : candidateModIds) {
			Optional<ModContainer> container = FabricLoader.getInstance().getModContainer(candidateModId);
			if (container.isEmpty()) {
				continue;
			}

			for (Path root : container.get().getRootPaths()) {
				Path candidate = root.resolve(bundledRoot);
				if (Files.isDirectory(candidate)) {
					return Optional.of(candidate);
				}
			}
		}

		return Optional.empty();
	}

	/**
	 * Returns how many texture files were written; mcmeta copies are not counted.
	 */
	private static int copyTextureFamily(Path sourceRoot, Path packDir, String relativeBase, OreRule rule, boolean blueNetherite, Path blueNetheriteRoot, List<String> warnings) throws IOException {
		int copied = 0;
		// For ancient debris with Blue Netherite, the blue root supplies both textures; inside
		// generate glow is already forced on, so the base copy takes the null strength and is
		// copied byte for byte, and the "_e" copy is scaled by glowStrength.
		if (blueNetherite && blueNetheriteRoot != null && isAncientDebrisBlockTexture(relativeBase)) {
			copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, relativeBase + ".png", rule.glow ? null : 1.0D, warnings);
			if (rule.glow) {
				copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, relativeBase + "_e.png", rule.glowStrength, warnings);
			}

			return copied;
		}

		if (rule.outline) {
			// Outline textures use a multiplier of 1.0, so they are reprocessed only when cropping
			// or blue-shifting is needed.
			copied += copyTexture(sourceRoot, packDir, relativeBase + ".png", rule.animation, 1.0D, blueNetherite, warnings);
			copyMcmetaIfNeeded(sourceRoot, packDir, relativeBase + ".png.mcmeta", rule.animation);
		}

		if (rule.glow) {
			copied += copyTexture(sourceRoot, packDir, relativeBase + "_e.png", rule.animation, rule.glowStrength, blueNetherite, warnings);
			copyMcmetaIfNeeded(sourceRoot, packDir, relativeBase + "_e.png.mcmeta", rule.animation);
		}

		return copied;
	}

	/**
	 * Returns the number of files written, including connect.properties; tiles missing from the
	 * source are skipped silently because copyTexture returns 0 for them.
	 */
	private static int copyCtmFolder(Path sourceRoot, Path packDir, String relativeFolder, OreRule rule, boolean blueNetherite, Path blueNetheriteRoot, List<String> warnings) throws IOException {
		// Ancient debris tile folders are rebuilt from the blue base texture instead of being
		// copied and shifted.
		if (blueNetherite && isAncientDebrisCtmFolder(relativeFolder) && blueNetheriteRoot != null) {
			return generateBlueNetheriteCtmFolder(sourceRoot, blueNetheriteRoot, packDir, relativeFolder, rule, warnings);
		}

		Path folder = sourceRoot.resolve(relativeFolder);
		// A missing folder produces a warning, while missing individual tiles below do not.
		if (!Files.isDirectory(folder)) {
			warnings.add("Missing CTM folder: " + relativeFolder);
			return 0;
		}

		int copied = 0;
		Path connect = folder.resolve("connect.properties");
		if (Files.exists(connect) && (rule.outline || rule.glow)) {
			copyRaw(sourceRoot, packDir, relativeFolder + "/connect.properties");
			copied++;
		}

		// CTM tiles are numbered 0 through 4
		for (int i = 0; i <= 4; i++) {
			String normalBase = relativeFolder + "/" + i;
			if (rule.outline) {
				copied += copyTexture(sourceRoot, packDir, normalBase + ".png", rule.animation, 1.0D, blueNetherite, warnings);
				copyMcmetaIfNeeded(sourceRoot, packDir, normalBase + ".png.mcmeta", rule.animation);
			}

			if (rule.glow) {
				copied += copyTexture(sourceRoot, packDir, normalBase + "_e.png", rule.animation, rule.glowStrength, blueNetherite, warnings);
				copyMcmetaIfNeeded(sourceRoot, packDir, normalBase + "_e.png.mcmeta", rule.animation);
			}
		}

		return copied;
	}

	/**
	 * Matches by suffix, so both the block texture path and the tile folder path of the same block
	 * satisfy it.
	 */
	private static boolean isAncientDebrisCtmFolder(String relativeFolder) {
		return relativeFolder.endsWith("ancient_debris_side") || relativeFolder.endsWith("ancient_debris_top");
	}

	/**
	 * Rebuilds each numbered tile by painting the blue base texture and recoloring the warm
	 * outline pixels of the matching source tile; the top or side base is chosen by the folder
	 * suffix, so ".../ancient_debris_top" uses ancient_debris_top.png.
	 */
	private static int generateBlueNetheriteCtmFolder(Path sourceRoot, Path blueNetheriteRoot, Path packDir, String relativeFolder, OreRule rule, List<String> warnings) throws IOException {
		Path folder = sourceRoot.resolve(relativeFolder);
		if (!Files.isDirectory(folder)) {
			warnings.add("Missing CTM folder: " + relativeFolder);
			return 0;
		}

		String blueTexture = relativeFolder.endsWith("ancient_debris_top")
			? "assets/minecraft/textures/block/ancient_debris_top.png"
			: "assets/minecraft/textures/block/ancient_debris_side.png";
		Path blueBase = blueNetheriteRoot.resolve(blueTexture);
		if (!Files.exists(blueBase)) {
			warnings.add("Missing Blue Netherite base texture: " + blueTexture);
			return 0;
		}

		int copied = 0;
		Path connect = folder.resolve("connect.properties");
		// Copied regardless of outline or glow, since this path is reached only for a rule that
		// already has Blue Netherite enabled.
		if (Files.exists(connect)) {
			copyRaw(sourceRoot, packDir, relativeFolder + "/connect.properties");
			copied++;
		}

		for (int i = 0; i <= 4; i++) {
			String normal = relativeFolder + "/" + i + ".png";
			Path original = sourceRoot.resolve(normal);
			Path target = packDir.resolve(normal);
			Files.createDirectories(target.getParent());
			// The plain tile is written only when the source tile exists; a source without it
			// yields no normal output for that index.
			if (Files.exists(original)) {
				BufferedImage image = makeBlueNetheriteCtmImage(blueBase, original, rule.animation, false, 1.0D, warnings);
				ImageIO.write(image, "PNG", target.toFile());
				copied++;
				copyMcmetaIfNeeded(sourceRoot, packDir, normal + ".mcmeta", rule.animation);
			}

			if (rule.glow) {
				String emissive = relativeFolder + "/" + i + "_e.png";
				Path originalEmissive = sourceRoot.resolve(emissive);
				// When the source has no "_e" tile, the plain tile's outline pixels are used to
				// build the emissive one; if neither exists the index is skipped.
				Path glowSource = Files.exists(originalEmissive) ? originalEmissive : original;
				if (Files.exists(glowSource)) {
					Path glowTarget = packDir.resolve(emissive);
					Files.createDirectories(glowTarget.getParent());
					BufferedImage image = makeBlueNetheriteCtmImage(blueBase, glowSource, rule.animation, true, rule.glowStrength, warnings);
					ImageIO.write(image, "PNG", glowTarget.toFile());
					copied++;
					copyMcmetaIfNeeded(sourceRoot, packDir, emissive + ".mcmeta", rule.animation);
				}
			}
		}

		return copied;
	}

	/**
	 * If either image cannot be decoded, a warning is added and the blue base itself, or a blank
	 * 16x16 image when the base is unreadable, is returned so the caller still writes a file.
	 */
	private static BufferedImage makeBlueNetheriteCtmImage(Path blueBasePath, Path originalCtmPath, boolean animated, boolean emissive, double glowStrength, List<String> warnings) throws IOException {
		BufferedImage blueBase;
		try (InputStream input = Files.newInputStream(blueBasePath)) {
			blueBase = ImageIO.read(input);
		}

		BufferedImage original;
		try (InputStream input = Files.newInputStream(originalCtmPath)) {
			original = ImageIO.read(input);
		}

		if (blueBase == null || original == null) {
			warnings.add("Could not build Blue Netherite CTM texture from " + originalCtmPath.getFileName());
			return blueBase == null ? new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB) : blueBase;
		}

		// Tile the blue base over every frame, then repaint the warm outline pixels of the original CTM tile in blue
		int size = Math.max(1, blueBase.getWidth());
		int targetHeight = animated ? Math.max(size, original.getHeight()) : size;
		BufferedImage result = new BufferedImage(size, targetHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = result.createGraphics();
		for (int y = 0; y < targetHeight; y += size) {
			// Only the top square of the base is drawn and stretched to size by size into each
			// frame slot, so a base shorter than its width is scaled up.
			graphics.drawImage(blueBase, 0, y, size, y + size, 0, 0, size, Math.min(size, blueBase.getHeight()), null);
		}
		graphics.dispose();

		double strength = Math.max(0.0D, Math.min(1.0D, glowStrength));
		for (int frameY = 0; frameY < targetHeight; frameY += size) {
			// Frames past the source's last full frame reuse that frame: with size 16 and a
			// 40-pixel source, frameY 32 reads from sourceY min(32, 24) = 24, and the row loop
			// stops at row 40.
			int sourceY = animated ? Math.min(frameY, Math.max(0, original.getHeight() - size)) : 0;
			for (int y = 0; y < size && frameY + y < targetHeight; y++) {
				// Columns wider than the source tile keep the blue base pixels unchanged.
				for (int x = 0; x < size && x < original.getWidth(); x++) {
					int sourceArgb = original.getRGB(x, Math.min(sourceY + y, original.getHeight() - 1));
					if (isWarmAncientDebrisFramePixel(sourceArgb)) {
						int out = blueNetheriteOutlinePixel(sourceArgb, emissive, strength);
						result.setRGB(x, frameY + y, out);
					}
				}
			}
		}

		return result;
	}

	// Detects the reddish, saturated, reasonably bright pixels of the ancient debris outline
	private static boolean isWarmAncientDebrisFramePixel(int argb) {
		// Fully transparent pixels are never outline pixels.
		int alpha = (argb >>> 24) & 0xFF;
		if (alpha == 0) {
			return false;
		}

		int red = (argb >>> 16) & 0xFF;
		int green = (argb >>> 8) & 0xFF;
		int blue = argb & 0xFF;
		int max = Math.max(red, Math.max(green, blue));
		int min = Math.min(red, Math.min(green, blue));
		int luminance = (int) Math.round(red * 0.30D + green * 0.55D + blue * 0.15D);
		// Example: an opaque pixel (200, 90, 40) has spread 160 and luminance round(115.5) = 116,
		// so every test passes; a gray (100, 100, 100) fails red > blue + 24 and is left as blue
		// base.
		return red > 85 && green > 35 && red > blue + 24 && max - min > 22 && luminance > 48;
	}

	/**
	 * Maps a warm outline pixel to a blue-cyan color based on its luminance and keeps its alpha;
	 * for emissive tiles every channel is scaled by the clamped strength before clamping.
	 */
	private static int blueNetheriteOutlinePixel(int argb, boolean emissive, double glowStrength) {
		int alpha = (argb >>> 24) & 0xFF;
		int red = (argb >>> 16) & 0xFF;
		int green = (argb >>> 8) & 0xFF;
		int blue = argb & 0xFF;
		double luminance = red * 0.30D + green * 0.55D + blue * 0.15D;
		double clampedStrength = Math.max(0.0D, Math.min(1.0D, glowStrength));
		double multiplier = emissive ? clampedStrength : 1.0D;

		// Example: (200, 90, 40) has luminance 115.5 and becomes (22, 169, 219); as an emissive
		// tile at strength 0.5 it becomes (11, 85, 109).
		int outlineRed = clampColor((luminance * 0.18D + blue * 0.03D) * multiplier);
		int outlineGreen = clampColor((72.0D + luminance * 0.78D + green * 0.08D) * multiplier);
		int outlineBlue = clampColor((102.0D + luminance * 0.96D + red * 0.03D) * multiplier);
		return (alpha << 24) | (outlineRed << 16) | (outlineGreen << 8) | outlineBlue;
	}

	/**
	 * Returns 1 when a file is written and 0 when the source does not exist, which produces no
	 * warning.
	 */
	private static int copyTexture(Path sourceRoot, Path packDir, String relative, boolean animated, double colorMultiplier, boolean blueNetherite, List<String> warnings) throws IOException {
		Path source = sourceRoot.resolve(relative);
		if (!Files.exists(source)) {
			return 0;
		}

		Path target = packDir.resolve(relative);
		Files.createDirectories(target.getParent());
		// A plain byte copy happens only for an animated, full-strength, non-blue texture; a
		// static texture is always decoded so it can be cropped to its first frame, even at full
		// strength.
		boolean needsProcessing = !animated || colorMultiplier < 0.999D || blueNetherite;
		if (!needsProcessing) {
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return 1;
		}

		BufferedImage image;
		try (InputStream input = Files.newInputStream(source)) {
			image = ImageIO.read(input);
		}

		if (image == null) {
			warnings.add("Could not read image: " + relative);
			// An undecodable image is still copied byte for byte and counted, so the pack keeps
			// the source texture unchanged.
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return 1;
		}

		// Processing order is crop, then blue shift, then glow scaling, so the glow dimming
		// applies to the already shifted colors.
		BufferedImage processed = animated ? image : firstFrame(image);
		if (blueNetherite) {
			processed = blueShiftAncientDebris(processed);
		}

		if (colorMultiplier < 0.999D) {
			// multiplyGlowColor scales only the RGB channels by colorMultiplier. Alpha is left as
			// it is.
			processed = multiplyGlowColor(processed, colorMultiplier);
		}

		ImageIO.write(processed, "PNG", target.toFile());
		return 1;
	}

	/**
	 * Uses the same suffix test as isAncientDebrisCtmFolder, applied to block texture paths.
	 */
	private static boolean isAncientDebrisBlockTexture(String relativeBase) {
		return relativeBase.endsWith("ancient_debris_side") || relativeBase.endsWith("ancient_debris_top");
	}

	/**
	 * Writes the blue side and top textures unchanged and, with glow on, emissive copies of each
	 * scaled by glowStrength; the returned count covers only files that were found.
	 */
	private static int copyBlueNetheriteBaseTextures(Path blueNetheriteRoot, Path packDir, OreRule rule, List<String> warnings) throws IOException {
		int copied = 0;
		copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, "assets/minecraft/textures/block/ancient_debris_side.png", null, warnings);
		copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, "assets/minecraft/textures/block/ancient_debris_top.png", null, warnings);
		if (rule.glow) {
			copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, "assets/minecraft/textures/block/ancient_debris_side_e.png", rule.glowStrength, warnings);
			copied += copyBlueNetheriteTexture(blueNetheriteRoot, packDir, "assets/minecraft/textures/block/ancient_debris_top_e.png", rule.glowStrength, warnings);
		}

		return copied;
	}

	// A null glowStrength copies the texture unchanged; otherwise its colors are scaled by the strength
	private static int copyBlueNetheriteTexture(Path blueNetheriteRoot, Path packDir, String outputRelative, Double glowStrength, List<String> warnings) throws IOException {
		// Emissive outputs are derived from the plain blue texture, since "_e.png" is mapped back
		// to ".png" to find the source.
		String sourceRelative = outputRelative.replace("_e.png", ".png");
		Path source = blueNetheriteRoot.resolve(sourceRelative);
		if (!Files.exists(source)) {
			warnings.add("Missing Blue Netherite texture: " + sourceRelative);
			return 0;
		}

		Path target = packDir.resolve(outputRelative);
		Files.createDirectories(target.getParent());
		if (glowStrength == null) {
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return 1;
		}

		BufferedImage image;
		try (InputStream input = Files.newInputStream(source)) {
			image = ImageIO.read(input);
		}

		if (image == null) {
			warnings.add("Could not read Blue Netherite texture: " + sourceRelative);
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return 1;
		}

		ImageIO.write(multiplyGlowColor(image, glowStrength), "PNG", target.toFile());
		return 1;
	}

	/**
	 * Keeps the top square of the image as the first frame: a 16x64 strip becomes 16x16, and an
	 * image shorter than its width keeps its full height.
	 */
	private static BufferedImage firstFrame(BufferedImage image) {
		int size = image.getWidth();
		int height = Math.min(size, image.getHeight());
		BufferedImage frame = new BufferedImage(size, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = frame.createGraphics();
		graphics.drawImage(image, 0, 0, size, height, 0, 0, size, height, null);
		graphics.dispose();
		return frame;
	}

	/**
	 * Recolors every visible pixel into a blue range driven by its luminance and keeps alpha, so
	 * the shading pattern stays while the hue changes.
	 */
	private static BufferedImage blueShiftAncientDebris(BufferedImage image) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
			int argb = image.getRGB(x, y);
			int alpha = (argb >>> 24) & 0xFF;
			int red = (argb >>> 16) & 0xFF;
			int green = (argb >>> 8) & 0xFF;
			int blue = argb & 0xFF;
			if (alpha == 0) {
				// Fully transparent pixels are copied unchanged, including their hidden color
				// bits.
				result.setRGB(x, y, argb);
				continue;
			}

			// Keep near-black, unsaturated pixels as they are
			int luminance = (int) Math.round(red * 0.28D + green * 0.52D + blue * 0.20D);
			int contrast = Math.max(Math.max(red, green), blue) - Math.min(Math.min(red, green), blue);
			if (luminance < 16 && contrast < 18) {
				result.setRGB(x, y, argb);
				continue;
			}

			// Example: (120, 60, 30) has luminance round(70.8) = 71 and contrast 90, giving (32,
			// 90, 124); a pixel (10, 10, 10) has luminance 10 and contrast 0 and is kept as it is.
			int newRed = clampColor(luminance * 0.45D);
			int newGreen = clampColor(luminance * 1.10D + 12.0D);
			int newBlue = clampColor(luminance * 1.35D + 28.0D);
			result.setRGB(x, y, (alpha << 24) | (newRed << 16) | (newGreen << 8) | newBlue);
			}
		}

		return result;
	}

	/**
	 * Clamps to the 0 to 255 channel range and then rounds half up, so 255.4 becomes 255, -3
	 * becomes 0 and 31.5 becomes 32.
	 */
	private static int clampColor(double value) {
		if (value < 0.0D) {
			return 0;
		}

		if (value > 255.0D) {
			return 255;
		}

		return (int) Math.round(value);
	}

	/**
	 * Clamping the strength to 0 through 1 means values above 1 never brighten. Example: strength
	 * 0.5 turns (200, 100, 51) into (100, 50, 26), because 25.5 rounds up.
	 */
	private static BufferedImage multiplyGlowColor(BufferedImage image, double glowStrength) {
		double clamped = Math.max(0.0D, Math.min(1.0D, glowStrength));
		// The output is always ARGB regardless of the input image type, so palette or grayscale
		// sources are written as full-color PNGs.
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int alpha = (argb >>> 24) & 0xFF;
				int red = (argb >>> 16) & 0xFF;
				int green = (argb >>> 8) & 0xFF;
				int blue = argb & 0xFF;
				int scaledRed = (int) Math.round(red * clamped);
				int scaledGreen = (int) Math.round(green * clamped);
				int scaledBlue = (int) Math.round(blue * clamped);
				result.setRGB(x, y, (alpha << 24) | (scaledRed << 16) | (scaledGreen << 8) | scaledBlue);
			}
		}

		return result;
	}

	/**
	 * Static textures were cropped to one frame, so they get no animation metadata; animated ones
	 * copy it only if the source has it.
	 */
	private static void copyMcmetaIfNeeded(Path sourceRoot, Path packDir, String relative, boolean animated) throws IOException {
		if (!animated) {
			return;
		}

		copyRawIfPresent(sourceRoot, packDir, relative);
	}

	private static void copyRawIfPresent(Path sourceRoot, Path packDir, String relative) throws IOException {
		Path source = sourceRoot.resolve(relative);
		if (Files.exists(source)) {
			copyRaw(sourceRoot, packDir, relative);
		}
	}

	/**
	 * Streams bytes without decoding and overwrites any existing target; it throws if the source
	 * is missing, so optional files go through copyRawIfPresent.
	 */
	private static void copyRaw(Path sourceRoot, Path packDir, String relative) throws IOException {
		Path source = sourceRoot.resolve(relative);
		Path target = packDir.resolve(relative);
		Files.createDirectories(target.getParent());
		try (InputStream input = Files.newInputStream(source); OutputStream output = Files.newOutputStream(target)) {
			input.transferTo(output);
		}
	}

	/**
	 * A missing path is a no-op, so the first generation on a fresh game directory does not fail.
	 */
	private static void deleteDirectory(Path path) throws IOException {
		if (!Files.exists(path)) {
			return;
		}

		// Deepest entries first so directories are empty when deleted
		try (Stream<Path> stream = Files.walk(path)) {
			// Reverse natural order places each child before its parent, because a parent path
			// sorts before the paths inside it.
			List<Path> paths = stream.sorted(Comparator.reverseOrder()).toList();
			for (Path entry : paths) {
				Files.deleteIfExists(entry);
			}
		}
	}

	/**
	 * groupId is both the key into customRules and the catalog id, and it also selects the Blue
	 * Netherite handling for "ancient_debris".
	 */
	private record OreAssetSet(String groupId, List<String> blockTextures, List<String> ctmFolders) {
	}

	/**
	 * success is false with a zero count when the bundled source root is missing or an exception
	 * was caught; warnings may be non-empty even when it is true.
	 */
	public record GenerateResult(Path packDirectory, int filesWritten, boolean success, List<String> warnings) {
	}
}
