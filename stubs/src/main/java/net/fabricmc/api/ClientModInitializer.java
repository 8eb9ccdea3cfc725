/*
 * Stand-in for the Fabric loader's ClientModInitializer: the type of a mod's "client" entrypoint,
 * which the start creates and calls once.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
