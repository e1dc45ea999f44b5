// Stand-in for Fabric Loader's mod container: one mod's fabric.mod.json and the folder or jar that holds it.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A mod found by the loader. */
public final class ModContainer {
    private final JsonObject metadata;
    private final Path root;

    ModContainer(JsonObject metadata, Path root) {
        this.metadata = metadata;
        this.root = root;
    }

    /**
     * Fabric Loader's ModContainer has no getId; there the id is read through getMetadata().
     */
    public String getId() {
        return metadata.get("id").getAsString();
    }

    public List<Path> getRootPaths() {
        return List.of(root);
    }

    /** Class names listed under the given entrypoint key. */
    List<String> entrypoints(String key) {
        List<String> classNames = new ArrayList<>();
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement element : entrypoints.getAsJsonArray(key)) {
                classNames.add(element.getAsString());
            }
        }
        return classNames;
    }
}
