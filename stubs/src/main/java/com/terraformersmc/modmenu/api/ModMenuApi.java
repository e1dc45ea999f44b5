// Stand-in for Mod Menu's entrypoint type.
package com.terraformersmc.modmenu.api;

/** Listed under "modmenu"; gives Mod Menu the mod's config screen. */
public interface ModMenuApi {
    /**
     * Mod Menu gives this a default that returns a null screen; here it is abstract.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
