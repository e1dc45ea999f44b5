package com.cyriria.graysveins.client;

import com.cyriria.graysveins.config.GraysVeinsConfigManager;
import com.cyriria.graysveins.resources.GeneratedResourcePackManager;

import net.fabricmc.api.ClientModInitializer;

/** Client entry point: loads the config, then generates the resource pack from it. */
public final class GraysVeinsClient implements ClientModInitializer {
    public static final String MOD_ID = "graysveins";

    @Override
    public void onInitializeClient() {
        // Load must run first, because the pack is generated from whatever config is live and that
        // is still defaults until loaded.
        GraysVeinsConfigManager.load();
        GeneratedResourcePackManager.generateFromCurrentConfig();
    }
}
