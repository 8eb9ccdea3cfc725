/*
 * Hands the mod-menu API a factory that opens ModToggleScreen with the calling screen as its
 * parent.
 */
package com.example.modtoggler;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ModToggleScreen::new;
    }
}
