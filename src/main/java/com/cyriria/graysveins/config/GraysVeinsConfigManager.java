package com.cyriria.graysveins.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyriria.graysveins.render.OreCatalog;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Owns grays-veins.json and exposes a version counter that changes with every applied config. */
public final class GraysVeinsConfigManager {
    private static final int CURRENT_CONFIG_VERSION = 2;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("grays-veins.json");
    private static GraysVeinsConfig config = new GraysVeinsConfig();
    private static long version = 0L;

    private GraysVeinsConfigManager() {}

    public static GraysVeinsConfig get() { return config; }
    public static long version() { return version; }
    public static GraysVeinsConfig snapshot() { return config.copy(); }

    /**
     * Replaces the live config with a copy, so later edits to the snapshot do not leak in. Null
     * restores defaults, and nothing is written to disk.
     */
    public static void restoreInMemory(GraysVeinsConfig snapshot) {
        config = snapshot == null ? new GraysVeinsConfig() : snapshot.copy();
        config.normalize();
        seedMissingCustomRules();
        sanitizeCustomRules();
        // Bumped even without a save, so readers of version() see the applied change.
        version++;
    }

    public static void load() {
        boolean readFailed = false;
        if (Files.exists(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                GraysVeinsConfig loaded = GSON.fromJson(reader, GraysVeinsConfig.class);
                // Input that parses to null, such as an empty file, keeps the current config.
                if (loaded != null) config = loaded;
            } catch (Exception exception) {
                // A malformed or unreadable file falls back to defaults, and the file is left as it is.
                System.err.println("Gray's Veins: could not read " + PATH + ", using defaults: " + exception.getMessage());
                config = new GraysVeinsConfig();
                readFailed = true;
            }
        }
        migrateIfNeeded();
        config.normalize();
        seedMissingCustomRules();
        sanitizeCustomRules();
        // Writes back at once so the file holds the migrated, normalized state, unless it could not be read.
        if (!readFailed) save();
    }

    public static void save() {
        config.normalize();
        seedMissingCustomRules();
        sanitizeCustomRules();
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) { GSON.toJson(config, writer); }
            // Only advances after a successful write; an IOException is swallowed and leaves the
            // counter unchanged.
            version++;
        } catch (IOException ignored) {
        }
    }

    private static void migrateIfNeeded() {
        // Version 2 and later need no change.
        if (config.configVersion >= CURRENT_CONFIG_VERSION) return;

        // Older configs get full glow strength on every rule.
        if (config.globalRule != null) config.globalRule.glowStrength = 1.00D;
        if (config.customRules != null) {
            for (OreRule rule : config.customRules.values()) {
                if (rule != null) rule.glowStrength = 1.00D;
            }
        }
        config.configVersion = CURRENT_CONFIG_VERSION;
    }

    /** Call when the user actually edits a Custom section control. */
    public static void markCustomRulesEdited() { config.customRulesEdited = true; }

    /** Overwrites custom rules from the current global rule, adjusted to each group's capabilities. */
    public static void copyGlobalRuleToCustomRules() {
        // normalize guarantees globalRule and customRules are non-null before use.
        config.normalize();
        for (OreCatalog.OreGroup group : OreCatalog.groups()) {
            config.customRules.put(group.id(), OreCatalog.ruleFromGlobalForGroup(config.globalRule, group));
        }
    }

    /** Only seed when the user has never edited a Custom rule; otherwise preserve all per-ore work. */
    public static void copyGlobalRuleToCustomRulesIfUntouched() {
        if (!config.customRulesEdited) copyGlobalRuleToCustomRules();
    }

    private static void seedMissingCustomRules() {
        for (OreCatalog.OreGroup group : OreCatalog.groups()) {
            // computeIfAbsent also treats a key mapped to null as absent, so null rules for known
            // groups are replaced here.
            config.customRules.computeIfAbsent(group.id(), id -> {
                // A missing nether_gold rule inherits the existing gold rule, so both gold groups
                // start out alike.
                if ("nether_gold".equals(id) && config.customRules.containsKey("gold")
                        && config.customRules.get("gold") != null) {
                    return config.customRules.get("gold").copy();
                }
                return group.defaultRule().copy();
            });
        }
    }

    private static void sanitizeCustomRules() {
        for (OreCatalog.OreGroup group : OreCatalog.groups()) {
            OreRule rule = config.customRules.get(group.id());
            // Only catalog ids are visited; keys for unknown groups stay in the map unsanitized.
            if (rule == null) continue;
            OreCatalog.sanitizeRuleForGroup(rule, group);
        }
    }
}
