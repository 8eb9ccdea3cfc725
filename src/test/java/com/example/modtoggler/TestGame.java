/*
 * Builds a game dir with a fixed set of mod jars and starts the stub game on it once per test JVM.
 * The tests then share that single client: they swap screens with method_1507, send input lines
 * and read the printed screen. DIR is declared before the static block, so it exists when the
 * block writes into it and passes it to Main.start. Since DIR and CLIENT are shared, a test that
 * changes the dir or a system property must restore it for the tests that follow. newGameDir and
 * jar also serve RelaunchTest, which starts child games on fresh dirs.
 */
package com.example.modtoggler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.terraformersmc.modmenu.ModListScreen;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * The game started once for the tests of this JVM, as Main starts it, on a game dir made here.
 * A pending-changes.json is left in the config dir beforehand, for the start to remove.
 */
final class TestGame {

    static final Path DIR = newGameDir();
    /**
     * Assigned once in the static block, after pending-changes.json is in place.
     */
    static final class_310 CLIENT;

    static {
        try {
            Path pending = DIR.resolve("config/disablemymodsplease/pending-changes.json");
            Files.createDirectories(pending.getParent());
            Files.writeString(pending, "{}");
            CLIENT = Main.start(new String[]{"--gameDir", DIR.toString()});
        } catch (IOException e) {
            // A failure here fails TestGame's class initialisation, so every test that touches
            // TestGame errors.
            throw new UncheckedIOException(e);
        }
    }

    /** A new game dir under target/ whose mods folder holds six toggleable mods and some that are not listed. */
    static Path newGameDir() {
        try {
            // Each call makes a new uniquely named dir under target/ with prefix "game"; nothing
            // here deletes it.
            Path dir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "game");
            Path mods = Files.createDirectories(dir.resolve("mods"));
            // The stub loader loads only *.jar files at the start, while .jar.disabled ones stay
            // unloaded and are left for the listing to read.
            jar(mods.resolve("alpha.jar"), "{\"id\": \"alpha\", \"name\": \"alpha Tools\"}");
            jar(mods.resolve("beta.jar.disabled"), "{\"id\": \"beta\", \"name\": \"Beta\"}");
            jar(mods.resolve("gamma.jar"), "{\"id\": \"gamma\"}");
            jar(mods.resolve("gamma-old.jar.disabled"), "{\"id\": \"gamma\", \"name\": \"Gamma Old\"}");
            jar(mods.resolve("delta.jar"), "{\"id\": \"delta\", \"name\": \"Delta\"}");
            jar(mods.resolve("eps.jar.disabled"), "{\"id\": \"epsilon\", \"name\": \"Epsilon\"}");
            jar(mods.resolve("zeta.jar"), "{\"id\": \"zeta_lib\", \"name\": \"Zeta\"}");
            jar(mods.resolve("modmenu.jar"), "{\"id\": \"modmenu\", \"name\": \"Mod Menu\"}");
            jar(mods.resolve("library.jar"), null);
            jar(mods.resolve("noid.jar.disabled"), "{\"name\": \"No Id\"}");
            jar(mods.resolve("malformed.jar.disabled"), "{\"id\": ");
            jar(mods.resolve("empty.jar.disabled"), "");
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a jar holding this fabric.mod.json, or none when it is null. */
    static void jar(Path file, String fabricModJson) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            // With no json the jar still gets one entry, a manifest, so it is a valid zip without
            // fabric.mod.json.
            zip.putNextEntry(new ZipEntry(fabricModJson == null ? "META-INF/MANIFEST.MF" : "fabric.mod.json"));
            // An empty string gives an empty fabric.mod.json rather than none.
            zip.write((fabricModJson == null ? "Manifest-Version: 1.0\n" : fabricModJson).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs these input lines and returns the screen as the start prints it after the last one. */
    static String input(String... lines) {
        // Every line is applied before the single render, so intermediate screens are not
        // returned.
        for (String line : lines) {
            CLIENT.input(line);
        }
        return CLIENT.render();
    }

    /** Opens the toggle screen from a new mod list, as the player does after the start. */
    static String openToggleScreen() {
        // A fresh mod list each time, so pressing its button has the config screen made anew by
        // its factory.
        CLIENT.method_1507(new ModListScreen());
        // The point lies inside the first config button of the list, at 113,40 size 200x20.
        return input("click 150 50");
    }
}
