/*
 * Stand-in for the Fabric loader's ModContainer: one mod found by the FabricLoader stand-in, with
 * its fabric.mod.json and the path it was loaded from.
 */
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModContainer {

    private final JsonObject json;
    private final ModMetadata metadata;
    private final ModOrigin origin;

    ModContainer(InputStream fabricModJson, Path origin) {
        this.json = new Gson().fromJson(new InputStreamReader(fabricModJson, StandardCharsets.UTF_8), JsonObject.class);
        String id = json.get("id").getAsString();
        this.metadata = new ModMetadata(id, json.has("name") ? json.get("name").getAsString() : id);
        this.origin = new ModOrigin(List.of(origin));
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public ModOrigin getOrigin() {
        return origin;
    }

    /** Creates the classes that fabric.mod.json names under "entrypoints" for this key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonObject all = json.getAsJsonObject("entrypoints");
        if (all == null || !all.has(key)) return entrypoints;
        for (JsonElement name : all.getAsJsonArray(key)) {
            try {
                // Each entry must be a class name, built through its no-argument constructor.
                // Fabric's loader also accepts entries that name a language adapter, a method or a
                // field.
                entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }
}
