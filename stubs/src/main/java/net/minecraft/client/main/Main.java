/*
 * Stand-in for the game's start, with the Fabric loader's part in it: it finds the mods, calls
 * their "client" entrypoints, opens Mod Menu's mod list and then takes the player's input as
 * lines on standard input (see class_310.input), printing the screen after each one. It ends at
 * the end of the input.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.terraformersmc.modmenu.ModListScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;

public class Main {

    public static void main(String[] args) throws IOException {
        class_310 client = start(args);
        System.out.print(client.render());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            client.input(line);
            System.out.print(client.render());
        }
    }

    /** Starts the game with these arguments and returns its client, showing the mod list. */
    public static class_310 start(String[] args) throws IOException {
        FabricLoader.start(args);
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (ClientModInitializer entrypoint : mod.getEntrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
        }
        class_310 client = new class_310();
        // The game opens its title screen at start, while this stub opens Mod Menu's mod list
        // directly.
        client.method_1507(new ModListScreen());
        return client;
    }
}
