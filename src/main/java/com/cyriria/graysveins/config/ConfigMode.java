package com.cyriria.graysveins.config;

/** Config screen/state mode. ALL means the global rule is active. */
public enum ConfigMode {
    ALL,
    CUSTOM;

    /**
     * Returns the other mode, so calling it twice gives back the original.
     */
    public ConfigMode toggle() {
        return this == ALL ? CUSTOM : ALL;
    }
}
