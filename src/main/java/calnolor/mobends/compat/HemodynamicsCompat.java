/*
 * Lets a render run while the other mod's per-entity draw state is temporarily altered. init
 * resolves the draw class, its private frame and fitted fields, and a static current(LivingEntity)
 * lookup, once. renderOnSkin then nulls the frame and clears fitted around the given render and
 * restores the frame afterwards. A reflection failure turns the feature off for later calls, but
 * the render itself always runs.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

/**
 * Reaches into Hemodynamics' body draw state through reflection.
 */
public class HemodynamicsCompat
{
    private static final String MOD_ID = "hemodynamics";

    private static boolean initialized = false;
    private static Method currentMethod;
    private static Field frameField, fittedField;

    public static void init()
    {
        if (initialized)
            return;

        initialized = true;

        if (!Platform.isModLoaded(MOD_ID)) return;

        try
        {
            Class<?> drawClass = Class.forName("breenihilation.hemodynamics.client.body.BloodBodyDraw");
            frameField = drawClass.getDeclaredField("frame");
            // Both fields are private to the other class, so the access checks are lifted before
            // get and set are used.
            frameField.setAccessible(true);
            fittedField = drawClass.getDeclaredField("fitted");
            fittedField.setAccessible(true);
            currentMethod = drawClass.getMethod("current", LivingEntity.class);
        }
        catch (Throwable e)
        {
            // currentMethod alone gates the feature; the fields are only touched when it is set.
            currentMethod = null;
        }
    }

    /**
     * Runs the render with the entity's current Hemodynamics draw cleared of its frame and marked as not fitted,
     * then puts the frame back afterwards.
     */
    public static void renderOnSkin(LivingEntity entity, Runnable render)
    {
        if (!initialized)
            init();

        Object draw = null;
        Object frame = null;

        if (currentMethod != null && entity != null)
        {
            try
            {
                // A null draw means there is nothing to alter, and the finally block then restores
                // nothing.
                draw = currentMethod.invoke(null, entity);

                if (draw != null)
                {
                    frame = frameField.get(draw);
                    frameField.set(draw, null);
                    fittedField.setBoolean(draw, false);
                }
            }
            catch (Throwable e)
            {
                currentMethod = null;
                // Reset so the finally block doesn't write a never-read frame back into a draw;
                // the render still runs.
                draw = null;
            }
        }

        try
        {
            render.run();
        }
        finally
        {
            // Only the frame is put back; fitted stays false. Errors here are swallowed, so they
            // can't replace an exception thrown by the render.
            if (draw != null)
            {
                try
                {
                    frameField.set(draw, frame);
                    fittedField.setBoolean(draw, false);
                }
                catch (Throwable e) { }
            }
        }
    }
}
