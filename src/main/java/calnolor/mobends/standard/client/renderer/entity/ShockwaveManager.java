/*
 * Keeps a bounded list of shockwave rings for the current client level, which callers spawn at
 * impact points, age every frame and draw. spawn drops requests when the config is off, when the
 * level is not the client's level, or when the point lies farther than 64 blocks from the camera.
 * It also resets the list when the level changes and evicts the oldest ring once 16 are active.
 * onRenderTick ages rings and removes finished ones. render draws them only while TrailRenderQueue
 * has a frame. Both first go through hasRings, which clears the list if the config was switched
 * off or the level no longer matches.
 */
package calnolor.mobends.standard.client.renderer.entity;

import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.standard.main.ModConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks the active {@link ShockwaveRing ground shockwaves} of the current level.
 */
public class ShockwaveManager
{
    private static final double MAX_DISTANCE = 64F;
    private static final int MAX_RINGS = 16;

    private static final ArrayList<ShockwaveRing> rings = new ArrayList<>();

    /** The level the active rings belong to. */
    private static WeakReference<Level> ringLevel = new WeakReference<>(null);

    public static void spawn(Level level, double x, double y, double z, float strength)
    {
        if (!ModConfig.showMaceShockwave)
        {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (level == null || level != mc.level || mc.gameRenderer == null)
        {
            return;
        }
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double dx = x - camera.x;
        double dy = y - camera.y;
        double dz = z - camera.z;
        // The negated <= also rejects a NaN distance, because every comparison with NaN is false.
        // The limit is 64 squared, 4096.
        if (!(dx * dx + dy * dy + dz * dz <= MAX_DISTANCE * MAX_DISTANCE))
        {
            return;
        }

        // Levels are compared by identity; a collected level reads back as null, so it never
        // matches a live level.
        if (ringLevel.get() != level)
        {
            rings.clear();
            ringLevel = new WeakReference<>(level);
        }

        if (rings.size() >= MAX_RINGS)
        {
            // New rings are appended at the end, so index 0 is always the oldest one.
            rings.remove(0);
        }
        // Clamps strength into 0..1; a negative or NaN value becomes 0 (NaN > 0 is false), and 2.5
        // becomes 1.
        rings.add(new ShockwaveRing(level, x, y, z, strength > 0F ? Math.min(strength, 1F) : 0F));
    }

    public static void render()
    {
        if (!hasRings() || !TrailRenderQueue.hasFrame())
        {
            return;
        }

        for (ShockwaveRing ring : rings)
        {
            ring.render();
        }
    }

    public static void onRenderTick()
    {
        if (!hasRings())
        {
            return;
        }

        Iterator<ShockwaveRing> iterator = rings.iterator();
        while (iterator.hasNext())
        {
            ShockwaveRing ring = iterator.next();
            ring.onRenderTick();
            if (ring.shouldBeRemoved())
            {
                // Removal goes through the iterator so the loop does not fail with a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Clears rings if the config was turned off or the level changed.
     *
     * @return {@code true} if there are live rings of the current level.
     */
    private static boolean hasRings()
    {
        if (rings.isEmpty()) return false;
        Level level = Minecraft.getInstance().level;
        if (ModConfig.showMaceShockwave && level != null && ringLevel.get() == level)
        {
            return true;
        }
        rings.clear();
        return false;
    }
}
