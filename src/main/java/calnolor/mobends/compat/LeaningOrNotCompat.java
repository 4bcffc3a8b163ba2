/*
 * Mirrors the other mod's third-person lean onto the bent body and the leg on the lean's side.
 * applyLean reads the lean angle, the body drop and the configured leg-follow limit by reflection.
 * It rolls the body and that leg about Z, shifts the body's Y offset, and stores the values per
 * data object. removeLean replays the stored values with the sign flipped. removeLean must run
 * before the next applyLean on the same data, because put replaces the stored lean and only the
 * latest one can be undone.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.data.BipedEntityData;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Applies Leaning or Not's lean to MoBends' body and leg, and can undo it again.
 */
public final class LeaningOrNotCompat
{
    /**
     * Weak keys let an entry go once its data object is no longer referenced elsewhere.
     */
    private static final Map<BipedEntityData<?>, Lean> APPLIED = new WeakHashMap<>();

    private static boolean initialized = false;
    /**
     * leanAngleMethod is the gate: nulled by a failed lookup or a failed call, it turns applyLean
     * off.
     */
    private static Method leanAngleMethod, bodyDropMethod;
    private static Object legFollowAngle;
    private static Method configGetMethod;

    private LeaningOrNotCompat() { }

    /**
     * Holds exactly the amounts that were added, so removal subtracts the same amounts even if the
     * source values have changed since.
     */
    private record Lean(ModelPartTransform leg, float bodyRoll, float legRoll, float drop) { }

    private static void init()
    {
        // Has no repeat guard of its own; applyLean only calls it while initialized is false.
        initialized = true;

        if (!Platform.isModLoaded("leaningornot")) return;

        try
        {
            Class<?> leaningData = Class.forName("com.raiiiden.leaningornot.client.ClientLeaningData");
            leanAngleMethod = leaningData.getMethod("getRenderLeanAngle", AbstractClientPlayer.class);
            bodyDropMethod = leaningData.getMethod("getUpperBodyDropPixels", AbstractClientPlayer.class, float.class);
            Object common = Class.forName("com.raiiiden.leaningornot.config.LeaningOrNotConfig").getField("COMMON").get(null);
            legFollowAngle = common.getClass().getField("thirdPersonLegFollowAngle").get(common);
            configGetMethod = legFollowAngle.getClass().getMethod("get");
        }
        catch (Throwable e)
        {
            leanAngleMethod = null;
        }
    }

    /**
     * Undoes the lean last applied to this data, if any.
     */
    public static void removeLean(BipedEntityData<?> data)
    {
        // The emptiness test is a cheap early-out before the map lookup.
        Lean lean = APPLIED.isEmpty() ? null : APPLIED.remove(data);
        if (lean != null) apply(data, lean, -1f);
    }

    public static void applyLean(BipedEntityData<?> data)
    {
        if (!initialized) init();

        if (leanAngleMethod == null || !(data.getEntity() instanceof AbstractClientPlayer player)) return;

        Minecraft mc = Minecraft.getInstance();
        // The local player in first person is skipped, so no lean is applied or stored for it
        // there.
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) return;

        try
        {
            float angle = (float) leanAngleMethod.invoke(null, player);

            // Angles below 0.001 count as no lean and store nothing, so the next removeLean finds
            // nothing to undo.
            if (Math.abs(angle) < 1e-3f) return;

            float legFollow = ((Number) configGetMethod.invoke(legFollowAngle)).floatValue();

            // Positive angles pick the right leg. For angle 15 and legFollow 10, the body roll is
            // -30 * 0.5 = -15 and the leg roll is 20 * 10 / 30 ≈ 6.67. The body factor is capped
            // at 2, so angles beyond ±60 give a roll of at most ∓60.
            Lean lean = new Lean(angle > 0 ? data.rightLeg : data.leftLeg,
                    -30f * net.minecraft.util.Mth.clamp(angle / 30f, -2f, 2f),
                    20f * net.minecraft.util.Mth.clamp(angle, -legFollow, legFollow) / 30f,
                    (float) bodyDropMethod.invoke(null, player, angle));

            apply(data, lean, 1f);
            // Stored only after apply runs. If a reflective call throws first, nothing is applied
            // or stored.
            APPLIED.put(data, lean);
        }
        catch (Throwable e)
        {
            leanAngleMethod = null;
        }
    }

    private static void apply(BipedEntityData<?> data, Lean lean, float direction)
    {
        // direction is 1 to apply and -1 to reverse. Both rolls are about the Z axis, and the drop
        // is added to the body's Y offset.
        data.body.rotation.rotateAll(lean.bodyRoll() * direction, 0f, 0f, 1f);
        lean.leg().rotation.rotateAll(lean.legRoll() * direction, 0f, 0f, 1f);
        data.body.offset.set(data.body.offset.x, data.body.offset.y + lean.drop() * direction, data.body.offset.z);
    }
}
