/*
 * Plays the player's screens through the shared TestGame client, feeding input lines and checking
 * the text that render prints. Covered are the start's removal of pending-changes.json, the config
 * button in the mod list, the toggle list with its states, toggling, search, scrolling and Cancel.
 * texts and toggles split a printed screen into drawn texts and toggle labels; RelaunchTest uses
 * toggles too. Each test after the first opens a fresh mod list and toggle screen through
 * openToggleScreen.
 */
package com.example.modtoggler;

import static com.example.modtoggler.TestGame.input;
import static com.example.modtoggler.TestGame.openToggleScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.terraformersmc.modmenu.ModListScreen;
import org.junit.jupiter.api.Test;

/** The player's jobs, through the start's client, with the 427 x 240 window. */
class StartTest {

    /**
     * The full line that render prints for the Save button while active. Matching it whole tells
     * it from the inactive form, because "95x20 inactive" does not contain "95x20 active".
     */
    private static final String SAVE_ACTIVE = "button \"Save & Restart\" at 113,208 size 95x20 active";
    /**
     * texts of the unfiltered toggle screen at the top of the list: the title, then the five rows
     * that fit.
     */
    private static final List<String> ALL_ROWS = List.of("Toggle Mods", "alpha Tools", "Beta", "Delta", "Epsilon", "gamma");

    /** The texts that the screen draws. */
    static List<String> texts(String screen) {
        // render indents every line by two spaces, hence the trim. Dropping the "== title =="
        // header and the widget descriptions leaves only the drawn texts.
        return screen.lines().map(String::trim)
                .filter(l -> !l.startsWith("==") && !l.startsWith("button ") && !l.startsWith("field ")).toList();
    }

    /** The labels of the visible mod toggles, top to bottom. */
    static List<String> toggles(String screen) {
        // Toggles are picked out by their 110x20 size. The label is the text between the first
        // pair of quotes; for example, `button "ENABLED" at … size 110x20 active` gives ENABLED.
        return screen.lines().filter(l -> l.contains("size 110x20")).map(l -> l.split("\"")[1]).toList();
    }

    @Test
    void startRemovesPendingChangesAndOffersTheConfigButton() {
        // Reading TestGame.DIR runs TestGame's static block first, which writes the file and
        // starts the game. Its absence here shows that the start removed it.
        assertFalse(Files.exists(TestGame.DIR.resolve("config/disablemymodsplease/pending-changes.json")));
        TestGame.CLIENT.method_1507(new ModListScreen());
        // x 113 is 427 / 2 − 100 as ModListScreen places its buttons, and 40 is its first row.
        assertTrue(input().contains("button \"Disable My Mods Please\" at 113,40"));
    }

    @Test
    void openListsToggleableModsWithTheirStates() {
        String screen = openToggleScreen();
        assertEquals(ALL_ROWS, texts(screen));
        // The sixth mod, Zeta, lies below the list area.
        assertEquals(List.of("ENABLED", "DISABLED", "ENABLED", "DISABLED", "ENABLED"), toggles(screen));
        // modmenu is loaded as a mod but is not offered as a toggle.
        assertFalse(screen.contains("Mod Menu"));
    }

    @Test
    void toggleFlipsLabelAndSaveIsActiveOnlyWhileSomethingChanged() {
        assertFalse(openToggleScreen().contains(SAVE_ACTIVE));
        String screen = input("click 320 65");
        assertEquals("DISABLED", toggles(screen).get(0));
        assertTrue(screen.contains(SAVE_ACTIVE));
        // A second click brings alpha back to its saved state, so Save goes inactive again.
        // Activity follows whether anything differs, not how many clicks were made.
        screen = input("click 320 65");
        assertEquals("ENABLED", toggles(screen).get(0));
        assertFalse(screen.contains(SAVE_ACTIVE));
    }

    @Test
    void searchFiltersByNameOrIdIgnoringCase() {
        openToggleScreen();
        assertEquals(List.of("Toggle Mods", "alpha Tools"), texts(input("type ALP")));
        // Three backspaces clear "ALP". "_LIB" matches only the id zeta_lib, since the name is
        // Zeta.
        assertEquals(List.of("Toggle Mods", "Zeta"), texts(input("backspace", "backspace", "backspace", "type _LIB")));
        // The field now reads "_LIBq", which matches nothing.
        String screen = input("type q");
        assertEquals(List.of("Toggle Mods", "No mods match your search"), texts(screen));
        assertEquals(List.of(), toggles(screen));
        // Five backspaces erase the five characters of "_LIBq".
        screen = input("backspace", "backspace", "backspace", "backspace", "backspace");
        assertEquals(ALL_ROWS, texts(screen));
        assertTrue(screen.contains("field \"Search mods...\""));
    }

    @Test
    void scrollMovesTheListAndStopsAtBothEnds() {
        String top = openToggleScreen();
        // The click sets the point at which the stub client scrolls, inside the list; scroll −1
        // moves the list down.
        String bottom = input("click 200 100", "scroll -1");
        assertEquals(List.of("Toggle Mods", "Beta", "Delta", "Epsilon", "gamma", "Zeta"), texts(bottom));
        // alpha's toggle is hidden above the list area, Zeta's shows.
        assertEquals(List.of("DISABLED", "ENABLED", "DISABLED", "ENABLED", "ENABLED"), toggles(bottom));
        // At the bottom, further scrolling leaves the printed screen unchanged.
        assertEquals(bottom, input("scroll -1"));
        assertEquals(top, input("scroll 1"));
        // Scrolling up past the top also changes nothing.
        assertEquals(top, input("scroll 1"));
    }

    @Test
    void cancelReturnsToTheListAndDropsUnsavedToggles() {
        openToggleScreen();
        input("click 320 65");
        // "click 250 215" is Cancel, which returns to the mod list.
        assertTrue(input("click 250 215").startsWith("== Mods =="));
        // Reopening goes through the config button again, so the factory makes a new toggle screen
        // from the saved state.
        String screen = input("click 150 50");
        assertEquals("ENABLED", toggles(screen).get(0));
        assertFalse(screen.contains(SAVE_ACTIVE));
    }
}
