/*
 * Stand-in for the Fabric loader's ModOrigin. The stand-in loader only loads mods from paths, so
 * every origin is of kind PATH.
 */
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public final class ModOrigin {

    public enum Kind { PATH }

    private final List<Path> paths;

    public ModOrigin(List<Path> paths) {
        this.paths = paths;
    }

    public Kind getKind() {
        return Kind.PATH;
    }

    public List<Path> getPaths() {
        return paths;
    }
}
