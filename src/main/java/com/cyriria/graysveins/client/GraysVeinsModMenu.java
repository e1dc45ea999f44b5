/*
 * Hands Mod Menu a factory that opens the Gray's Veins config screen.
 */
package com.cyriria.graysveins.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu entry point. */
public final class GraysVeinsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference receives the parent screen that Mod Menu passes in.
        return GraysVeinsConfigScreen::new;
    }
}
