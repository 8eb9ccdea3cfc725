/*
 * Checks ModConfig's listing of the mods folder and the renames it plans from the player's
 * choices. Both tests read the game dir that TestGame builds and starts once for this JVM, so they
 * expect its jars under the names newGameDir gave them. computeMoves is fed the fresh listing, so
 * the two tests agree on which file each mod is in.
 */
package com.example.modtoggler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModConfigTest {

    private static final Path MODS = TestGame.DIR.resolve("mods");

    /**
     * The expected order puts "alpha Tools" before "Beta" and "gamma" after "Epsilon", so names
     * compare without regard to case. enabled is true for a .jar and false for a .jar.disabled,
     * and gamma shows its id as its name because its json has none.
     */
    @Test
    void listsLoadedAndDisabledModsOncePerIdSortedByName() {
        // modmenu is protected, library.jar has no fabric.mod.json, noid.jar.disabled has no id,
        // malformed.jar.disabled and empty.jar.disabled have unreadable json, and gamma-old.jar.disabled is a disabled copy of the loaded gamma.
        assertEquals(List.of(
                new ModConfig.ModEntry("alpha", "alpha Tools", true, MODS.resolve("alpha.jar")),
                new ModConfig.ModEntry("beta", "Beta", false, MODS.resolve("beta.jar.disabled")),
                new ModConfig.ModEntry("delta", "Delta", true, MODS.resolve("delta.jar")),
                new ModConfig.ModEntry("epsilon", "Epsilon", false, MODS.resolve("eps.jar.disabled")),
                new ModConfig.ModEntry("gamma", "gamma", true, MODS.resolve("gamma.jar")),
                new ModConfig.ModEntry("zeta_lib", "Zeta", true, MODS.resolve("zeta.jar"))),
                ModConfig.getAllModEntries());
    }

    @Test
    void computeMovesRenamesOnlyChangedModsBothWays() {
        // delta is already enabled and epsilon already disabled, so they give no move, and gamma
        // and zeta_lib are left out of the choices and give none either. That leaves alpha, whose
        // .jar gains .disabled, and beta, whose .jar.disabled loses it.
        List<ModConfig.PendingMove> moves = ModConfig.computeMoves(ModConfig.getAllModEntries(),
                Map.of("alpha", false, "beta", true, "delta", true, "epsilon", false));
        assertEquals(List.of(
                new ModConfig.PendingMove("alpha", MODS.resolve("alpha.jar"), MODS.resolve("alpha.jar.disabled")),
                new ModConfig.PendingMove("beta", MODS.resolve("beta.jar.disabled"), MODS.resolve("beta.jar"))),
                moves);
    }
}
