/*
 * Stand-in for Mod Menu's ModMenuApi: the type of a mod's "modmenu" entrypoint.
 */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * Abstract in this stub; in Mod Menu it is a default method whose factory gives null.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
