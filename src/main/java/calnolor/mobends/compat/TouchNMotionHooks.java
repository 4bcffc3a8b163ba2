/*
 * Captures how Touch n Motion changes the player's vanilla pose during one EMF animation pass.
 * install wraps Touch n Motion's hook in EMF's hook list with Before and After, and looks up
 * reflective entry points. run stores the vanilla pose of six parts, marks the player as pending
 * and advances the EMF animation. Before writes the stored pose back onto the parts just ahead of
 * Touch n Motion's hook. After turns the parts' new state into per-part rotation and offset
 * changes in TouchNMotionCompat's static arrays. The pending player and the armed and changed
 * flags link these steps and are reset around each run.
 */
package calnolor.mobends.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.models.animation.state.EMFState;

/**
 * Hooks around Touch n Motion's EMF animation hook to capture, per part, how
 * Touch n Motion changes the vanilla pose, and hands the result to
 * {@link TouchNMotionCompat}.
 */
final class TouchNMotionHooks
{

    private static final String TOUCH_N_MOTION_HOOK = "strm.touchnmotion.TouchNMotionHook";
    /**
     * Keys into EMF's vanilla part map, in the same order as TouchNMotionCompat's part indices.
     */
    private static final String[] PART_NAMES = {"head", "body", "left_arm", "right_arm", "left_leg", "right_leg"};
    /** Height of the waist above the body's pivot. */
    private static final float WAIST_Y = 12;

    /**
     * Captured vanilla pose, six floats per part: x, y, z, xRot, yRot, zRot.
     */
    private static final float[] pose = new float[TouchNMotionCompat.PART_COUNT * 6];
    /**
     * Whether each part existed in the vanilla model and, once Before has run, also in EMF's part
     * map.
     */
    private static final boolean[] posed = new boolean[TouchNMotionCompat.PART_COUNT];
    private static final Quaternionf beforeRotation = new Quaternionf();
    private static final Quaternionf afterRotation = new Quaternionf();
    /**
     * Index 0 holds the body before Touch n Motion's change and index 1 after it.
     */
    private static final Quaternionf[] bodyRotations = {new Quaternionf(), new Quaternionf()};
    private static final Vector3f[] bodyPivots = {new Vector3f(), new Vector3f()};
    private static final Vector3f before = new Vector3f();
    private static final Vector3f after = new Vector3f();
    private static Player pendingPlayer;
    /**
     * armed is set by Before so After only measures a pass in which the pose was restored. changed
     * tells run that After completed.
     */
    private static boolean armed;
    private static boolean changed;

    /** Config key temporarily switched off while the pose is captured. */
    private static final String INERTIA_KEY = "motion.inertia";

    /** Above which an effector weight counts as a claim. */
    private static final float HELD_WEIGHT = 0.05f;

    /**
     * Left null when the lookups fail, which makes armWeight return 0 and leaves claimsSwing with
     * nothing to go on.
     */
    private static Method weightMethod;
    private static Method quietsSwingMethod;
    private static Object leftArmEffector;
    private static Object rightArmEffector;
    private static Method configGet;
    private static Field configBooleansField;

    private TouchNMotionHooks() {}

    /** Inserts the hooks around Touch n Motion's hook and looks up its
     * reflective accesses. Returns whether Touch n Motion's hook was found. */
    static boolean install()
    {
        try
        {
            Class<?> effector = Class.forName("strm.touchnmotion.interaction.Effector");
            Class<?> runtime = Class.forName("strm.touchnmotion.interaction.InteractionRuntime");
            weightMethod = runtime.getMethod("weight", UUID.class, effector);
            quietsSwingMethod = runtime.getMethod("quietsSwing", UUID.class);
            leftArmEffector = effector.getField("LEFT_ARM").get(null);
            rightArmEffector = effector.getField("RIGHT_ARM").get(null);
        } catch (Throwable e)
        {
            // A failure anywhere in the lookup disables both swing queries together.
            weightMethod = null;
            quietsSwingMethod = null;
        }

        try
        {
            Class<?> config = Class.forName("strm.emfcompat.core.EMFCompatConfig");
            configGet = config.getMethod("get");
            configBooleansField = config.getField("booleans");
        } catch (Throwable e)
        {
            // Without the config, run captures with inertia left as it is.
            configGet = null;
        }

        final List<EMFAnimationApi.EMFAnimationHook> hooks = EMFState.animationHooks;
        for (int i = 0; i < hooks.size(); i++)
        {
            if (!hooks.get(i).getClass().getName().equals(TOUCH_N_MOTION_HOOK)) continue;
            // After is inserted first so the index still points at Touch n Motion's hook. For
            // example, with the hook at 1 in [A, T, B], adding After at 2 gives [A, T, After, B],
            // then Before at 1 gives [A, Before, T, After, B].
            hooks.add(i + 1, new After());
            hooks.add(i, new Before());
            return true;
        }
        // Without Touch n Motion's hook in the list nothing is inserted, and the compat stays off.
        return false;
    }

    /** Runs the EMF animation for the player from the given vanilla pose and
     * returns whether Touch n Motion's change to it was captured. */
    static boolean run(Player player, HumanoidModel<?> model)
    {
        final ModelPart[] parts = {model.head, model.body, model.leftArm, model.rightArm, model.leftLeg, model.rightLeg};
        for (int i = 0; i < TouchNMotionCompat.PART_COUNT; i++)
        {
            // A part missing from the vanilla model is skipped here and stays unposed in Before
            // and After.
            posed[i] = parts[i] != null;
            if (!posed[i]) continue;
            final ModelPart part = parts[i];
            final int p = i * 6;
            pose[p] = part.x;
            pose[p + 1] = part.y;
            pose[p + 2] = part.z;
            pose[p + 3] = part.xRot;
            pose[p + 4] = part.yRot;
            pose[p + 5] = part.zRot;
        }
        final Map<String, Boolean> config = configBooleans();
        // put returns the previous value, or null when the key was absent, so the finally block
        // can put it back or remove it exactly.
        final Boolean inertia = config == null ? null : config.put(INERTIA_KEY, false);
        pendingPlayer = player;
        changed = false;
        try
        {
            // The hooks only react while pendingPlayer is set, so the EMF pass started here is the
            // one measured.
            EmfSupport.advanceAnimation(model.head);
        } finally
        {
            // Cleared even when the pass throws, so later EMF passes for other models or players
            // aren't captured.
            pendingPlayer = null;
            armed = false;
            if (config != null)
            {
                if (inertia == null) config.remove(INERTIA_KEY);
                else config.put(INERTIA_KEY, inertia);
            }
        }

        // Arm weights are only refreshed for a captured pass; otherwise TouchNMotionCompat returns
        // before using them.
        if (changed)
        {
            TouchNMotionCompat.armWeights[0] = armWeight(player, leftArmEffector);
            TouchNMotionCompat.armWeights[1] = armWeight(player, rightArmEffector);
        }
        return changed;
    }

    private static Map<String, Boolean> configBooleans()
    {
        // After a failed read the config access is disabled for good and null is returned.
        if (configGet == null) return null;
        try
        {
            //noinspection unchecked
            return (Map<String, Boolean>) configBooleansField.get(configGet.invoke(null));
        } catch (Throwable e)
        {
            configGet = null;
            return null;
        }
    }

    /** Whether the player's swing belongs to Touch n Motion: either arm is
     * claimed, or Touch n Motion quiets the swing. */
    static boolean claimsSwing(Player player)
    {
        // A weight above 0.05 on either arm counts as a claim. Otherwise the runtime's quietsSwing
        // answer decides.
        if (armWeight(player, leftArmEffector) > HELD_WEIGHT || armWeight(player, rightArmEffector) > HELD_WEIGHT)
        {
            return true;
        }
        if (quietsSwingMethod == null) return false;
        try
        {
            return (boolean) quietsSwingMethod.invoke(null, player.getUUID());
        } catch (Throwable e)
        {
            quietsSwingMethod = null;
            return false;
        }
    }

    private static float armWeight(Player player, Object effector)
    {
        if (weightMethod == null) return 0;
        try
        {
            // Clamped to 0..1 because it is used as a blend weight. Any failure disables the
            // lookup and yields 0.
            return Math.min(1, Math.max(0, (float) weightMethod.invoke(null, player.getUUID(), effector)));
        } catch (Throwable e)
        {
            weightMethod = null;
            return 0;
        }
    }

    private static boolean isPending(EMFAnimationApi.EMFAnimationHook.AnimationContext context)
    {
        // Only the pending player's main model counts; first-person hand passes and other entities
        // are ignored.
        return pendingPlayer != null && context.activeState() != null
                && !context.activeState().isFirstPersonHand() && context.animatingModelRoot() != null
                && context.animatingModelRoot().isMainModel && context.activeState().emfEntity() == pendingPlayer;
    }

    private static Quaternionf rotationOf(float xRot, float yRot, float zRot, Quaternionf dest)
    {
        // Vanilla Euler angles turned into a quaternion built in Z, Y, X order.
        return dest.rotationZYX(zRot, yRot, xRot);
    }

    /** Runs before Touch n Motion's hook and restores the captured vanilla
     * pose on the parts. */
    private static final class Before extends EMFAnimationApi.EMFAnimationHook
    {
        @Override
        public void onAnimationEnd(AnimationContext context, boolean wasCancelledByHook)
        {
            if (!isPending(context)) return;
            final Map<String, ? extends ModelPart> parts = context.animatingModelRoot().getAllVanillaPartsByNameEMF();
            for (int i = 0; i < TouchNMotionCompat.PART_COUNT; i++)
            {
                final ModelPart part = parts.get(PART_NAMES[i]);
                // A part also missing from EMF's map stays unposed for After.
                posed[i] = posed[i] && part != null;
                if (!posed[i]) continue;
                final int p = i * 6;
                // Restores the captured pose so Touch n Motion's hook starts from what run
                // recorded, whatever the parts hold at this point.
                part.setPos(pose[p], pose[p + 1], pose[p + 2]);
                part.setRotation(pose[p + 3], pose[p + 4], pose[p + 5]);
            }
            // Lets After measure this pass.
            armed = true;
        }
    }

    /** Runs after Touch n Motion's hook and turns the result into each part's
     * rotation and offset change against the captured pose. */
    private static final class After extends EMFAnimationApi.EMFAnimationHook
    {
        @Override
        public void onAnimationEnd(AnimationContext context, boolean wasCancelledByHook)
        {
            // Disarmed at once, so a second After call in the same pass does nothing.
            if (!armed || !isPending(context)) return;
            armed = false;
            final Map<String, ? extends ModelPart> parts = context.animatingModelRoot().getAllVanillaPartsByNameEMF();

            // The body before and after Touch n Motion's change.
            final ModelPart torso = posed[TouchNMotionCompat.BODY] ? parts.get(PART_NAMES[TouchNMotionCompat.BODY]) : null;
            // A hidden body is treated as absent, so the parts attached to it get no offset.
            final ModelPart body = torso == null || !torso.visible ? null : torso;
            if (body != null)
            {
                final int p = TouchNMotionCompat.BODY * 6;
                rotationOf(pose[p + 3], pose[p + 4], pose[p + 5], bodyRotations[0]);
                bodyPivots[0].set(pose[p], pose[p + 1], pose[p + 2]);
                rotationOf(body.xRot, body.yRot, body.zRot, bodyRotations[1]);
                bodyPivots[1].set(body.x, body.y, body.z);
            }

            for (int i = 0; i < TouchNMotionCompat.PART_COUNT; i++)
            {
                final ModelPart part = posed[i] ? parts.get(PART_NAMES[i]) : null;
                final int p = i * 6;
                if (part == null)
                {
                    // Missing parts get no change.
                    TouchNMotionCompat.rotations[i].set(0, 0, 0, 1);
                    TouchNMotionCompat.offsets[i * 3] = 0;
                    TouchNMotionCompat.offsets[i * 3 + 1] = 0;
                    TouchNMotionCompat.offsets[i * 3 + 2] = 0;
                    continue;
                }
                rotationOf(pose[p + 3], pose[p + 4], pose[p + 5], beforeRotation);
                rotationOf(part.xRot, part.yRot, part.zRot, afterRotation);
                // afterRotation becomes after × before⁻¹, the change that turns the captured
                // rotation into the new one. conjugate also alters beforeRotation in place, which
                // is rebuilt for each part.
                afterRotation.mul(beforeRotation.conjugate());
                TouchNMotionCompat.rotations[i].set(afterRotation.x, afterRotation.y, afterRotation.z, afterRotation.w);

                before.set(pose[p], pose[p + 1], pose[p + 2]);
                after.set(part.x, part.y, part.z);
                // Hidden parts get a zero offset but keep their rotation change.
                if (!part.visible)
                {
                    // Hidden parts keep their position.
                    after.set(before);
                }
                else if (i == TouchNMotionCompat.BODY)
                {
                    // The body's offset is measured at the waist.
                    bodyRotations[0].transform(before.set(0, WAIST_Y, 0)).add(pose[p], pose[p + 1], pose[p + 2]);
                    // With the pivot unchanged and the body pitched 90 degrees about x, the waist
                    // point (0, 12, 0) moves to (0, 0, 12), giving an offset of (0, -12, 12).
                    bodyRotations[1].transform(after.set(0, WAIST_Y, 0)).add(part.x, part.y, part.z);
                }
                else if (i == TouchNMotionCompat.HEAD || i == TouchNMotionCompat.LEFT_ARM
                        || i == TouchNMotionCompat.RIGHT_ARM)
                {
                    // Parts attached to the body are measured in the body's frame.
                    if (body == null)
                    {
                        // Without a visible body there is no frame to measure in, so the offset is
                        // zero.
                        before.zero();
                        after.zero();
                    }
                    else
                    {
                        // Each position is taken from its body pivot and turned back by the body's
                        // rotation at that time, so movement that only follows the body yields no
                        // offset.
                        bodyRotations[0].transformInverse(before.sub(bodyPivots[0]));
                        bodyRotations[1].transformInverse(after.sub(bodyPivots[1]));
                    }
                }
                TouchNMotionCompat.offsets[i * 3] = after.x - before.x;
                TouchNMotionCompat.offsets[i * 3 + 1] = after.y - before.y;
                TouchNMotionCompat.offsets[i * 3 + 2] = after.z - before.z;
            }
            // Tells run that this pass was captured.
            changed = true;
        }
    }

}
