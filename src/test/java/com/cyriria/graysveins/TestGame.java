/*
 * Reruns client start-up for tests: writes or removes grays-veins.json in the loader's config
 * folder, then creates and runs every entrypoint listed under "client", so each call starts them
 * anew.
 */
package com.cyriria.graysveins;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Starts the mod as the stand-in host does, in the game folder that the build sets for tests. */
public final class TestGame {
    private TestGame() {
    }

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("grays-veins.json");
    }

    /** Writes the config file, or deletes it for null, then runs every client entrypoint. */
    public static void startWithConfig(String json) throws IOException {
        // Creates the config folder first, so writing into an empty game folder cannot fail for
        // want of it.
        Files.createDirectories(configFile().getParent());
        if (json == null) {
            Files.deleteIfExists(configFile());
        } else {
            Files.writeString(configFile(), json);
        }
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }
}
