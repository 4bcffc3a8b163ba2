/*
 * Client setup and animation reload. On loaders that do not do it themselves, init registers a
 * resource reload listener with the game; each reload clears the entity database so that every
 * entity's data and controller are built again from the registry.
 */
package calnolor.mobends.core;

import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * The client side of the animation system.
 */
public final class CoreClient
{
    private CoreClient()
    {
    }

    /**
     * Client setup: registers the animation reload listener on loaders that do not register it
     * themselves.
     */
    public static void init()
    {
        if (!Platform.INSTANCE.registersReloadListener())
            Minecraft.getInstance().getResourceManager().registerReloadListener(
                    (ResourceManagerReloadListener) manager -> reloadAnimation());
    }

    /**
     * Drops all entity data, so that each entity's animation is built again from the registry.
     */
    public static void reloadAnimation()
    {
        EntityDatabase.instance.clear();
    }
}
