/*
 * Stand-in for Mod Menu's mod list: a config button for each mod that has a "modmenu"
 * entrypoint. A press creates that mod's config screen anew, with this screen as its parent.
 */
package com.terraformersmc.modmenu;

import java.util.LinkedHashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ModListScreen extends class_437 {

    private final Map<String, ModMenuApi> configurable = new LinkedHashMap<>();

    public ModListScreen() {
        super(class_2561.method_43470("Mods"));
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (ModMenuApi api : mod.getEntrypoints("modmenu", ModMenuApi.class)) {
                configurable.put(mod.getMetadata().getName(), api);
            }
        }
    }

    @Override
    protected void method_25426() {
        int y = 40;
        for (Map.Entry<String, ModMenuApi> mod : configurable.entrySet()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470(mod.getKey()),
                            btn -> this.field_22787.method_1507(mod.getValue().getModConfigScreenFactory().create(this)))
                    .method_46434(this.field_22789 / 2 - 100, y, 200, 20).method_46431());
            y += 24;
        }
    }
}
