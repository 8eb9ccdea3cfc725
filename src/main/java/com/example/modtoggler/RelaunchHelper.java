/*
 * Rebuilds the running game's java command and hands the jar renames to a shell or PowerShell
 * script that runs after this process is gone. buildRelaunchCommand combines the sun.java.command
 * property, FabricLoader's launch arguments and the JVM's input arguments and classpath, copying
 * any classpath entry or -javaagent jar under the temp directory into CACHE_DIR so the new process
 * can still find it. applyChangesAndRestart writes the arguments after the java binary to
 * relaunch-args.txt, writes a script that waits for this process id to disappear, performs every
 * move, then starts java with that argument file, and finally halts this JVM. When no command can
 * be built, the script only renames.
 */
package com.example.modtoggler;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public class RelaunchHelper {

    /**
     * The JVM's temporary directory. Files under it that the current launch uses are copied to
     * CACHE_DIR before relaunching.
     */
    private static final Path TEMP_DIR = resolveTempDir();

    /** Where temp-staged launcher files get copied to before relaunch - survives the current process exiting. */
    private static final Path CACHE_DIR = ModConfig.CONFIG_DIR.resolve("cached-libs");

    /**
     * Returns true if the launch command of the running process could be rebuilt for a relaunch.
     */
    public static boolean canAutoRelaunch() {
        // Builds the whole command just to test it, so this call may already copy temp files into
        // CACHE_DIR.
        return buildRelaunchCommand().isPresent();
    }

    private static Path resolveTempDir() {
        try {
            // Path.of throws when java.io.tmpdir is unset, which lands in the catch and falls back
            // to the working directory.
            return Path.of(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
        } catch (Exception e) {
            return Path.of(".").toAbsolutePath().normalize();
        }
    }

    /**
     * If {@code rawPath} points at a regular file under TEMP_DIR, copies it into CACHE_DIR and
     * returns the copied path instead. Otherwise, or on any error, returns the original path unchanged.
     */
    private static String persistIfTemp(String rawPath) {
        try {
            Path resolved = Path.of(rawPath).toAbsolutePath().normalize();
            // Only regular files whose normalized absolute path lies inside TEMP_DIR are copied;
            // startsWith compares whole path elements, so /tmp2/a.jar is not under /tmp.
            if (!resolved.startsWith(TEMP_DIR) || !Files.isRegularFile(resolved)) {
                return rawPath;
            }
            Files.createDirectories(CACHE_DIR);
            // Only the file name is kept, and REPLACE_EXISTING overwrites a copy left by an
            // earlier run.
            Path target = CACHE_DIR.resolve(resolved.getFileName());
            Files.copy(resolved, target, StandardCopyOption.REPLACE_EXISTING);
            return target.toString();
        } catch (Exception e) {
            // Any failure, including an unparsable path string, keeps the raw text so command
            // building continues.
            return rawPath;
        }
    }

    private static List<String> persistTempJvmArgs(List<String> jvmArgs) {
        List<String> result = new ArrayList<>(jvmArgs.size());
        for (String arg : jvmArgs) {
            // A javaagent argument is jar[=options]; only the jar part is persisted and everything
            // from the first '=' is re-appended unchanged, so -javaagent:/tmp/a.jar=x=1 keeps
            // =x=1.
            if (arg.startsWith("-javaagent:")) {
                String rest = arg.substring("-javaagent:".length());
                int eq = rest.indexOf('=');
                String jarPart = eq >= 0 ? rest.substring(0, eq) : rest;
                String optionsPart = eq >= 0 ? rest.substring(eq) : "";
                result.add("-javaagent:" + persistIfTemp(jarPart) + optionsPart);
            } else {
                result.add(arg);
            }
        }
        return result;
    }

    private static String persistTempClasspathEntries(String classpath) {
        // Splits on the platform path separator, quoted so it is matched literally rather than as
        // a regex.
        String[] entries = classpath.split(Pattern.quote(File.pathSeparator));
        for (int i = 0; i < entries.length; i++) {
            entries[i] = persistIfTemp(entries[i]);
        }
        return String.join(File.pathSeparator, entries);
    }

    /**
     * Builds the full java command needed to relaunch the game with the same JVM arguments,
     * classpath, main class and game arguments it was originally started with.
     */
    private static Optional<List<String>> buildRelaunchCommand() {
        try {
            // sun.java.command holds the main class or jar followed by its arguments as one
            // space-joined string; without it nothing can be rebuilt.
            String javaCommand = System.getProperty("sun.java.command");
            if (javaCommand == null || javaCommand.isBlank()) {
                return Optional.empty();
            }

            String trimmed = javaCommand.trim();
            // The first whitespace-separated token is taken as the main class.
            String mainClass = trimmed.split("\\s+", 2)[0];
            if (mainClass.isBlank()) {
                return Optional.empty();
            }

            String[] gameArgs = FabricLoader.getInstance().getLaunchArguments(false);

            // Tokens between the main class and the first game argument.
            List<String> relaunchPrefix = new ArrayList<>();
            if (gameArgs.length > 0) {
                String remainder = trimmed.substring(mainClass.length()).trim();
                // The game arguments are located by text search for the first one; only a positive
                // index counts, since 0 leaves nothing in between and -1 means it was not found,
                // in both cases giving an empty prefix.
                int firstGameArgIndex = remainder.indexOf(gameArgs[0]);
                if (firstGameArgIndex > 0) {
                    String beforeGameArgs = remainder.substring(0, firstGameArgIndex).trim();
                    if (!beforeGameArgs.isBlank()) {
                        relaunchPrefix.addAll(Arrays.asList(beforeGameArgs.split("\\s+")));
                    }
                }
            }
            // A single class-name token there is treated as the real main class.
            String effectiveMainClass = mainClass;
            List<String> effectivePrefix = relaunchPrefix;
            // Example: the command launcher.Entry app.Main --demo with game arguments starting at
            // --demo yields prefix [app.Main]; app.Main becomes the main class and the prefix is
            // dropped.
            if (relaunchPrefix.size() == 1 && looksLikeClassName(relaunchPrefix.get(0))) {
                effectiveMainClass = relaunchPrefix.get(0);
                effectivePrefix = List.of();
            }

            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();

            List<String> command = new ArrayList<>();
            // Command order: java binary, JVM options, -cp classpath, main class, prefix tokens,
            // game arguments.
            command.add(resolveJavaBinary());
            command.addAll(persistTempJvmArgs(runtime.getInputArguments()));

            String classpath = runtime.getClassPath();
            // -cp is only added when the runtime reports a non-blank classpath.
            if (classpath != null && !classpath.isBlank()) {
                command.add("-cp");
                command.add(persistTempClasspathEntries(classpath));
            }

            command.add(effectiveMainClass);
            command.addAll(effectivePrefix);
            command.addAll(Arrays.asList(gameArgs));

            return Optional.of(command);
        } catch (Exception e) {
            // Any failure means no relaunch command, which canAutoRelaunch reports as false.
            return Optional.empty();
        }
    }

    private static boolean looksLikeClassName(String token) {
        // Needs at least two dot-separated Java identifiers: a.B matches, while Main and --demo do
        // not.
        return token.matches("^[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)+$");
    }

    private static String resolveJavaBinary() {
        String javaHome = System.getProperty("java.home");
        boolean windows = System.getProperty("os.name").toLowerCase().contains("win");
        // On Windows the console-less javaw.exe is tried first; elsewhere both candidates are
        // bin/java, so the fallback yields the same path.
        String exe = windows ? "javaw.exe" : "java";
        Path candidate = Path.of(javaHome, "bin", exe);
        if (Files.exists(candidate)) {
            return candidate.toString();
        }
        // Fall back to the console launcher (java.exe on Windows).
        Path consoleVariant = Path.of(javaHome, "bin", windows ? "java.exe" : "java");
        return consoleVariant.toString();
    }

    /**
     * Writes a helper script that waits for the current process to exit, performs the pending jar
     * renames and relaunches the game if a relaunch command is available, starts it, then halts
     * the current process.
     */
    public static void applyChangesAndRestart(List<ModConfig.PendingMove> moves) throws IOException {
        // Captured before anything else so the script can wait for this exact process to exit.
        long pid = ProcessHandle.current().pid();

        // May be null; the renames are still scheduled and only the relaunch step is left out of
        // the script.
        List<String> relaunchCommand = buildRelaunchCommand().orElse(null);
        Files.createDirectories(ModConfig.CONFIG_DIR);

        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");

        Path argsFile = null;
        // The argument file needs at least one token after the java binary.
        if (relaunchCommand != null && relaunchCommand.size() > 1) {
            argsFile = ModConfig.CONFIG_DIR.resolve("relaunch-args.txt");
            // Everything except the java binary goes into the argument file; the binary itself is
            // written into the script.
            List<String> argsForFile = relaunchCommand.subList(1, relaunchCommand.size());
            // Written as a java argument file rather than passing the whole command line through a shell.
            Files.writeString(argsFile, toArgfileContent(argsForFile));
        }

        Path script = isWindows ? ModConfig.CONFIG_DIR.resolve("relaunch.ps1") : ModConfig.CONFIG_DIR.resolve("relaunch.sh");
        String relaunchJava = relaunchCommand == null ? null : relaunchCommand.get(0);
        String content = isWindows
                ? buildWindowsScript(pid, moves, relaunchJava, argsFile)
                : buildUnixScript(pid, moves, relaunchJava, argsFile);

        Files.writeString(script, content);
        if (!isWindows) {
            // Adds only the owner execute bit to whatever permissions the written file already
            // has.
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(script);
            perms.add(PosixFilePermission.OWNER_EXECUTE);
            Files.setPosixFilePermissions(script, perms);
        }

        ProcessBuilder pb = isWindows
                ? new ProcessBuilder("powershell.exe", "-NoProfile", "-ExecutionPolicy", "Bypass",
                "-WindowStyle", "Hidden", "-File", script.toString())
                : new ProcessBuilder("/bin/sh", script.toString());
        // The game directory becomes the script's working directory, and the sh script's java run
        // inherits it.
        pb.directory(ModConfig.GAME_DIR.toFile());
        // Right after the script starts, halt stops this JVM without running shutdown hooks; the
        // script's wait loop then sees the pid gone and proceeds.
        pb.start();

        // Shut the current process down immediately.
        Runtime.getRuntime().halt(0);
    }

    private static String toArgfileContent(List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            if (arg.chars().anyMatch(Character::isWhitespace)) {
                sb.append('"').append(arg.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append(arg);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String buildUnixScript(long pid, List<ModConfig.PendingMove> moves, String javaBin, Path argsFile) {
        StringBuilder sb = new StringBuilder();
        sb.append("#!/bin/sh\n");
        sb.append("# Auto-generated by Disable My Mods Please - safe to delete\n");
        // kill -0 only checks that the pid exists; the loop polls every 0.2 seconds so the renames
        // start after the game has exited.
        sb.append("while kill -0 ").append(pid).append(" 2>/dev/null; do sleep 0.2; done\n");
        for (ModConfig.PendingMove move : moves) {
            // Moves run in list order; with no set -e, a failed mv does not stop later lines.
            sb.append("mv ").append(shQuote(move.from().toString())).append(' ')
                    .append(shQuote(move.to().toString())).append('\n');
        }
        if (javaBin != null && argsFile != null) {
            // The trailing & starts java in the background; the @ sits inside the quotes, which
            // the shell strips before java sees @path.
            sb.append(shQuote(javaBin)).append(' ').append(shQuote("@" + argsFile)).append(" &\n");
        }
        return sb.toString();
    }

    private static String buildWindowsScript(long pid, List<ModConfig.PendingMove> moves, String javaBin, Path argsFile) {
        StringBuilder sb = new StringBuilder();
        sb.append("# Auto-generated by Disable My Mods Please - safe to delete\r\n");
        // Stop makes every error terminating, so the first failed step skips the rest and the
        // catch appends the error to relaunch-error.log.
        sb.append("$ErrorActionPreference = 'Stop'\r\n");
        sb.append("$logFile = ").append(psQuote(ModConfig.CONFIG_DIR.resolve("relaunch-error.log").toString())).append("\r\n");
        sb.append("try {\r\n");
        sb.append("$targetPid = ").append(pid).append("\r\n");
        // Polls every 200 ms until the process with this id no longer exists.
        sb.append("while (Get-Process -Id $targetPid -ErrorAction SilentlyContinue) { Start-Sleep -Milliseconds 200 }\r\n");
        for (ModConfig.PendingMove move : moves) {
            // LiteralPath keeps wildcard characters in jar names from being expanded, and Force
            // lets the move proceed where it would otherwise be refused.
            sb.append("Move-Item -LiteralPath ")
                    .append(psQuote(move.from().toString()))
                    .append(" -Destination ")
                    .append(psQuote(move.to().toString()))
                    .append(" -Force\r\n");
        }
        if (javaBin != null && argsFile != null) {
            sb.append("Start-Process -FilePath ")
                    .append(psQuote(javaBin))
                    .append(" -ArgumentList ")
                    .append(psQuote("\"@" + argsFile + "\""))
                    .append(" -WorkingDirectory ")
                    .append(psQuote(ModConfig.GAME_DIR.toString()))
                    .append(" -RedirectStandardOutput ")
                    .append(psQuote(ModConfig.CONFIG_DIR.resolve("relaunch-stdout.log").toString()))
                    .append(" -RedirectStandardError ")
                    .append(psQuote(ModConfig.CONFIG_DIR.resolve("relaunch-stderr.log").toString()))
                    .append("\r\n");
        }
        sb.append("} catch {\r\n");
        sb.append("  $_ | Out-File -FilePath $logFile -Append\r\n");
        sb.append("}\r\n");
        return sb.toString();
    }

    private static String psQuote(String s) {
        // PowerShell single-quoted strings escape a quote by doubling it: it's becomes 'it''s'.
        return "'" + s.replace("'", "''") + "'";
    }

    // Single-quotes a value for /bin/sh so no expansion happens inside it.
    private static String shQuote(String s) {
        // Each embedded quote becomes the sequence close-quote, escaped quote, reopen: it's
        // becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
