/*
 * Checks zombie poses produced by DataUpdateHandler.onRenderFrame. The registry maps Zombie to
 * ZombieDataBase and ZombieController, and EntityDatabase creates the data the first time an
 * entity is looked up. frames advances a fractional clock, and each assertion turns part rotations
 * into a pointing direction whose components are tested against thresholds. The first test runs
 * two zombies with different arm sets through standing, walking, airborne, riding and seated
 * states. The second checks that each of the four sword slashes chosen by tick count moves the
 * right arm its own way.
 */
package calnolor.mobends.standard.animation.bit;

import static org.junit.jupiter.api.Assertions.*;

import calnolor.mobends.api.addon.AddonAnimationRegistry;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.animation.controller.ZombieController;
import calnolor.mobends.standard.data.ZombieDataBase;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ZombiePosesTest
{
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Total elapsed ticks, kept as a float so frames can land partway through a tick.
     */
    private float time;

    @BeforeEach
    void setUp()
    {
        mc.level = new ClientLevel();
        AddonAnimationRegistry.instance.clear();
        // Clearing first leaves Zombie as the only registered entity, so every looked-up zombie
        // gets a ZombieController.
        AddonAnimationRegistry.instance.<Zombie, ZombieDataBase<Zombie>>registerNewEntity(Zombie.class, ZombieDataBase::new, ZombieController::new);
    }

    @AfterEach
    void reset()
    {
        EntityDatabase.instance.clear();
    }

    private void frames(int count, float ticks)
    {
        for (int i = 0; i < count; i++)
        {
            // The level time takes the whole part of the clock and the rest goes in as the partial
            // tick: at time 2.5 the game time is 2 and the partial tick is 0.5.
            time += ticks;
            mc.level.gameTime = (long) time;
            DataUpdateHandler.onRenderFrame(time - mc.level.gameTime);
        }
    }

    private ZombieDataBase<?> zombie()
    {
        Zombie zombie = new Zombie();
        zombie.level = mc.level;
        // The first lookup creates the data; reset clears the database so no data carries into
        // another test.
        return (ZombieDataBase<?>) EntityDatabase.instance.get(zombie);
    }

    /** Where the part, carried by its parents, points, in model space (y down, -z to the front). */
    private static Vector3f dir(boolean target, ModelPartTransform... chain)
    {
        // Parents are multiplied in first, so the last part's own rotation is applied first and
        // then carried by each parent. The result is applied to (0, 1, 0), the part's rest
        // direction pointing down.
        Quaternionf q = new Quaternionf();
        for (ModelPartTransform part : chain)
        {
            // With target set, the rotation is copied into a fresh SmoothOrientation and finished,
            // which gives the pose being eased toward rather than the current smoothed one.
            Quaternion s = target ? new SmoothOrientation().set(part.rotation).finish().getSmooth() : part.rotation.getSmooth();
            q.mul(new Quaternionf(s.x, s.y, s.z, s.w));
        }
        return q.transform(new Vector3f(0, 1, 0));
    }

    private static float bend(ModelPartTransform foreLimb)
    {
        // Uses the fore limb alone, relative to its parent, and takes acos of its y, the angle
        // from straight down: y = cos 30° gives 30 degrees.
        return (float) Math.toDegrees(Math.acos(dir(false, foreLimb).y));
    }

    private static void assertArmSet(ZombieDataBase<?> data, String state)
    {
        Vector3f right = dir(false, data.body, data.rightArm), left = dir(false, data.body, data.leftArm);
        // With -z to the front, a z below -0.8 means the arm points mostly forward.
        assertTrue(right.z < -0.8F, state + ": the right arm reaches forward in both sets");
        if (data.getAnimationSet() == 0)
        {
            assertTrue(left.z < -0.8F, state + ": the lean holds both arms out");
            // Set 0 must also turn the body's down axis more than 0.15 toward +z; any other set
            // instead needs the left arm with y above 0.7, hanging mostly down.
            assertTrue(dir(false, data.body).z > 0.15F, state + ": the lean tips the body forward");
        }
        else
        {
            assertTrue(left.y > 0.7F, state + ": stumbling lets the left arm hang");
        }
    }

    @Test
    void zombieGetsTheBasePoseOfItsStateWithItsArmSetOnTop()
    {
        ZombieDataBase<?>[] zombies = {zombie(), zombie()};
        // The two zombies made in a row must get different arm sets, so the loops below cover both
        // branches of assertArmSet.
        assertNotEquals(zombies[0].getAnimationSet(), zombies[1].getAnimationSet());

        // Fifteen whole-tick frames give the smoothed rotations time to settle before any
        // direction is read.
        frames(15, 1);
        for (ZombieDataBase<?> data : zombies)
        {
            assertTrue(dir(false, data.rightLeg).y > 0.99F && dir(false, data.leftLeg).y > 0.99F, "standing legs are straight down");
            assertTrue(bend(data.rightForeLeg) < 5 && bend(data.leftForeLeg) < 5);
            assertArmSet(data, "standing");
        }

        for (ZombieDataBase<?> data : zombies)
        {
            Zombie zombie = data.getEntity();
            zombie.x = 1;
            // A phase an eighth of a stride in: the right leg behind and swinging forward.
            zombie.walkAnimation.speed = zombie.walkAnimation.speedOld = 1;
            // The position times 0.6662 is 0.6662 plus π/4; the position itself is about 2.179.
            zombie.walkAnimation.position = 1 + Mth.PI / 4 / 0.6662F;
        }
        frames(15, 1);
        for (ZombieDataBase<?> data : zombies)
        {
            assertTrue(dir(false, data.rightLeg).z > 0.3F && dir(false, data.leftLeg).z < -0.3F, "walking legs swing apart");
            // More than 30 degrees from straight down at the knee.
            assertTrue(bend(data.rightForeLeg) > 30, "the knee bends as its leg swings forward");
            assertTrue(bend(data.rightForeLeg) > bend(data.leftForeLeg), "more than the other");
            assertArmSet(data, "walking");
        }

        for (ZombieDataBase<?> data : zombies)
            data.getEntity().onGround = false;
        frames(15, 1);
        for (ZombieDataBase<?> data : zombies)
        {
            assertTrue(Math.min(dir(false, data.rightLeg).z, dir(false, data.leftLeg).z) < -0.5F, "a leg reaches forward in the air");
            assertTrue(bend(data.rightForeLeg) > 20 && bend(data.leftForeLeg) > 20, "both knees are drawn up in the air");
            assertArmSet(data, "in the air");
        }

        for (ZombieDataBase<?> data : zombies)
            data.getEntity().vehicle = new Zombie();
        frames(15, 1);
        for (ZombieDataBase<?> data : zombies)
        {
            Vector3f right = dir(false, data.rightLeg), left = dir(false, data.leftLeg);
            assertTrue(right.z < -0.5F && left.z < -0.5F, "riding legs reach forward");
            // The right side is -x, so the legs spread outward on both sides.
            assertTrue(right.x < -0.2F && left.x > 0.2F, "riding legs spread apart round the mount");
            assertTrue(bend(data.rightForeLeg) > 30 && bend(data.leftForeLeg) > 30, "riding shins hang down");
            assertTrue(dir(false, data.body, data.leftArm).z > -0.8F, "no arm set while mounted");
        }

        for (ZombieDataBase<?> data : zombies)
            data.getEntity().vehicle = new Entity();
        frames(15, 1);
        for (ZombieDataBase<?> data : zombies)
        {
            // A z below -0.95 leaves the legs nearly horizontal.
            assertTrue(dir(false, data.rightLeg).z < -0.95F && dir(false, data.leftLeg).z < -0.95F, "sitting legs are pitched level forward");
            assertTrue(dir(false, data.body, data.leftArm).z > -0.8F, "no arm set while seated");
        }
    }

    @Test
    void slashesWindUpThenStrikeTheirWay()
    {
        // Swords pick the slashes up, down, inward, outward by tick count, six ticks each.
        for (int slash = 0; slash < 4; slash++)
        {
            // Each slash gets a new zombie so its data starts fresh; the clear at the end of the
            // loop removes it again.
            ZombieDataBase<?> data = zombie();
            Zombie zombie = data.getEntity();
            zombie.mainHandItem = new ItemStack(new SwordItem());
            // Tick counts 0, 6, 12 and 18 select slashes 0 to 3.
            zombie.tickCount = slash * 6;
            // The clock is one tick in when the swing starts. The wind-up target is read 3 ticks
            // after the swing and the strike target 5.5 ticks after.
            frames(2, 0.5F);
            zombie.swing(InteractionHand.MAIN_HAND);
            frames(1, 0.5F);
            frames(1, 2.5F);
            Vector3f windUp = dir(true, data.body, data.rightArm);
            frames(1, 2.5F);
            Vector3f strike = dir(true, data.body, data.rightArm);
            // y grows downward; the right side is -x.
            float[] travel = {windUp.y - strike.y, strike.y - windUp.y, strike.x - windUp.x, windUp.x - strike.x};
            // The directions are unit vectors, so each component can change by at most 2; a change
            // above 1 is a large sweep.
            assertTrue(travel[slash] > 1, "slash " + slash + " moves from its wind-up to its strike: " + windUp + " -> " + strike);
            EntityDatabase.instance.clear();
        }
    }
}
