/*
 * Keeps, per arrow in a weak map, its interpolated positions stamped with the game's tick time,
 * dropping old ones and the whole list once the arrow is in the ground. Each segment becomes a quad
 * widened across the line of sight in view space, fading with age and shaded by the block light,
 * and is queued for the trail pass.
 */
package calnolor.mobends.standard.client.renderer.entity;

import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The recent positions of each arrow-like projectile in flight, in world space, drawn as a fading
 * ribbon of quads turned to the camera. Shared by the projectile renderers.
 */
public class ProjectileTrail
{
    /** Ticks a point stays. */
    private static final float LIFETIME = 3F;
    private static final float ALPHA = 0.5F;
    /** Half the ribbon's width, in blocks. */
    private static final float HALF_WIDTH = 0.04F;

    private static final class Point
    {
        final Vector3d pos;
        /** The game's time, in ticks, when the point was added. */
        final float born;

        Point(Vector3d pos, float born)
        {
            this.pos = pos;
            this.born = born;
        }
    }

    private final Map<AbstractArrow, List<Point>> trails = new WeakHashMap<>();

    /**
     * Drops the points older than their lifetime in the game's time (also while the projectile was
     * not drawn) and adds its current position; a projectile in the ground loses its trail. Queues
     * the quads while {@link TrailRenderQueue} has a frame.
     */
    public void render(AbstractArrow projectile)
    {
        if (projectile.inGround)
        {
            trails.remove(projectile);
            return;
        }
        List<Point> points = trails.computeIfAbsent(projectile, key -> new ArrayList<>());
        float now = DataUpdateHandler.getTicks();
        points.removeIf(point -> now - point.born >= LIFETIME);
        float pt = DataUpdateHandler.partialTicks;
        Vector3d pos = new Vector3d(Mth.lerp(pt, projectile.xo, projectile.getX()), Mth.lerp(pt, projectile.yo, projectile.getY()),
                Mth.lerp(pt, projectile.zo, projectile.getZ()));
        // A projectile that has not moved (a paused game) adds no point, so no segment has zero length.
        if (points.isEmpty() || !points.get(points.size() - 1).pos.equals(pos))
            points.add(new Point(pos, now));
        if (!TrailRenderQueue.hasFrame())
            return;
        int shade = (int) (255 * SwordTrail.lightBrightness(projectile.level(), BlockPos.containing(pos.x, pos.y, pos.z)));
        Vector3f from = new Vector3f(), to = new Vector3f(), side = new Vector3f();
        for (int i = 1; i < points.size(); i++)
        {
            Point older = points.get(i - 1), newer = points.get(i);
            TrailRenderQueue.worldToView(older.pos.x, older.pos.y, older.pos.z, from);
            TrailRenderQueue.worldToView(newer.pos.x, newer.pos.y, newer.pos.z, to);
            // Across the segment and the line of sight (the camera is at the view's origin); a
            // segment along the line of sight has no width to show.
            to.sub(from, side).cross(from);
            if (side.lengthSquared() == 0)
                continue;
            side.normalize(HALF_WIDTH);
            queue(from, side, -1, now - older.born, shade);
            queue(from, side, 1, now - older.born, shade);
            queue(to, side, 1, now - newer.born, shade);
            queue(to, side, -1, now - newer.born, shade);
        }
    }

    private static void queue(Vector3f at, Vector3f side, float sign, float age, int shade)
    {
        int alpha = (int) (255 * ALPHA * (1F - age / LIFETIME));
        TrailRenderQueue.vertex(at.x + sign * side.x, at.y + sign * side.y, at.z + sign * side.z, alpha << 24 | shade << 16 | shade << 8 | shade);
    }
}
