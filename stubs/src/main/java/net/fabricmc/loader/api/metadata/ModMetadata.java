/*
 * Stand-in for the Fabric loader's ModMetadata: the id and name from a mod's fabric.mod.json.
 */
package net.fabricmc.loader.api.metadata;

public final class ModMetadata {

    private final String id;
    private final String name;

    public ModMetadata(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /** The "name" of fabric.mod.json, or the id where it has none. */
    public String getName() {
        return name;
    }
}
