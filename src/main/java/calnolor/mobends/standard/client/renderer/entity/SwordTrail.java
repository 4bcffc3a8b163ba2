/*
 * Records blade points of a biped's held items: the grip and the blade tip are carried from forearm
 * space through the arm, body and whole-model poses into blocks from the entity's feet, and stored
 * with its position. Points age out after a few ticks; consecutive points of the same arm are
 * queued as quads that fade with age, shaded by the light at eye height.
 */
package calnolor.mobends.standard.client.renderer.entity;

import calnolor.mobends.core.client.TrailRenderQueue;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.data.BipedEntityData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The blade positions of a biped's held items during strikes, in world space, drawn as a fading
 * ribbon of quads between consecutive points of the same arm.
 */
public class SwordTrail
{
    /** Ticks a point stays. */
    private static final float LIFETIME = 4F;
    private static final float ALPHA = 0.6F;
    /** Grip in forearm space (mirrored for the left arm) and the blade in item space, in pixels. */
    private static final Vector3f GRIP = new Vector3f(-1, 6, -2);
    private static final Vector3f BLADE = new Vector3f(0, -5, -11);

    private static final class Point
    {
        final HumanoidArm arm;
        final Vector3f base, tip;
        final double x, y, z;
        float age;

        Point(HumanoidArm arm, Vector3f base, Vector3f tip, double x, double y, double z)
        {
            this.arm = arm;
            this.base = base;
            this.tip = tip;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Point> points = new ArrayList<>();

    /**
     * Light of the block as a brightness of 0 to 1, on the game's light curve.
     */
    public static float lightBrightness(Level level, BlockPos pos)
    {
        float light = level.getMaxLocalRawBrightness(pos) / 15F;
        return light / (4F - 3F * light);
    }

    /**
     * Where the arm's hand holds its item, in forearm space (pixels); the item rotation turns the
     * item about it. The bent model places held items there too.
     */
    public static Vector3f grip(HumanoidArm arm)
    {
        return new Vector3f(arm == HumanoidArm.RIGHT ? GRIP.x : -GRIP.x, GRIP.y, GRIP.z);
    }

    /**
     * Adds the current blade of the arm's held item.
     */
    public void add(BipedEntityData<?> data, HumanoidArm arm)
    {
        boolean right = arm == HumanoidArm.RIGHT;
        Quaternion item = (right ? data.renderRightItemRotation : data.renderLeftItemRotation).getSmooth();
        Vector3f grip = grip(arm);
        Vector3f tip = new Vector3f(BLADE).rotate(joml(item)).add(grip);
        LivingEntity entity = data.getEntity();
        float pt = DataUpdateHandler.partialTicks;
        points.add(new Point(arm, toEntity(data, arm, grip), toEntity(data, arm, tip),
                Mth.lerp(pt, entity.xo, entity.getX()), Mth.lerp(pt, entity.yo, entity.getY()), Mth.lerp(pt, entity.zo, entity.getZ())));
    }

    public void reset()
    {
        points.clear();
    }

    public void update(float ticks)
    {
        for (Point point : points)
            point.age += ticks;
        points.removeIf(point -> point.age >= LIFETIME);
    }

    /**
     * Queues the trail's quads while {@link TrailRenderQueue} has a frame.
     */
    public void render(LivingEntity entity)
    {
        if (!TrailRenderQueue.hasFrame())
            return;
        int shade = (int) (255 * lightBrightness(entity.level(), BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ())));
        Vector3f view = new Vector3f();
        for (int i = 1; i < points.size(); i++)
        {
            Point from = points.get(i - 1), to = points.get(i);
            if (from.arm != to.arm)
                continue;
            for (Vector3f corner : new Vector3f[] {from.base, from.tip})
                queue(from, corner, shade, view);
            for (Vector3f corner : new Vector3f[] {to.tip, to.base})
                queue(to, corner, shade, view);
        }
    }

    private static void queue(Point point, Vector3f corner, int shade, Vector3f view)
    {
        TrailRenderQueue.worldToView(point.x + corner.x, point.y + corner.y, point.z + corner.z, view);
        int alpha = (int) (255 * ALPHA * (1F - point.age / LIFETIME));
        TrailRenderQueue.vertex(view.x, view.y, view.z, alpha << 24 | shade << 16 | shade << 8 | shade);
    }

    /**
     * From forearm space through the arm, the body and the whole-model transforms to blocks relative
     * to the entity's feet, as the game places the model (turned by the body yaw, 1.501 blocks tall).
     */
    private static Vector3f toEntity(BipedEntityData<?> data, HumanoidArm arm, Vector3f point)
    {
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPartTransform upper = right ? data.rightArm : data.leftArm;
        ModelPartTransform fore = right ? data.rightForeArm : data.leftForeArm;
        Vector3f p = new Vector3f(point).rotate(joml(fore.rotation.getSmooth())).add(fore.position.x, fore.position.y, fore.position.z);
        p.rotate(joml(upper.rotation.getSmooth())).add(upper.position.x, upper.position.y, upper.position.z);
        Vector3f pivot = new Vector3f(data.body.position.x, data.body.position.y, data.body.position.z);
        p.sub(pivot).rotate(joml(data.body.rotation.getSmooth())).add(pivot);
        p.rotate(joml(data.renderRotation.getSmooth())).add(data.globalOffset.getX(), data.globalOffset.getY(), data.globalOffset.getZ());
        float yaw = Mth.lerp(DataUpdateHandler.partialTicks, data.getEntity().yBodyRotO, data.getEntity().yBodyRot);
        return new Vector3f(-p.x / 16F, 1.501F - p.y / 16F, p.z / 16F).rotateY((180F - yaw) * Mth.DEG_TO_RAD);
    }

    private static Quaternionf joml(Quaternion q)
    {
        return new Quaternionf(q.x, q.y, q.z, q.w);
    }
}
