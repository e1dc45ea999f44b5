/*
 * Holds the mutable settings that Gson reads and writes as plain public fields. normalize()
 * repairs null fields and clamps ranges in place. copy() builds a deep copy and then normalizes
 * it. The config manager calls both after loading, restoring or saving.
 */
package com.cyriria.graysveins.config;

import java.util.LinkedHashMap;
import java.util.Map;

/** Mutable config state saved as config/grays-veins.json. */
public final class GraysVeinsConfig {
    /**
     * The manager treats files below version 2 as old and resets every glow strength to 1.00
     * before raising this field.
     */
    public int configVersion = 2;
    public ConfigMode mode = ConfigMode.ALL;
    /**
     * The global rule is used while mode is ALL.
     */
    public OreRule globalRule = new OreRule(true, true, true, 1.00D);
    public Map<String, OreRule> customRules = new LinkedHashMap<>();
    /** True once the player has edited a Custom section rule directly. */
    public boolean customRulesEdited = false;
    public int scanRadius = 24;

    /** Fills in missing values and clamps ranges. */
    public void normalize() {
        // A JSON file that omits a field can leave it null after Gson reads it, so each object
        // field is rebuilt here.
        if (mode == null) mode = ConfigMode.ALL;
        if (globalRule == null) globalRule = new OreRule(true, true, true, 1.00D);
        // Keeps the rule that glow implies outline, which the per-group sanitizer also enforces.
        if (globalRule.glow) globalRule.outline = true;
        globalRule.glowStrength = OreRule.clamp(globalRule.glowStrength);
        if (customRules == null) customRules = new LinkedHashMap<>();
        // Holds scanRadius within 8 to 64. For example, 100 becomes 64 and 3 becomes 8.
        if (scanRadius < 8) scanRadius = 8;
        if (scanRadius > 64) scanRadius = 64;
    }

    public GraysVeinsConfig copy() {
        GraysVeinsConfig copy = new GraysVeinsConfig();
        copy.configVersion = configVersion;
        copy.mode = mode;
        // Each rule is copied, so editing the copy leaves this config's rules unchanged.
        copy.globalRule = globalRule == null ? null : globalRule.copy();
        copy.customRules = new LinkedHashMap<>();
        if (customRules != null) {
            for (Map.Entry<String, OreRule> entry : customRules.entrySet()) {
                // A null map value stays null in the copy rather than being replaced.
                copy.customRules.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().copy());
            }
        }
        copy.customRulesEdited = customRulesEdited;
        copy.scanRadius = scanRadius;
        // Normalizing the copy means a snapshot with a null mode comes back as ALL.
        copy.normalize();
        return copy;
    }
}
