package com.example.modtoggler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;

/**
 * Builds the list of mods that can be toggled and plans the jar renames. Enabled mods come from
 * what Fabric loaded, and disabled ones from *.jar.disabled files in the mods folder.
 */
public class ModConfig {

    public static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    public static final Path MODS_DIR = GAME_DIR.resolve("mods");
    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("disablemymodsplease");
    private static final String DISABLED_SUFFIX = ".disabled";
    public static final Path PENDING_FILE = CONFIG_DIR.resolve("pending-changes.json");

    private static final Gson GSON = new Gson();

    // Mod ids that are never listed or toggled from the menu.
    private static final Set<String> PROTECTED_IDS = Set.of(
            "minecraft", "java", "fabricloader", "fabric-api",
            "modmenu", "yet_another_config_lib_v3", "disablemymodsplease"
    );

    public record ModEntry(String id, String name, boolean enabled, Path jarPath) {}

    public record PendingMove(String modId, Path from, Path to) {}

    /**
     * Returns all toggleable mods, whether currently enabled or disabled.
     */
    public static List<ModEntry> getAllModEntries() {
        // Keyed by mod id, so each id appears once even if it is both loaded and present as a
        // disabled file.
        Map<String, ModEntry> seen = new LinkedHashMap<>();

        // Enabled mods currently loaded by Fabric.
        for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
            String id = container.getMetadata().getId();
            if (PROTECTED_IDS.contains(id)) continue;
            var origin = container.getOrigin();
            // Only mods loaded from a file path can be renamed. Other origins are skipped.
            if (origin.getKind() != ModOrigin.Kind.PATH) continue;
            var paths = origin.getPaths();
            // Only the first origin path is used. An empty path list gives null, and that mod is
            // skipped.
            Path jarPath = paths.isEmpty() ? null : paths.get(0);
            // Requiring ".jar" here means disabling always produces a name ending in
            // ".jar.disabled", which the scan below picks up again.
            if (jarPath == null || !jarPath.toString().endsWith(".jar")) continue;
            seen.put(id, new ModEntry(id, container.getMetadata().getName(), true, jarPath));
        }

        // Disabled mods: .jar.disabled files in the mods folder.
        if (Files.isDirectory(MODS_DIR)) {
            // Only files matching this glob get enabled=false. So computeMoves only ever strips
            // the suffix from names that really end with it.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(MODS_DIR, "*.jar" + DISABLED_SUFFIX)) {
                for (Path p : stream) {
                    ModEntry entry = readModEntryFromJar(p);
                    if (entry != null && !PROTECTED_IDS.contains(entry.id())) {
                        // putIfAbsent keeps the loaded entry when a disabled copy has the same id.
                        seen.putIfAbsent(entry.id(), entry);
                    }
                }
            } catch (IOException e) {
                ModToggler.LOGGER.warn("Failed to scan mods folder for disabled jars", e);
            }
        }

        List<ModEntry> result = new ArrayList<>(seen.values());
        result.sort(Comparator.comparing(ModEntry::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Reads the fabric.mod.json out of a (possibly disabled) jar without modifying anything.
     */
    private static ModEntry readModEntryFromJar(Path jarPath) {
        // Returns null when there is no fabric.mod.json, no "id", or the jar or its json can't be
        // read (malformed or empty). Such jars are not listed.
        try (ZipFile zip = new ZipFile(jarPath.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject obj = GSON.fromJson(json, JsonObject.class);
                String id = obj.has("id") ? obj.get("id").getAsString() : null;
                // Falls back to the id when "name" is absent, so the sort by name has a value.
                String name = obj.has("name") ? obj.get("name").getAsString() : id;
                if (id == null) return null;
                return new ModEntry(id, name, false, jarPath);
            }
        } catch (IOException | RuntimeException e) {
            ModToggler.LOGGER.warn("Failed to read {}", jarPath, e);
            return null;
        }
    }

    /**
     * For each mod whose desired state differs from its current state, builds a rename plan
     * (src file -> destination file). Doesn't touch any files yet - the actual renames are
     * performed by a helper script right before relaunching, see RelaunchHelper.applyChangesAndRestart().
     */
    public static List<PendingMove> computeMoves(List<ModEntry> allEntries, Map<String, Boolean> desiredState) {
        List<PendingMove> moves = new ArrayList<>();
        for (ModEntry entry : allEntries) {
            Boolean desired = desiredState.get(entry.id());
            // Ids missing from desiredState, or whose desired state matches the current one,
            // produce no move.
            if (desired == null || desired == entry.enabled()) continue;

            String currentName = entry.jarPath().getFileName().toString();
            String targetName;
            if (desired) {
                // Re-enable: strip the .disabled suffix.
                targetName = currentName.substring(0, currentName.length() - DISABLED_SUFFIX.length());
            } else {
                // Example: "foo.jar" becomes "foo.jar.disabled".
                targetName = currentName + DISABLED_SUFFIX;
            }
            // The target stays in the same directory as the source.
            Path dest = entry.jarPath().resolveSibling(targetName);
            moves.add(new PendingMove(entry.id(), entry.jarPath(), dest));
        }
        return moves;
    }

    /** Deletes pending-changes.json if it exists. */
    public static void clearAppliedPendingChanges() {
        try {
            // Failure to delete is ignored so client startup continues.
            Files.deleteIfExists(PENDING_FILE);
        } catch (IOException ignored) {}
    }
}
