/*
 * Bridges another mod's player-model layers onto the bent biped model, using only reflection. init
 * resolves the foreign methods once, in groups that fail independently; a null handle turns off
 * the feature it serves, and a failing invoke later nulls it the same way. conceal hides bent
 * parts that the foreign rule hides, and followHead turns the arms toward the head while blades or
 * launchers render. renderBent captures a layer's vertices into one buffer per RenderType while
 * track tags each vertex with its current vanilla limb, then replays the vertices limb by limb
 * against the bent pose. The capture state is static and shared by all calls, so one capture must
 * finish before the next starts.
 */
package calnolor.mobends.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.architectury.platform.Platform;

import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.BendsModelPart;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.client.model.armor.CapturedVertex;
import calnolor.mobends.standard.client.model.armor.CapturingVertexConsumer;
import calnolor.mobends.standard.client.model.armor.LimbBending;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Makes Chromeware's player model layers follow MoBends' bent limbs.
 *
 * Chromeware's classes are only known by name, so they are found through reflection
 * and its layers are matched by their package and class name.
 */
public class ChromewareCompat
{
    /**
     * Checked against the loaded mod list before any class lookup, so no reflection is tried when
     * the mod is absent.
     */
    private static final String MOD_ID = "chromeware";

    /**
     * Prefix of every reflected class name and of the layer names that isLimbLayer matches.
     */
    public static final String PACKAGE = "com.chromeware.";
    /**
     * Set before any lookup, so an absent mod or a failed lookup is never retried on later calls.
     */
    private static boolean initialized = false;
    /**
     * A null handle marks its feature as unavailable. ruleForMethod also serves as the flag that
     * isModLoaded reports.
     */
    private static Method ruleForMethod, hiddenMethod, mantisCutoutMethod, launcherCutoutMethod;
    private static Method lockedMethod, bladeRenderingMethod, headFollowMethod, launcherRenderingMethod;

    /**
     * Looks up Chromeware's methods by reflection. Runs only once.
     */
    public static void init()
    {
        if (initialized)
            return;

        // Set first so that the early returns below also count as done.
        initialized = true;

        if (!Platform.isModLoaded(MOD_ID))
            return;

        try
        {
            // The Rule accessors and ruleFor form one group. If any of them is missing,
            // ruleForMethod stays null and the rest of init is skipped, so isModLoaded reports
            // false and no other feature is resolved.
            Class<?> ruleClass = Class.forName(PACKAGE + "client.body.LimbRenderContext$Rule");
            hiddenMethod = ruleClass.getMethod("hidden");
            mantisCutoutMethod = ruleClass.getMethod("mantisCutout");
            launcherCutoutMethod = ruleClass.getMethod("launcherCutout");
            ruleForMethod = Class.forName(PACKAGE + "client.body.LimbRenderContext").getMethod("ruleFor", ModelPart.class);
        }
        catch (Throwable e)
        {
            ruleForMethod = null;
            return;
        }

        try
        {
            // Optional: if this is missing, only isHandLocked is turned off.
            lockedMethod = Class.forName(PACKAGE + "cyberware.HardwareHands").getMethod("locked", Player.class, InteractionHand.class);
        }
        catch (Throwable e)
        {
            lockedMethod = null;
        }

        try
        {
            // The blade pair is guarded by headFollowMethod alone. followHead only calls
            // bladeRenderingMethod when headFollowMethod is set, and headFollowMethod is only
            // assigned after the rendering lookup succeeds.
            Class<?> mantis = Class.forName(PACKAGE + "client.mantis.MantisAnimation");
            bladeRenderingMethod = mantis.getMethod("rendering", AbstractClientPlayer.class, HumanoidArm.class);
            headFollowMethod = mantis.getMethod("headFollowWeight", AbstractClientPlayer.class, float.class);
        }
        catch (Throwable e)
        {
            headFollowMethod = null;
        }

        try
        {
            // Optional: if this is missing, only the launcher branch of followHead is skipped.
            launcherRenderingMethod = Class.forName(PACKAGE + "client.launcher.LauncherAnimation").getMethod("rendering", AbstractClientPlayer.class, HumanoidArm.class);
        }
        catch (Throwable e)
        {
            launcherRenderingMethod = null;
        }
    }

    /**
     * Initialises lazily, then returns true only when the rule group resolved, which is stricter
     * than the mod merely being present.
     */
    public static boolean isModLoaded()
    {
        if (!initialized) init();

        return ruleForMethod != null;
    }

    private static final String LAYER_PREFIX = PACKAGE + "client.";
    private static final String LAYER_SUFFIX = "Renderer$Layer";

    /**
     * Matches layer classes named "com.chromeware.client.<something>Renderer$Layer".
     */
    public static boolean isLimbLayer(Object layer)
    {
        if (!isModLoaded()) return false;

        // For example, a class named PACKAGE + "client.GorillaArmRenderer$Layer" passes both
        // checks.
        String name = layer.getClass().getName();
        return name.startsWith(LAYER_PREFIX) && name.endsWith(LAYER_SUFFIX);
    }

    /**
     * Layers whose limb geometry is bent at the elbow/knee instead of being attached to the upper part only.
     */
    private static final String[] SPLIT_LAYERS = new String[] { "CyberLimbRenderer$Layer", "GorillaArmRenderer$Layer" };

    /**
     * Unlike isLimbLayer, this ignores the package and does not require the mod to be loaded; only
     * the end of the class name is compared.
     */
    public static boolean splitsLimbs(Object layer)
    {
        String name = layer.getClass().getName();

        for (String split : SPLIT_LAYERS)
        {
            if (name.endsWith(split))
                return true;
        }

        return false;
    }

    /**
     * Asks Chromeware whether the hand on the given arm is locked.
     */
    public static boolean isHandLocked(LivingEntity entity, HumanoidArm arm)
    {
        // Non-players never count as locked, and neither does any player once the lookup has
        // failed.
        if (lockedMethod == null || !(entity instanceof Player player)) return false;

        try
        {
            // Maps the arm side to a hand. For a player whose main arm is the left one,
            // HumanoidArm.LEFT becomes MAIN_HAND.
            InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            return (boolean) lockedMethod.invoke(null, player, hand);
        }
        catch (Throwable e)
        {
            // Any reflective failure turns the lookup off for all later calls.
            lockedMethod = null;
            return false;
        }
    }

    /**
     * Turns the arms towards the head's look direction while Chromeware renders a mantis blade
     * or a launcher on them.
     */
    public static void followHead(BipedEntityData<?> data)
    {
        if (!(data.getEntity() instanceof AbstractClientPlayer player)) return;

        // The head angles are stored in degrees, and the quaternion code in aim works in radians.
        float yaw = data.getHeadYaw() * Mth.DEG_TO_RAD;
        float pitch = data.getHeadPitch() * Mth.DEG_TO_RAD;

        if (headFollowMethod != null)
        {
            try
            {
                // Both sides are queried first, so the follow weight is read once and only when at
                // least one blade renders.
                boolean right = (boolean) bladeRenderingMethod.invoke(null, player, HumanoidArm.RIGHT);
                boolean left = (boolean) bladeRenderingMethod.invoke(null, player, HumanoidArm.LEFT);

                if (right || left)
                {
                    // The weight scales the head turn: 0 leaves the arm as it is, and 1 applies
                    // the full head yaw and pitch.
                    float weight = (float) headFollowMethod.invoke(null, player, DataUpdateHandler.partialTicks);

                    if (right) aim(data.rightArm, yaw, pitch, weight);
                    if (left) aim(data.leftArm, yaw, pitch, weight);
                }
            }
            catch (Throwable e)
            {
                // A failure here only turns off the blade path; the launcher path below still
                // runs.
                headFollowMethod = null;
            }
        }

        if (launcherRenderingMethod != null)
        {
            try
            {
                // For launchers the weight comes from how far the arm is already raised, so a
                // hanging arm barely turns and a horizontal arm follows the head fully.
                if ((boolean) launcherRenderingMethod.invoke(null, player, HumanoidArm.RIGHT))
                    aim(data.rightArm, yaw, pitch, raise(data.rightArm));

                if ((boolean) launcherRenderingMethod.invoke(null, player, HumanoidArm.LEFT))
                    aim(data.leftArm, yaw, pitch, raise(data.leftArm));
            }
            catch (Throwable e)
            {
                launcherRenderingMethod = null;
            }
        }
    }

    /** How far the arm is raised forward, from 0 (hanging down) to 1 (horizontal). */
    private static float raise(ModelPartTransform arm)
    {
        // Extracts the X Euler angle in ZYX order and maps it linearly. An arm at -PI/4 around X
        // gives 0.5, -PI/2 or beyond gives 1, and any positive angle clamps to 0.
        Quaternion current = arm.rotation.getSmooth();
        float xRot = new org.joml.Quaternionf(current.x, current.y, current.z, current.w).getEulerAnglesZYX(new Vector3f()).x;
        return net.minecraft.util.Mth.clamp(-xRot / Mth.HALF_PI, 0, 1);
    }

    /**
     * Composes a yaw/pitch turn on top of the freshly adopted arm rotation.
     */
    private static void aim(ModelPartTransform arm, float yaw, float pitch, float weight)
    {
        // The head turn is premultiplied, so a vector gets the arm's current rotation first, then
        // the pitch, then the yaw. With weight 0 both turns are identity and the rotation is
        // written back unchanged.
        Quaternion current = arm.rotation.getSmooth();
        org.joml.Quaternionf turned = new org.joml.Quaternionf().rotationY(yaw * weight).rotateX(pitch * weight).mul(new org.joml.Quaternionf(current.x, current.y, current.z, current.w));
        arm.rotation.setSmooth(turned.x, turned.y, turned.z, turned.w);
    }

    /**
     * Hides MoBends' parts for a limb that Chromeware hides or cuts out, so both aren't rendered at the same time.
     */
    public static void conceal(ModelPart modelPart, BendsModelPart part, BendsModelPart forePart)
    {
        if (modelPart == null || !isModLoaded()) return;

        try
        {
            // A null rule returns early and leaves both parts visible.
            Object rule = ruleForMethod.invoke(null, modelPart);

            if (rule == null) return;

            boolean hidden = (boolean) hiddenMethod.invoke(rule);

            // A hidden rule conceals the upper part. A mantis or launcher cutout alone conceals
            // only the fore part, so the upper part is still drawn.
            if (hidden && part != null)
                part.concealed = true;

            // Because of short-circuiting, the cutout methods are only invoked when a fore part
            // exists and the limb is not already hidden.
            if (forePart != null && (hidden || (boolean) mantisCutoutMethod.invoke(rule) || (boolean) launcherCutoutMethod.invoke(rule)))
                forePart.concealed = true;
        }
        catch (Throwable e)
        {
            // Nulling ruleForMethod makes isModLoaded false, which turns off both conceal and
            // isLimbLayer from then on.
            ruleForMethod = null;
        }
    }

    /**
     * One capture buffer per RenderType, created on the first request and reused on later frames.
     * LinkedHashMap replays the types in the order they were first requested.
     */
    private static final Map<RenderType, LimbCapture> CAPTURES = new LinkedHashMap<>();
    /**
     * The source handed to the layer during capture: every getBuffer call lands in CAPTURES
     * instead of the real buffers.
     */
    private static final net.minecraft.client.renderer.MultiBufferSource CAPTURE_SOURCE = type -> CAPTURES.computeIfAbsent(type, it -> new LimbCapture());
    /**
     * Scratch list reused by every emitSegment call; its contents are only valid until the next
     * call.
     */
    private static final List<CapturedVertex> SEGMENT = new ArrayList<>();
    /**
     * Non-null only while renderBent runs the layer's draw; track ignores any call made outside
     * that window.
     */
    private static HumanoidModel<?> capturing;
    /**
     * The tag given to each vertex as it is added. Null means the vertex belongs to no limb.
     */
    private static ModelPart currentLimb;

    /**
     * While a layer is being captured, records which limb of the vanilla model the following vertices belong to.
     * Body and head reset it to none.
     */
    public static void track(Object part)
    {
        HumanoidModel<?> model = capturing;

        if (model == null) return;

        // Parts are compared by identity, so only the captured model's own part objects change the
        // tag; any other part leaves the current tag in place.
        if (part == model.leftArm || part == model.rightArm || part == model.leftLeg || part == model.rightLeg)
            currentLimb = (ModelPart) part;
        else if (part == model.body || part == model.head)
            currentLimb = null;
    }

    /**
     * Keeps limbs parallel to the captured vertex list, so entry i of limbs is the tag of vertex
     * i. This holds only while every vertex passes through addVertex.
     */
    private static final class LimbCapture extends CapturingVertexConsumer
    {
        private final List<ModelPart> limbs = new ArrayList<>();

        private void reset()
        {
            clear();
            limbs.clear();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z)
        {
            super.addVertex(x, y, z);
            // Read when the vertex is added, so the tag is whatever track set last before this
            // vertex.
            limbs.add(currentLimb);
            return this;
        }
    }

    /**
     * Captures the layer's vertices, then replays them grouped by the limb they belong to.
     *
     * Vertices outside any limb are emitted as they are.
     * Limb vertices are either attached to the limb's bent pose, or bent between the upper and fore part
     * when {@code split} is set.
     */
    public static void renderBent(BipedMutator<?, ?, ?> mutator, HumanoidModel<?> model, PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, boolean split, Consumer<net.minecraft.client.renderer.MultiBufferSource> draw)
    {
        // Copied so that later changes to the stack's top pose don't alter the base used for
        // replay.
        Matrix4f base = new Matrix4f(poseStack.last().pose());

        // Buffers from earlier frames are cleared rather than dropped, so a type that gets no
        // vertices this time is skipped by the empty check below.
        for (LimbCapture capture : CAPTURES.values())
            capture.reset();

        capturing = model;
        currentLimb = null;

        try
        {
            // Track calls made during this draw tag the vertices as they arrive.
            draw.accept(CAPTURE_SOURCE);
        }
        finally
        {
            // Cleared even when drawing throws, so stray track calls made outside a capture never
            // change the tag.
            capturing = null;
            currentLimb = null;
        }

        for (Map.Entry<RenderType, LimbCapture> entry : CAPTURES.entrySet())
        {
            LimbCapture capture = entry.getValue();
            List<CapturedVertex> vertices = capture.getVertices();

            if (vertices.isEmpty())
                continue;

            VertexConsumer out = buffers.getBuffer(entry.getKey());

            // The null pass emits the untagged vertices (body, head and anything drawn before a
            // limb was tracked). Each later pass filters the whole capture for one limb, so every
            // vertex is emitted exactly once.
            emitSegment(capture, null, null, null, base, split, out);
            emitSegment(capture, model.leftArm, mutator.getLeftArm(), mutator.getLeftForeArm(), base, split, out);
            emitSegment(capture, model.rightArm, mutator.getRightArm(), mutator.getRightForeArm(), base, split, out);
            emitSegment(capture, model.leftLeg, mutator.getLeftLeg(), mutator.getLeftForeLeg(), base, split, out);
            emitSegment(capture, model.rightLeg, mutator.getRightLeg(), mutator.getRightForeLeg(), base, split, out);
        }
    }

    private static void emitSegment(LimbCapture capture, ModelPart limb, BendsModelPart upper, BendsModelPart fore, Matrix4f base, boolean split, VertexConsumer out)
    {
        List<CapturedVertex> vertices = capture.getVertices();

        SEGMENT.clear();

        for (int i = 0; i < vertices.size(); i++)
        {
            // A null limb matches the untagged vertices, because a vertex's tag is null when no
            // limb was current.
            if (capture.limbs.get(i) == limb)
                SEGMENT.add(vertices.get(i));
        }

        if (SEGMENT.isEmpty()) return;

        // Untagged vertices, and limbs for which the mutator has no upper or fore part, are
        // emitted through emitRigid.
        if (limb == null || upper == null || fore == null)
        {
            LimbBending.emitRigid(SEGMENT, out);
            return;
        }

        // limbPose is the vanilla limb's transform applied on top of the copied base.
        PoseStack limbStack = new PoseStack();
        limbStack.last().pose().set(base);
        limb.translateAndRotate(limbStack);
        Matrix4f limbPose = new Matrix4f(limbStack.last().pose());

        // Both bent parts are built from fresh stacks, so only their transform relative to each
        // other matters, not the character's placement.
        PoseStack upperStack = new PoseStack();
        upper.applyCharacterTransformPoseStack(upperStack);
        PoseStack foreStack = new PoseStack();
        fore.applyCharacterTransformPoseStack(foreStack);

        // Transform of the fore part relative to the upper part
        Matrix4f joint = new Matrix4f(upperStack.last().pose()).invert().mul(foreStack.last().pose());
        // forePose chains the bend joint after the vanilla limb. For an unbent limb whose fore
        // transform equals its upper transform, joint is the identity and forePose equals
        // limbPose.
        Matrix4f forePose = new Matrix4f(limbPose).mul(joint);

        if (split)
        {
            LimbBending.emitBent(SEGMENT, limbPose, forePose, out);

            return;
        }

        LimbBending.emitAttached(SEGMENT, limbPose, forePose, out);
    }
}
