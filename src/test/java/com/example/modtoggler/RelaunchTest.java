/*
 * Drives the Save & Restart path end to end: three clicks disable alpha and save, then the tests
 * check the renamed jars and what lands in the config dir (relaunch-args.txt, relaunch.sh or
 * relaunch.ps1, cached-libs). Three cases are covered: a readable start command that relaunches, a
 * start with no sun.java.command that asks for a manual restart, and a config dir or script
 * launcher that fails. The relaunch runs go through play and await, because the renames happen
 * after the child game has ended. The other two tests use the shared TestGame client and must
 * restore any system property they change.
 */
package com.example.modtoggler;

import static com.example.modtoggler.TestGame.input;
import static com.example.modtoggler.TestGame.openToggleScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/**
 * "Save & Restart" after disabling alpha. A run that reaches Runtime.halt plays the game in a
 * child process started as README's start command starts it.
 */
class RelaunchTest {

    /**
     * "click 150 50" presses the first config button of the mod list (113,40 size 200x20), opening
     * the toggle screen. "click 320 65" flips alpha's toggle, the first row. "click 150 215" lands
     * in Save & Restart at 113,208 size 95x20, since 150 lies in 113..207 and 215 in 208..227.
     */
    private static final String[] DISABLE_ALPHA_AND_SAVE = {"click 150 50", "click 320 65", "click 150 215"};

    /** Starts the game as a launcher that embeds the JVM does, with no sun.java.command to read. */
    public static class EmbeddedLauncher {
        public static void main(String[] args) throws IOException {
            // This runs in the child JVM that play starts, so clearing the property touches only
            // that game.
            System.clearProperty("sun.java.command");
            Main.main(args);
        }
    }

    /**
     * Plays the game in a child process on this game dir and returns the screens it showed once
     * it has ended. pending-changes.json is left after the start, so only a relaunch removes it.
     */
    private static String play(Path dir, List<String> javaOptions, String mainClass, String classPath, String... lines)
            throws Exception {
        // The child uses the same java executable as this JVM.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(javaOptions);
        command.addAll(List.of("-cp", classPath, mainClass, "--gameDir", dir.toString()));
        // The child's stderr is passed through to the test output, while its stdout carries the
        // printed screens that are read back below.
        Process game = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader screens = game.inputReader();
        // readLine blocks until the child prints its first screen, so its start has run before
        // pending-changes.json is written. If the file were written any earlier, that start would
        // remove it and the check for a relaunch would prove nothing.
        assertEquals("== Mods ==", screens.readLine());
        Files.writeString(Files.createDirectories(dir.resolve("config/disablemymodsplease")).resolve("pending-changes.json"), "{}");
        // Closing the writer after the last line ends the child's standard input.
        try (Writer in = game.outputWriter()) {
            in.write(String.join("\n", lines) + "\n");
        }
        // Reads to the end of the child's output, collecting every screen of the run.
        String shown = screens.lines().collect(Collectors.joining("\n"));
        // A child still running after 30 seconds fails the test here.
        assertTrue(game.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, game.exitValue());
        return shown;
    }

    /**
     * Polls up to 300 times, 100 ms apart (about 30 seconds), then asserts once more, so a
     * condition that never comes true fails instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void saveAndRestartRenamesJarsAndStartsTheGameAgain() throws Exception {
        // This temp dir becomes the child's java.io.tmpdir and holds an extra class-path jar. The
        // relaunch args are expected to point at a copy under cached-libs rather than at this
        // path.
        Path tmp = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "tmp");
        Path tempJar = tmp.resolve("launcher-lib.jar");
        // With null the jar holds only a manifest, so it is no mod and is not listed.
        TestGame.jar(tempJar, null);
        Path dir = TestGame.newGameDir();
        play(dir, List.of("-Djava.io.tmpdir=" + tmp), Main.class.getName(),
                System.getProperty("java.class.path") + File.pathSeparator + tempJar, DISABLE_ALPHA_AND_SAVE);
        Path config = dir.resolve("config/disablemymodsplease");

        // The relaunched game's client entrypoint removes pending-changes.json.
        await(() -> !Files.exists(config.resolve("pending-changes.json")));
        assertTrue(Files.exists(dir.resolve("mods/alpha.jar.disabled")));
        assertFalse(Files.exists(dir.resolve("mods/alpha.jar")));
        List<String> args = Files.readAllLines(config.resolve("relaunch-args.txt"));
        Path cachedJar = config.resolve("cached-libs/launcher-lib.jar");
        // Expected layout of relaunch-args.txt: index 0 the JVM option, 1 "-cp", 2 the class path,
        // 3 the main class, 4 and 5 "--gameDir" and the dir. Index 2 is checked apart below
        // because it holds the whole class path.
        assertEquals(List.of("-Djava.io.tmpdir=" + tmp, "-cp", Main.class.getName(), "--gameDir", dir.toString()),
                List.of(args.get(0), args.get(1), args.get(3), args.get(4), args.get(5)));
        // Ending in the cached copy means the temp jar's entry was swapped for the file under
        // cached-libs.
        assertTrue(args.get(2).endsWith(File.pathSeparator + cachedJar));
        assertTrue(Files.exists(cachedJar));
        // The mv names alpha.jar in single quotes, so a path with spaces stays one argument.
        assertTrue(Files.readString(config.resolve("relaunch.sh")).contains("mv '" + dir.resolve("mods/alpha.jar") + "'"));
    }

    @Test
    void manualRestartYesRenamesJarsAndDoesNotStartTheGame() throws Exception {
        List<String> lines = new ArrayList<>(List.of(DISABLE_ALPHA_AND_SAVE));
        // On the manual restart screen, "click 100 145" is the yes button;
        // manualRestartNoReturnsWithTheChoicesKept uses "click 250 145" for no.
        lines.add("click 100 145");
        Path dir = TestGame.newGameDir();
        // EmbeddedLauncher leaves no start command to rebuild, so saving leads to the manual
        // restart screen.
        String shown = play(dir, List.of(), EmbeddedLauncher.class.getName(), System.getProperty("java.class.path"),
                lines.toArray(String[]::new));
        Path config = dir.resolve("config/disablemymodsplease");
        assertTrue(shown.contains("== Manual restart needed =="));

        await(() -> Files.exists(dir.resolve("mods/alpha.jar.disabled")));
        // With no command to relaunch, no args file is written, and the script holds no java call;
        // it only renames.
        assertFalse(Files.exists(config.resolve("relaunch-args.txt")));
        assertFalse(Files.readString(config.resolve("relaunch.sh")).contains("java"));
    }

    @Test
    void manualRestartNoReturnsWithTheChoicesKept() {
        String javaCommand = System.getProperty("sun.java.command");
        // Without sun.java.command the shared client takes the manual restart path. The finally
        // block puts the property back for the tests that follow in this JVM.
        System.clearProperty("sun.java.command");
        try {
            openToggleScreen();
            // openToggleScreen already pressed the config button, so only the toggle and Save
            // clicks are needed.
            assertTrue(input("click 320 65", "click 150 215").startsWith("== Manual restart needed =="));
            String screen = input("click 250 145");
            assertTrue(screen.startsWith("== Toggle Mods =="));
            // Back on the toggle screen, alpha still shows the unsaved choice.
            assertEquals("DISABLED", StartTest.toggles(screen).get(0));
            // No is answered, so the jar keeps its enabled name.
            assertTrue(Files.exists(TestGame.DIR.resolve("mods/alpha.jar")));
        } finally {
            System.setProperty("sun.java.command", javaCommand);
        }
    }

    @Test
    void failureToApplyShowsTheErrorAndReturnsToTheModList() throws Exception {
        // A plain file where the config dir should be.
        Path config = TestGame.DIR.resolve("config/disablemymodsplease");
        // Deepest paths come first in reverse order, so each folder is empty when it is deleted.
        try (Stream<Path> old = Files.walk(config.getParent())) {
            old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createDirectories(config.getParent());
        // An empty plain file here makes anything created under config/disablemymodsplease fail,
        // and the error is expected to name that path.
        Files.writeString(config, "");
        openToggleScreen();
        String screen = input("click 320 65", "click 150 215");
        assertTrue(screen.startsWith("== Couldn't apply changes =="));
        assertTrue(screen.contains(config.toString()));
        assertTrue(input("click 100 145").startsWith("== Mods =="));
        // Removing the file lets the second part create the config dir and write its script.
        Files.delete(config);

        // Windows, where powershell.exe can't be started here. The JDK picks its way of starting
        // processes from os.name once, so that is done for this system before os.name changes.
        Class.forName("java.lang.ProcessImpl");
        String osName = System.getProperty("os.name");
        // With a Windows os.name, saving is expected to write relaunch.ps1 and start it through
        // powershell.exe, whose failure is shown on the error screen.
        System.setProperty("os.name", "Windows 10");
        try {
            openToggleScreen();
            screen = input("click 320 65", "click 150 215");
        } finally {
            System.setProperty("os.name", osName);
        }
        assertTrue(screen.startsWith("== Couldn't apply changes =="));
        assertTrue(screen.contains("powershell.exe"));
        // The script is written before the launch is attempted, so it is there even though
        // starting powershell failed.
        String script = Files.readString(config.resolve("relaunch.ps1"));
        assertTrue(script.contains("Move-Item -LiteralPath '" + TestGame.DIR.resolve("mods/alpha.jar")
                + "' -Destination '" + TestGame.DIR.resolve("mods/alpha.jar.disabled") + "' -Force"));
        assertTrue(script.contains("Start-Process -FilePath "));
        assertTrue(input("click 250 145").startsWith("== Mods =="));
        // The script never ran, so alpha.jar was not moved.
        assertTrue(Files.exists(TestGame.DIR.resolve("mods/alpha.jar")));
    }
}
