package com.cyriria.graysveins.config;

/** One ore visual configuration. All visual flags can be enabled at the same time. */
public final class OreRule {
    public boolean animation;
    public boolean outline;
    public boolean glow;
    public double glowStrength;
    /** Ancient Debris only; when true, glow and outline are forced on. No-op for every other ore. */
    public boolean blueNetherite;

    /**
     * Default rule enables every visual at full strength, with blue netherite off.
     */
    public OreRule() { this(true, true, true, 1.00D, false); }
    public OreRule(boolean animation, boolean outline, boolean glow, double glowStrength) { this(animation, outline, glow, glowStrength, false); }
    public OreRule(boolean animation, boolean outline, boolean glow, double glowStrength, boolean blueNetherite) {
        this.animation = animation;
        this.outline = outline;
        this.glow = glow;
        // Strength is clamped on construction, so copies always hold an in-range value.
        this.glowStrength = clamp(glowStrength);
        this.blueNetherite = blueNetherite;
    }

    public boolean anyVisualEnabled() { return animation || outline || glow; }

    public OreRule copy() { return new OreRule(animation, outline, glow, glowStrength, blueNetherite); }

    /**
     * Glow strength range is 0.10 to 1.00: 0.05 becomes 0.10, 1.5 becomes 1.00.
     */
    public static double clamp(double v) {
        if (v < 0.10D) return 0.10D;
        if (v > 1.00D) return 1.00D;
        return v;
    }
}
