/*
 * Shows every toggleable mod from ModConfig as a scrollable, searchable list with one
 * ENABLED/DISABLED toggle per row, and turns the user's choices into file moves. The constructor
 * reads the entries once and seeds desiredState from each entry's current state. method_25426
 * rebuilds the search field and one toggle per entry, keyed by id in rowButtons. Filtering and
 * scrolling never create or remove toggles: updateScrollPositions moves each one to its row and
 * hides those filtered out or not wholly inside the list area, while method_25420 draws the names
 * behind them. Save & Restart passes ModConfig.computeMoves output to RelaunchHelper, asking for
 * confirmation first when no relaunch command can be built.
 */
package com.example.modtoggler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ModToggleScreen extends class_437 {

    /**
     * Vertical pitch of a list row; the toggle is centered inside it, so with TOGGLE_HEIGHT 20 it
     * sits (26 - 20) / 2 = 3 pixels below the row top.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int SEARCH_Y = 28;
    private static final int SEARCH_HEIGHT = 18;
    /**
     * Top edge of the list area, 10 pixels below the search field: 28 + 18 + 10 = 56.
     */
    private static final int LIST_TOP = SEARCH_Y + SEARCH_HEIGHT + 10;
    private static final int TOGGLE_WIDTH = 110;
    private static final int TOGGLE_HEIGHT = 20;
    private static final int SIDE_MARGIN = 10;

    private final class_437 parent;
    private final List<ModConfig.ModEntry> entries;
    /**
     * Chosen state per mod id, filled for every entry in the constructor; the toggle handler and
     * updateApplyButtonState unbox these values, so every listed id must have one.
     */
    private final Map<String, Boolean> desiredState = new LinkedHashMap<>();
    /**
     * One toggle per entry id; updateScrollPositions looks up each entry here, so the map must be
     * filled before any filtering runs.
     */
    private final Map<String, class_4185> rowButtons = new LinkedHashMap<>();

    private class_342 searchField;
    private class_4185 applyButton;

    /**
     * Either the entries list itself (empty query) or a filtered copy; an entry's index in this
     * list decides its row position.
     */
    private List<ModConfig.ModEntry> filteredEntries;
    /**
     * Pixels scrolled down from the list top; updateScrollPositions clamps it to 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int listBottom;

    /**
     * Every desired state starts equal to the current one, so the Save & Restart button starts
     * inactive.
     */
    public ModToggleScreen(class_437 parent) {
        super(class_2561.method_43470("Toggle Mods"));
        this.parent = parent;
        this.entries = ModConfig.getAllModEntries();
        for (ModConfig.ModEntry e : entries) {
            desiredState.put(e.id(), e.enabled());
        }
        this.filteredEntries = entries;
    }

    @Override
    protected void method_25426() {
        // Cleared so a repeat call replaces the toggles from an earlier call instead of mixing
        // with them.
        rowButtons.clear();

        // The Save/Cancel row starts 32 pixels above the bottom edge and the list stops 46 pixels
        // above it, leaving a 14-pixel gap.
        int bottomButtonsTop = this.field_22790 - 32;
        this.listBottom = this.field_22790 - 46;

        int listRight = this.field_22789 - SIDE_MARGIN;
        // Toggles are right-aligned: with a width of 400, listRight is 390 and toggleX is 280.
        int toggleX = listRight - TOGGLE_WIDTH;

        // Rebuilt on every call; the earlier instance, null the first time, is handed to the new
        // one's constructor.
        searchField = new class_342(this.field_22793, SIDE_MARGIN, SEARCH_Y, this.field_22789 - SIDE_MARGIN * 2,
                SEARCH_HEIGHT, searchField, class_2561.method_43470("Search"));
        searchField.method_47404(class_2561.method_43470("Search mods...").method_27692(class_124.field_1080));
        // Each text change resets scrolling to the top and refilters the list.
        searchField.method_1863(this::onSearchChanged);
        this.method_37063(searchField);
        this.method_48265(searchField);

        // Every toggle starts at LIST_TOP; applyFilter at the end of this method reaches
        // updateScrollPositions, which gives each its real y and visibility.
        for (ModConfig.ModEntry entry : entries) {
            boolean current = desiredState.get(entry.id());
            class_4185 toggle = class_4185.method_46430(stateText(current), btn -> {
                // The label is always rewritten from the flipped map value, so label and
                // desiredState cannot drift apart.
                boolean newState = !desiredState.get(entry.id());
                desiredState.put(entry.id(), newState);
                btn.method_25355(stateText(newState));
                updateApplyButtonState();
            }).method_46434(toggleX, LIST_TOP, TOGGLE_WIDTH, TOGGLE_HEIGHT).method_46431();
            rowButtons.put(entry.id(), toggle);
            this.method_37063(toggle);
        }

        // The two bottom buttons are centered as a pair: Save & Restart spans width/2 - 100 to
        // width/2 - 5, Cancel spans width/2 + 5 to width/2 + 100.
        applyButton = class_4185.method_46430(class_2561.method_43470("Save & Restart"), btn -> onApply())
                .method_46434(this.field_22789 / 2 - 100, bottomButtonsTop, 95, 20)
                .method_46431();
        this.method_37063(applyButton);
        // Must come after applyButton is assigned, because updateApplyButtonState writes to that
        // field.
        updateApplyButtonState();

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> method_25419())
                .method_46434(this.field_22789 / 2 + 5, bottomButtonsTop, 95, 20)
                .method_46431());

        // Reapplies the current search text so a repeat call keeps the same filter and places
        // every toggle.
        applyFilter(searchField.method_1882());
    }

    private void onSearchChanged(String newText) {
        // The old offset belonged to a different list length, so scrolling restarts from the top.
        scrollOffset = 0;
        applyFilter(newText);
    }

    private void applyFilter(String query) {
        // Case-insensitive substring match on name or id with Locale.ROOT; a query of only spaces
        // counts as empty and shows every entry.
        String lower = query.trim().toLowerCase(Locale.ROOT);
        if (lower.isEmpty()) {
            filteredEntries = entries;
        } else {
            filteredEntries = entries.stream()
                    .filter(e -> e.name().toLowerCase(Locale.ROOT).contains(lower)
                            || e.id().toLowerCase(Locale.ROOT).contains(lower))
                    .collect(Collectors.toList());
        }
        updateScrollPositions();
    }

    private static class_2561 stateText(boolean enabled) {
        return class_2561.method_43470(enabled ? "ENABLED" : "DISABLED")
                .method_27692(enabled ? class_124.field_1060 : class_124.field_1061);
    }

    private void updateApplyButtonState() {
        // Active only while at least one desired state differs from the entry's current state;
        // flipping the same mod twice makes it inactive again.
        boolean anyChange = entries.stream()
                .anyMatch(e -> desiredState.get(e.id()) != e.enabled());
        applyButton.field_22763 = anyChange;
    }

    private void updateScrollPositions() {
        Set<String> visibleIds = filteredEntries.stream()
                .map(ModConfig.ModEntry::id)
                .collect(Collectors.toSet());

        // Example: with listBottom 194 the viewport is 194 - 56 = 138; 10 rows give 260, so
        // maxScroll is 122 and the offset is clamped into 0..122.
        int viewportHeight = Math.max(0, listBottom - LIST_TOP);
        int contentHeight = filteredEntries.size() * ROW_HEIGHT;
        int maxScroll = Math.max(0, contentHeight - viewportHeight);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Loops over all entries, not just filtered ones, so toggles of filtered-out mods get
        // hidden too.
        for (ModConfig.ModEntry entry : entries) {
            class_4185 btn = rowButtons.get(entry.id());
            if (!visibleIds.contains(entry.id())) {
                btn.field_22764 = false;
                continue;
            }
            // Records compare by value, so indexOf finds the entry's row in the filtered list.
            int index = filteredEntries.indexOf(entry);
            int rowY = LIST_TOP + index * ROW_HEIGHT - scrollOffset;
            // Example: the third row at offset 0 has rowY = 56 + 2 * 26 = 108, and its toggle sits
            // at 111.
            int centeredY = rowY + (ROW_HEIGHT - TOGGLE_HEIGHT) / 2;
            btn.method_46419(centeredY);
            // A toggle is shown only when it lies entirely between LIST_TOP and listBottom; a row
            // partly scrolled out can still show its name but not its toggle.
            btn.field_22764 = centeredY >= LIST_TOP && (centeredY + TOGGLE_HEIGHT) <= listBottom;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A vertical amount of 1.0 moves 26 * 1.5 = 39 pixels, and positive amounts scroll toward
        // the top; updateScrollPositions clamps the result.
        scrollOffset -= (int) (verticalAmount * (ROW_HEIGHT * 1.5));
        updateScrollPositions();
        return true;
    }

    private void onApply() {
        // No differing states means nothing to rename, so the screen just closes.
        List<ModConfig.PendingMove> moves = ModConfig.computeMoves(entries, desiredState);
        if (moves.isEmpty()) {
            method_25419();
            return;
        }

        if (RelaunchHelper.canAutoRelaunch()) {
            performApply(moves);
        } else {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new class_410(
                        confirmed -> {
                            if (confirmed) {
                                performApply(moves);
                            } else if (this.field_22787 != null) {
                                this.field_22787.method_1507(this);
                            }
                        },
                        class_2561.method_43470("Manual restart needed"),
                        class_2561.method_43470("This launcher doesn't let the game read its own launch command, "
                                + "so it can't restart itself automatically. "
                                + "Minecraft will close now - reopen it yourself afterward to apply the changes.")
                ));
            }
        }
    }

    /**
     * applyChangesAndRestart ends by halting the JVM, so control only comes back here when an
     * IOException is thrown before that; the message, or a fallback text when it is null, is shown
     * and confirming returns to the parent.
     */
    private void performApply(List<ModConfig.PendingMove> moves) {
        try {
            RelaunchHelper.applyChangesAndRestart(moves);
        } catch (IOException e) {
            ModToggler.LOGGER.error("Failed to apply mod changes", e);
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new class_410(
                        confirmed -> this.field_22787.method_1507(parent),
                        class_2561.method_43470("Couldn't apply changes"),
                        class_2561.method_43470(e.getMessage() == null ? "Unknown error - check the log." : e.getMessage())
                ));
            }
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The whole screen is filled with a translucent dark color before the title and rows are
        // drawn.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xE0101010);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFFFF);

        int listLeft = SIDE_MARGIN;
        int listRight = this.field_22789 - SIDE_MARGIN;
        int toggleX = listRight - TOGGLE_WIDTH;
        int nameAreaRight = toggleX - 12;
        // Names get the space from listLeft + 8 to 12 pixels left of the toggle: with a width of
        // 400 that is 268 - 18 = 250 pixels.
        int maxNameWidth = nameAreaRight - (listLeft + 8);

        context.method_44379(0, LIST_TOP, this.field_22789, listBottom);
        for (int i = 0; i < filteredEntries.size(); i++) {
            int rowY = LIST_TOP + i * ROW_HEIGHT - scrollOffset;
            // Rows wholly above LIST_TOP or below listBottom are skipped; i still counts filtered
            // rows, so positions match updateScrollPositions.
            if (rowY + ROW_HEIGHT < LIST_TOP || rowY > listBottom) continue;

            ModConfig.ModEntry entry = filteredEntries.get(i);
            // Alternating row backgrounds by index within the filtered list.
            int bg = (i % 2 == 0) ? 0x22FFFFFF : 0x11FFFFFF;
            context.method_25294(listLeft, rowY, listRight, rowY + ROW_HEIGHT - 2, bg);

            String trimmedName = this.field_22793.method_27523(entry.name(), maxNameWidth);
            class_2561 nameText = class_2561.method_43470(trimmedName);
            int nameWidth = this.field_22793.method_27525(nameText);
            // Centered on nameWidth / 2 so the name starts at listLeft + 8.
            context.method_27534(this.field_22793, nameText,
                    listLeft + 8 + nameWidth / 2, rowY + 9, 0xFFFFFFFF);
        }
        context.method_44380();

        // Drawn below the list top when the filter leaves no entries.
        if (filteredEntries.isEmpty()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43470("No mods match your search").method_27692(class_124.field_1080),
                    this.field_22789 / 2, LIST_TOP + 10, 0xFFFFFFFF);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the opening screen; unapplied choices are lost, since a new instance re-reads
        // the mods and starts from their current states.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
