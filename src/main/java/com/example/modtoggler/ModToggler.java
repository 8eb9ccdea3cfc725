/*
 * On client start, deletes any leftover pending-changes file through ModConfig and logs a ready
 * message; nothing else is set up.
 */
package com.example.modtoggler;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModToggler implements ClientModInitializer {
    public static final String MOD_ID = "disablemymodsplease";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        ModConfig.clearAppliedPendingChanges();
        LOGGER.info("Disable My Mods Please ready.");
    }
}
