// Stand-in for Fabric Loader's client entrypoint type.
package net.fabricmc.api;

/** Run once when the client starts, for each mod that lists it under "client". */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
