// Stand-in for Minecraft's language table: the assets/<id>/lang/en_us.json of every mod that the stand-in loader finds.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** English lang keys of all mods, read once on first use. */
public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    /**
     * Unlike Minecraft, which loads the selected language from resource packs, this reads only
     * each mod's en_us.json, and later files overwrite duplicate keys.
     */
    private Language() {
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (Path root : mod.getRootPaths()) {
                Path file = root.resolve("assets/" + mod.getId() + "/lang/en_us.json");
                if (!Files.exists(file)) {
                    continue;
                }
                try (Reader reader = Files.newBufferedReader(file)) {
                    table.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
