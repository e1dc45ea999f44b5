// Stand-in for Fabric Loader: it finds mods by each fabric.mod.json on the classpath and creates their entrypoints.
// The game folder is the system property game.dir, "run" when unset.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The loader that started the game. */
public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        this.gameDir = Path.of(System.getProperty("game.dir", "run")).toAbsolutePath();
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URI uri = files.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                    }
                }
                Path file = Path.of(uri);
                JsonObject metadata = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                ModContainer mod = new ModContainer(metadata, file.getParent());
                mods.put(mod.getId(), mod);
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not read the mods", exception);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        // Only mods found by fabric.mod.json on the classpath; Fabric Loader also lists built-in
        // ones such as minecraft and java.
        return mods.values();
    }

    /** A new instance of every class that a mod lists under the key, in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String className : mod.entrypoints(key)) {
                try {
                    // A new instance on every call, where Fabric Loader creates each entrypoint
                    // once and returns the same object each time.
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }
}
