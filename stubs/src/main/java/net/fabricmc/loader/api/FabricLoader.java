/*
 * Stand-in for the Fabric loader's FabricLoader. It finds the mods as the loader does: each
 * fabric.mod.json on the class path, and each mods/*.jar in the game dir that holds one. It keeps
 * the arguments the game was started with.
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FabricLoader {

    private static FabricLoader instance;

    private final String[] launchArguments;
    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader(String[] launchArguments) throws IOException, URISyntaxException {
        this.launchArguments = launchArguments.clone();
        int gameDirIndex = Arrays.asList(launchArguments).indexOf("--gameDir");
        String dir = gameDirIndex >= 0 && gameDirIndex + 1 < launchArguments.length
                ? launchArguments[gameDirIndex + 1] : "";
        this.gameDir = Path.of(dir).toAbsolutePath().normalize();

        Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            URLConnection connection = url.openConnection();
            // The origin is the jar that holds the json, or the class folder.
            Path origin = connection instanceof JarURLConnection jar
                    ? Path.of(jar.getJarFileURL().toURI()) : Path.of(url.toURI()).getParent();
            try (InputStream in = connection.getInputStream()) {
                mods.add(new ModContainer(in, origin));
            }
        }

        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
                for (Path jar : jars) {
                    try (ZipFile zip = new ZipFile(jar.toFile())) {
                        // A jar without fabric.mod.json is no Fabric mod and is not loaded.
                        ZipEntry json = zip.getEntry("fabric.mod.json");
                        if (json == null) continue;
                        try (InputStream in = zip.getInputStream(json)) {
                            mods.add(new ModContainer(in, jar));
                        }
                    }
                }
            }
        }
    }

    /** Called by the start with the game's arguments, before any mod code runs. */
    public static void start(String[] launchArguments) throws IOException {
        try {
            instance = new FabricLoader(launchArguments);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public static FabricLoader getInstance() {
        if (instance == null) throw new IllegalStateException("The game has not been started");
        return instance;
    }

    /** The --gameDir argument, else the working directory. */
    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        // Only resolves the path, whereas the Fabric loader also creates the config directory when
        // it is missing.
        return gameDir.resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        // Holds only the mods read from fabric.mod.json files, whereas the Fabric loader also
        // lists built-in mods such as minecraft, java and fabricloader.
        return mods;
    }

    /** The game arguments; the stand-in knows of no secret ones to leave out when sanitizing. */
    public String[] getLaunchArguments(boolean sanitize) {
        return launchArguments.clone();
    }
}
