/*
 * Keeps the animation clock in static fields. Each rendered frame it reads the level's game time
 * plus the partial tick, stores how many ticks passed since the last frame (never less than zero),
 * then ages the shockwaves and updates every entity's data in the database.
 */
package calnolor.mobends.core.client.event;

import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;

import net.minecraft.client.Minecraft;

/**
 * The animation clock, advanced once per rendered frame from the level's time.
 */
public final class DataUpdateHandler
{
    public static float partialTicks;
    /** Ticks passed since the previous frame. */
    public static float ticksPerFrame;
    private static float ticks;

    private DataUpdateHandler()
    {
    }

    /** The level's time in ticks at this frame, partial tick included. */
    public static float getTicks()
    {
        return ticks;
    }

    /**
     * Called by the host's render-frame event: advances the clock, ages the shockwaves and updates
     * the data of every animated entity (dropping that of removed ones).
     */
    public static void onRenderFrame(float partialTicks)
    {
        Minecraft mc = Minecraft.getInstance();
        float now = mc.level == null ? ticks : mc.level.getGameTime() + partialTicks;
        // A new level may start at an earlier time; that frame counts as no time passed.
        ticksPerFrame = Math.max(0F, now - ticks);
        ticks = now;
        DataUpdateHandler.partialTicks = partialTicks;
        ShockwaveManager.onRenderTick();
        EntityDatabase.instance.updateAll();
    }
}
